/*
 * Lists plan names in a RecyclerView, drawing them from one of two optional lists, and marks the
 * selected entry with an arrow. getItemCount takes its size from itemsMRE when that list is set,
 * else from items, else 0, and onBindViewHolder reads the row at the same position from each list
 * that is non-null. Taps go through ViewHolder to the shared ClickListenerMenu with the row's
 * adapter position, and the caller handles what a tap means.
 */
package secciones.clubOrigina

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import menu_principal.ClickListenerMenu

import modelo.PlanoAmenidad
import modelo.PlanosMRE

import mx.valrofen.R

class AdapterAmenidadesPlanos(
    var items: List<PlanoAmenidad>?,
    var itemsMRE: List<PlanosMRE>?,
    var clickListener: ClickListenerMenu, applicationContext: Context) :
    RecyclerView.Adapter<AdapterAmenidadesPlanos.ViewHolder>() {

    /**
     * Holds the most recently created holder; each onCreateViewHolder call overwrites it.
     */
    var viewHolder: ViewHolder? = null
    var applicationContext: Context? = applicationContext

    class ViewHolder(vista: View, listener: ClickListenerMenu) : RecyclerView.ViewHolder(vista), View.OnClickListener {

        var lblPlanoNombre: TextView? = vista.findViewById(R.id.item_plano_nombre)
        var imageFlecha: ImageView? = vista.findViewById(R.id.item_plano_flecha)
        var listener: ClickListenerMenu? = null

        init {
            this.listener = listener
            vista.setOnClickListener(this)
        }

        /**
         * adapterPosition is the row's current index, or RecyclerView.NO_POSITION (-1) when the
         * holder is not bound, so the listener can receive -1.
         */
        override fun onClick(p0: View?) {
            listener?.onClick(p0!!, adapterPosition)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_cluborigina_planos, parent, false)
        viewHolder = ViewHolder(view, clickListener)

        return viewHolder!!
    }

    override fun getItemCount(): Int {
        // itemsMRE takes precedence: with 3 MRE plans and 5 plain plans set, the list shows 3
        // rows.
        return if(itemsMRE != null) itemsMRE!!.count() else if (items != null) items!!.count() else 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if(items != null) {
            val lst = items!!
            val plano: PlanoAmenidad = lst[position]
            Log.e("Adapter Plano", plano.nombre)

            //Titulo del plano
            holder.lblPlanoNombre?.text = plano.nombre

            //Color seleccionar
            val gradientDrawableActivo = GradientDrawable()
            gradientDrawableActivo.setColor(Color.RED)
            gradientDrawableActivo.setStroke(2, Color.WHITE)

            // The arrow shows only on a selected plain plan; other rows use GONE, so the arrow
            // also takes no layout space.
            if (plano.isSeleccionado) {
                holder.imageFlecha!!.visibility = View.VISIBLE
            } else {
                holder.imageFlecha!!.visibility = View.GONE
            }
        }

        if(itemsMRE != null) {
            val lst = itemsMRE!!
            val plano: PlanosMRE = lst[position]
            Log.e("Adapter Plano", plano.nombre)

            //Titulo del plano
            holder.lblPlanoNombre?.text = plano.nombre

            // MRE plans carry no selection flag here, so their arrow is always hidden.
            holder.imageFlecha?.visibility = View.GONE

            //Color seleccionar
            val gradientDrawableActivo = GradientDrawable()
            gradientDrawableActivo.setColor(Color.RED)
            gradientDrawableActivo.setStroke(2, Color.WHITE)
        }


    }

}
