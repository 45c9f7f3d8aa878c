/*
 * Starts Nosotros with the two extras its callers pass, a URL under "nosotros" and the flag
 * "esUrlExterna", and checks which view shows it. When the flag is true the URL loads in the
 * WebView and the image is hidden. When it is false the URL is shown as an image and the WebView
 * is hidden, and the close icon then finishes the activity.
 */
package nosotros

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import mx.valrofen.DatosPrueba
import mx.valrofen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Nosotros, opened as the home screens open it with the corporativo's nosotrosUrl. */
@RunWith(RobolectricTestRunner::class)
class NosotrosTest {

    lateinit var datos: java.io.File

    @Before
    fun preparar() {
        datos = DatosPrueba.preparar()
    }

    private fun abrir(url: String, externa: Boolean): Nosotros {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, Nosotros::class.java).putExtra("nosotros", url).putExtra("esUrlExterna", externa)
        return Robolectric.buildActivity(Nosotros::class.java, intent).setup().get()
    }

    @Test
    fun unaUrlExternaSeAbreEnLaVistaWeb() {
        // With esUrlExterna true, the WebView's last loaded URL is exactly the one passed in.
        val nosotros = abrir("file:///android_asset/nosotros.html", true)
        assertEquals("file:///android_asset/nosotros.html", shadowOf(nosotros.findViewById<WebView>(R.id.wb)).lastLoadedUrl)
        assertEquals(View.GONE, nosotros.findViewById<ImageView>(R.id.imgNosotros).visibility)
    }

    @Test
    fun unaImagenSeMuestraSinVistaWeb() {
        val imagen = java.io.File(datos, "storage/storage-bucket.example/Shared/imagenes/fondo.png")
        val nosotros = abrir("file://" + imagen.absolutePath, false)
        assertEquals(View.GONE, nosotros.findViewById<WebView>(R.id.wb).visibility)
        assertTrue(DatosPrueba.imagenMostrada(nosotros.findViewById(R.id.imgNosotros)))
        nosotros.findViewById<ImageView>(R.id.imgCerrar).performClick()
        assertTrue(nosotros.isFinishing)
    }
}
