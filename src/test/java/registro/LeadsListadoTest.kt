/*
 * Exercises the leads list LeadsListado through the CRMPrueba helpers: preparar sets up fixtures,
 * conectar stores a CRM token, listado opens the screen, and esperar waits until a condition
 * holds. An asesor's list comes from the CRM and is searchable. A tapped lead becomes the saved
 * client and is announced on the EventBus when the screen closes. A missing or rejected token
 * leads to a session dialog and the Acceso sign-in. Other roles read yearly index documents from
 * Firestore, filtered by their e-mail.
 */
package registro

import acceso.Acceso
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import crm.CRMPrueba
import crm.CRMPrueba.app
import crm.CRMPrueba.filas
import modelo.ConfigCRM
import mx.valrofen.DatosPrueba
import mx.valrofen.R
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import secciones.disponibilidad.MensajeBus
import java.io.File
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class LeadsListadoTest {
    lateinit var datos: File

    @Before
    fun preparar() {
        datos = CRMPrueba.preparar()
    }

    private fun lista(listado: LeadsListado) = listado.findViewById<RecyclerView>(R.id.recyclerLeads)

    /**
     * filas maps each row by the lead's name, so sorting the keys ignores the on-screen order.
     */
    private fun nombres(listado: LeadsListado) = filas(lista(listado)).keys.sorted()

    private fun cliente(clave: String) = app.getSharedPreferences("datosCte", 0).getString(clave, null)

    @Test
    fun elAsesorVeSusProspectosDelCRMYLosBusca() {
        CRMPrueba.conectar()
        val listado = CRMPrueba.listado()
        CRMPrueba.esperar { lista(listado).adapter?.itemCount == 2 }
        assertEquals(listOf("Ana López", "Bruno Díaz"), nombres(listado))
        // The year spinner is hidden for the CRM-backed list; it appears only in the Firestore
        // case below.
        assertEquals(View.GONE, listado.findViewById<Spinner>(R.id.spinnerAnio).visibility)

        listado.findViewById<SearchView>(R.id.searchView).setQuery("BRUNO.DIAZ", false)
        CRMPrueba.esperar { lista(listado).adapter!!.itemCount == 1 }
        assertEquals(listOf("Bruno Díaz"), nombres(listado))
    }

    @Test
    fun elProspectoTocadoEsElClienteYElCotizadorLoRecibe() {
        CRMPrueba.conectar()
        var listado = CRMPrueba.listado(esCotizador = true)
        // In cotizador mode there is no button for a new prospect.
        assertEquals(View.GONE, listado.findViewById<Button>(R.id.btnNuevoProspecto).visibility)
        CRMPrueba.esperar { lista(listado).adapter?.itemCount == 2 }
        filas(lista(listado))["Bruno Díaz"]!!.performClick()
        // The tap saves the lead's name and CRM id under datosCte at once, before the screen
        // closes.
        assertEquals("Bruno Díaz", cliente("nombre"))
        assertEquals("00Q000000000002", cliente("idCliente"))
        listado.findViewById<ImageView>(R.id.imgCerrar).performClick()
        // Closing posts a sticky MensajeBus: code 15 carries the chosen lead and its id, while the
        // deselect case further down posts code 16.
        var mensaje = EventBus.getDefault().getStickyEvent(MensajeBus::class.java)
        assertEquals(15, mensaje.codigo)
        assertEquals("bruno.diaz@correo.example", mensaje.lead.email)
        assertEquals("00Q000000000002", mensaje.idCliente)

        // The saved client shows selected; tapping it again deselects it and forgets it.
        listado = CRMPrueba.listado(esCotizador = true)
        CRMPrueba.esperar { lista(listado).adapter?.itemCount == 2 }
        filas(lista(listado))["Bruno Díaz"]!!.performClick()
        // Tapping the saved client again removes idCliente from datosCte.
        assertEquals(null, cliente("idCliente"))
        listado.findViewById<ImageView>(R.id.imgCerrar).performClick()
        mensaje = EventBus.getDefault().getStickyEvent(MensajeBus::class.java)
        assertEquals(16, mensaje.codigo)
        assertTrue(listado.isFinishing)
    }

    @Test
    fun sinTokenOConTokenRechazadoPideRenovarLaSesionYAlRenovarLista() {
        // With no conectar call there is no token, so opening the list shows a toast and the
        // expired-session dialog.
        CRMPrueba.listado()
        assertEquals("Inicia sesión en CRM", ShadowToast.getTextOfLatestToast())
        val sinToken = ShadowDialog.getLatestDialog()
        assertEquals("Su sesión ha expirado", sinToken.findViewById<TextView>(R.id.lblDescargaFin).text.toString())

        // The test name calls this token rejected; it is stored before the list opens again.
        CRMPrueba.conectar("00Dstub!caducado")
        val listado = CRMPrueba.listado()
        // The identity comparison waits for a dialog other than the first one.
        CRMPrueba.esperar { ShadowDialog.getLatestDialog() !== sinToken }
        // There is still only one toast: the rejected token opens the dialog without a second
        // toast.
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals(View.GONE, listado.findViewById<Button>(R.id.btnNuevoProspecto).visibility)
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.lblSi).performClick()
        val intent = shadowOf(listado).nextStartedActivity
        assertEquals(Acceso::class.java.name, intent.component!!.className)
        // The CRM configuration reaches Acceso as a Serializable extra; only its insertLead value
        // is compared.
        assertEquals(CRMPrueba.config.insertLead, (intent.getSerializableExtra("configCRM") as ConfigCRM).insertLead)

        // Signing in on Acceso brings the new seller's leads to the open list.
        val web = Robolectric.buildActivity(Acceso::class.java, intent).setup().get().findViewById<WebView>(R.id.webViewAcces)
        // Sign-in is completed by handing the WebView client the redirect URL that
        // CRMPrueba.autorizar derives from the loaded login URL, as a browser would after the
        // seller signs in.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, CRMPrueba.autorizar(shadowOf(web).lastLoadedUrl))
        CRMPrueba.esperar { lista(listado).adapter?.itemCount == 2 }
        assertEquals(View.VISIBLE, listado.findViewById<Button>(R.id.btnNuevoProspecto).visibility)
    }

    @Test
    fun quienNoEsAsesorVeSusProspectosDeFirestorePorAnio() {
        // Without the CRM, a signed-in Broker reads Corporativos/Shared/Leads_Indices/<year>, a
        // map of leads keyed by id.
        DatosPrueba.sesion(datos, "demoUid")
        val anio = Calendar.getInstance()[Calendar.YEAR]
        DatosPrueba.documento(datos, "Corporativos/Shared/Leads_Indices/$anio", """{
            "a": {"id": "a", "nombre": "Diana Torres", "vendedor": "demo@valrofen.example"},
            "b": {"id": "b", "nombre": "Emilio Vega", "vendedor": "demo@valrofen.example"},
            "c": {"id": "c", "nombre": "Fernanda Gil", "vendedor": "otro@valrofen.example"}}""")
        DatosPrueba.documento(datos, "Corporativos/Shared/Leads_Indices/${anio - 1}",
            """{"d": {"id": "d", "nombre": "Gerardo Luna", "vendedor": "demo@valrofen.example"}}""")
        val listado = CRMPrueba.listado("Broker")
        CRMPrueba.esperar { lista(listado).adapter?.itemCount == 2 }
        assertEquals(listOf("Diana Torres", "Emilio Vega"), nombres(listado))

        val spinner = listado.findViewById<Spinner>(R.id.spinnerAnio)
        assertEquals(anio, spinner.selectedItem)
        // As on a device, the choice reaches the listener after the spinner's layout, with its row.
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        try {
            // The spinner starts on the current year. As the expected rows show, its items end
            // with anio - 2, anio - 1, anio, so count - 2 picks anio - 1 (Gerardo Luna) and count
            // - 3 picks a year with no document.
            spinner.setSelection(spinner.count - 2)
            CRMPrueba.esperar { nombres(listado) == listOf("Gerardo Luna") }
            // A year with no leads document shows an empty list.
            spinner.setSelection(spinner.count - 3)
            CRMPrueba.esperar { nombres(listado).isEmpty() }
        } finally {
            // The property is cleared even on failure, so other tests keep Robolectric's default
            // spinner behaviour.
            System.clearProperty("robolectric.useRealSpinnerSelection")
        }
    }
}
