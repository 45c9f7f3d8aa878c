/*
 * Shows leads in a RecyclerView, narrows them with a text query and reports taps to the listener.
 * getFilter matches on a worker thread, and publishResults then swaps itemsFiltrados on the main
 * thread and redraws every row. Bind and click both index itemsFiltrados, so a position always
 * means a row of the current filtered list. The adapter keeps no selection of its own: each row's
 * colour comes from that lead's seleccionado flag at bind time.
 */
package registro

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import modelo.Leads

import mx.valrofen.R

/**
 * Lists leads (nombre, email, telefono) and colours the row of the lead marked seleccionado. The
 * caller owns items, changes seleccionado itself and then notifies the adapter; the rows shown are
 * itemsFiltrados, which hold the same Leads objects as items.
 */
class AdapterLeads(
    var context: Context,
    var items: ArrayList<Leads>,
    var listener: ContactsAdapterListener
) : RecyclerView.Adapter<AdapterLeads.ViewHolder>(), Filterable {

    /**
     * Starts as items itself, so rows added to the caller's list show up while no query is
     * applied; a non-empty query replaces it with a new list.
     */
    var itemsFiltrados: ArrayList<Leads> = items

    /**
     * Receives the Leads object of the tapped row, taken from the filtered list; the adapter
     * itself never changes seleccionado.
     */
    interface ContactsAdapterListener {
        fun onContactSelected(lead: Leads?)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val vista: View = LayoutInflater.from(parent.context).inflate(R.layout.item_leads, parent, false)
        return ViewHolder(vista)
    }

    override fun getItemCount(): Int {
        return itemsFiltrados.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = itemsFiltrados[position]
        holder.lblNombre.text = item.nombre
        holder.lblEmail.text = item.email
        holder.lblTelefono.text = item.telefono
        // Both branches set a colour, so a recycled row never keeps the selection of another lead.
        if (item.seleccionado) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.lead_seleccionado))
        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.blanco))
        }
    }

    /**
     * Matches the query, case-insensitively, against nombre, email and telefono; an empty query
     * shows every lead again.
     */
    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence?): FilterResults {
                // A null query is treated like an empty one.
                val query = charSequence?.toString() ?: ""
                val filtrados = if (query.isEmpty()) {
                    // The empty case hands back items itself, not a copy, so itemsFiltrados
                    // follows the caller's list again.
                    items
                } else {
                    // A new list holding the same Leads objects; e.g. query "ana" keeps a lead
                    // named "Mariana", because contains ignores case and matches anywhere in the
                    // text.
                    ArrayList(items.filter {
                        it.nombre.contains(query, true) ||
                                it.email.contains(query, true) ||
                                it.telefono.contains(query, true)
                    })
                }
                val results = FilterResults()
                results.values = filtrados
                results.count = filtrados.size
                return results
            }

            @Suppress("UNCHECKED_CAST")
            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults) {
                // The cast holds because performFiltering always stores an ArrayList<Leads> in
                // values.
                itemsFiltrados = filterResults.values as ArrayList<Leads>
                notifyDataSetChanged()
            }
        }
    }

    inner class ViewHolder(vista: View) : RecyclerView.ViewHolder(vista), View.OnClickListener {
        val lblNombre: TextView = vista.findViewById(R.id.lblNombre)
        val lblEmail: TextView = vista.findViewById(R.id.lblEmail)
        val lblTelefono: TextView = vista.findViewById(R.id.lblTelefono)

        init {
            vista.setOnClickListener(this)
        }

        override fun onClick(p0: View) {
            // adapterPosition is NO_POSITION (-1) while the row is being removed or rebound.
            if (adapterPosition != RecyclerView.NO_POSITION) {
                // The position indexes itemsFiltrados, so while a query is active the reported
                // lead is the visible one, not whatever items holds at that index.
                listener.onContactSelected(itemsFiltrados[adapterPosition])
            }
        }
    }
}
