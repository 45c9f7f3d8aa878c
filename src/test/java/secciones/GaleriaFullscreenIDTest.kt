/*
 * Checks the full-screen gallery section on a large landscape screen, opened through SeccionSuelta
 * with a galeriaKey argument. Each test opens the fragment in a bare activity, then reads the
 * pager's pages and the category chips after SeccionSuelta lays them out at fixed sizes, so page
 * order, chip filtering and the zoom launch can be asserted without a real window. The data
 * directory kept from preparar lets the zoom test compare the file handed to the zoom screen with
 * the sample image it came from.
 */
package secciones

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import mx.valrofen.DatosPrueba
import mx.valrofen.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import teldafen.ZoomImage
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xlarge-land")
class GaleriaFullscreenIDTest {
    /**
     * Sample data root returned by SeccionSuelta.preparar; the zoom test reads the source image
     * under it.
     */
    lateinit var datos: File

    @Before
    fun preparar() {
        datos = SeccionSuelta.preparar()
    }

    private fun tocarChip(galeria: GaleriaFullscreenID, categoria: String) {
        val chips = SeccionSuelta.filas(galeria.view!!.findViewById<RecyclerView>(R.id.recyclerCategoria))
        chips.first { it.findViewById<TextView>(R.id.lblMenu).text == categoria }.performClick()
    }

    /**
     * Pages through every position and reads the one title label after each jump, because that
     * label sits outside the pages and follows the current page; the result lists the titles in
     * pager order.
     */
    private fun titulos(pager: ViewPager) = (0 until pager.adapter!!.count).map {
        SeccionSuelta.pagina(pager, it)
        pager.rootView.findViewById<TextView>(R.id.lblTituloGaleria).text.toString()
    }

    @Test
    fun muestraLasImagenesPorOrdenConSusCategoriasYAmpliaLaElegida() {
        val galeria = SeccionSuelta.abrir<GaleriaFullscreenID>("GaleriaFullscreenID", "galeriaTorreNorte")
        val pager = galeria.view!!.findViewById<ViewPager>(R.id.pager)
        assertEquals(listOf("Lobby", "Fachada", "Alberca"), titulos(pager))
        assertEquals(setOf("Exteriores", "Interiores", "Todos"), galeria.arrCategoriaSeleccion.map { it.categoria }.toSet())

        // Pending work runs before the tap, because the asserts below expect the image to be saved
        // to a local file already.
        DatosPrueba.procesar()
        SeccionSuelta.pagina(pager, 1).findViewById<ImageView>(R.id.image).performClick()
        val zoom = shadowOf(galeria.activity).nextStartedActivity
        assertEquals(ZoomImage::class.java.name, zoom.component!!.className)
        val fachada = File(datos, "storage/storage-bucket.example/torreNorte/galeria/fachada.png")
        assertArrayEquals(fachada.readBytes(), File(zoom.getStringExtra("ruta")!!).readBytes())
    }

    @Test
    fun filtraPorCategoriaYTodosOLaMismaCategoriaVuelvenAMostrarlasTodas() {
        val galeria = SeccionSuelta.abrir<GaleriaFullscreenID>("GaleriaFullscreenID", "galeriaTorreNorte")
        val pager = galeria.view!!.findViewById<ViewPager>(R.id.pager)
        tocarChip(galeria, "Exteriores")
        assertEquals(listOf("Fachada", "Alberca"), titulos(pager))
        tocarChip(galeria, "Todos")
        assertEquals(3, pager.adapter!!.count)
        // Tapping the chip that is already chosen clears the filter, so the second Exteriores tap
        // brings back all three images.
        tocarChip(galeria, "Exteriores")
        assertEquals(listOf("Fachada", "Alberca"), titulos(pager))
        tocarChip(galeria, "Exteriores")
        assertEquals(listOf("Lobby", "Fachada", "Alberca"), titulos(pager))
    }

    @Test
    fun unaGaleriaMasterplanNoMuestraCategorias() {
        val galeria = SeccionSuelta.abrir<GaleriaFullscreenID>("GaleriaFullscreenID", "masterplanTorreNorte")
        assertEquals(View.GONE, galeria.view!!.findViewById<View>(R.id.recyclerCategoria).visibility)
        assertEquals("Masterplan", galeria.view!!.findViewById<TextView>(R.id.lblTituloGaleria).text.toString())
    }
}
