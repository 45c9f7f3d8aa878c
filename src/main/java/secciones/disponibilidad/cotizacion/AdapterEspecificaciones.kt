/*
 * Shows each InfoDpto as a row with a text label and an icon. Each holder sets the label's font
 * once, when it is created. Binding then picks the icon: a bitmap decoded from the item's file,
 * tinted when a color is given, or else a bundled drawable looked up by name.
 */
package secciones.disponibilidad.cotizacion

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import modelo.InfoDpto

import mx.valrofen.R

class AdapterEspecificaciones(var items: List<InfoDpto>, var applicationContext: Context) : RecyclerView.Adapter<AdapterEspecificaciones.ViewHolder>() {

    class ViewHolder(vista: View, applicationContext: Context?) : RecyclerView.ViewHolder(vista) {
        var lblEspecificacion: TextView = vista.findViewById(R.id.lblEspecificacion)
        var iconoEspeficicacion: ImageView = vista.findViewById(R.id.iconoEspeficicacion)

        init {

            // The font is loaded from assets for every holder that is created. The !! throws if
            // the holder is built without a context.
            var font =
                Typeface.createFromAsset(applicationContext!!.assets, "fonts/raleway_regular.ttf")
            lblEspecificacion.setTypeface(font)
        }
    }

    /**
     * Only the most recently created holder is kept here. It is overwritten on every
     * onCreateViewHolder call.
     */
    lateinit var viewHolder: AdapterEspecificaciones.ViewHolder

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var vista =
            LayoutInflater.from(parent.context).inflate(R.layout.item_especificacion, parent, false)
        viewHolder = AdapterEspecificaciones.ViewHolder(vista, applicationContext)
        return viewHolder
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val items = items[position]
        holder.lblEspecificacion.setText(items.texto)
        // Holders are recycled, so a tint left by a previous row would stay on this icon unless it
        // is cleared before binding.
        holder.iconoEspeficicacion.clearColorFilter()

        if (items.fileIcon != null) {
            val bitmap = BitmapFactory.decodeFile(items.fileIcon!!.path)
            holder.iconoEspeficicacion.setImageBitmap(bitmap)
            if (items.colorIcon != null) {
                Log.e("Color", items.colorIcon!!)
                holder.iconoEspeficicacion.setColorFilter(
                    Color.parseColor(items.colorIcon),
                    PorterDuff.Mode.SRC_ATOP
                )
                // Returning here skips the drawable lookup below, so the tinted file bitmap is
                // what stays shown.
                return
            }
        }
        // Without a tint color, fall back to the bundled drawable named by img
        val resources = applicationContext.resources
        // Resource names are lowercase, so img is lowercased before the lookup; getIdentifier
        // returns 0 when no drawable has that name.
        val drawableID = resources.getIdentifier(
            items.img.toString().lowercase(),
            "drawable", applicationContext.packageName
        )
        // When no drawable matches, the icon keeps what it already shows: the untinted file
        // bitmap, or an image left from a recycled row.
        if (drawableID != 0) {
            holder.iconoEspeficicacion.setImageDrawable(ContextCompat.getDrawable(applicationContext, drawableID)!!)
        }

    }
}
