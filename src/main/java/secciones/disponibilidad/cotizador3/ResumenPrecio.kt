/*
 * Writes a price summary into six TextViews inside the given LinearLayout, looking the views up
 * again and replacing their text on each call.
 */
package secciones.disponibilidad.cotizador3

import android.widget.LinearLayout
import android.widget.TextView

import mx.valrofen.R

class ResumenPrecio (var includePrecio: LinearLayout){

    fun resumenPrecio(precioLista: String, precioM2: String, dctoPreventa: String, pctDescuento: Int, precioPreventa: String, precioM2precenta: String){
        // A missing id makes its cast throw, since findViewById returns null. All lookups run
        // before any text is set, so the panel is left unchanged.
        val lblPrecioLista = includePrecio.findViewById(R.id.lblPrecioLista) as TextView
        val lblPrecioM2 = includePrecio.findViewById(R.id.lblPrecioM2) as TextView
        val lblDctoPreventa = includePrecio.findViewById(R.id.lblDctoPreventa) as TextView
        val txtDcto = includePrecio.findViewById(R.id.txtDcto) as TextView
        val lblPrecioPreventa = includePrecio.findViewById(R.id.lblPrecioPreventa) as TextView
        val lblDescuentoM2 = includePrecio.findViewById(R.id.lblDescuentoM2) as TextView
        lblPrecioLista.text = precioLista
        lblPrecioM2.text = precioM2
        lblDctoPreventa.text= dctoPreventa
        // pctDescuento is the only non-string input; toString gives bare digits, e.g. 10 becomes
        // "10", with no percent sign added.
        txtDcto.text = pctDescuento.toString()
        lblPrecioPreventa.text = precioPreventa
        lblDescuentoM2.text = precioM2precenta

    }
}
