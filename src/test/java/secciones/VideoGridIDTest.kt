/*
 * Robolectric tests of the two-column video grid and the full-screen player it opens, run in an
 * extra-large landscape configuration. Every test starts from SeccionSuelta.preparar(). The grid
 * test opens the section, lays out its list and taps a cover. It then passes the captured launch
 * intent to reproducir, so the player is checked with exactly the extras the grid sent. The second
 * test builds the intent by hand and shows that a video already on disk is played from its file
 * rather than from its online link.
 */
package secciones

import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import modelo.MediaBD
import mx.valrofen.DatosPrueba
import mx.valrofen.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import secciones.video_grid.VideoFullScreen
import utilerias.MyCallback
import utilerias.Utilerias
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xlarge-land")
class VideoGridIDTest {

    @Before
    fun preparar() {
        SeccionSuelta.preparar()
    }

    /**
     * Runs the player through create, start and resume, so its views are bound and filled before
     * the test reads them.
     */
    private fun reproducir(intent: android.content.Intent): VideoFullScreen =
        Robolectric.buildActivity(VideoFullScreen::class.java, intent).setup().get()

    @Test
    fun muestraLosVideosEnDosColumnasYAbreElElegidoEnPantallaCompleta() {
        val grid = SeccionSuelta.abrir<VideoGridID>("VideoGridID")
        val lista = grid.view!!.findViewById<RecyclerView>(R.id.recyclerVideos)
        val filas = SeccionSuelta.filas(lista)
        assertEquals(2, (lista.layoutManager as GridLayoutManager).spanCount)
        assertEquals(listOf("Amenidades", "Recorrido"), filas.map { it.findViewById<TextView>(R.id.lblTitulo).text.toString() })

        // filas[1] is the second row, the one titled Recorrido, so the cover tapped is the one
        // whose key the next assertions expect.
        filas[1].findViewById<ImageView>(R.id.imgPortadaVideo).performClick()
        val intent = shadowOf(grid.activity).nextStartedActivity
        assertEquals(VideoFullScreen::class.java.name, intent.component!!.className)
        assertEquals("videoRecorrido", intent.getStringExtra("mediaVideo"))

        val pantalla = reproducir(intent)
        assertEquals("Recorrido", pantalla.findViewById<TextView>(R.id.lblTitulo).text.toString())
        assertEquals("https://videos.example/torreNorte/recorrido", shadowOf(pantalla.findViewById<VideoView>(R.id.videoView)).videoURIString)
    }

    @Test
    fun unVideoYaDescargadoSeReproduceDesdeSuArchivo() {
        var archivo: File? = null
        // archivo is set only inside this callback, and DatosPrueba.procesar() runs before archivo
        // is used to build the expected Uri.
        Utilerias().readDataOK(object : MyCallback {
            override fun onCallback(settings: File) { archivo = settings }
        }, "videoRecorrido", org.robolectric.RuntimeEnvironment.getApplication())
        DatosPrueba.procesar()

        // The intent carries both the media key and an online link, so the assertion below shows
        // which source the player prefers.
        val intent = android.content.Intent().putExtra("mediaVideo", "videoRecorrido")
            .putExtra("onLineLink", "https://videos.example/torreNorte/recorrido").putExtra("titulo", "Recorrido")
        val video = reproducir(intent).findViewById<VideoView>(R.id.videoView)
        assertEquals(android.net.Uri.fromFile(archivo).toString(), shadowOf(video).videoURIString)
    }
}
