/*
 * Shows gallery categories in a RecyclerView, one row per CategoriaGaleria, with a background that
 * marks whether the entry is selected. Each ViewHolder passes taps to the shared ClickListenerMenu
 * along with the row's adapter position, so the listener decides what a tap does. Rows take new
 * `seleccionado` values only when they are rebound.
 */
package secciones.galeria

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import menu_principal.ClickListenerMenu

import modelo.CategoriaGaleria

import mx.valrofen.R

class AdapterCategorias    (var items: List<CategoriaGaleria>, var clickListener: ClickListenerMenu, applicationContext: Context) : RecyclerView.Adapter<AdapterCategorias.ViewHolder>(){

    var applicationContext: Context? = applicationContext

    lateinit var viewHolder: ViewHolder

    class ViewHolder(vista: View, listener: ClickListenerMenu) : RecyclerView.ViewHolder(vista), View.OnClickListener {
        var listener: ClickListenerMenu? = listener
        var nombre: TextView? = null
        init {
            this.nombre = vista.findViewById<View>(R.id.lblMenu) as TextView?

            vista.setOnClickListener(this)

        }

        override fun onClick(p0: View) {
            // getAdapterPosition() returns RecyclerView.NO_POSITION (-1) while the row is being
            // removed or the data is changing, and that value goes to the listener as it is.
            this.listener?.onClick(p0, getAdapterPosition())
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterCategorias.ViewHolder
    {
        var vista = LayoutInflater.from(parent.context).inflate(R.layout.item_categoria, parent, false)
        val h = ViewHolder(vista, this.clickListener)
        // This keeps only the most recently created holder, and each new row replaces it.
        viewHolder = h
        return h
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items.get(position)

        // Both branches set a background because holders are recycled, and a reused view must not
        // keep the previous row's style.
        if (item.seleccionado){
            holder.nombre?.setBackgroundResource(R.drawable.btn_seleccionado)
        }else{
            holder.nombre?.setBackgroundResource(R.drawable.btn_no_seleccionado)
        }

        holder.nombre?.text = item.categoria

    }
}
