/*
 * Robolectric tests for Cotizacion2 on an extra-large landscape configuration. Each quote is
 * reached the way a user reaches it: the availability section for torreNorte is opened through
 * SeccionSuelta, a unit polygon on the VistaMapaZoom facade is tapped, and the "Cotizar" intent is
 * replayed into an ActivityController. Setup writes the adviser's preferences before each test.
 * Teardown destroys the controller when one was built and removes sticky EventBus events, so a
 * posted MensajeBus cannot reach the next test. The tests cover scheme lists, discounts, custom
 * and swiped schemes, PDF sharing, e-mail, CRM registration and the English language setting.
 */
package secciones.disponibilidad.cotizacion2

import android.graphics.Path
import android.graphics.RectF
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import modelo.Mapping
import mx.valrofen.DatosPrueba
import mx.valrofen.PantallaDesarrollo
import mx.valrofen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.greenrobot.eventbus.EventBus
import secciones.disponibilidad.MensajeBus
import com.google.gson.JsonParser
import android.app.Activity
import android.content.Intent
import android.widget.Button
import secciones.DisponibilidadID
import secciones.SeccionSuelta
import secciones.disponibilidad.VistaMapaZoom
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xlarge-land")
class Cotizacion2Test {
    /**
     * The sample data directory, where the tests look for outbox messages and stored quote
     * documents.
     */
    lateinit var datos: File
    /**
     * Assigned only when cotizar runs, hence the isInitialized check in cerrar.
     */
    lateinit var control: ActivityController<Cotizacion2>
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun preparar() {
        datos = SeccionSuelta.preparar()
        // What the home screen saves from the signed-in adviser's profile.
        app.getSharedPreferences("infoAsesor", 0).edit().putString("nombre", "Demo Ventas").putString("celular", "5550001001")
            .putString("email", "demo@valrofen.example").putString("callcenter", "5550001000").commit()
    }

    /** Availability of torreNorte, the unit tapped on the facade, "Cotizar": the quote it starts. */
    private fun cotizar(idUnidad: String = "a101", nombreUnidad: String = "Norte 101"): Cotizacion2 {
        PantallaDesarrollo.corporativo()
        val disponibilidad = SeccionSuelta.abrir<DisponibilidadID>("DisponibilidadID")
        PantallaDesarrollo.esperar()
        val actividad = disponibilidad.requireActivity()
        // The cast fails the test if the facade's first child is not a VistaMapaZoom.
        val fachada = actividad.findViewById<LinearLayout>(R.id.fachadaLayout).getChildAt(0) as VistaMapaZoom
        tocar(fachada, idUnidad)
        actividad.findViewById<View>(R.id.btnCotizar).performClick()
        val intent = shadowOf(actividad).nextStartedActivity
        assertEquals(Cotizacion2::class.java.name, intent.component!!.className)
        // setup() drives the quote through create, start and resume with the captured intent.
        control = Robolectric.buildActivity(Cotizacion2::class.java, intent).setup()
        DatosPrueba.procesar()
        // Robolectric's Spinner.setSelection reports the selection at once, so the quote reloads
        // the tower more often than on a device and ends on its first unit: pick the unit as a user.
        val lista = control.get().findViewById<Spinner>(R.id.spinnerDepartamento)
        // first throws if no spinner entry equals the unit's name.
        lista.setSelection((0 until lista.count).first { lista.getItemAtPosition(it) == nombreUnidad })
        DatosPrueba.procesar()
        return control.get()
    }

    @After
    fun cerrar() {
        if (::control.isInitialized) control.destroy()
        // Sticky events outlive the activity, so they are cleared after every test.
        EventBus.getDefault().removeAllStickyEvents()
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> campo(objeto: Any, nombre: String) = objeto.javaClass.getDeclaredField(nombre).let { it.isAccessible = true; it.get(objeto) as T }

    private fun tocar(mapa: View, idUnidad: String) {
        val indice = campo<ArrayList<Mapping>>(mapa, "mapping").map { it.idUnidad }.indexOf(idUnidad)
        // The tap goes to the centre of the polygon's bounding box, which must lie inside the
        // unit's path.
        val limites = RectF().also { campo<ArrayList<Path>>(mapa, "paths")[indice].computeBounds(it, true) }
        val t = SystemClock.uptimeMillis()
        for (accion in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            mapa.dispatchTouchEvent(MotionEvent.obtain(t, t, accion, limites.centerX(), limites.centerY(), 0))
        }
        PantallaDesarrollo.esperar()
    }

    private fun texto(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** The schemes listed, as "enganche% - diferido% - escrituración%". */
    private fun esquemas(a: Cotizacion2) = SeccionSuelta.filas(a.findViewById(R.id.recyclerEsquemas)).map { it.findViewById<TextView>(R.id.lblEsquemas).text.toString() }

    /**
     * Processes pending work after the click so its effects are visible to the next assertion.
     */
    private fun clic(v: View) { v.performClick(); DatosPrueba.procesar() }

    @Test
    fun cotizaLaUnidadConSusEsquemasYGuardaAlCliente() {
        val c = cotizar()
        assertEquals("Torre A", c.findViewById<Spinner>(R.id.spinnerTorres).selectedItem)
        assertFalse(c.findViewById<Spinner>(R.id.spinnerDesarrollo).isEnabled)
        assertEquals("Alba", texto(c, R.id.lblNombrePrototipo))
        assertEquals("Diciembre de 2027", texto(c, R.id.lblFechaEntrega))
        assertEquals("Banco Ejemplo", c.cuentaBancaria!!.banco)
        assertEquals("Demo Ventas", c.asesor.nombre)
        // The scheme of level n1 for 2-3 million, the one of Torre A, the development's.
        assertEquals(listOf("10.0% - 20.0% - 70.0%", "30.0% - 30.0% - 40.0%", "0.0% - 0.0% - 100.0%"), esquemas(c))

        // A prospect picked in LeadsListado (quote mode) fills the client; leaving saves it.
        EventBus.getDefault().postSticky(MensajeBus(15).apply {
            idCliente = "lead7"; lead.nombre = "Ana"; lead.apellidos = "López"; lead.email = "ana@cliente.example"; lead.telefono = "5511112222"
        })
        assertEquals("Ana López", texto(c, R.id.txtNombreCte))
        // Leaving the quote finishes it and saves the client under the datosCte preferences
        // checked below.
        clic(c.findViewById(R.id.imgSalir))
        assertTrue(c.isFinishing)
        val cte = app.getSharedPreferences("datosCte", 0)
        assertEquals(listOf("ana@cliente.example", "Ana López", "5511112222", "lead7"),
            listOf("correo", "nombre", "telefono", "idCliente").map { cte.getString(it, null) })
    }

    @Test
    fun losEsquemasDependenDelNivelPrecioTorreYDesarrollo() {
        // a102 is on level n1 too, but its 3.8 million are outside the level scheme's price range.
        assertEquals(listOf("30.0% - 30.0% - 40.0%", "0.0% - 0.0% - 100.0%"), esquemas(cotizar("a102", "Norte 102")))
    }

    @Test
    fun unEsquemaNuevoDebeSumarCienYUnoSeBorraDeslizando() {
        val c = cotizar()
        fun agregar(vararg valores: String) {
            clic(c.findViewById(R.id.imgPlus))
            val d = ShadowDialog.getLatestDialog()
            listOf(R.id.txtEnganche, R.id.txtDiferido, R.id.txtEscrituracion).zip(valores).forEach { (id, v) -> d.findViewById<EditText>(id).setText(v) }
            clic(d.findViewById<Button>(R.id.btnAgregar))
        }
        // 20 + 30 + 40 = 90, so the scheme is rejected and the list keeps its 3 entries.
        agregar("20", "30", "40")
        assertEquals("Los montos deben sumar el 100%", ShadowToast.getTextOfLatestToast())
        assertEquals(3, esquemas(c).size)
        // 20 + 30 + 50 = 100, so the scheme is accepted and inserted at the top of the list.
        agregar("20", "30", "50")
        assertEquals("20.0% - 30.0% - 50.0%", esquemas(c)[0])

        val lista = c.findViewById<RecyclerView>(R.id.recyclerEsquemas)
        // onSwiped is called directly on position 1, which removes the first original scheme and
        // leaves the new one at the top.
        c.swipeController.onSwiped(lista.findViewHolderForAdapterPosition(1)!!, ItemTouchHelper.LEFT)
        assertEquals(listOf("20.0% - 30.0% - 50.0%", "30.0% - 30.0% - 40.0%", "0.0% - 0.0% - 100.0%"), esquemas(c))
    }

    @Test
    fun elDescuentoEnMontoYEnPorcentajeSeActualizanEntreSi() {
        val c = cotizar()
        // 250,000 is 10 % of the 2,500,000 price, so the percentage field shows 10 and the final
        // price is 2,250,000.
        c.findViewById<EditText>(R.id.v1).setText("250000")
        assertEquals("10", texto(c, R.id.v2))
        assertEquals(2250000.0, c.precioFinal, 0.001)
        c.findViewById<EditText>(R.id.v2).setText("5")
        // Typing 5 % sets the amount to 125,000 and the final price to 2,375,000.
        assertEquals("$125,000.00", texto(c, R.id.v1))
        assertEquals("$2,375,000.00", texto(c, R.id.lblPrecioFinal))
        // Each scheme's price applies its own discount on top: 2,375,000 less 5 %.
        assertEquals("$2,256,250", SeccionSuelta.filas(c.findViewById(R.id.recyclerEsquemas))[0].findViewById<TextView>(R.id.lblPrecioFinal).text)
    }

    @Test
    fun compartirHaceElPdfDeDosPaginas() {
        val c = cotizar()
        clic(c.findViewById(R.id.btnCompartir))
        val envio = shadowOf(c).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/pdf", envio.type)
        val pdf = DatosPrueba.pdfCompartido(envio)
        assertEquals("Cotización.pdf", pdf.name)
        // The PDF is read as ISO-8859-1 so each byte maps to one character; "/Type /Page" not
        // followed by "s" counts page objects and skips the /Pages tree.
        assertEquals(2, Regex("/Type\\s*/Page[^s]").findAll(pdf.readText(Charsets.ISO_8859_1)).count())
    }

    @Test
    fun enviarCorreoMandaElPdfSoloAUnCorreoValido() {
        // The mail service must be set up before the quote is opened.
        PantallaDesarrollo.servicioDeCorreo(datos)
        val c = cotizar()
        c.findViewById<EditText>(R.id.txtCorreoCte).setText("ana-sin-arroba")
        clic(c.findViewById(R.id.btnEnviarCorreo))
        assertEquals("El correo no es valido", ShadowToast.getTextOfLatestToast())
        // An invalid address creates no outbox directory at all.
        assertFalse(File(datos, "outbox").exists())

        c.findViewById<EditText>(R.id.txtCorreoCte).setText("ana@cliente.example")
        clic(c.findViewById(R.id.btnEnviarCorreo))
        // Polls up to 100 times at 50 ms, about 5 s, while the latest toast is still the
        // invalid-address one.
        repeat(100) { if (ShadowToast.getTextOfLatestToast() == "El correo no es valido") { Thread.sleep(50); DatosPrueba.procesar() } }
        assertEquals("Correo enviado satisfactoriamente", ShadowToast.getTextOfLatestToast())
        val campos = JsonParser.parseString(File(datos, "outbox/1/mensaje.json").readText()).asJsonObject["campos"].asJsonObject
        assertEquals("ana@cliente.example", campos["correo"].asString)
        assertEquals("Cotizacion Torre Norte", campos["asunto"].asString)
        assertTrue(File(datos, "outbox/1/Cotización.pdf").exists())
    }

    @Test
    fun elAsesorEnviaLaCotizacionAlCRM() {
        // As an adviser with a saved client, the quote loads that client and locks the e-mail
        // field.
        app.getSharedPreferences("tipoUsuario", 0).edit().putString("tipoUsuario", "Asesor").commit()
        app.getSharedPreferences("infoVendedor", 0).edit().putString("id", "vend1").commit()
        app.getSharedPreferences("datosCte", 0).edit().putString("correo", "ana@cliente.example").putString("nombre", "Ana López")
            .putString("idCliente", "lead7").commit()
        val c = cotizar()
        assertFalse(c.findViewById<EditText>(R.id.txtCorreoCte).isEnabled)
        // 100,000 off 2,500,000 is 4 %; the first scheme then takes its own 5 % off 2,400,000,
        // giving the 2,280,000 seen in the scheme text.
        c.findViewById<EditText>(R.id.v1).setText("100000")
        clic(c.findViewById(R.id.btnEnviarCRM))
        clic(ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnAceptarCRM))
        // Twenty processing rounds let the asynchronous write of the quote document finish.
        repeat(20) { DatosPrueba.procesar() }
        assertEquals("Cotización Registrada", ShadowToast.getTextOfLatestToast())
        // single() requires that exactly one quote document was stored.
        val doc = JsonParser.parseString(File(datos, "firestore/Corporativos/Shared/Cotizaciones").listFiles()!!.single().readText()).asJsonObject
        assertEquals("lead7", doc["Candidato__c"].asString)
        assertEquals("vend1", doc["Asesor__c"].asString)
        assertEquals("a0C5f000001Norte101", doc["Producto__c"].asString)
        assertEquals(100000.0, doc["Descuento_cantidad__c"].asDouble, 0.001)
        assertEquals("MXN", doc["CurrencyIsoCode"].asString)
        assertEquals(2500000.0, doc["Precio_en_cotizacion__c"].asDouble, 0.001)
        assertTrue(doc["Esquemas_pago_texto__c"].asString.startsWith("10.0% - 20.0% - 70.0%  | Descuento: 5.0% |$2,280,000"))
        // Only the first two characters of fechaAlta are checked.
        assertTrue(doc["fechaAlta"].asString.startsWith("20"))
    }

    @Test
    fun conElIdiomaEnLaCotizacionSaleEnIngles() {
        // The language is set before the quote is opened so the quote picks it up when it loads.
        app.getSharedPreferences("Configuracion", 0).edit().putString("idioma", "en").commit()
        val c = cotizar()
        assertEquals("Payment schemes", texto(c, R.id.textView23))
        assertTrue(texto(c, R.id.lblMensualidades).endsWith("monthly payments"))
    }
}
