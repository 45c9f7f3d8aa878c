/*
 * Robolectric tests, in portrait on a phone, for the screen listing a unit's parking spaces. Each
 * test builds a fresh data directory in preparar, then abrir opens the availability section and
 * taps a unit on the facade. It then clicks the parking button and builds EstacionamientoActivity
 * from the intent the menu activity started. The first test checks the card that sums the unit's
 * spaces and the marks on the level plan. The second taps single spaces on the map, then shares
 * the PDF, sends it by mail and starts the quote. The directory created in preparar is also given
 * to the mail service, and mail sent during the test is read back from it.
 */
package secciones.estacuinamiento

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import mx.valrofen.DatosPrueba
import mx.valrofen.PantallaDesarrollo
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import secciones.Seccion
import secciones.estacuinamiento.Estacionamientos.espacios
import secciones.estacuinamiento.Estacionamientos.mapa
import secciones.estacuinamiento.Estacionamientos.texto
import secciones.estacuinamiento.Estacionamientos.tocar
import secciones.estacuinamiento.cotizacion_est.CotizadorEstacionamiento
import utilerias.Variables
import java.io.File

/** A unit's parking spaces, opened from availability's "Estacionamiento" on a phone. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EstacionamientoActivityTest {
    /**
     * Recreated before every test, and read again after a send to find the recorded mail and its
     * outbox attachment.
     */
    lateinit var datos: File
    /**
     * A getter, so each use returns the application of the test that is running.
     */
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun preparar() {
        datos = DatosPrueba.preparar()
        // The second test later finds the sent PDF under this same directory, in outbox/1.
        PantallaDesarrollo.servicioDeCorreo(datos)
    }

    /** Availability of torreNorte: taps the unit on the facade and its "Estacionamiento" button. */
    private fun abrir(idUnidad: String): EstacionamientoActivity {
        // Global state, set before anything opens; nothing in this class resets it afterwards.
        Variables.orientacion = "V"
        val (menu, disponibilidad) = Seccion.abrir("DisponibilidadID")
        PantallaDesarrollo.corporativo()
        Estacionamientos.esperar()
        // The facade layout's first child receives the tap at the unit's id.
        tocar(disponibilidad.requireView().findViewById<LinearLayout>(R.id.fachadaLayout).getChildAt(0), idUnidad)
        disponibilidad.requireView().findViewById<View>(R.id.btnEstacionamiento).performClick()
        // The button only records an intent under Robolectric, so the activity is built from that
        // intent and taken through setup to a resumed state.
        val intent = shadowOf(menu).nextStartedActivity
        return Robolectric.buildActivity(EstacionamientoActivity::class.java, intent).setup().get().also { Estacionamientos.esperar() }
    }

    @Test
    fun muestraLosCajonesDeLaUnidadConSuPrecioSumadoYMarcadosEnSuNivel() {
        val pantalla = abrir("a101")
        val raiz = pantalla.window.decorView
        // Unit a101 owns E-01 and E-02, and both names and statuses are comma-joined in the same
        // order. The price is their sum: 150,000 for E-01 plus 120,000 for E-02 gives $270,000.
        assertEquals("Cajones:\n E-01,E-02", texto(raiz, R.id.lblNombre1))
        assertEquals("Disponible,Apartado", texto(raiz, R.id.lblStatus))
        assertEquals("$270,000", texto(raiz, R.id.lblPrecio))
        assertEquals("Asignado a la unidad: Norte 101", texto(raiz, R.id.lblUnidadRelacionada))
        // The pager opens on the level holding the unit's spaces rather than simply on the first
        // page.
        assertEquals("Sótano 1", Estacionamientos.paginas(raiz.findViewById(R.id.pagerNivelEstacionamiento))[
            raiz.findViewById<ViewPager>(R.id.pagerNivelEstacionamiento).currentItem])
        // The unit's spaces are marked on the level plan; the phone plan takes the image's height.
        assertEquals(listOf("e1:Disponible*", "e2:Apartado*", "e3:Vendido"), espacios(mapa(raiz)))
        assertTrue(raiz.findViewById<View>(R.id.linearMapeosEstacionamiento).height > 0)
        // One picture per space, from its parking prototype.
        val cajones = Seccion.filas(raiz.findViewById<RecyclerView>(R.id.recyclerCajones))
        assertEquals(2, cajones.size)
        // The second row's picture is sampled at pixel (2, 2) to check that it comes from that
        // space's prototype image.
        assertEquals(android.graphics.Color.rgb(120, 60, 140), Seccion.foto(cajones[1].findViewById(R.id.imgCajon)).getPixel(2, 2))
        // Quoting is offered only for a single space, so the button is not visible while the
        // unit's group is shown.
        assertTrue(raiz.findViewById<View>(R.id.btnCotizar).visibility != View.VISIBLE)
    }

    @Test
    fun tocarUnCajonMuestraSuTarjetaYDeAhiElPdfElCorreoYLaCotizacion() {
        // The saved client is written before the screen opens, so the send button can show the
        // client's name.
        app.getSharedPreferences("datosCte", 0).edit().putString("correo", "ana@cliente.example").putString("nombre", "Ana").commit()
        val pantalla = abrir("a101")
        val raiz = pantalla.window.decorView
        // E-03 is sold and linked to no unit here, so the related-unit label is gone.
        tocar(mapa(raiz), "e3")
        assertEquals("E-03", texto(raiz, R.id.lblNombre1))
        assertEquals("Vendido", texto(raiz, R.id.lblStatus))
        assertEquals(View.GONE, raiz.findViewById<TextView>(R.id.lblUnidadRelacionada).visibility)
        tocar(mapa(raiz), "e1")
        assertEquals("E-01", texto(raiz, R.id.lblNombre1))
        // A single space uses different label wording from the group card, and it shows only its
        // own 150,000.
        assertEquals("Unidad relacionada: A-101", texto(raiz, R.id.lblUnidadRelacionada))
        assertEquals("$150,000", texto(raiz, R.id.lblPrecio))
        assertTrue(raiz.findViewById<View>(R.id.recyclerCajones).visibility == View.GONE)
        assertTrue(raiz.findViewById<View>(R.id.imgProto1).visibility == View.VISIBLE)

        raiz.findViewById<View>(R.id.btnCompartirEst).performClick()
        // Sharing starts a chooser; the real send intent sits in its EXTRA_INTENT, and !! fails
        // the test if it is absent.
        val envio = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val pdf = DatosPrueba.pdfCompartido(envio)
        assertEquals("Estacionamiento.pdf", pdf.name)
        // paginasPdf returns a pair, here a page count of 1 together with true.
        assertEquals(1 to true, Estacionamientos.paginasPdf(pdf))

        assertEquals("Enviar a Ana", texto(raiz, R.id.btnEnviarA))
        raiz.findViewById<View>(R.id.btnEnviarA).performClick()
        // Polls at most 100 times at 50 ms, about 5 s, running DatosPrueba.procesar each time
        // until a toast appears. The wait does not itself fail, so the asserts below catch a send
        // that never finishes.
        repeat(100) { if (ShadowToast.getTextOfLatestToast() == null) { Thread.sleep(50); DatosPrueba.procesar() } }
        assertEquals("Estacionamiento", Estacionamientos.correo(datos)["asunto"])
        // outbox/1 holds the first message sent in this test's directory.
        assertTrue(File(datos, "outbox/1/Estacionamiento.pdf").exists())

        raiz.findViewById<View>(R.id.btnCotizar).performClick()
        val cotizar = shadowOf(app).nextStartedActivity
        // The quote receives the tapped space's id and the development id in its extras.
        assertEquals(CotizadorEstacionamiento::class.java.name, cotizar.component!!.className)
        assertEquals("e1", cotizar.getStringExtra("idUnidadEst"))
        assertEquals("torreNorte", cotizar.getStringExtra("idDesarrollo"))
    }
}
