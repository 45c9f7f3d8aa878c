/*
 * Registers a new prospect through CRMPrueba.registro from an open leads list. An e-mail that
 * already exists brings up the modify dialog, which is cancelled. A new e-mail with all fields
 * filled is then inserted as a CRM lead owned by CRMPrueba.VENDEDOR. The stored leads are read
 * back with CRMPrueba.leads, and the list must grow from two rows to three.
 */
package registro

import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import crm.CRMPrueba
import mx.valrofen.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RegistroTest {

    @Test
    fun unNuevoProspectoSeRegistraEnElCRMYLaListaSeRecarga() {
        val datos = CRMPrueba.preparar()
        CRMPrueba.conectar()
        val listado = CRMPrueba.listado()
        val lista = listado.findViewById<RecyclerView>(R.id.recyclerLeads)
        CRMPrueba.esperar { lista.adapter?.itemCount == 2 }
        val registro = CRMPrueba.registro(listado)
        // Both spinners start with "Sin selección", so index 3 of the contact media is Visita and
        // index 2 of the desarrollos is Parque Sur, which is stored as crmParqueSur.
        assertEquals(listOf("Sin selección", "Página web", "Redes sociales", "Visita"), registro.arrayMediosContacto.map { it.nombre })
        assertEquals(listOf("Sin selección", "Torre Norte", "Parque Sur", "Origina"), registro.arrayDesarrollos.map { it.nombreCorto })
        // An e-mail that exists opens the modify dialog; after Cancelar a new e-mail still inserts.
        registro.txtEmail.setText("ana.lopez@correo.example")
        registro.findViewById<Button>(R.id.btnGuardar).performClick()
        CRMPrueba.esperar { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnCancelar).performClick()
        registro.txtEmail.setText("helena.mora@correo.example")
        registro.txtNombre.setText("Helena")
        registro.txtApellidos.setText("Mora")
        registro.txtTelefono.setText("5553001000")
        registro.txtCelular.setText("5553001001")
        registro.txtNotas.setText("Quiere visitar")
        registro.spinnerMedioContacto.setSelection(3)
        registro.spinnerDesarrollo.setSelection(2)
        registro.findViewById<Button>(R.id.btnGuardar).performClick()
        CRMPrueba.esperar { registro.isFinishing }

        val nuevo = CRMPrueba.leads(datos).single { it["Email"].asString == "helena.mora@correo.example" }
        assertEquals(CRMPrueba.VENDEDOR, nuevo["OwnerId"].asString)
        // Company is built from nombre and apellidos, "Helena" + "Mora"; MobilePhone takes the
        // celular field, not telefono.
        assertEquals("Helena Mora", nuevo["Company"].asString)
        assertEquals("5553001001", nuevo["MobilePhone"].asString)
        assertEquals("Visita", nuevo["Medio_de_Contacto__c"].asString)
        assertEquals("crmParqueSur", nuevo["Desarrollo_de_Interes__c"].asString)
        // Cancelling the modify dialog left Ana's lead unchanged.
        assertEquals("Ana", CRMPrueba.leads(datos).single { it["Email"].asString == "ana.lopez@correo.example" }["FirstName"].asString)
        // A successful save clears the form.
        assertEquals("", registro.txtNombre.text.toString())
        CRMPrueba.esperar { lista.adapter!!.itemCount == 3 }
    }
}
