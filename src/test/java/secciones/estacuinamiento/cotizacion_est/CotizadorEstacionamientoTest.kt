/*
 * Robolectric tests, on a landscape tablet, for the parking quote screen. cotizar opens the
 * parking section and can move forward a number of levels. It then taps a space on the map, clicks
 * Cotizar and builds CotizadorEstacionamiento from the intent the menu activity started. A system
 * property set in preparar and cleared in cerrar makes spinners report their selection only after
 * layout, so the advisor change needs a wait. The first test covers the prefilled fields, the
 * two-way discount, the advisor change, the five-page PDF and the mail. The second checks which
 * payment schemes each level and price offer.
 */
package secciones.estacuinamiento.cotizacion_est

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import mx.valrofen.DatosPrueba
import mx.valrofen.PantallaDesarrollo
import mx.valrofen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import secciones.Seccion
import secciones.disponibilidad.cotizacion.AdapterEsquemas
import secciones.estacuinamiento.Estacionamientos
import java.io.File

/** The parking quote, opened by "Cotizar" on a space of the parking section (tablet). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xlarge-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CotizadorEstacionamientoTest {
    /**
     * Fresh test data per test; the mail service writes sent messages under it.
     */
    lateinit var datos: File

    @Before
    fun preparar() {
        datos = DatosPrueba.preparar()
        PantallaDesarrollo.servicioDeCorreo(datos)
        // Spinners report a selection after layout, as on a device (Robolectric's shadow would
        // also report it at once from setSelection, a second event the screen does not expect).
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
    }

    @After
    fun cerrar() = System.clearProperty("robolectric.useRealSpinnerSelection").let { }

    /**
     * nivel counts clicks on the next-level arrow, so the default of 0 taps on the first level.
     */
    private fun cotizar(idEspacio: String, nivel: Int = 0): CotizadorEstacionamiento {
        val (menu, seccion) = Seccion.abrir("EstacionamientosID")
        PantallaDesarrollo.corporativo()
        Estacionamientos.esperar()
        val vista = seccion.requireView()
        repeat(nivel) { vista.findViewById<View>(R.id.imgNextNivelEst).performClick(); Estacionamientos.esperar() }
        Estacionamientos.tocar(Estacionamientos.mapa(vista), idEspacio)
        vista.findViewById<View>(R.id.btnCotizar).performClick()
        val intent = shadowOf(menu).nextStartedActivity
        return Robolectric.buildActivity(CotizadorEstacionamiento::class.java, intent).setup().get().also { Estacionamientos.esperar() }
    }

    /**
     * Each scheme becomes enganche-diferido-escrituracion with its values cut to integers, for
     * example 30-50-20.
     */
    private fun esquemas(cotizador: CotizadorEstacionamiento) =
        (cotizador.findViewById<RecyclerView>(R.id.recyclerEsquemas).adapter as AdapterEsquemas).items
            .map { "${it.enganche.toInt()}-${it.diferido.toInt()}-${it.escrituracion.toInt()}" }

    private fun texto(cotizador: CotizadorEstacionamiento, id: Int) = cotizador.findViewById<TextView>(id).text.toString()
    /**
     * Reads the selected item's text rather than its position.
     */
    private fun elegido(cotizador: CotizadorEstacionamiento, id: Int) = cotizador.findViewById<Spinner>(id).selectedItem.toString()

    @Test
    fun cotizaElCajonConDescuentoAsesorCuentaYElPdfDeCincoPaginas() {
        val cotizador = cotizar("e1")
        // Every spinner is preselected from the tapped space, and the space spinner is locked so
        // the quoted space cannot change.
        assertEquals(listOf("Torre Norte", "Torre A", "Sótano 1", "E-01"),
            listOf(R.id.spinnerDesarrollo, R.id.spinnerTorres, R.id.spinnerNivel, R.id.spinnerEstacionamiento).map { elegido(cotizador, it) })
        assertTrue(!cotizador.findViewById<Spinner>(R.id.spinnerEstacionamiento).isEnabled)
        // The list price appears as the raw Double text, unformatted.
        assertEquals("150000.0", texto(cotizador, R.id.lblPrecioLista))
        assertEquals("Diciembre de 2027", texto(cotizador, R.id.lblFechaEntrega))
        assertEquals("Laura Méndez", texto(cotizador, R.id.lblNombreAsesor))
        assertEquals("Banco: Banco Ejemplo", texto(cotizador, R.id.lblBanco))
        assertEquals("CLABE: 002180000000000001", texto(cotizador, R.id.lblClabe))
        assertEquals("E-01", texto(cotizador, R.id.lblNombre1))

        // The discount as an amount gives the percentage, and the other way round.
        cotizador.findViewById<EditText>(R.id.v1).setText("15000")
        // A 15,000 discount on 150,000 gives 10%, and the final price is 135,000. Each setText
        // updates the other field at once, before the next assert.
        assertEquals("10", texto(cotizador, R.id.v2))
        assertEquals("$135,000.00", texto(cotizador, R.id.lblPrecioFinal))
        // Going the other way, 20% of 150,000 writes $30,000.00 into the amount field and leaves
        // $120,000.00.
        cotizador.findViewById<EditText>(R.id.v2).setText("20")
        assertEquals("$30,000.00", texto(cotizador, R.id.v1))
        assertEquals("$120,000.00", texto(cotizador, R.id.lblPrecioFinal))

        cotizador.findViewById<Spinner>(R.id.spinnerAsesores).setSelection(1)
        // With real spinner selection, the listener fires only after layout, so the wait must come
        // before the advisor's mail is read.
        Estacionamientos.esperar()
        assertEquals("pedro@valrofen.example", texto(cotizador, R.id.lblCorreoAsesor))

        cotizador.findViewById<EditText>(R.id.txtNombreCte).setText("Ana López")
        cotizador.findViewById<EditText>(R.id.txtCorreoCte).setText("ana@cliente.example")
        cotizador.findViewById<View>(R.id.btnCompartir).performClick()
        // Sharing leaves queued work behind, which is run before the started intent is read.
        DatosPrueba.procesar()
        val envio = shadowOf(cotizador).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val pdf = DatosPrueba.pdfCompartido(envio)
        assertEquals("Cotizacion.pdf", pdf.name)
        assertEquals(5 to true, Estacionamientos.paginasPdf(pdf))

        cotizador.findViewById<View>(R.id.btnEnviarCorreo).performClick()
        // Same bounded poll as the parking screen test, up to about 5 s, ending when a toast
        // appears.
        repeat(100) { if (ShadowToast.getTextOfLatestToast() == null) { Thread.sleep(50); DatosPrueba.procesar() } }
        assertEquals("Correo enviado satisfactoriamente", ShadowToast.getTextOfLatestToast())
        val correo = Estacionamientos.correo(datos)
        assertEquals("ana@cliente.example", correo["correo"])
        assertEquals("Cotizacion Torre Norte", correo["asunto"])
        assertEquals("Cotización de la unidad E-01", correo["mensaje"])
        // The mailed attachment is the same five-page PDF that was shared.
        assertEquals(5 to true, Estacionamientos.paginasPdf(File(datos, "outbox/1/Cotizacion.pdf")))
    }

    @Test
    fun losEsquemasSonLosDelNivelYSuRangoDePrecioLuegoLaTorreYElDesarrollo() {
        // Level s1 with 150,000 in its price range; the zero-down scheme goes last.
        var cotizador = cotizar("e1")
        // e1 at 150,000 falls inside level s1's price range, so all four schemes apply, with the
        // zero-down one last.
        assertEquals(listOf("30-50-20", "20-60-20", "10-70-20", "0-80-20"), esquemas(cotizador))
        val filas = Seccion.filas(cotizador.findViewById(R.id.recyclerEsquemas))
        // Zero down (engancheCero of the tower): 50,000 down plus a month, the rest over the months.
        val meses = cotizador.totalMeses
        // The deferred part is 80% of 150,000 minus 50,000, which is 70,000, spread over meses + 1
        // payments. With 13 months, for example, each payment would be 5,000.
        val mensual = (150000 * 0.8 - 50000) / (meses + 1)
        assertEquals("$70,000**", filas[3].findViewById<TextView>(R.id.lblDiferido).text.toString())
        // The down-payment cell shows 50,000 plus one monthly payment; DecimalFormat rounds the
        // Double to whole units.
        assertEquals("$" + java.text.DecimalFormat("#,###").format(50000 + mensual) + " *",
            filas[3].findViewById<TextView>(R.id.lblEnganche).text.toString())
        // Only the zero-down row is checked for a visible divider.
        assertEquals(View.VISIBLE, filas[3].findViewById<View>(R.id.divider).visibility)
        // The 30% row's final price of 142,500 is 5% below the 150,000 list price.
        assertEquals("$142,500", filas[0].findViewById<TextView>(R.id.lblPrecioFinal).text.toString())

        // 120,000 is outside the level's price range.
        cotizador = cotizar("e2")
        // At 120,000, e2 is outside the level's range, so only the tower's schemes remain and
        // 30-50-20 drops out.
        assertEquals(listOf("20-60-20", "10-70-20", "0-80-20"), esquemas(cotizador))
        // Another level has its own scheme and no zero-down one.
        cotizador = cotizar("e4", nivel = 1)
        assertEquals(listOf("Sótano 2", "E-04"), listOf(elegido(cotizador, R.id.spinnerNivel), elegido(cotizador, R.id.spinnerEstacionamiento)))
        assertEquals(listOf("50-30-20", "20-60-20", "10-70-20"), esquemas(cotizador))
    }
}
