/*
 * Both the closed spinner and its drop-down rows come from getView, because BaseAdapter's
 * getDropDownView falls back to it. Each row is the given layout with txtDropDownLabel set from
 * the nombre lambda. getItem returns that same name, not the item.
 */
package secciones.estacuinamiento.cotizacion_est

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import mx.valrofen.R

/**
 * Spinner adapter of CotizadorEstacionamiento: one name a row (txtDropDownLabel of the given
 * layout); getItem gives the name the quote reads.
 */
open class AdapterNombres<T>(val context: Context, var listItemsTxt: List<T>, val viewDropDownMenuDis: Int, private val nombre: (T) -> String?) : BaseAdapter() {

    val mInflater: LayoutInflater = LayoutInflater.from(context)

    override fun getCount(): Int {
        return listItemsTxt.size
    }

    override fun getItem(position: Int): Any? {
        return nombre(listItemsTxt[position])
    }

    override fun getItemId(position: Int): Long {
        return 0L
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        // Recycled rows keep their view and only get new text, so any layout passed in must
        // contain txtDropDownLabel.
        val vista = convertView ?: mInflater.inflate(viewDropDownMenuDis, parent, false)
        vista.findViewById<TextView>(R.id.txtDropDownLabel).text = nombre(listItemsTxt[position])
        return vista
    }
}
