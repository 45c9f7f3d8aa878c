/*
 * Feeds a list of years to a spinner: count and items read the list directly, and getView inflates
 * a row once, then reuses it and only rewrites its text.
 */
package registro

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import mx.valrofen.R

/**
 * Year spinner of LeadsListado: each position shows its year as text, in both the closed spinner
 * and the drop-down.
 */
class AdapterAnio(
    var context: Context,
    var items: ArrayList<Int>
) : BaseAdapter() {

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Int {
        return items[position]
    }

    /**
     * The year itself serves as the row id, so equal years in items share an id.
     */
    override fun getItemId(position: Int): Long {
        return items[position].toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled view comes back with the previous year's text, which is overwritten right
        // below.
        val vista = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_anio, parent, false)
        val lblAnio = vista.findViewById<TextView>(R.id.lblAnioItem)
        lblAnio.text = items[position].toString()
        return vista
    }
}
