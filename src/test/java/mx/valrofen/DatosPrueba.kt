package mx.valrofen

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files

/**
 * Each test works on its own copy of the sample data in stubs/data, so what one test writes
 * (a session, a document) never reaches another.
 */
object DatosPrueba {

    fun preparar(): File {
        val dir = Files.createTempDirectory("datos").toFile()
        File("stubs/data").copyRecursively(dir)
        System.setProperty("firebase.stub.dir", dir.path)
        retrofitComoEnAndroid()
        return dir
    }

    /**
     * Retrofit picks its platform once, from java.vm.name: here the one of a device ("Dalvik"),
     * whose calls answer on the main looper as the app expects; Robolectric runs on a JVM.
     */
    private fun retrofitComoEnAndroid() {
        val maquina = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        try {
            Class.forName("retrofit2.Platform")
        } finally {
            System.setProperty("java.vm.name", maquina)
        }
    }

    /** Signs the account in, as if it had signed in on an earlier run. */
    fun sesion(dir: File, uid: String) = File(dir, "session.json").writeText("""{"uid":"$uid"}""")

    fun documento(dir: File, ruta: String, json: String) =
        File(dir, "firestore/$ruta.json").apply { parentFile.mkdirs() }.writeText(json)

    /** Runs what the stand-ins and the app posted to the main looper. */
    fun procesar() = shadowOf(Looper.getMainLooper()).idle()
}
