/*
 * Lists amenity places by name and plot size, and shows the id only for plain Amenidad entries.
 * The data comes from either an Amenidad list or an AmenidadMRE list given at construction. Rows
 * are inflated from item_cluborigina_lugares, and each ViewHolder forwards taps with its adapter
 * position to the shared ClickListenerMenu. The row count and the bound values follow itemsMRE
 * whenever it is set.
 */
package secciones.clubOrigina

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import menu_principal.ClickListenerMenu

import modelo.Amenidad
import modelo.AmenidadMRE

import mx.valrofen.R

class AdapterAmenidadesLugares(items: MutableList<Amenidad>?, itemsMRE: MutableList<AmenidadMRE>?, clickListener: ClickListenerMenu, applicationContext: Context): RecyclerView.Adapter<AdapterAmenidadesLugares.ViewHolder>() {

    var clickListener: ClickListenerMenu
    var applicationContext: Context? = null
    var items: MutableList<Amenidad>? = null
    var itemsMRE: MutableList<AmenidadMRE>? = null
    /**
     * It is replaced on every onCreateViewHolder call, so it holds only the last holder created.
     */
    var viewHolder: ViewHolder? = null

    init {
        this.clickListener = clickListener
        items?.let {
            this.items = it
        }
        itemsMRE?.let{
            this.itemsMRE = it
        }
        this.applicationContext = applicationContext
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutId: Int = R.layout.item_cluborigina_lugares

        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        viewHolder = ViewHolder(view, clickListener)
        return viewHolder!!
    }

    override fun getItemCount(): Int {
        // itemsMRE wins when it is present; with both lists null the list is empty.
        return itemsMRE?.size ?: items?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (items != null) {
            // When both lists are set, this block runs first and the MRE block below then
            // overwrites the same views.
            items?.get(position)?.run {
                Log.e("Adapter Lugar", this.nombre)

                holder.lblAmenidadId?.text = this.id
                holder.lblAmenidadNombre?.text = this.nombre
                // terreno is followed by the square-meter unit, so a value of 250 shows as 250m².
                holder.lblAmenidadTamanio?.text = "${this.terreno}m²"
            }
        }

        if (itemsMRE != null) {
            itemsMRE?.get(position)?.run {
                Log.e("Adapter Lugar", this.nombre)

                // MRE amenities show no id. Blanking it stops a recycled row from keeping an id
                // left by an earlier plain item.
                holder.lblAmenidadId?.text = ""
                holder.lblAmenidadNombre?.text = this.nombre
                holder.lblAmenidadTamanio?.text = "${this.terreno}m²"
            }
        }
    }

    class ViewHolder(vista: View, listener: ClickListenerMenu) : RecyclerView.ViewHolder(vista), View.OnClickListener {

        var lblAmenidadId: TextView? = null
        var lblAmenidadNombre: TextView? = null
        var lblAmenidadTamanio: TextView? = null
        var listener: ClickListenerMenu? = null

        init {
            lblAmenidadId = vista.findViewById(R.id.item_amenidad_id) as TextView?
            lblAmenidadNombre = vista.findViewById(R.id.item_amenidad_nombre) as TextView?
            lblAmenidadTamanio = vista.findViewById(R.id.item_amenidad_tamanio) as TextView?
            this.listener = listener
            vista.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            // The tapped view and the holder's current adapter position are passed on; the
            // position can be -1 if the item was removed.
            listener?.onClick(view!!, adapterPosition)
        }
    }
}
