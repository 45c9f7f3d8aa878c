/*
 * Robolectric shadow that answers retrofit2.Platform's platform lookup with Retrofit's nested
 * Android platform, built by reflection, so the test JVM delivers callbacks as a device does.
 */
package mx.valrofen

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * On a device Retrofit sees the Dalvik VM and delivers every Callback on the main thread; on the
 * JVM that hosts Robolectric it would deliver them on OkHttp's threads, where the app's callbacks
 * can't show a Toast or a Dialog. This shadow (robolectric.properties) gives Retrofit its Android
 * platform, so callbacks are posted to the main looper as on a device; tests idle it.
 */
@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
class RetrofitAndroid {
    companion object {
        @JvmStatic
        @Implementation
        fun findPlatform(): Any = Class.forName("retrofit2.Platform\$Android")
            .getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    }
}
