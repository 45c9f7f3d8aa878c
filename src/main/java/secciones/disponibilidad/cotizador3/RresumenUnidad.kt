/*
 * Formats unit totals and writes them into four TextViews of the given LinearLayout. Unlike the
 * sibling panels, it receives raw Double values and builds the display text itself.
 */
package secciones.disponibilidad.cotizador3

import android.widget.LinearLayout
import android.widget.TextView

import java.text.NumberFormat
import java.util.Locale

import mx.valrofen.R

class RresumenUnidad(var incudeUnidad: LinearLayout){

    fun agregarResumenUnidad(sumatoriaAreaBoma: Double, sumatoriaAreaUtil: Double, sumatoriaCajones: Double, costoM2: Double){

        // The formatter is built on every call, and costoM2 is shown as currency using Mexican
        // Spanish conventions.
        val format = NumberFormat.getCurrencyInstance(Locale("es", "MX"))
        val lblAreaBomaTotal = incudeUnidad.findViewById<TextView>(R.id.lblAreaBomaTotal)
        val lblAreaUtilTotal = incudeUnidad.findViewById<TextView>(R.id.lblAreaUtilTotal)
        val lblEstacionamientosTotal = incudeUnidad.findViewById<TextView>(R.id.lblEstacionamientosTotal)
        val lblCostoM2 = incudeUnidad.findViewById(R.id.lblCostoM2) as TextView
        // toInt drops the fraction toward zero, so 125.9 shows as "125 m²" and 0.4 as "0 m²".
        lblAreaBomaTotal.text = "${sumatoriaAreaBoma.toInt()} m²"
        lblAreaUtilTotal.text = "${sumatoriaAreaUtil.toInt()} m²"
        // Cajones arrive as a Double, so 3.0 becomes "3 Totales".
        lblEstacionamientosTotal.text = "${sumatoriaCajones.toInt()} Totales"
        lblCostoM2.text = format.format(costoM2)
    }

}
