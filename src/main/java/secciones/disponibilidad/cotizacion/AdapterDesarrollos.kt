/*
 * Feeds a drop-down list with one row per DesarrolloResumen, showing its nombreCorto in the fixed
 * view_drop_down_menu_dis layout. getView reuses recycled rows and keeps the label in a holder
 * stored in the row's tag, so a lookup happens only on first inflation.
 */
package secciones.disponibilidad.cotizacion

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import java.util.ArrayList

import modelo.DesarrolloResumen

import mx.valrofen.R

class AdapterDesarrollos(val context: Context, var listItemsTxt: ArrayList<DesarrolloResumen>) : BaseAdapter() {

    val mInflater: LayoutInflater = LayoutInflater.from(context)
    override fun getCount(): Int {
        return listItemsTxt.size
    }

    override fun getItem(position: Int): Any? {
        // Returns the short name shown in the row, not the DesarrolloResumen itself.
        return listItemsTxt[position].nombreCorto
    }

    override fun getItemId(position: Int): Long {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0L
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        val holder: ItemRowHolder?
        var convertView = convertView
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_drop_down_menu_dis, parent, false)
            holder = ItemRowHolder(convertView!!)
            convertView.tag = holder
        } else {
            // The tag is assumed to hold an ItemRowHolder, which holds because only this method
            // sets it.
            holder = convertView.tag as ItemRowHolder
        }

        holder.label.text = listItemsTxt[position].nombreCorto

        return convertView
    }

    private class ItemRowHolder(row: View) {
        val label: TextView

        init {
            label = row.findViewById<View>(R.id.txtDropDownLabel) as TextView
        }
    }
}
