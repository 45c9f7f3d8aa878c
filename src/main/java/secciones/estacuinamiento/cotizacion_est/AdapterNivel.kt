package secciones.estacuinamiento.cotizacion_est

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import modelo.Fachada

import mx.valrofen.R

/** Spinner adapter of CotizadorEstacionamiento; getItem gives the name the quote reads. */
class AdapterNivel(val context: Context, var listItemsTxt: List<Fachada>, val viewDropDownMenuDis: Int) : BaseAdapter() {

    val mInflater: LayoutInflater = LayoutInflater.from(context)

    override fun getCount(): Int {
        return listItemsTxt.size
    }

    override fun getItem(position: Int): Any? {
        return listItemsTxt[position].nombre
    }

    override fun getItemId(position: Int): Long {
        return 0L
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        val vista = convertView ?: mInflater.inflate(viewDropDownMenuDis, parent, false)
        vista.findViewById<TextView>(R.id.txtDropDownLabel).text = listItemsTxt[position].nombre
        return vista
    }
}
