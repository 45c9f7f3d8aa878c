/*
 * Shared set-up for the CRM tests. preparar starts the CRM server on a data copy and resets global
 * state, and conectar stores a signed-in adviser. The other helpers open CRM screens, read what
 * the server saved, and run the main looper until asynchronous answers arrive. preparar must run
 * first, since config and the helpers depend on it.
 */
package crm

import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import crmstub.CrmServer
import elvovo.Desarrollos
import modelo.Corporativo
import modelo.ConfigCRM
import mx.valrofen.DatosPrueba
import mx.valrofen.R
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import registro.LeadsListado
import registro.Registro
import utilerias.Utilerias
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** The CRM stand-in (stubs/java/crmstub) and the app state the CRM screens start from. */
object CRMPrueba {
    const val TOKEN = "00Dstub!demoVentasToken"
    const val VENDEDOR = "0055g00000Vent01"
    val app get() = RuntimeEnvironment.getApplication()
    lateinit var config: ConfigCRM

    /**
     * A copy of the sample data served by the CRM stand-in (on a free port, to which this copy's
     * configCRM is pointed), a fresh process (event bus, CRM lookup state) and what the home
     * screen leaves: the saved corporativo and Desarrollos.corporativo.
     */
    fun preparar(): File {
        val datos = DatosPrueba.preparar()
        // Port 0 lets the server take any free port, which start returns, so tests do not need
        // 8090.
        val puerto = CrmServer.start(datos, 0)
        val archivo = File(datos, "firestore/Corporativos/Shared.json")
        // The address is rewritten before the file is parsed below, so config points the app at
        // this run's port.
        archivo.writeText(archivo.readText().replace("127.0.0.1:8090", "127.0.0.1:$puerto"))
        // Clearing EventBus's private defaultInstance makes getDefault() build a new bus, which
        // drops sticky events left by earlier tests.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        // These lookup results live on FuncionesCRMSalesForce itself and would otherwise carry
        // over between tests.
        FuncionesCRMSalesForce.leadEncontrado = false
        FuncionesCRMSalesForce.idLead = ""
        Utilerias().guardarCorporativo("Shared", app)
        Desarrollos.corporativo = Gson().fromJson(archivo.readText(), Corporativo::class.java)
        config = Desarrollos.corporativo!!.configCRM!!
        return datos
    }

    /** The state Acceso leaves after connecting: the token and the seller. */
    fun conectar(token: String = TOKEN) {
        Utilerias().guardarAccessToken(token, app)
        Utilerias().guardarIdVendedor(VENDEDOR, app, RespuestaInfoUsuario().apply { name = "Demo Ventas"; email = "demo@valrofen.example" })
    }

    /** What the authorize page answers: the redirect URL it sends the WebView to. */
    fun autorizar(url: String): String {
        val conexion = URL(url).openConnection() as HttpURLConnection
        // Not following redirects keeps the 3xx answer, whose Location header is the URL wanted.
        // Any other answer fails with its status code.
        conexion.instanceFollowRedirects = false
        return conexion.getHeaderField("Location") ?: throw AssertionError("authorize answered ${conexion.responseCode}")
    }

    /** Runs the main looper, where the CRM answers arrive, until the condition holds. */
    fun esperar(condicion: () -> Boolean) {
        // At most 500 rounds of 20 ms looper time plus 20 ms of real sleep, about 10 s of app
        // time. The condition is checked after each idle.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condicion()) return
            Thread.sleep(20)
        }
        fail("timed out waiting")
    }

    /**
     * leads.json in the data copy is where the CRM server keeps leads, so tests count and read
     * saved records here.
     */
    fun leads(datos: File): List<JsonObject> =
        JsonParser.parseString(File(datos, "crm/leads.json").readText()).asJsonArray.map { it.asJsonObject }

    fun listado(tipo: String = "Asesor", esCotizador: Boolean = false): LeadsListado =
        Robolectric.buildActivity(LeadsListado::class.java, Intent(app, LeadsListado::class.java)
            .putExtra("tipoUsuario", tipo).putExtra("configCRM", config).putExtra("esCotizador", esCotizador))
            .setup().get()

    /** LeadsListado's "Nuevo prospecto", opened as it starts it. */
    fun registro(listado: LeadsListado = listado()): Registro {
        listado.findViewById<TextView>(R.id.btnNuevoProspecto).performClick()
        // Replays the intent that LeadsListado started, so Registro gets the same extras.
        return Robolectric.buildActivity(Registro::class.java, shadowOf(listado).nextStartedActivity).setup().get()
    }

    /** The rows of a leads list, laid out, by the name they show. */
    fun filas(lista: RecyclerView): Map<String, android.view.View> {
        // Measuring and laying out makes the RecyclerView create its rows. If a name is shown
        // twice, only the last row is kept.
        lista.measure(0, 0)
        lista.layout(0, 0, 1000, 2000)
        return (0 until lista.childCount).map { lista.getChildAt(it) }
            .associateBy { it.findViewById<TextView>(R.id.lblNombre).text.toString() }
    }
}
