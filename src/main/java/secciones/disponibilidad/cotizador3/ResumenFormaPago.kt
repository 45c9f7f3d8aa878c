/*
 * Fills a payment-plan summary panel by writing caller-formatted strings into TextViews found by
 * id inside the LinearLayout given at construction. That layout reference is the only state the
 * class keeps. Each method looks its views up again on every call and overwrites their text. The
 * methods can therefore be called in any order and repeated, and the last call wins.
 */
package secciones.disponibilidad.cotizador3

import android.widget.LinearLayout
import android.widget.TextView

import mx.valrofen.R

class ResumenFormaPago (var incudeFormaPago: LinearLayout){

    fun agregarApartado(pctApartado: String){
        // The cast to TextView throws if the id is not in this layout, because findViewById then
        // returns null; every lookup in this class behaves the same way.
        val lblPctApartado = incudeFormaPago.findViewById(R.id.lblPctApartado) as TextView
        lblPctApartado.text = pctApartado
    }
    fun agregarFinales(precioFinal: String, precioM2final: String, pctEscrituracion: String,
                       totalEscrituracion: String ){
        val lblPrecioFinal2 = incudeFormaPago.findViewById(R.id.lblPrecioFinal2) as TextView
        lblPrecioFinal2.text  = precioFinal
        val lblPreciom2Fin = incudeFormaPago.findViewById(R.id.lblPreciom2Fin) as TextView
        lblPreciom2Fin.text  = precioM2final
        // This id comes from the moviliarias module's resources
        val lblEscrituracion = incudeFormaPago.findViewById(mx.valrofen.moviliarias.R.id.lblEscrituracion) as TextView
        lblEscrituracion.text  = pctEscrituracion
        val lblTotalEscrituracion = incudeFormaPago.findViewById(R.id.lblTotalEscrituracion) as TextView
        val lblMensualidadesEscrituracion = incudeFormaPago.findViewById(R.id.lblMensualidadesEscrituracion) as TextView
        // One value fills two labels, so the escrituración total and its mensualidades label
        // always show identical text.
        lblTotalEscrituracion.text  = totalEscrituracion
        lblMensualidadesEscrituracion.text = totalEscrituracion
    }
    fun apartadoTotal(total: String){
        val lblApartado = incudeFormaPago.findViewById(R.id.lblApartado) as TextView
        val lblApartadoTotal = incudeFormaPago.findViewById(R.id.lblApartadoTotal) as TextView
        // Both apartado labels receive the same total string.
        lblApartado.text = total
        lblApartadoTotal.text = total
    }

    fun agregarDeposito( enganche: String, mensualidad: String){
        val txtEnganche = incudeFormaPago.findViewById(R.id.txtEnganche) as TextView
        val lblMensualidadPagoInicial = incudeFormaPago.findViewById(R.id.lblMensualidadPagoInicial) as TextView
        val lblTotalDepositoInicial = incudeFormaPago.findViewById(R.id.lblTotalDepositoInicial) as TextView
        // enganche goes to txtEnganche, while mensualidad is written to both the initial monthly
        // payment label and the total initial deposit label.
        txtEnganche.text = enganche
        lblMensualidadPagoInicial.text = mensualidad
        lblTotalDepositoInicial.text = mensualidad
    }
    fun agregarMensualidad(nomeses: String , pct: String, mensualidadMensualidad: String, total: String){
        val totalMensualidad = incudeFormaPago.findViewById(R.id.totalMensualidad) as TextView
        val lblMensualidadMensualidad = incudeFormaPago.findViewById(R.id.lblMensualidadMensualidad) as TextView
        val txtMensualidad = incudeFormaPago.findViewById(R.id.txtMensualidad) as TextView
        val lblNoMeses = incudeFormaPago.findViewById(R.id.lblNoMeses) as TextView
        // Each argument maps to one label. nomeses is shown as given, so any unit text must
        // already be in the string.
        totalMensualidad.text = total
        lblMensualidadMensualidad.text = mensualidadMensualidad
        txtMensualidad.text = pct
        lblNoMeses.text = nomeses
    }


    fun agregarVNA(cantidadVNA: String, pctAjuste: String, color: Int){
        val lblPctAjuste = incudeFormaPago.findViewById(R.id.lblPctAjuste) as TextView
        val lblCantidadVNA = incudeFormaPago.findViewById(R.id.lblCantidadVNA) as TextView
        // The same color is applied to both labels, so the VNA amount and the adjustment
        // percentage always share one color.
        lblPctAjuste.text = pctAjuste
        lblCantidadVNA.text = cantidadVNA
        lblCantidadVNA.setTextColor(color)
        lblPctAjuste.setTextColor(color)
    }

}
