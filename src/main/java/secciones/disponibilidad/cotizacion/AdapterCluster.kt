/*
 * Feeds a drop-down list with one row per ClusterResumen, showing its nombre in a row layout
 * chosen by the caller. getView inflates a row only when none is recycled and caches the label in
 * a holder kept in the row's tag.
 */
package secciones.disponibilidad.cotizacion

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import java.util.ArrayList

import modelo.ClusterResumen

import mx.valrofen.R

/**
 * The layout passed as viewDropDownMenuDis must contain a TextView with id txtDropDownLabel, or
 * the holder's lookup fails.
 */
class AdapterCluster(val context: Context,  var listItemsTxt: ArrayList<ClusterResumen>,val viewDropDownMenuDis: Int) : BaseAdapter() {

    val mInflater: LayoutInflater = LayoutInflater.from(context)

    override fun getCount(): Int {
        return listItemsTxt.size
    }

    override fun getItem(position: Int): Any? {
       // Returns the displayed name rather than the ClusterResumen object.
       return listItemsTxt[position].nombre
    }

    override fun getItemId(position: Int): Long {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0L
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        val holder: ItemRowHolder?
        var convertView = convertView
        if (convertView == null) {
            convertView = mInflater.inflate(viewDropDownMenuDis, parent, false)
            holder = ItemRowHolder(convertView!!)
            convertView.tag = holder
        } else {
            // Recycled rows already carry their holder, so no view lookup is repeated.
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
