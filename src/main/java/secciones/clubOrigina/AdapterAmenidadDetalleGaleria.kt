/*
 * Backs a RecyclerView of gallery images built from a list of GaleriaItem. Each row is inflated
 * from item_cluborigina_detalle_galeria. Binding hands the item's imagenRef, the row's ImageView
 * and the stored context to Utilerias().colocarImagen, which does the loading. Taps go to the
 * shared ClickListenerMenu along with the row's adapter position, so the listener can index items
 * itself.
 */
package secciones.clubOrigina

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import menu_principal.ClickListenerMenu

import modelo.GaleriaItem

import mx.valrofen.R

import utilerias.Utilerias

class AdapterAmenidadDetalleGaleria(items: List<GaleriaItem>, clickListener: ClickListenerMenu, applicationContext: Context) : RecyclerView.Adapter<AdapterAmenidadDetalleGaleria.ViewHolder>() {

    /**
     * Starts out empty and is replaced in init by the list passed to the constructor.
     */
    var items: List<GaleriaItem> = emptyList()
    var clickListener: ClickListenerMenu
    var applicationContext: Context? = null
    var viewHolder: ViewHolder? = null
    init {
        this.clickListener = clickListener
        this.items = items
        this.applicationContext = applicationContext
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterAmenidadDetalleGaleria.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_cluborigina_detalle_galeria, parent, false)
        viewHolder = ViewHolder(view, clickListener)
        return viewHolder!!
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: AdapterAmenidadDetalleGaleria.ViewHolder, position: Int) {
        val item = items.get(position)
        // A new Utilerias is created on every bind. applicationContext is unwrapped with !!, so it
        // must be non-null by this point.
        Utilerias().colocarImagen(item.imagenRef, holder.imagen, applicationContext!!)
    }

    class ViewHolder(vista: View, listener: ClickListenerMenu) : RecyclerView.ViewHolder(vista), View.OnClickListener {
        var listener: ClickListenerMenu? = null
        var imagen: ImageView? = null
        init {
            // Throws when the row layout has no ImageView with this id, instead of leaving imagen
            // null.
            this.imagen = vista.findViewById(R.id.item_amenidad_detalle_imagen) as ImageView
            this.listener = listener
            vista.setOnClickListener(this)
        }

        override fun onClick(p0: View?) {
            this?.listener?.onClick(p0!!, adapterPosition)
        }

    }
}
