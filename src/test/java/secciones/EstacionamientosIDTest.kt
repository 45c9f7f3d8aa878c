/*
 * Opens the section named by storyboardID "EstacionamientosID" and checks the parking plan: towers
 * and levels in pagers, each space drawn in its status colour, the card for a touched space, the
 * PDF shared or e-mailed, and the quote screen it opens. The helpers imported from
 * Estacionamientos read and drive the plan view, and every click through clic waits for its
 * results before the assertions.
 */
package secciones

import android.content.Intent
import android.view.View
import modelo.ClusterDetalle
import mx.valrofen.DatosPrueba
import mx.valrofen.PantallaDesarrollo
import mx.valrofen.R
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import secciones.estacuinamiento.Estacionamientos
import secciones.estacuinamiento.Estacionamientos.color
import secciones.estacuinamiento.Estacionamientos.espacios
import secciones.estacuinamiento.Estacionamientos.mapa
import secciones.estacuinamiento.Estacionamientos.texto
import secciones.estacuinamiento.Estacionamientos.tocar
import secciones.estacuinamiento.Estacionamientos.tono
import secciones.estacuinamiento.cotizacion_est.CotizadorEstacionamiento
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xlarge-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EstacionamientosIDTest {
    lateinit var datos: File
    lateinit var menu: menu_principal.MenuPrincipal
    lateinit var vista: View

    /** The section opened by its storyboardID, with the corporativo and its e-mail service. */
    @Before
    fun abrir() {
        datos = DatosPrueba.preparar()
        // Set up before the section opens, so the send button has a service to reach.
        PantallaDesarrollo.servicioDeCorreo(datos)
        val (m, f) = Seccion.abrir("EstacionamientosID")
        // Called after the section is open, since Seccion.abrir is what returns the menu and
        // fragment.
        PantallaDesarrollo.corporativo()
        menu = m
        vista = f.requireView()
        // Waits for the plan and pagers to load before any test reads them.
        Estacionamientos.esperar()
    }

    /**
     * Clicks, then waits, so the view shows the result before anything is asserted.
     */
    private fun clic(id: Int) = vista.findViewById<View>(id).performClick().also { Estacionamientos.esperar() }
    private fun visible(id: Int) = vista.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun muestraTorresNivelesYElPlanoConCadaCajonEnElColorDeSuEstatus() {
        assertEquals(listOf("Torre A", "Torre B"), Estacionamientos.paginas(vista.findViewById(R.id.pagerCluster)))
        assertEquals(listOf("Sótano 1", "Sótano 2"), Estacionamientos.paginas(vista.findViewById(R.id.pagerNivelEstacionamiento)))
        // A mapped space the tower does not hold (eRetirado) is not drawn.
        assertEquals(listOf("e1:Disponible", "e2:Apartado", "e3:Vendido"), espacios(mapa(vista)))
        // tono names a drawn colour; the three statuses map to green, yellow and red.
        assertEquals(listOf("verde", "amarillo", "rojo"), listOf("e1", "e2", "e3").map { tono(color(mapa(vista), it)) })
        // Nothing is chosen yet, so the card and both send buttons are hidden.
        assertTrue(!visible(R.id.infoCajon) && !visible(R.id.btnCompartirEst) && !visible(R.id.btnEnviarA))

        // The next level draws its own spaces.
        clic(R.id.imgNextNivelEst)
        // The second level draws only its own space, e4.
        assertEquals(listOf("e4:Disponible"), espacios(mapa(vista)))
    }

    @Test
    fun tocarUnCajonMuestraSuTarjetaYSoloUnCajonResponde() {
        // A touch at (5,5) hits no space, and the card stays hidden.
        tocar(mapa(vista), 5f, 5f)
        assertTrue(!visible(R.id.infoCajon))
        // Keeps the colour from before the selection to compare with afterward.
        val antes = color(mapa(vista), "e2")
        tocar(mapa(vista), "e2")
        assertTrue(visible(R.id.infoCajon))
        assertTrue(visible(R.id.btnCompartirEst))
        assertEquals("E-02", texto(vista, R.id.lblNombre1))
        assertEquals("Apartado", texto(vista, R.id.lblStatus))
        assertEquals("Asignado a la unidad: Norte 101", texto(vista, R.id.lblUnidadRelacionada))
        assertEquals("120,000  MXN", texto(vista, R.id.lblPrecio))
        // The chosen space is drawn stronger.
        assertTrue(Estacionamientos.tono(color(mapa(vista), "e2")) == "amarillo" && color(mapa(vista), "e2") != antes)

        tocar(mapa(vista), "e3")
        // Touching another space replaces the card's contents with the new space's.
        assertEquals("Sin asignar", texto(vista, R.id.lblUnidadRelacionada))
        assertEquals("Vendido", texto(vista, R.id.lblStatus))
    }

    @Test
    fun elPdfDelCajonSeCompartePorCorreoYCotizarAbreLaCotizacion() {
        tocar(mapa(vista), "e1")
        // Without a client saved there is no one to send it to.
        assertTrue(!visible(R.id.btnEnviarA))
        clic(R.id.btnCompartirEst)
        val envio = shadowOf(menu).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, envio.action)
        val pdf = DatosPrueba.pdfCompartido(envio)
        assertEquals("Estacionamiento.pdf", pdf.name)
        // The parking PDF has a single page.
        assertEquals(1 to true, Estacionamientos.paginasPdf(pdf))

        RuntimeEnvironment.getApplication().getSharedPreferences("datosCte", 0).edit()
            .putString("correo", "ana@cliente.example").putString("nombre", "Ana").commit()
        tocar(mapa(vista), "e1")
        assertEquals("Enviar a Ana", texto(vista, R.id.btnEnviarA))
        clic(R.id.btnEnviarA)
        // Polls up to 100 times at 50 ms, about 5 s, processing the looper until a toast appears;
        // once one is shown, the remaining rounds do nothing.
        repeat(100) { if (ShadowToast.getTextOfLatestToast() == null) { Thread.sleep(50); DatosPrueba.procesar() } }
        val correo = Estacionamientos.correo(datos)
        assertEquals("ana@cliente.example", correo["correo"])
        assertEquals("Estacionamiento", correo["asunto"])
        assertTrue(correo["mensaje"]!!.startsWith("¡Hola Ana !"))
        // The PDF is attached to the first message in the outbox under datos.
        assertTrue(File(datos, "outbox/1/Estacionamiento.pdf").exists())

        clic(R.id.btnCotizar)
        val cotizar = shadowOf(menu).nextStartedActivity
        assertEquals(CotizadorEstacionamiento::class.java.name, cotizar.component!!.className)
        assertEquals("e1", cotizar.getStringExtra("idUnidadEst"))
        assertEquals("torreA", (cotizar.getSerializableExtra("desarrollo") as ClusterDetalle).id)
        // The quote receives the three spaces drawn on the level, as a JSON array.
        assertEquals(3, JSONArray(cotizar.getStringExtra("arrayUnidadesResumen")).length())
        assertEquals("E-01", cotizar.getStringExtra("lblNombre1"))
        // The level image is passed as a path to a file that exists.
        assertTrue(File(cotizar.getStringExtra("imagenNivel")!!).exists())
    }

    @Test
    @Config(qualifiers = "normal-port")
    fun enElTelefonoElPlanoTomaLaAlturaDeLaImagenYNoHayCotizar() {
        assertTrue(!visible(R.id.btnCotizar))
        // A non-zero height shows that the plan took its size from the image after layout.
        assertTrue(vista.findViewById<View>(R.id.linearMapeosEstacionamiento).height > 0)
        tocar(mapa(vista), "e1")
        assertEquals("E-01", texto(vista, R.id.lblNombre1))
    }
}
