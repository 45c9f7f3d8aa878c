/*
 * Shows ListaCorporativo entries in a RecyclerView, one item_corporativo row each, with the name
 * in black when selected and in bordeesquemas otherwise. onBindViewHolder reads the shared items
 * list, and each ViewHolder passes taps with its adapter position to the listener given at
 * construction.
 */
package login

import elvovo.ClickListenerDesarrollo
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import modelo.ListaCorporativo

import mx.valrofen.R

class AdapterCoroprativo(
    var context: Context,
    var items: ArrayList<ListaCorporativo>,
    var clickListener: ClickListenerDesarrollo
) : RecyclerView.Adapter<AdapterCoroprativo.ViewHolder>(){

    /**
     * Overwritten on every onCreateViewHolder call, so it holds only the most recently created
     * holder, not any particular row.
     */
    lateinit var viewHolder : AdapterCoroprativo.ViewHolder

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        var vista: View = LayoutInflater.from(parent.context).inflate(R.layout.item_corporativo, parent, false)
        viewHolder = AdapterCoroprativo.ViewHolder(vista, clickListener)
        return viewHolder
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.lblCorporativo.text = item.nombre
        // Both branches set a color, so a recycled row never keeps the previous entry's color;
        // changes to seleccionado show only after the adapter is notified.
        if (item.seleccionado){
            holder.lblCorporativo.setTextColor(ContextCompat.getColor(context, R.color.negro))
        }else{
            holder.lblCorporativo.setTextColor(ContextCompat.getColor(context, R.color.bordeesquemas))
        }
    }

    class ViewHolder (vista: View, listener : ClickListenerDesarrollo) : RecyclerView.ViewHolder(vista), View.OnClickListener{
        val lblCorporativo : TextView
        var listener : ClickListenerDesarrollo? = listener

        init {
            lblCorporativo = vista.findViewById(R.id.lblCorporativo)
            vista.setOnClickListener(this)
        }

        override fun onClick(p0: View) {
            // adapterPosition is RecyclerView.NO_POSITION (-1) when the row is no longer bound,
            // and it is passed on unchanged.
            listener?.onClick(p0, adapterPosition)
        }
    }

}
