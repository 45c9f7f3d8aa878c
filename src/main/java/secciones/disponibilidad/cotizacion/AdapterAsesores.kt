/*
 * Feeds a drop-down list with one row per Asesor, showing its nombre. getView reuses a recycled
 * row when given one and keeps a holder in the row's tag, so the label lookup runs only when a row
 * is first inflated.
 */
package secciones.disponibilidad.cotizacion

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import java.util.ArrayList

import modelo.Asesor

import mx.valrofen.R

class AdapterAsesores(val context: Context, var listItemsTxt: ArrayList<Asesor>) : BaseAdapter() {

    val mInflater: LayoutInflater = LayoutInflater.from(context)

    override fun getCount(): Int {
        return listItemsTxt.size
    }

    /**
     * Returns null for every position, so callers cannot get the Asesor back through this method.
     */
    override fun getItem(position: Int): Any? {
        return null
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    override fun getItemId(position: Int): Long {
        return 0L
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        val holder: ItemRowHolder?
        var convertView = convertView
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_drop_down_menu, parent, false)
            holder = ItemRowHolder(convertView!!)
            convertView.tag = holder
        } else {
            // The tag is assumed to hold an ItemRowHolder, which holds because only this method
            // sets it.
            holder = convertView.tag as ItemRowHolder
        }

        holder.label.text = listItemsTxt[position].nombre

        return convertView
    }

    private class ItemRowHolder(row: View) {
        val label: TextView

        init {
            label = row.findViewById<View>(R.id.txtDropDownLabel) as TextView
        }
    }
}
