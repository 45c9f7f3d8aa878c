/*
 * Robolectric tests, on a landscape tablet, for the prototype share sheet. hoja opens the
 * prototype list, clicks share on its third row and builds CompartirPrototipo from the started
 * intent. The first test checks the sheet's content and the two-page PDF that is shared. The
 * second saves a client, points Servicios.urlRoot at a local HttpServer and checks the request
 * posted to it. preparar starts that server for each test and cerrar stops it and sets urlRoot
 * back to null.
 */
package secciones.prototipos

import android.content.Intent
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.sun.net.httpserver.HttpServer
import mx.valrofen.DatosPrueba
import mx.valrofen.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import remoto.Servicios
import secciones.PrototiposID
import secciones.SeccionSuelta
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xlarge-land")
class CompartirPrototipoTest {
    /**
     * The server's handler runs on its own thread, so a blocking queue passes each request body to
     * the waiting test.
     */
    private val recibidos = LinkedBlockingQueue<String>()
    private lateinit var correo: HttpServer

    @Before
    fun preparar() {
        SeccionSuelta.preparar()
        // Receives what the app posts to {urlRoot}email/, as the e-mail service would
        correo = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        correo.createContext("/email/") { intercambio ->
            recibidos.add(String(intercambio.requestBody.readBytes(), Charsets.ISO_8859_1))
            val respuesta = """{"status":1,"msg":"enviado"}""".toByteArray()
            // The exact length is sent first, and closing the body through use ends the exchange.
            intercambio.sendResponseHeaders(200, respuesta.size.toLong())
            intercambio.responseBody.use { it.write(respuesta) }
        }
        correo.start()
    }

    @After
    fun cerrar() {
        correo.stop(0)
        // Reset so later tests do not post to a server that is now stopped.
        Servicios.urlRoot = null
    }

    /** The sheet of Alba, opened with its "Compartir" button in the prototype list. */
    private fun hoja(): CompartirPrototipo {
        val prototipos = SeccionSuelta.abrir<PrototiposID>("PrototiposID")
        // Index 2 is the third row of the list.
        SeccionSuelta.filas(prototipos.view!!.findViewById(R.id.recyclerPrototipos))[2].findViewById<Button>(R.id.btnCompartir).performClick()
        return Robolectric.buildActivity(CompartirPrototipo::class.java, shadowOf(prototipos.activity).nextStartedActivity).setup().get()
    }

    /**
     * The regex needs a character after /Page other than s, so /Type /Pages tree nodes are not
     * counted; a marker at the very end of the file would be missed.
     */
    private fun paginas(pdf: File) = Regex("/Type /Page[^s]").findAll(String(pdf.readBytes(), Charsets.ISO_8859_1)).count()

    @Test
    fun compartirGeneraElPdfDeDosPaginasYLoOfrece() {
        val hoja = hoja()
        assertEquals(3, hoja.findViewById<RecyclerView>(R.id.recyclerCaracteristicas).adapter!!.itemCount)
        assertEquals(2, hoja.findViewById<RecyclerView>(R.id.recyclerImagenesProto).adapter!!.itemCount)
        // With no saved client the direct-send button stays hidden.
        assertEquals(View.GONE, hoja.findViewById<View>(R.id.btnEnviarA).visibility)

        hoja.findViewById<Button>(R.id.btnCompartir).performClick()
        val envio = shadowOf(hoja).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/pdf", envio.type)
        val pdf = DatosPrueba.pdfCompartido(envio)
        assertEquals("Prototipo.pdf", pdf.name)
        assertEquals(2, paginas(pdf))
    }

    @Test
    fun conUnClienteGuardadoEnviaElPdfASuCorreo() {
        // The URL is set before the sheet opens, so the click posts to the local server.
        Servicios.urlRoot = "http://127.0.0.1:${correo.address.port}/"
        RuntimeEnvironment.getApplication().getSharedPreferences("datosCte", 0).edit()
            .putString("correo", "ana@cliente.example").putString("nombre", "Ana").commit()
        val hoja = hoja()
        val enviar = hoja.findViewById<Button>(R.id.btnEnviarA)
        assertEquals("Enviar a Ana", enviar.text.toString())

        enviar.performClick()
        // Waits up to 20 s; a null result makes !! throw and fails the test.
        val peticion = recibidos.poll(20, TimeUnit.SECONDS)!!
        assertTrue(peticion.contains("ana@cliente.example"))
        assertTrue(peticion.contains("filename=\"Prototipo.pdf\""))
        // Pages are counted in the raw request, so the posted file is checked as well as the
        // generated one.
        assertEquals(2, Regex("/Type /Page[^s]").findAll(peticion).count())
    }
}
