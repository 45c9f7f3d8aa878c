/*
 * Feeds a dropdown list of UnidadDetalle entries and labels each one by nombreComercial, falling
 * back to nombre when that is null. getView reuses convertView when one is given and keeps its
 * ItemRowHolder in the view's tag, so the label lookup only runs when a row is first inflated.
 */
package secciones.disponibilidad.cotizacion

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import modelo.UnidadDetalle

import mx.valrofen.R

class AdapterUnidades(val context: Context, var listItemsTxt: ArrayList<UnidadDetalle>):BaseAdapter() {
    val mInflater: LayoutInflater
    init {
        mInflater = LayoutInflater.from(context)
    }

    /**
     * Returns the display text, not the UnidadDetalle, so callers that need the entry must index
     * listItemsTxt themselves.
     */
    override fun getItem(i: Int): Any {
        val nombreComercial = listItemsTxt[i].nombreComercial

        return when (nombreComercial) {
            null -> listItemsTxt[i].nombre
            else -> nombreComercial
        }
    }

    /**
     * Every position reports id 0, so ids cannot tell entries apart.
     */
    override fun getItemId(i: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {



        val holder: ItemRowHolder?
        var vi = convertView


        if (vi == null) {
            vi = mInflater.inflate(R.layout.view_drop_down_menu, parent, false)
            holder = ItemRowHolder(vi!!)
            vi.tag = holder
        } else {
            // A recycled view already carries the holder that was stored when it was inflated.
            holder = vi.tag as ItemRowHolder
        }



        val nombreComercial=listItemsTxt[position].nombreComercial
        when {
            nombreComercial != null -> holder.label!!.text = nombreComercial
            else -> holder.label!!.text = listItemsTxt[position].nombre
        }


        return vi
    }

    override fun getCount(): Int {
        return listItemsTxt.size
    }

    private class ItemRowHolder(row: View) {
        val label: TextView

        init {
            this.label = row.findViewById<View>(R.id.txtDropDownLabel) as TextView

        }


    }
}
