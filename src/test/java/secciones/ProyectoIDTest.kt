/*
 * Checks the project screen's brochure and presentation buttons, opened in MenuPrincipal through
 * PantallaDesarrollo. The brochure test follows the download dialog from progress to done, then
 * checks the Realm record of the stored file and its bytes. It also checks sharing through a
 * chooser with a content URI and a copy in public Downloads. Another test seeds a Realm record
 * that points to a local copy, so the dialog opens ready. The last test changes which buttons show
 * by development, saved client and corporativo.
 */
package secciones

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import io.realm.Realm
import menu_principal.MenuPrincipal
import modelo.MediaBD
import mx.valrofen.DatosPrueba
import mx.valrofen.PantallaDesarrollo
import mx.valrofen.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import remoto.Servicios
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xlarge-land")
class ProyectoIDTest {
    /**
     * Sample data root from DatosPrueba.preparar, used to compare stored files with their sources.
     */
    lateinit var datos: File

    @Before
    fun preparar() {
        datos = DatosPrueba.preparar()
        PantallaDesarrollo.almacenamiento()
    }

    /**
     * Takes the fragment in frameLayout of the menu opened for the given development.
     */
    private fun presentacion(idDesarrollo: String = "torreNorte") =
        PantallaDesarrollo.abrir(MenuPrincipal::class.java, idDesarrollo).supportFragmentManager.findFragmentById(R.id.frameLayout) as ProyectoID

    /**
     * commit writes synchronously, so the saved client is visible to the next dialog.
     */
    private fun cliente(correo: String) = RuntimeEnvironment.getApplication().getSharedPreferences("datosCte", 0).edit()
        .putString("correo", correo).putString("nombre", "Ana López").commit()

    @Test
    fun elBrochureSeDescargaConAvanceSeMuestraYSeComparte() {
        val proyecto = presentacion()
        proyecto.view!!.findViewById<Button>(R.id.btnBrochure).performClick()
        val dialogo = ShadowDialog.getLatestDialog()
        // While downloading, the progress bar shows and sharing is hidden.
        assertEquals(View.VISIBLE, dialogo.findViewById<ProgressBar>(R.id.progresx).visibility)
        assertEquals(View.GONE, dialogo.findViewById<Button>(R.id.btnCompartir).visibility)

        DatosPrueba.procesar()
        assertEquals("100%", dialogo.findViewById<TextView>(R.id.lblProgres).text.toString())
        assertEquals(View.GONE, dialogo.findViewById<ProgressBar>(R.id.progresx).visibility)
        // findFirst()!! fails the test if no record was saved under torreNorteBrochure.
        val guardado = Realm.getDefaultInstance().where(MediaBD::class.java).equalTo("id", "torreNorteBrochure").findFirst()!!
        assertEquals(proyecto.rutaPDF, guardado.path)
        val original = File(datos, "storage/storage.example/desarrollos/torreNorte/brochure.pdf").readBytes()
        assertArrayEquals(original, File(guardado.path).readBytes())

        dialogo.findViewById<Button>(R.id.btnCompartir).performClick()
        // The share goes through a chooser: the intent that was started wraps the real one in
        // EXTRA_INTENT.
        val enviado = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/pdf", enviado.type)
        val uri = enviado.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("mx.valrofen.moviliarias", uri.authority)
        // Sharing also leaves a copy named Brochure.pdf in public Downloads, whose bytes match the
        // source.
        val copia = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Brochure.pdf")
        assertTrue(uri.path!!.endsWith("/Brochure.pdf"))
        assertArrayEquals(original, copia.readBytes())
    }

    @Test
    fun unaPresentacionYaGuardadaSeAbreSinDescargarse() {
        val local = File(RuntimeEnvironment.getApplication().filesDir, "presentacion.pdf")
        // The source file is moved into filesDir, so the only copy is the local one the record
        // points to.
        File(datos, "storage/storage.example/desarrollos/torreNorte/presentacion.pdf").copyTo(local)
        File(datos, "storage/storage.example/desarrollos/torreNorte/presentacion.pdf").delete()
        val proyecto = presentacion()
        // The record is written after the screen opens and before the tap, and the tap is expected
        // to use it.
        Realm.getDefaultInstance().executeTransaction { it.copyToRealmOrUpdate(MediaBD(id = "torreNortePresentacion", path = local.path)) }

        proyecto.view!!.findViewById<Button>(R.id.btnPresentacion).performClick()
        val dialogo = ShadowDialog.getLatestDialog()
        assertEquals(local.path, proyecto.rutaPDF)
        // No download runs: the progress bar is hidden and sharing is offered at once.
        assertEquals(View.GONE, dialogo.findViewById<ProgressBar>(R.id.progresx).visibility)
        assertEquals(View.VISIBLE, dialogo.findViewById<Button>(R.id.btnCompartir).visibility)
    }

    @Test
    fun losBotonesSoloAparecenConSusDatos() {
        // parqueSur has data for neither document, so both buttons are hidden.
        var vista = presentacion("parqueSur").view!!
        assertEquals(View.GONE, vista.findViewById<Button>(R.id.btnBrochure).visibility)
        assertEquals(View.GONE, vista.findViewById<Button>(R.id.btnPresentacion).visibility)

        vista = presentacion().view!!
        assertEquals(View.VISIBLE, vista.findViewById<Button>(R.id.btnPresentacion).visibility)
        vista.findViewById<Button>(R.id.btnBrochure).performClick()
        DatosPrueba.procesar()
        // With no client saved, the send button stays hidden.
        val enviarA = ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnEnviarA)
        assertEquals(View.GONE, enviarA.visibility)

        cliente("ana@cliente.example")
        // A saved client alone is not enough while urlRoot is null.
        Servicios.urlRoot = null
        vista.findViewById<Button>(R.id.btnBrochure).performClick()
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnEnviarA).visibility)

        // Once corporativo is set, the button shows and names the saved client.
        PantallaDesarrollo.corporativo()
        vista.findViewById<Button>(R.id.btnBrochure).performClick()
        val conCliente = ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnEnviarA)
        assertEquals(View.VISIBLE, conCliente.visibility)
        assertEquals("Enviar a Ana López", conCliente.text.toString())
    }
}
