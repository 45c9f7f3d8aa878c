/*
 * Drives the whole app from one JUnit test. It alternates between advancing the main looper
 * (esperar) and opening whatever the current screen started (siguiente), so every later lookup
 * uses the screen actually reached. The sign-in, development and section steps run in that order.
 * Each runs only when its property is set, and each relies on the previous step having reached the
 * expected screen.
 */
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
 *   -Ddesarrollo=N          then taps the N-th development of the home screen (1 is the first)
 *   -Dseccion=<title>       then taps the development's menu entry with that title
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Inicio {

    @Test
    fun iniciar() {
        val datos = File("target/start-data")
        // Deleting first means every run starts from an unchanged copy of stubs/data, not from
        // what an earlier run wrote.
        datos.deleteRecursively()
        File("stubs/data").copyRecursively(datos)
        // Set before the app starts, so whatever reads firebase.stub.dir sees the fresh copy.
        System.setProperty("firebase.stub.dir", datos.path)
        // 8090 is the port the sample data names. CRMPrueba instead takes a free port and rewrites
        // that address.
        crmstub.CrmServer.start(datos, 8090)
        DatosPrueba.iniciarProveedores()
        correostub.ServidorCorreo.iniciar()
        // The qualifiers must be set before the activity is built, or it starts with the phone
        // configuration.
        if (System.getProperty("tableta") == "true") RuntimeEnvironment.setQualifiers("xlarge-land")

        var activity: Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Six seconds of app time let the splash's delays fire before its next screen is
        // collected.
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
        val desarrollo = System.getProperty("desarrollo")?.toInt()
        if (desarrollo != null) {
            val pager = activity.findViewById<androidx.viewpager.widget.ViewPager?>(R.id.pager)
            val lista = activity.findViewById<androidx.recyclerview.widget.RecyclerView?>(R.id.recyclerDesarrollos)
            // Tablet: the ViewPager's visible page is the child whose left edge equals its
            // scrollX. The N-th of the three development images on that page is tapped, so N must
            // be 1 to 3. Phone: there is no pager, so the N-th RecyclerView row is tapped instead.
            val tableta = pager?.let { p -> (0 until p.childCount).map { p.getChildAt(it) }.first { it.left == p.scrollX } }
                ?.findViewById<View>(listOf(R.id.imgDesarrollo1, R.id.imgDesarrollo2, R.id.imgDesarrollo3)[desarrollo - 1])
            (tableta ?: lista!!.getChildAt(desarrollo - 1)).performClick()
            esperar(2)
            activity = siguiente(activity)
        }
        val seccion = System.getProperty("seccion")
        if (seccion != null) {
            // On a phone the menu is in the closed drawer: lay its list out to reach its rows.
            vistas(activity.window.decorView).filterIsInstance<androidx.recyclerview.widget.RecyclerView>()
                .forEach { it.measure(0, 0); it.layout(0, 0, 1000, 4000) }
            // The match is on the exact text, and first throws NoSuchElementException when no view
            // shows it.
            var vista: View = vistas(activity.window.decorView).first { it is TextView && it.text.toString() == seccion }
            // The text view may not be the clickable one, so the walk climbs to the nearest
            // ancestor that has a click listener.
            while (!vista.hasOnClickListeners()) vista = vista.parent as View
            vista.performClick()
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
        // The paused looper runs only what falls due within each 100 ms. Six seconds is 60 such
        // steps, with about 1.2 s of real sleep between them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
    }

    /** Opens the screens the app started, one after the other, and returns the last one. */
    private fun siguiente(actual: Activity): Activity {
        var activity = actual
        while (true) {
            // nextStartedActivity removes the intent it returns, so the loop ends once nothing new
            // has been started. A screen that starts another during its 2 seconds is followed as
            // well.
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return activity
            // Only intents that name a component can be followed; the !! throws otherwise.
            val clase = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            activity = Robolectric.buildActivity(clase, intent).setup().get()
            println("-> ${clase.name}")
            esperar(2)
        }
    }

    private fun vistas(vista: View): List<View> =
        listOf(vista) + if (vista is ViewGroup) (0 until vista.childCount).flatMap { vistas(vista.getChildAt(it)) } else emptyList()

    private fun textos(vista: View): List<String> = when {
        // A hidden view drops its whole subtree, so text inside a gone layout is not printed.
        vista.visibility != View.VISIBLE -> emptyList()
        vista is ViewGroup -> (0 until vista.childCount).flatMap { textos(vista.getChildAt(it)) }
        vista is TextView && vista.text.isNotBlank() -> listOf(vista.text.toString())
        else -> emptyList()
    }

    private fun captura(vista: View, archivo: File) {
        // createBitmap rejects a zero width or height, so a view that was never laid out still
        // yields a 1×1 image.
        val bitmap = Bitmap.createBitmap(vista.width.coerceAtLeast(1), vista.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        vista.draw(Canvas(bitmap))
        FileOutputStream(archivo).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
