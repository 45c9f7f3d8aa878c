/*
 * Shows the extra payments section. It writes the guarantee and equipment fund totals and a
 * monthly fee derived from the BOMA area. Tapping the dollar label opens a full-screen dialog
 * where a new value can be entered to recalculate that fee. The escrituration balance labels are
 * set separately, from strings that are already formatted.
 */
package secciones.disponibilidad.cotizador3

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import java.text.NumberFormat
import java.util.Locale
import mx.valrofen.R

class PagosAdicionales (var includePagosAdicionales: LinearLayout) {
    /**
     * Currency formatter for Mexican Spanish, shared by the initial fee and the fee recalculated
     * in the dialog.
     */
    val format = NumberFormat.getCurrencyInstance(Locale("es", "MX"))

    /**
     * Writes both strings as they are received, with no formatting or parsing.
     */
    fun pagosAdicionalesMofificar(pct: String, cantidad: String){
        val lblSaldoFirmaEscrituraPCT   = includePagosAdicionales.findViewById<TextView>(R.id.lblSaldoFirmaEscrituraPCT)
        val lblEscrituraCantidad        = includePagosAdicionales.findViewById<TextView>(R.id.lblEscrituraCantidad)
        lblSaldoFirmaEscrituraPCT.text = pct
        lblEscrituraCantidad.text = cantidad
    }

    fun agregarPagosAdicionales(
        sumatoriaCuotaMantenimiento: Double,
        sumatoriaFondoEquipamiento: Double,
        sumatoriaFondoGarantia: Double,
        context: Context,
        sumatoriaAreaBoma: Double
    ) {
        val lblFondoEquipamiento    = includePagosAdicionales.findViewById<TextView>(R.id.lblFondoEquipamiento)
        val lblCuotaMensual         = includePagosAdicionales.findViewById<TextView>(R.id.lblCuotaMensual)
        val lblFondoGarantia        = includePagosAdicionales.findViewById<TextView>(R.id.lblFondoGarantia)
        val lblDolar                = includePagosAdicionales.findViewById<TextView>(R.id.lblDolar)

        // The listener captures the BOMA area passed to this call; calling the method again
        // replaces it with a listener that uses the new area.
        lblDolar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                modificarValorDollar(context, lblCuotaMensual, sumatoriaAreaBoma, lblDolar)
            }

        })

        // The initial fee is the area times 79.2, so an area of 100 shows 7920 as currency until a
        // dollar value is entered.
        var cantidad = sumatoriaAreaBoma*79.2
        
        lblCuotaMensual.text = format.format(cantidad).toString()
        lblFondoGarantia.text = format.format(sumatoriaFondoGarantia)
        lblFondoEquipamiento.text = format.format(sumatoriaFondoEquipamiento)
    }

    private fun modificarValorDollar(context: Context, lblCuotaMensual: TextView, sumatoriaAreaBoma: Double, lblDolar: TextView) {
        // Each tap builds a new dialog; tapping outside it or on Cancelar dismisses it without
        // changing any label.
        val dialog: Dialog = Dialog(context, android.R.style.Theme_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.modificar_dollar)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        // These casts require modificar_dollar to contain all three ids with these view types;
        // otherwise the dialog fails when it opens.
        val lblCancelar                 = dialog.findViewById(R.id.lblCancelar) as TextView
        val lblMofidicar                = dialog.findViewById(R.id.lblMofidicar) as TextView
        val txtCantidadDollar           = dialog.findViewById(R.id.txtCantidadDollar) as EditText

        lblCancelar.setOnClickListener { v: View? ->
            dialog.dismiss()
        }
        lblMofidicar.setOnClickListener{
            // Empty or non-numeric input changes nothing and leaves the dialog open.
            val dolar = txtCantidadDollar.text.toString().toDoubleOrNull() ?: return@setOnClickListener
            // The dollar label shows the text exactly as typed, while the fee uses its parsed
            // value.
            lblDolar.text = txtCantidadDollar.text
            // The monthly fee becomes the entered value times 4 times the BOMA area; for 20 and
            // 100 it is 8000.
            var cantidad = dolar*4*sumatoriaAreaBoma
            lblCuotaMensual.text = format.format(cantidad).toString()
            dialog.dismiss()
        }
        dialog.show()
    }
}
