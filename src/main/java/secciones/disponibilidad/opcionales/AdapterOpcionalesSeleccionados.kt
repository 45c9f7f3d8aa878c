/*
 * Plain RecyclerView adapter that renders a fixed list of OpcionalSeleccionado entries, one row
 * each, with the option name and its price. Rows are inflated from item_opcional_seleccionado, and
 * getItemCount reads the same list that onBindViewHolder indexes.
 */
package secciones.disponibilidad.opcionales

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.text.NumberFormat
import java.util.Locale
import mx.valrofen.R

class AdapterOpcionalesSeleccionados(private val context: Context, val contactList: List<OpcionalSeleccionado>) :
    RecyclerView.Adapter<AdapterOpcionalesSeleccionados.MyViewHolder>() {

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var lblOpcional: TextView = view.findViewById(R.id.lblOpcional)
        var lblPrecio: TextView = view.findViewById(R.id.lblPrecio)
        var lin: LinearLayout = view.findViewById(R.id.lin)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_opcional_seleccionado, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        val contact = contactList[position]

        // Formats the price as Mexican-locale currency, so a precio of 1500.0 becomes "$1,500.00".
        // The row then reads "·Name - " followed by " $1,500.00".
        val format: NumberFormat = NumberFormat.getCurrencyInstance(Locale("es", "MX"))
        val pesos = format.format(contact.precio)

        holder.lblPrecio.text = " $pesos"
        holder.lblOpcional.text = "·" + contact.opcional + " - "
    }

    override fun getItemCount(): Int {
        return contactList.size
    }
}
