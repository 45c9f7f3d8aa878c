/*
 * Each test starts from a fresh CRM data copy, with an adviser already connected and Registro
 * opened from LeadsListado. Searches and saves therefore go to the local CRM server, and their
 * effects can be read from its leads file. Answers arrive on the main looper, so every check after
 * a button press waits in CRMPrueba.esperar.
 */
package crm

import android.widget.Button
import android.widget.TextView
import mx.valrofen.R
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import registro.Registro
import secciones.disponibilidad.MensajeBus
import java.io.File

/** Registro's look-up and save through the CRM: update, another adviser's lead, refused fields. */
@RunWith(RobolectricTestRunner::class)
class FuncionesCRMSalesForceTest {
    lateinit var datos: File
    lateinit var registro: Registro

    @Before
    fun preparar() {
        // Keeps the data directory so tests can read crm/leads.json after saving.
        datos = CRMPrueba.preparar()
        // Connects before Registro opens, so the screen starts signed in.
        CRMPrueba.conectar()
        registro = CRMPrueba.registro()
    }

    private fun pulsar(id: Int) = registro.findViewById<Button>(id).performClick()

    @Test
    fun unCorreoSuyoLlenaElFormularioYAlGuardarSeActualizaTrasConfirmar() {
        registro.txtEmail.setText("ana.lopez@correo.example")
        pulsar(R.id.btnBuscar)
        // The form fills only when the search answer arrives, so the wait watches the name field.
        CRMPrueba.esperar { registro.txtNombre.text.toString() == "Ana" }
        assertEquals("López", registro.txtApellidos.text.toString())
        assertEquals("5551002001", registro.txtCelular.text.toString())
        assertEquals("Página web", registro.spinnerMedioContacto.selectedItem)
        assertEquals("Torre Norte", registro.spinnerDesarrollo.selectedItem)

        registro.txtTelefono.setText("5559999999")
        pulsar(R.id.btnGuardar)
        // Saving with an email that already has a lead asks first instead of writing.
        CRMPrueba.esperar { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialogo = ShadowDialog.getLatestDialog()
        assertEquals("El prospecto con correo ana.lopez@correo.example corresponde al prospecto de nombre : Ana López",
            dialogo.findViewById<TextView>(R.id.lblPregunta).text.toString())
        dialogo.findViewById<Button>(R.id.btnActualizar).performClick()
        CRMPrueba.esperar { registro.isFinishing }
        val leads = CRMPrueba.leads(datos)
        // There are still three leads: confirming updated the existing one rather than adding a
        // new one.
        assertEquals(3, leads.size)
        assertEquals("5559999999", leads.single { it["Id"].asString == "00Q000000000001" }["Phone"].asString)
        // Code 1 is the sticky event that the save leaves.
        assertEquals(1, EventBus.getDefault().getStickyEvent(MensajeBus::class.java).codigo)
    }

    @Test
    fun unCorreoDeOtroAsesorOSinProspectoNoLlenaElFormulario() {
        registro.txtEmail.setText("carla.ruiz@correo.example")
        pulsar(R.id.btnBuscar)
        // A lead that belongs to another adviser only raises a toast, and nothing is copied into
        // the form.
        CRMPrueba.esperar { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("El cliente con correo carla.ruiz@correo.example fue registrado por otro asesor", ShadowToast.getTextOfLatestToast())
        assertEquals("", registro.txtNombre.text.toString())

        registro.txtEmail.setText("nadie@correo.example")
        pulsar(R.id.btnBuscar)
        // Waits on the toast count because the first search already left a latest toast text.
        CRMPrueba.esperar { ShadowToast.shownToastCount() == 2 }
        assertEquals("No se encontraron Prospectos con el correo de nadie@correo.example", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun elCRMRechazaUnFormularioVacioOUnCorreoMalFormado() {
        // Counts every refusal logged so far, so the second wait needs two.
        fun rechazos() = ShadowLog.getLogsForTag("Error").count { it.msg == "Usuario no insertado" }
        pulsar(R.id.btnGuardar)
        CRMPrueba.esperar { rechazos() == 1 }
        registro.txtEmail.setText("ivan.rios@correo")
        registro.txtNombre.setText("Iván")
        registro.txtApellidos.setText("Ríos")
        pulsar(R.id.btnGuardar)
        CRMPrueba.esperar { rechazos() == 2 }
        // A refused save keeps the screen open with the typed values and writes no lead.
        assertFalse(registro.isFinishing)
        assertEquals("Iván", registro.txtNombre.text.toString())
        assertEquals(3, CRMPrueba.leads(datos).size)
    }
}
