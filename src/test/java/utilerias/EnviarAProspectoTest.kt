/*
 * Tests of sending the brochure by e-mail from the tablet presentation. Advisor data is saved
 * before each test, and each send saves the client's address first. The helper opens MenuPrincipal
 * for torreNorte, presses the brochure button, presses "Enviar a" in the dialog that opens, and
 * waits for a toast. A good address leaves outbox/1 with the fields and a copy of the brochure. An
 * address the service rejects gives the error toast and no outbox.
 */
package utilerias

import android.widget.Button
import com.google.gson.JsonParser
import menu_principal.MenuPrincipal
import mx.valrofen.DatosPrueba
import mx.valrofen.PantallaDesarrollo
import mx.valrofen.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xlarge-land")
class EnviarAProspectoTest {
    lateinit var datos: File

    @Before
    fun preparar() {
        datos = DatosPrueba.preparar()
        PantallaDesarrollo.servicioDeCorreo(datos)
        PantallaDesarrollo.almacenamiento()
        // The advisor's name and mobile saved here reappear as nombre_asesor and telefono_asesor
        // in the message.
        RuntimeEnvironment.getApplication().getSharedPreferences("infoAsesor", 0).edit().putString("nombre", "Luis Ortega")
            .putString("email", "demo@valrofen.example").putString("celular", "5512345678").commit()
    }

    /** "Enviar a <cliente>" of the brochure, in the presentation; returns the toast shown. */
    private fun enviarBrochureA(correo: String): String {
        RuntimeEnvironment.getApplication().getSharedPreferences("datosCte", 0).edit()
            .putString("correo", correo).putString("nombre", "Ana López").commit()
        val pantalla = PantallaDesarrollo.abrir(MenuPrincipal::class.java, "torreNorte")
        pantalla.findViewById<Button>(R.id.btnBrochure).performClick()
        // Pending work must run before the brochure dialog can be fetched as the latest dialog.
        DatosPrueba.procesar()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnEnviarA).performClick()
        // Tries up to 100 times, 50 ms apart, and returns the first toast seen.
        for (intento in 1..100) {
            DatosPrueba.procesar()
            ShadowToast.getTextOfLatestToast()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("No answer from the e-mail service")
    }

    @Test
    fun elBrochureLlegaAlClienteConLosDatosDelAsesor() {
        assertEquals("Correo enviado satisfactoriamente", enviarBrochureA("ana@cliente.example"))
        val mensaje = File(datos, "outbox/1")
        val campos = JsonParser.parseString(File(mensaje, "mensaje.json").readText()).asJsonObject["campos"].asJsonObject
        assertEquals("ana@cliente.example", campos["correo"].asString)
        assertEquals("PDF", campos["asunto"].asString)
        assertEquals("Brochure", campos["mensaje"].asString)
        assertEquals("Luis Ortega", campos["nombre_asesor"].asString)
        assertEquals("5512345678", campos["telefono_asesor"].asString)
        // The attachment must be byte for byte the brochure from the storage fixture.
        assertArrayEquals(File(datos, "storage/storage.example/desarrollos/torreNorte/brochure.pdf").readBytes(),
            File(mensaje, "Brochure.pdf").readBytes())
    }

    @Test
    fun unCorreoQueElServicioRechazaSeReportaComoError() {
        assertEquals("Ocurrió un error al enviar el correo", enviarBrochureA("ana-sin-arroba"))
        // On rejection nothing is stored, not even the outbox folder.
        assertFalse(File(datos, "outbox").exists())
    }
}
