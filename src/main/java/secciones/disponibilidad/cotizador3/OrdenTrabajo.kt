/*
 * Fills the work order section inside a given layout with the creation timestamp, the advisor name
 * from shared preferences and the typology, and keeps the client name in step with an input field.
 */
package secciones.disponibilidad.cotizador3

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Date
import mx.valrofen.R

class  OrdenTrabajo (val includeOrdenTrabajo: LinearLayout){
        /**
         * Every label is looked up inside includeOrdenTrabajo, so that layout must hold each id
         * used here; lblUbicacion and lblClave are looked up but left as they are.
         */
        fun agergarOrdenTrabajo(context: Context, tipologia: String, txtNombrCte: EditText) {
            // HH is the 24-hour clock, so 2 pm and 2 am show different times.
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
            val lblFechaElaboracion = includeOrdenTrabajo.findViewById<TextView>(R.id.lblFechaElaboracion)
            val lblNombreCte = includeOrdenTrabajo.findViewById<TextView>(R.id.lblNombreCte)
            val lblNombreAasesor2 = includeOrdenTrabajo.findViewById<TextView>(R.id.lblNombreAasesor2)
            val lblUbicacion = includeOrdenTrabajo.findViewById<TextView>(R.id.lblUbicacion)
            val lblTipologia = includeOrdenTrabajo.findViewById<TextView>(R.id.lblTipologia)
            val lblClave = includeOrdenTrabajo.findViewById<TextView>(R.id.lblClave)

            // Reads the advisor name stored under infoAsesor; if no name was saved, the label gets
            // an empty string.
            val pref = context.getSharedPreferences("infoAsesor", Context.MODE_PRIVATE)
            val nombre = pref.getString("nombre","")
            lblNombreAasesor2.text = nombre
            lblTipologia.text = tipologia
            // Copia el nombre del cliente a la orden de trabajo mientras se escribe
            txtNombrCte.addTextChangedListener(object : TextWatcher{
                override fun beforeTextChanged(
                    charSequence: CharSequence,
                    i: Int,
                    i1: Int,
                    i2: Int
                ) {

                }

                override fun onTextChanged(
                    charSequence: CharSequence,
                    i: Int,
                    i1: Int,
                    i2: Int
                ) {
                    // Each change copies the whole current text, so the label keeps matching the
                    // field, even when the field is cleared.
                    lblNombreCte.text = charSequence
                }

                override fun afterTextChanged(editable: Editable) {

                }
            })
            // The timestamp is taken once for each call and does not advance afterwards.
            val date = Date()
            lblFechaElaboracion.text = simpleDateFormat.format(date)
        }
}
