/*
 * Fills the quote screen's labels from stored advisor data and from bank account data, and returns
 * model objects built from the same values. mostrarAsesor reads the "infoAsesor" preferences,
 * writes the advisor labels, wires the search button to open LeadsListado, and returns an Asesor.
 * cargarCuentasBancarias writes the account labels from a map, then reads the label texts back
 * into the CuentaBancaria it returns.
 */
package secciones.disponibilidad.cotizacion

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.droidbond.loadingbutton.LoadingButton
import elvovo.Desarrollos
import modelo.Asesor
import modelo.CuentaBancaria
import registro.LeadsListado
import utilerias.Utilerias
import java.io.Serializable

class FuncionesCotizador {

    //mostrar datos del asesor en las etiquetas
    fun mostrarAsesor(lblNombreAsesor: TextView, lblCorreoAsesor: TextView,
                      lblCelAsesor: TextView,
                      btnBuscar: LoadingButton, context: Context,
                      activity: Activity): Asesor {
        // Each read below defaults to "" when the key is missing, so the labels show blank text
        // instead of failing.
        val sharedPreferences = context.getSharedPreferences("infoAsesor", Context.MODE_PRIVATE)

        //recuperar datos
        lblNombreAsesor.setText(sharedPreferences.getString("nombre",""))
        lblCorreoAsesor.setText(sharedPreferences.getString("email",""))
        lblCelAsesor.setText(sharedPreferences.getString("celular",""))

        if(sharedPreferences.getString("email","") != null){
            //cuando se presiona el botón de buscar cliente
            btnBuscar.setOnClickListener {
                //cambiar de activity y llevarse el tipo de usuario como dato extra
                val intent = Intent(activity, LeadsListado::class.java)
                    .putExtra("tipoUsuario",Utilerias().obtenerTipoUsuario(context))
                    .putExtra("configCRM", Desarrollos.corporativo!!.configCRM as Serializable)
                    .putExtra("esCotizador", true)
                // This flag lets startActivity launch from a context that is not an Activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
        }

        var asesor = Asesor()
        // The "" default keeps these values non-null when a key has never been stored.
        asesor.nombre =  sharedPreferences.getString("nombre","")!!
        asesor.celular = sharedPreferences.getString("celular","")!!
        asesor.email =  sharedPreferences.getString("email","")!!

        return asesor
    }

    //mostrar los datos de las cuentas bancarias; sin cuentas se limpian las etiquetas
    fun cargarCuentasBancarias(cuentasBancarias: Map<String, CuentaBancaria>?, lblTitular : TextView,
                               lblReferencia: TextView, lblBanco: TextView, lblClabe: TextView):  CuentaBancaria{
        var bancaria = CuentaBancaria()

        if(cuentasBancarias != null){
            // Each entry overwrites the same four labels, so only the last entry in map iteration
            // order stays visible. With two accounts A and B, the labels end up showing B. A
            // non-null empty map leaves the labels with their previous text.
            for ((key, value) in cuentasBancarias) {
                lblTitular.text  = "Titular: " + value.titular
                lblReferencia.text  = "Referencia: " + value.referencia
                lblBanco.text   = "Banco: " + value.banco
                lblClabe.text   = "CLABE: " + value.clabe
            }
        }
        else{
            // A null map clears the labels, so the returned account has four empty fields.
            lblTitular.text  = ""
            lblReferencia.text  = ""
            lblBanco.text   = ""
            lblClabe.text   = ""
        }

        // The values are copied from the labels, so they include the prefixes. For example, banco
        // becomes "Banco: X" rather than "X".
        bancaria.titular      = lblTitular.text.toString()
        bancaria.referencia   = lblReferencia.text.toString()
        bancaria.banco        = lblBanco.text.toString()
        bancaria.clabe        = lblClabe.text.toString()

        return bancaria
    }
}
