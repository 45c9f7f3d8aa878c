/*
 * Binds a list of Desarrollo items into RecyclerView rows. Each row has a checkbox labelled with
 * nombreCorto and a downloaded marker that shows only when descargado is true. Tapping the
 * checkbox hides the marker and passes the item's id to vmes. Tapping anywhere else on the row
 * goes through ViewHolder to clickListener with the row's adapter position. Rows alternate white
 * and grey by position.
 */
package elvovo

import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import modelo.Desarrollo
import mx.valrofen.R

class AdapterDesarrollos(
    var items: ArrayList<Desarrollo>,
    var clickListener: ClickListenerDesarrollo,
    internal var vmes: VistaDesarrollo

): RecyclerView.Adapter<AdapterDesarrollos.ViewHolder>(){

    /**
     * Holds only the most recently created holder, because each onCreateViewHolder call overwrites
     * it.
     */
    lateinit var viewHolder: ViewHolder

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterDesarrollos.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_desarrollo, parent, false)
        viewHolder = ViewHolder(view, clickListener)
        return viewHolder
    }

    override fun onBindViewHolder(holder: AdapterDesarrollos.ViewHolder, position: Int) {
        val item = items[position]

        // Even positions are white and odd ones grey, so position 0 is white and 1 is grey. Both
        // branches set both views because a recycled holder keeps the colours of its last binding.
        if (position % 2 == 0) {
            holder.checkBoxDesarrollo.setBackgroundColor(Color.parseColor("#ffffff"))
            holder.view.setBackgroundColor(Color.parseColor("#ffffff"))
        } else {
            holder.checkBoxDesarrollo.setBackgroundColor(Color.parseColor("#9b9b9b"))
            holder.view.setBackgroundColor(Color.parseColor("#9b9b9b"))
        }
        holder.checkBoxDesarrollo.text = item.nombreCorto

        // Only a value equal to true shows the view and the marker; any other value hides both.
        if(item.descargado == true){
            holder.view.visibility = View.VISIBLE
            holder.imgDescargado.visibility = View.VISIBLE
        }
        else{
            holder.imgDescargado.visibility = View.GONE
            holder.view.visibility = View.GONE
        }


        // A new listener is set on every bind, so it captures this binding's position and item. It
        // hides this holder's marker before handing item.id to vmes.
        holder.checkBoxDesarrollo.setOnClickListener(object: View.OnClickListener{
            override fun onClick(vista: View?) {
                Log.e("lalala", position.toString() + "- " + item.nombreCorto)
                holder.imgDescargado.visibility = View.GONE
                holder.view.visibility = View.GONE
                vmes.vistaDesarrollo(item.id)
            }
        })

    }
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Row taps report adapterPosition at the moment of the tap, which can be
     * RecyclerView.NO_POSITION (-1) while the row is being removed.
     */
    class ViewHolder(vista: View, listener: ClickListenerDesarrollo ):RecyclerView.ViewHolder(vista), View.OnClickListener{
        var checkBoxDesarrollo: CheckBox = vista.findViewById(R.id.checkBoxDesarrollo)
        var imgDescargado : ImageView = vista.findViewById(R.id.imgDescargado) as ImageView
        var view: View = vista.findViewById(R.id.view) as View
        /**
         * Nullable, so the safe call in onClick skips dispatch when it is null.
         */
        var listener: ClickListenerDesarrollo? = listener

        init {
            vista.setOnClickListener(this)

        }

        override fun onClick(vista: View) {
            listener?.onClick(vista, adapterPosition)
        }
    }
}
