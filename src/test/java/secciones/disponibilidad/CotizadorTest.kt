/*
 * Robolectric tests of the quote flow for the sample development "origina" and of the quote's
 * calculation helpers. The end-to-end test builds the availability fragment inside a bare
 * activity. It taps a unit by reading the facade view's private mapping and paths fields, replays
 * the resulting "Cotizar" intent into Cotizador, checks its labels, picks a CRM prospect from a
 * dialog, and then e-mails and shares the PDF. The remaining tests call FormulasVNA,
 * DiferenciaMes, AdapterEsquemas and PagosAdicionales directly with fixed inputs and compare the
 * results with values worked out in the test.
 */
package secciones.disponibilidad

import android.content.Intent
import android.graphics.Path
import android.graphics.RectF
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.JsonParser
import crm.CRMPrueba
import menu_principal.FragmentDesarrollo
import modelo.DesarrolloDetalle
import modelo.DesarrolloResumen
import modelo.EsquemasResumen
import modelo.Mapping
import mx.valrofen.DatosPrueba
import mx.valrofen.PantallaDesarrollo
import mx.valrofen.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import secciones.disponibilidad.cotizacion.AdapterEsquemas
import secciones.disponibilidad.cotizacion.DiferenciaMes
import secciones.disponibilidad.cotizador3.FormulasVNA
import secciones.disponibilidad.cotizador3.PagosAdicionales
import utilerias.CallBackCorporativo
import utilerias.Utilerias
import utilerias.Variables
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.time.Instant
import java.util.Date
import kotlin.math.pow

@RunWith(RobolectricTestRunner::class)
class CotizadorTest {

    /** Availability of the sample development "origina" (idCotizador CotizadorOriginaID), as MenuPrincipal shows it. */
    private fun disponibilidad(): AppCompatActivity {
        // A bare activity gets a FrameLayout with id R.id.frameLayout so the fragment transaction
        // below has a container.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setContentView(FrameLayout(activity).apply { id = R.id.frameLayout })
        // The callback ignores the developments it receives.
        Utilerias().consultarCorporativo(activity, object : CallBackCorporativo {
            override fun onCallback(desarrollos: ArrayList<DesarrolloResumen>) {}
        })
        // The success listener assigns desarrollo, and it is read only after
        // DatosPrueba.procesar(); if the listener has not run by then, the !! fails the test.
        var desarrollo: DesarrolloDetalle? = null
        FirebaseFirestore.getInstance().collection("Corporativos").document("Shared").collection("Desarrollos")
            .document("origina").get().addOnSuccessListener { desarrollo = it.toObject(DesarrolloDetalle::class.java) }
        DatosPrueba.procesar()
        desarrollo!!.id = "origina"
        Variables.orientacion = "V"
        // The fragment is created by class name and used only through the FragmentDesarrollo type.
        val fragment = Class.forName("secciones.DisponibilidadID").newInstance() as FragmentDesarrollo
        fragment.desarrollo = desarrollo!!
        fragment.arguments = android.os.Bundle().apply { putString("orientacion", "V") }
        // commitNow attaches the fragment synchronously, so its views exist before esperar lets
        // pending work run.
        activity.supportFragmentManager.beginTransaction().replace(R.id.frameLayout, fragment).commitNow()
        esperar()
        return activity
    }

    /**
     * Three rounds of 100 ms idling on the main looper, 300 ms of simulated time in all, so
     * delayed posts within that window run.
     */
    private fun esperar() = repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }

    @Suppress("UNCHECKED_CAST")
    private fun <T> campo(objeto: Any, nombre: String) = objeto.javaClass.getDeclaredField(nombre).let { it.isAccessible = true; it.get(objeto) as T }

    /** Taps the middle of the unit's polygon on the facade. */
    private fun tocar(activity: AppCompatActivity, idUnidad: String) {
        // The facade map is expected to be the first child of fachadaLayout.
        val mapa = activity.findViewById<LinearLayout>(R.id.fachadaLayout).getChildAt(0)
        // indexOf gives -1 when the unit is not mapped, and the paths lookup below then throws.
        val indice = campo<ArrayList<Mapping>>(mapa, "mapping").map { it.idUnidad }.indexOf(idUnidad)
        // The tap point is the centre of the polygon's bounding box, so it only hits the unit if
        // that centre lies inside its path.
        val limites = RectF().also { campo<ArrayList<Path>>(mapa, "paths")[indice].computeBounds(it, true) }
        val t = SystemClock.uptimeMillis()
        // A DOWN and an UP at the same time and position form a tap with no movement.
        for (accion in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            mapa.dispatchTouchEvent(MotionEvent.obtain(t, t, accion, limites.centerX(), limites.centerY(), 0))
        }
        esperar()
    }

    private fun filas(lista: RecyclerView): List<View> {
        // Measuring with unspecified specs and laying out in 1000 by 4000 px creates the rows that
        // fit; only attached children are returned, so rows beyond that height are missed.
        lista.measure(0, 0); lista.layout(0, 0, 1000, 4000)
        return (0 until lista.childCount).map { lista.getChildAt(it) }
    }

    private fun texto(vista: View, id: Int) = vista.findViewById<TextView>(id).text.toString()

    @Test
    fun cotizarUnaOficinaConElClienteDelCRMYEnviarElPDF() {
        val datos = CRMPrueba.preparar()
        CRMPrueba.conectar()
        PantallaDesarrollo.servicioDeCorreo(datos)
        PantallaDesarrollo.corporativo()
        // The adviser's name, e-mail and phone written here are what the quote shows in its
        // adviser labels below; commit writes them before the activities start.
        CRMPrueba.app.getSharedPreferences("infoAsesor", 0).edit().putString("nombre", "Demo Ventas")
            .putString("email", "demo@valrofen.example").putString("celular", "5550001111").commit()

        val disponibilidad = disponibilidad()
        tocar(disponibilidad, "o101")
        disponibilidad.findViewById<View>(R.id.btnCotizar).performClick()
        // The intent fired by "Cotizar" is captured and reused to build Cotizador, so the quote
        // receives the same extras as in the app.
        val intent = shadowOf(disponibilidad).nextStartedActivity
        assertEquals("secciones.disponibilidad.Cotizador", intent.component!!.className)
        val cotizador = Robolectric.buildActivity(Cotizador::class.java, intent).setup().get()
        val pantalla = cotizador.window.decorView

        assertEquals("Origina Oficinas / Oficinas A / O-101 / \$6,000,000.00",
            listOf(R.id.lblDesarrollo, R.id.lblNombreTorre, R.id.lblDpto, R.id.lblPrecioLista).joinToString(" / ") { texto(pantalla, it) })
        val entrega = Date.from(Instant.parse("2028-06-30T12:00:00Z"))
        // The expected count uses DiferenciaMes from today to the delivery date, so the assertion
        // holds whatever day the test runs.
        val meses = DiferenciaMes().getDiffDates(Date(), entrega, 1)
        assertEquals("$meses mensualidades", texto(pantalla, R.id.lblMensualidades))
        // Units' schemes of the development only: the parking and the inactive ones are left out.
        val esquemas = filas(cotizador.findViewById(R.id.recyclerEsquemas)).map { texto(it, R.id.lblEsquemas) }
        assertEquals(listOf("20.0% - 30.0% - 50.0%", "0.0% - 50.0% - 50.0%"), esquemas)
        assertEquals("Demo Ventas 5550001111 demo@valrofen.example Banco: Banco Ejemplo CLABE: 012180001234567891",
            listOf(R.id.lblNombreAsesor, R.id.lblCelAsesor, R.id.lblCorreoAsesor, R.id.lblBanco, R.id.lblClabe).joinToString(" ") { texto(pantalla, it) })
        // The office summary and the payment plan of the development's configVNA (20 / 30 / 50).
        assertEquals("120 m² 100 m² 3 Totales \$50,000.00 \$9,504.00",
            listOf(R.id.lblAreaBomaTotal, R.id.lblAreaUtilTotal, R.id.lblEstacionamientosTotal, R.id.lblCostoM2, R.id.lblCuotaMensual).joinToString(" ") { texto(pantalla, it) })
        // 20 %, 30 % and 50 % of the 6,000,000 list price give 1,200,000, 1,800,000 and 3,000,000;
        // the labels are read inside the incudeFormaPago include.
        assertEquals("20.0% \$1,200,000.00 30.0% \$1,800,000.00 50.0% \$3,000,000.00",
            listOf(R.id.txtEnganche, R.id.lblTotalDepositoInicial, R.id.txtMensualidad, R.id.totalMensualidad, R.id.lblEscrituracion, R.id.lblTotalEscrituracion).joinToString(" ") { texto(cotizador.findViewById(R.id.incudeFormaPago), it) })

        // The client is picked among the adviser's CRM prospects.
        cotizador.findViewById<View>(R.id.btnBuscar).performClick()
        // The prospect search opens a dialog, and the latest dialog shown is taken to be it.
        val dialogo = ShadowDialog.getLatestDialog()
        val prospectos = dialogo.findViewById<RecyclerView>(R.id.recyclerLeads)
        // Prospects arrive asynchronously, so the test waits until the adapter holds both of them
        // before reading rows.
        CRMPrueba.esperar { prospectos.adapter?.itemCount == 2 }
        // first throws if no row carries the expected prospect name.
        filas(prospectos).first { texto(it, R.id.lblNombre) == "Bruno Díaz" }.performClick()
        dialogo.findViewById<Button>(R.id.btnSeleccionar).performClick()
        assertEquals("Bruno Díaz bruno.diaz@correo.example 5551003000",
            listOf(R.id.txtNombreCte, R.id.txtCorreoCte, R.id.txtTelefonoCte).joinToString(" ") { cotizador.findViewById<EditText>(it).text.toString() })

        // E-mailed: the message with the PDF reaches the e-mail service.
        cotizador.findViewById<View>(R.id.btnEnviarCorreo).performClick()
        // outbox/1 is the first message the e-mail service stores under the data directory.
        val mensaje = File(datos, "outbox/1/mensaje.json")
        CRMPrueba.esperar { mensaje.exists() }
        val campos = JsonParser.parseString(mensaje.readText()).asJsonObject.toString()
        // The assertion only checks that the serialized JSON contains the client's address and the
        // subject text.
        assertEquals(true, campos.contains("bruno.diaz@correo.example") && campos.contains("Cotizacion Origina Oficinas"))
        assertEquals(true, File(datos, "outbox/1/Cotizacion.pdf").length() > 0)

        // Shared: a chooser with the same file.
        cotizador.findViewById<View>(R.id.btnCompartir).performClick()
        // The share action starts a chooser that wraps the real send intent in EXTRA_INTENT; the
        // shared file is resolved from that inner intent.
        val compartir = shadowOf(cotizador).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Cotizacion.pdf", DatosPrueba.pdfCompartido(compartir).name)
    }

    @Test
    fun valoresPresentesDeFormulasVNA() {
        val f = FormulasVNA()
        // 1,000,000 at 1% a period: 20% down now, 50% at the deed after meses + 2 periods, and
        // meses instalments of (down / meses / 2) discounted from period 2 on.
        val abono = 200000.0 / 3 / 2
        val normal = 200000 / 1.01 + 500000 / 1.01.pow(5) + (2..4).sumOf { abono / 1.01.pow(it) }
        assertEquals(normal, f.calculateVNANormal(3, 1000000.0, 0.01, 20.0, 10.0, 50.0), 0.001)
        // With a single month the instalment is not discounted.
        assertEquals(200000 / 1.01 + 500000 / 1.01.pow(3) + 100000, f.calculateVNANormal(1, 1000000.0, 0.01, 20.0, 10.0, 50.0), 0.001)
        // Proposed: down payment + apartado now, the deferred 30% in equal parts, the rest (45%) at the end.
        val propuesto = 250000 / 1.01 + 450000 / 1.01.pow(5) + (2..4).sumOf { 100000 / 1.01.pow(it) }
        assertEquals(propuesto, f.calculateVNAPropuesto(3, 1000000.0, 0.01, 30.0, 20.0, 5.0), 0.001)
    }

    @Test
    fun diferenciaDeMesesEntreFechas() {
        // Dates are parsed at local midnight with the default time zone.
        val d = SimpleDateFormat("yyyy-MM-dd")
        fun meses(inicio: String, fin: String) = DiferenciaMes().getDiffDates(d.parse(inicio), d.parse(fin), 1)
        // Fifteen days inside one month count as zero months.
        assertEquals(0, meses("2024-03-05", "2024-03-20"))
        // Jan 31 to Mar 1 counts as one month, not two.
        assertEquals(1, meses("2024-01-31", "2024-03-01"))
        assertEquals(14, meses("2020-11-30", "2022-02-01"))
        // Same month two years later but an earlier day: the second year is not complete.
        assertEquals(23, meses("2020-03-15", "2022-03-10"))
        // An end date one day before the start gives -1, not 0.
        assertEquals(-1, meses("2024-05-01", "2024-04-30"))
    }

    @Test
    fun losEsquemasDeEngancheCeroDescuentanCincuentaMilDelDiferido() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        fun fila(adapter: AdapterEsquemas): View {
            // The row is created and bound at position 0 against a plain FrameLayout parent,
            // without a RecyclerView.
            val holder = adapter.onCreateViewHolder(FrameLayout(activity), 0)
            adapter.onBindViewHolder(holder, 0)
            return holder.itemView
        }
        fun textos(v: View) = listOf(R.id.lblPrecioFinal, R.id.lblEnganche, R.id.lblDiferido, R.id.lblMensualidades, R.id.lblEscrituracion).map { texto(v, it) }
        val cero = listOf(EsquemasResumen(10.0, 50.0, 0.0, 50.0, true))
        // From the list price: 900,000; 450,000 deferred - 50,000 over 7 + 1 payments; one of them joins the down payment.
        assertEquals(listOf("\$900,000", "\$100,000 *", "\$400,000**", "\$50,000", "\$450,000"),
            textos(fila(AdapterEsquemas(cero, activity, 800000.0, 7, 1000000.0, true, false))))
        // Without the development's zero-down option the scheme is plain, on the quoted price; no months, no instalment.
        assertEquals(listOf("\$720,000", "\$0", "\$360,000", "N/A", "\$360,000"),
            textos(fila(AdapterEsquemas(cero, activity, 800000.0, 0, 1000000.0, false, false))))
    }

    @Test
    fun pagosAdicionalesConElValorDelDolar() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The whole cotizador layout is inflated without a parent just to take its
        // includePagosAdicionales container.
        val pagos = activity.layoutInflater.inflate(R.layout.activity_cotizador, null).findViewById<LinearLayout>(R.id.includePagosAdicionales)
        PagosAdicionales(pagos).agregarPagosAdicionales(0.0, 45000.0, 30000.0, activity, 100.0)
        // The 45,000 argument shows up as the equipment fund and the 30,000 argument as the
        // guarantee fund.
        assertEquals(listOf("\$7,920.00", "\$30,000.00", "\$45,000.00"),
            listOf(R.id.lblCuotaMensual, R.id.lblFondoGarantia, R.id.lblFondoEquipamiento).map { texto(pagos, it) })
        // The dollar value typed in its dialog sets the fee to value x 4 x BOMA area.
        val dolar = texto(pagos, R.id.lblDolar)
        pagos.findViewById<View>(R.id.lblDolar).performClick()
        val dialogo = ShadowDialog.getLatestDialog()
        // With nothing typed, modifying changes neither label.
        dialogo.findViewById<View>(R.id.lblMofidicar).performClick()
        assertEquals("$dolar \$7,920.00", texto(pagos, R.id.lblDolar) + " " + texto(pagos, R.id.lblCuotaMensual))
        dialogo.findViewById<EditText>(R.id.txtCantidadDollar).setText("20")
        dialogo.findViewById<View>(R.id.lblMofidicar).performClick()
        // 20 × 4 × 100 gives the 8,000 fee, so the BOMA area used is 100.
        assertEquals("20 \$8,000.00", texto(pagos, R.id.lblDolar) + " " + texto(pagos, R.id.lblCuotaMensual))
    }
}
