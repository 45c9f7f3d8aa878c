/*
 * Displays a list of AmenidadMRE entries as text rows in a RecyclerView, one row per item in the
 * list given at construction. onCreateViewHolder inflates each row and gives its holder the shared
 * ClickListenerMenu. onBindViewHolder fills in the name and picks a colour from isSeleccionado. A
 * tap on any row sends the clicked view and the holder's adapter position back to that listener.
 */
package secciones.amenidades

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import menu_principal.ClickListenerMenu

import modelo.AmenidadMRE

import mx.valrofen.R

class AdapterMREAmenidadesLugar(items: List<AmenidadMRE>, clickListener: ClickListenerMenu, applicationContext: Context) : RecyclerView.Adapter<AdapterMREAmenidadesLugar.ViewHolder>() {

    var items: List<AmenidadMRE>
    var clickListener: ClickListenerMenu
    /**
     * Used for the colour lookup in onBindViewHolder, which unwraps it with !!, so it must stay
     * non-null while rows are bound.
     */
    var applicationContext: Context? = null
    /**
     * Each onCreateViewHolder call overwrites this, so it only references the last holder created.
     */
    var viewHolder: ViewHolder? = null
    init {
        this.clickListener = clickListener
        this.items = items
        this.applicationContext = applicationContext
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterMREAmenidadesLugar.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_amenidad_lugar, parent, false)
        viewHolder = ViewHolder(view, clickListener)
        return viewHolder!!
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: AdapterMREAmenidadesLugar.ViewHolder, position: Int) {
        val item = items.get(position)
        holder.lblAmenidadNombre?.text = item.nombre
        // Selected amenities are shown in black, the rest in slate gray
        if (item.isSeleccionado) {
            holder.lblAmenidadNombre?.setTextColor(Color.parseColor("#000000"))
        } else {
            holder.lblAmenidadNombre?.setTextColor(ContextCompat.getColor(applicationContext!!, R.color.slateGray))
        }
    }

    class ViewHolder(vista: View, listener: ClickListenerMenu) : RecyclerView.ViewHolder(vista), View.OnClickListener {
        var listener: ClickListenerMenu? = null
        var lblAmenidadNombre: TextView? = null
        init {
            // The cast throws if the row layout has no view with this id or that view is not a
            // TextView, so a missing label fails at creation rather than at bind.
            this.lblAmenidadNombre = vista.findViewById(R.id.item_amenidadmre_lugar_nombre) as TextView
            this.listener = listener
            vista.setOnClickListener(this)
        }

        override fun onClick(p0: View?) {
            // Passes the tapped row's adapter position at the moment of the click, which indexes
            // items as the adapter currently sees them.
            this?.listener?.onClick(p0!!, adapterPosition)
        }

    }
}
