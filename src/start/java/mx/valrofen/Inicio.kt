package mx.valrofen

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * Starts the app under Robolectric, the host of this project: MainActivity with the stand-ins of
 * stubs/ and a fresh copy of their sample data (target/start-data). It lets the splash pass,
 * follows each screen the app opens, prints the screen reached with its visible text and saves a
 * screenshot of it to target/pantalla.png.
 *   -Dtableta=true          runs it as a tablet (landscape, xlarge) instead of a phone
 *   -Dcorreo=.. -Dpassword=..  signs in on the Login screen with that account
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Inicio {

    @Test
    fun iniciar() {
        val datos = File("target/start-data")
        datos.deleteRecursively()
        File("stubs/data").copyRecursively(datos)
        System.setProperty("firebase.stub.dir", datos.path)
        crmstub.CrmServer.start(datos, 8090)
        DatosPrueba.iniciarProveedores()
        correostub.ServidorCorreo.iniciar()
        if (System.getProperty("tableta") == "true") RuntimeEnvironment.setQualifiers("xlarge-land")

        var activity: Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        esperar(6)
        activity = siguiente(activity)
        val correo = System.getProperty("correo")
        if (correo != null && activity is login.Login) {
            activity.findViewById<EditText>(R.id.txtCorreo).setText(correo)
            activity.findViewById<EditText>(R.id.txtPassword).setText(System.getProperty("password", ""))
            activity.findViewById<Button>(R.id.btnLogin).performClick()
            esperar(2)
            activity = siguiente(activity)
        }
        println("== Pantalla: ${activity.javaClass.name}")
        textos(activity.window.decorView).forEach { println("   $it") }
        captura(activity.window.decorView, File("target/pantalla.png"))
        println("== Captura: target/pantalla.png")
    }

    /** Lets app time pass in steps of 100 ms, with a little real time for background work (image loading). */
    private fun esperar(segundos: Long) = repeat((segundos * 10).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
    }

    /** Opens the screens the app started, one after the other, and returns the last one. */
    private fun siguiente(actual: Activity): Activity {
        var activity = actual
        while (true) {
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return activity
            val clase = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            activity = Robolectric.buildActivity(clase, intent).setup().get()
            esperar(2)
        }
    }

    private fun textos(vista: View): List<String> = when {
        vista.visibility != View.VISIBLE -> emptyList()
        vista is ViewGroup -> (0 until vista.childCount).flatMap { textos(vista.getChildAt(it)) }
        vista is TextView && vista.text.isNotBlank() -> listOf(vista.text.toString())
        else -> emptyList()
    }

    private fun captura(vista: View, archivo: File) {
        val bitmap = Bitmap.createBitmap(vista.width.coerceAtLeast(1), vista.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        vista.draw(Canvas(bitmap))
        FileOutputStream(archivo).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
