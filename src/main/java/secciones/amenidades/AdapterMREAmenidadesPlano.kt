/*
 * Shows PlanosMRE entries as a list of name rows, inflating item_amenidad_plano for each holder
 * and writing the entry's nombre into it on bind. Every holder receives the adapter's
 * ClickListenerMenu and registers itself as the row's click handler. A tap therefore reports the
 * tapped view and the row's adapter position to that shared listener. Each bind also logs the name
 * at error level under the tag Adapter Plano.
 */
package secciones.amenidades

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import menu_principal.ClickListenerMenu

import modelo.PlanosMRE

import mx.valrofen.R

class AdapterMREAmenidadesPlano(items: List<PlanosMRE>, clickListener: ClickListenerMenu, applicationContext: Context): RecyclerView.Adapter<AdapterMREAmenidadesPlano.ViewHolder>() {

    var items : List<PlanosMRE>
    /**
     * Each onCreateViewHolder call overwrites this, so it only references the last holder created.
     */
    var viewHolder: ViewHolder? = null
    var clickListener: ClickListenerMenu
    var applicationContext: Context? = null

    init {
        this.clickListener = clickListener
        this.items = items
        this.applicationContext = applicationContext
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val vista = LayoutInflater.from(parent.context).inflate(R.layout.item_amenidad_plano, parent, false)
        viewHolder = ViewHolder(vista, clickListener)
        return viewHolder!!
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val i = items.get(position)
        Log.e("Adapter Plano", i.nombre)
        holder.lblPlanoNombre?.text = i.nombre

        val shape = GradientDrawable()
        shape.setColor(Color.RED)
        shape.setStroke(2, Color.WHITE)

    }



    public class ViewHolder(vista: View, listener: ClickListenerMenu): RecyclerView.ViewHolder(vista), View.OnClickListener {
        /**
         * This is looked up once per holder and is nullable, so if the layout lacks this id,
         * binding silently skips setting the text.
         */
        var lblPlanoNombre: TextView? = vista.findViewById(R.id.item_plano_nombre)
        var listener: ClickListenerMenu? = null
        init {
            this.listener = listener
            vista.setOnClickListener(this)
        }

        override fun onClick(p0: View?) {
            // Reports the holder's position at the moment of the tap, so the listener can look up
            // the matching entry in items.
            this.listener?.onClick(p0!!, adapterPosition)
        }
    }
}
