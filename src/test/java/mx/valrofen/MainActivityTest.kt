/*
 * Checks where the splash MainActivity sends the user after five seconds. It goes to Login with no
 * session, or when the session's account is gone, and to the phone menu with the saved role when
 * signed in. Each test writes session.json or auth.json into its fresh data copy before building
 * the activity.
 */
package mx.valrofen

import login.Login
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import prirefen.MenuHomeDesarrollosPhone
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    lateinit var datos: File

    @Before
    fun preparar() {
        datos = DatosPrueba.preparar()
    }

    @Test
    fun sinSesionElSplashLlevaAlLoginALosCincoSegundos() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // At four seconds nothing has started yet, and one more second reaches the five-second
        // mark.
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS)
        assertNull(shadowOf(activity).nextStartedActivity)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(Login::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun conSesionVaDirectoAlInicioConElRolGuardado() {
        DatosPrueba.sesion(datos, "demoUid")
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // The default configuration is a phone, so a signed-in user goes to
        // MenuHomeDesarrollosPhone with the role saved in rolesUser.
        app.getSharedPreferences("rolesUser", 0).edit().putString("rol", "ventas").commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val siguiente = shadowOf(activity).nextStartedActivity
        assertEquals(MenuHomeDesarrollosPhone::class.java.name, siguiente.component!!.className)
        assertEquals("ventas", siguiente.getStringExtra("rol"))
    }

    @Test
    fun unaSesionDeCuentaBorradaVuelveAlLogin() {
        DatosPrueba.sesion(datos, "demoUid")
        // An empty accounts list leaves the saved uid without an account.
        File(datos, "auth.json").writeText("""{"accounts":[]}""")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(Login::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
