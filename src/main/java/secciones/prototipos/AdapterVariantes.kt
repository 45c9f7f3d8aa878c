/*
 * Shows prototype variants by commercial name and highlights the row whose position equals
 * PrototipoDetalle.seleccion. A tap goes from the ViewHolder to the ClickListenerMenu passed to
 * the adapter, together with the row's adapter position. The adapter never changes seleccion
 * itself, and the highlight is only read during binding, so the list must be rebound after
 * seleccion changes for the highlight to move.
 */
package secciones.prototipos

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import menu_principal.ClickListenerMenu

import modelo.Prototipo

import mx.valrofen.R

class AdapterVariantes (var items : List<Prototipo>, var applicationContext: Context, clickListenerMenu: ClickListenerMenu ) : RecyclerView.Adapter<AdapterVariantes.ViewHolder>() {


    /**
     * Keeps only the last holder created; binding uses the holder it is given.
     */
    lateinit var viewHolder : ViewHolder
    var clickListener: ClickListenerMenu = clickListenerMenu


    class ViewHolder (vista : View, applicationContext: Context, clickListenerMenu: ClickListenerMenu ) : RecyclerView.ViewHolder (vista), View.OnClickListener{

        var lblVariante : TextView
        var linearVariante : LinearLayout
        /**
         * Set from the constructor argument in init; the null check in onClick only guards the
         * declared nullable type.
         */
        var listener: ClickListenerMenu? = null


        init         {
            lblVariante = vista.findViewById<View>(R.id.lblVariante) as TextView
            linearVariante = vista.findViewById<View>(R.id.linearVariante) as LinearLayout

            vista.setOnClickListener (this)
            var face : Typeface = Typeface.createFromAsset(applicationContext.getAssets(), "fonts/raleway_regular.ttf")
            lblVariante.setTypeface(face)

            listener = clickListenerMenu
            vista.setOnClickListener (this)
        }

        override fun onClick(p0: View) {

            //Para activar el evento onClick
            if (listener != null) {

                // The position is read at click time, so it reflects later inserts and removals;
                // it can be RecyclerView.NO_POSITION (-1) while the row is being removed, and it
                // is passed on unchanged.
                val posicion = adapterPosition

                (listener as ClickListenerMenu).onClick (p0, posicion)

            }
        }

    }

    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): ViewHolder {
        val vista = LayoutInflater.from (p0.context).inflate(R.layout.item_variante, p0, false)
        viewHolder = ViewHolder(vista, applicationContext, clickListener);
        return viewHolder
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        var prototipo : Prototipo = items.get (position)

        // The row matching the stored selection index gets the darker background, and every other
        // row is reset, because holders are reused.
        if (PrototipoDetalle.seleccion == position) {
            holder.linearVariante.setBackgroundColor(Color.parseColor("#C7C6CF"))

        } else {
            holder.linearVariante.setBackgroundColor(Color.parseColor("#FEFFFF"))
        }
        holder.lblVariante.setText(prototipo.nombreComercial)

    }

}
