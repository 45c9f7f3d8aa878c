/*
 * Shows a list of Categoria entries as RecyclerView rows, each a dot-prefixed name tinted with the
 * adapter's color. onCreateViewHolder inflates a row and builds a ViewHolder, which loads a font
 * from assets and forwards row taps with the tapped adapter position to the supplied
 * ClickListenerMenu. onBindViewHolder fills the text and sets the alignment according to whether
 * Utilerias reports a tablet.
 */
package secciones.ubicacion

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import menu_principal.ClickListenerMenu

import modelo.Categoria

import mx.valrofen.R

import utilerias.Utilerias

class AdpterCategorias(
    var items: List<Categoria>,
    var clickListener: ClickListenerMenu,
    var applicationContext: Context, val color: Int) : RecyclerView.Adapter<AdpterCategorias.ViewHolder>() {
    /**
     * Holds only the most recently created holder, since each onCreateViewHolder call replaces it;
     * reading it before the first call throws.
     */
    lateinit var viewHolder: ViewHolder

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        viewHolder = ViewHolder(inflater.inflate(R.layout.item_categoria_ubicacion, parent, false),
                clickListener, applicationContext)
        return viewHolder
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // The escape is a middle dot, so a name such as Centro shows as "· Centro".
        holder.lblCategoriaUbicacion.text = "\u00B7 " + item.nombre
        holder.lblCategoriaUbicacion.setTextColor(color)

        // A new Utilerias is created and queried on every bind; tablets get start alignment, and
        // other devices get centered text.
        if (Utilerias().isTabletDevice(applicationContext)) {
            //Aqui la modificacion para TABLET
            holder.lblCategoriaUbicacion.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        } else {

            holder.lblCategoriaUbicacion.textAlignment = View.TEXT_ALIGNMENT_CENTER
        }

    }

    class ViewHolder(vista: View, var listener: ClickListenerMenu, applicationContext: Context) : RecyclerView.ViewHolder(vista), View.OnClickListener {

        var lblCategoriaUbicacion: TextView

        init {

            this.lblCategoriaUbicacion = vista.findViewById(R.id.lblCategoriaUbicacion)
            // The font file is read from assets once for each created holder, not on each bind.
            val tf = Typeface.createFromAsset(applicationContext.assets, "fonts/raleway_regular.ttf")
            lblCategoriaUbicacion.typeface = tf

            this.listener = listener
            vista.setOnClickListener(this)

        }


        override fun onClick(p0: View?) {
            this.listener.onClick(p0!!, adapterPosition)
        }
    }

}
