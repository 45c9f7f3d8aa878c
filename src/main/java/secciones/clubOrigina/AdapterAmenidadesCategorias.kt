/*
 * Shows amenity categories as rounded chips, fed by one of two category lists, CategoriaAmenidad
 * or CategoriaAmenidadMRE, given at construction. onCreateViewHolder inflates each row and builds
 * a ViewHolder that reports taps with the row position to the shared ClickListenerMenu.
 * onBindViewHolder fills in the name and draws a filled or outlined background from the category
 * color and selection flag. On phones it also sets the row width to anchoCelda. The row count and
 * the values left on a row both follow itemsMRE whenever it is set.
 */
package secciones.clubOrigina

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import menu_principal.ClickListenerMenu

import modelo.CategoriaAmenidad
import modelo.CategoriaAmenidadMRE

import mx.valrofen.R

import utilerias.Utilerias

class AdapterAmenidadesCategorias(items: MutableList<CategoriaAmenidad>?, itemsMRE: MutableList<CategoriaAmenidadMRE>?, clickListener: ClickListenerMenu, applicationContext: Context, anchoCelda: Int): RecyclerView.Adapter<AdapterAmenidadesCategorias.ViewHolder>() {

    var clickListener: ClickListenerMenu
    var applicationContext: Context? = null
    var items: MutableList<CategoriaAmenidad>? = null
    var itemsMRE: MutableList<CategoriaAmenidadMRE>? = null
    var anchoCelda: Int? = null
    /**
     * This holds only the most recently created holder; each onCreateViewHolder call replaces it,
     * so it does not point to any particular row.
     */
    var viewHolder: ViewHolder? = null

    init {
        this.clickListener = clickListener
        items?.let {
            this.items = it
        }
        itemsMRE?.let {
            this.itemsMRE = it
        }

        this.applicationContext = applicationContext
        this.anchoCelda = anchoCelda
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_cluborigina_categorias, parent, false)
        viewHolder = ViewHolder(view, clickListener)
        return viewHolder!!
    }

    override fun getItemCount(): Int {
        // itemsMRE takes priority: with 4 MRE categories and 6 plain ones the list shows 4 rows,
        // and with both lists null it shows none.
        return itemsMRE?.size ?: items?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The plain list is bound first and the MRE list after it, so when both are set the MRE
        // values are the ones left on the row.
        if (items != null) {
            items?.get(position)?.run {
                Log.e("Adapter Categorías", this.nombre)

                //Nombre de la categoría
                holder.lblPlanoNombre?.text = this.nombre

                //Color de la categoría
                val color = this.color
                // When the category has no color, this pass sets neither the background nor the
                // text color.
                color?.let {
                    if (this.isSeleccionado) {
                        //Seleccionada: fondo relleno con el color de la categoría
                        val shape = GradientDrawable()
                        // Color.parseColor throws IllegalArgumentException on strings it cannot
                        // read, so hexColor must be in a form such as #RRGGBB or #AARRGGBB.
                        shape.setColor(Color.parseColor(color.hexColor))
                        shape.cornerRadius = 10f
                        holder.relativePrincipal?.setBackground(shape)

                        holder.lblPlanoNombre?.setTextColor(applicationContext!!.resources.getColor(
                            R.color.blanco))
                    } else {
                        //No seleccionada: fondo blanco con borde del color de la categoría
                        val shape = GradientDrawable()
                        shape.setColor(applicationContext!!.resources.getColor(R.color.blanco))
                        // The border is 3 pixels wide in the category color. The text switches to
                        // the general text color so it stays readable on the white fill.
                        shape.setStroke(3, Color.parseColor(color.hexColor))
                        shape.cornerRadius = 10f
                        holder.relativePrincipal?.setBackground(shape)

                        holder.lblPlanoNombre?.setTextColor(applicationContext!!.resources.getColor(
                            R.color.textoGeneral))
                    }
                }
            }
        }

        // The styling is the same as for the plain list but read from the MRE model.
        if (itemsMRE != null) {
            itemsMRE?.get(position)?.run {
                Log.e("Adapter Categorías", this.nombre)

                //Nombre de la categoría
                holder.lblPlanoNombre?.text = this.nombre

                //Color de la categoría
                val color = this.color
                color?.let {
                    if (this.isSeleccionado) {
                        //Seleccionada: fondo relleno con el color de la categoría
                        val shape = GradientDrawable()
                        shape.setColor(Color.parseColor(color.hexColor))
                        shape.cornerRadius = 10f
                        holder.relativePrincipal?.setBackground(shape)

                        holder.lblPlanoNombre?.setTextColor(applicationContext!!.resources.getColor(
                            R.color.blanco))
                    } else {
                        //No seleccionada: fondo blanco con borde del color de la categoría
                        val shape = GradientDrawable()
                        shape.setColor(applicationContext!!.resources.getColor(R.color.blanco))
                        shape.setStroke(3, Color.parseColor(color.hexColor))
                        shape.cornerRadius = 10f
                        holder.relativePrincipal?.setBackground(shape)

                        holder.lblPlanoNombre?.setTextColor(applicationContext!!.resources.getColor(
                            R.color.textoGeneral))
                    }
                }
            }
        }

        //Fuera de tabletas se fija el ancho de la celda
        val utilerias = Utilerias()
        // On tablets the row keeps the width from its layout; on other devices the width comes
        // from anchoCelda when it is not null.
        if (!utilerias.isTabletDevice(applicationContext!!)) {
            anchoCelda?.let {
                // For example, an anchoCelda of 300 gives a row 300 pixels wide whose height wraps
                // its content.
                val params = LinearLayout.LayoutParams(it, ViewGroup.LayoutParams.WRAP_CONTENT)
                holder.relativePrincipal.setLayoutParams(params)
            }
        }
    }

    class ViewHolder(vista: View, listener: ClickListenerMenu) : RecyclerView.ViewHolder(vista), View.OnClickListener {

        var lblPlanoNombre: TextView? = null
        var relativePrincipal: RelativeLayout
        var listener: ClickListenerMenu? = null

        init {
            lblPlanoNombre = vista.findViewById(R.id.item_categoria_nombre) as TextView?
            relativePrincipal = vista.findViewById(R.id.item_categoria_view) as RelativeLayout
            this.listener = listener
            vista.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            // The listener gets the holder's current adapter position, which RecyclerView reports
            // as NO_POSITION (-1) if the item was removed before the tap.
            listener?.onClick(view!!, adapterPosition)
        }
    }
}
