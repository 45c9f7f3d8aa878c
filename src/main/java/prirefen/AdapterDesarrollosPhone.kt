/*
 * Feeds a RecyclerView from a list of DesarrolloResumen. onCreateViewHolder inflates
 * item_corporativo_desarrollo and wraps it in a ViewHolder, and onBindViewHolder fills that holder
 * with the item's short name and cover image. getItemCount limits the positions to the size of the
 * list. Each ViewHolder registers itself as its row's click handler and forwards the tapped row's
 * position to the ClickListenerMenu1 given to the adapter.
 */
package prirefen

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import modelo.DesarrolloResumen

import mx.valrofen.R

import utilerias.Utilerias

class AdapterDesarrollosPhone
(var items: ArrayList<DesarrolloResumen>, var clickListener: ClickListenerMenu1, var applicationContext: Context) : RecyclerView.Adapter<AdapterDesarrollosPhone.ViewHolder>() {

    // Overwritten on every onCreateViewHolder call, so it holds only the most recently created
    // holder and not any particular row.
    lateinit var viewHolder : ViewHolder


    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): ViewHolder {
        val vista: View
        vista = LayoutInflater.from(p0.context).inflate(R.layout.item_corporativo_desarrollo, p0, false)
        viewHolder = ViewHolder(vista, clickListener)
        return viewHolder
    }


    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val desarrollos : DesarrolloResumen
        desarrollos = items[position]
        holder.lblNombre.text = desarrollos.nombreCorto
        // The cover image, target view, context and 64 are passed to a new Utilerias instance on
        // every bind.
        Utilerias().colocarImagenRadio(desarrollos.imagenPortada,holder.imgDesarrollo, applicationContext,64)

    }


    class ViewHolder(vista: View, listener: ClickListenerMenu1) : RecyclerView.ViewHolder(vista), View.OnClickListener {
        var lblNombre: TextView
        var imgDesarrollo:ImageView
        var listener: ClickListenerMenu1?

        init {
            lblNombre = vista.findViewById<View>(R.id.lblNombre) as TextView
            imgDesarrollo = vista.findViewById<View>(R.id.imgDesarrollo) as ImageView
            this.listener = listener
            vista.setOnClickListener(this)
        }



        /**
         * The position is read when the tap happens, so it matches whichever item the recycled
         * holder is showing at that moment.
         */
        override fun onClick(p0: View) {
            if (listener != null) {
                listener!!.onClick(adapterPosition)
            }
        }


    }


}
