/*
 * ZoomImage is opened by one of two extras. With "ruta_media" it gets a media id and must fetch
 * the image, show it and record it in Realm. With "ruta" it gets a file path to show directly. The
 * first test also checks that the close button finishes the activity.
 */
package teldafen

import android.content.Intent
import android.widget.ImageView
import io.realm.Realm
import modelo.MediaBD
import mx.valrofen.DatosPrueba
import mx.valrofen.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** Full-screen zoom, opened as the sections open it: by media id (ruta_media) or by file (ruta). */
@RunWith(RobolectricTestRunner::class)
class ZoomImageTest {
    lateinit var datos: File
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun preparar() {
        datos = DatosPrueba.preparar()
        // The preferred corporate value matches the "Shared" folder the fixture files sit under.
        app.getSharedPreferences("corporativoFavorito", 0).edit().putString("corporativo", "Shared").commit()
    }

    private fun abrir(extra: String, valor: String) =
        Robolectric.buildActivity(ZoomImage::class.java, Intent(app, ZoomImage::class.java).putExtra(extra, valor)).setup().get()

    @Test
    fun porIdDeMediaLaDescargaLaGuardaYLaMuestra() {
        val zoom = abrir("ruta_media", "fachadaTorreNorte")
        assertTrue(DatosPrueba.imagenMostrada(zoom.findViewById(R.id.imgZoom)))
        // A missing MediaBD row fails the test at !!, and the stored file must match the fixture
        // byte for byte.
        val fila = Realm.getDefaultInstance().where(MediaBD::class.java).equalTo("id", "fachadaTorreNorte").findFirst()!!
        assertArrayEquals(File(datos, "storage/storage-bucket.example/Shared/torreNorte/fachada.png").readBytes(), File(fila.path).readBytes())
        zoom.findViewById<ImageView>(R.id.zoom_btnCerrar).performClick()
        assertTrue(zoom.isFinishing)
    }

    @Test
    fun porRutaMuestraElArchivo() {
        val zoom = abrir("ruta", File(datos, "storage/storage-bucket.example/Shared/parqueSur/jardin.png").absolutePath)
        assertTrue(DatosPrueba.imagenMostrada(zoom.findViewById(R.id.imgZoom)))
    }
}
