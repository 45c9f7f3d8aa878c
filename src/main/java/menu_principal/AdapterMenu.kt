/*
 * Binds MenuItem23 entries to rows with a title, an icon and a selection look. When a MediaBD menu
 * is given, icons come from files under the app's files directory; otherwise they come from a
 * drawable found by name. Tablets show selection through the icon tint, and phones through the row
 * background.
 */
package menu_principal

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cajon.CajonActivity

import com.squareup.picasso.Picasso

import java.io.File

import modelo.MediaBD
import modelo.MenuItem23

import mx.valrofen.R

import utilerias.Utilerias

class AdapterMenu(
    var menu : MediaBD?,
    var items : List<MenuItem23>,
    var clickListener : ClickListenerMenu,
    var applicationContext: Context
) : RecyclerView.Adapter<AdapterMenu.ViewHolder>(){

    lateinit var viewHolder: AdapterMenu.ViewHolder

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The layout is chosen per created holder, and both layouts must contain lblMenu, imgMenu
        // and linearFondo for the ViewHolder lookups.
        val vista: View = if (Utilerias().isTabletDevice(applicationContext))
            LayoutInflater.from(parent.context).inflate(R.layout.item_menu, parent, false)
        else
            LayoutInflater.from(parent.context).inflate(R.layout.item_menu_phone_2, parent, false)

        viewHolder = ViewHolder(vista, clickListener, applicationContext)
        return viewHolder
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.nombre.text = item.titulo

        // Layout params are raw pixels, so the icon is 40 by 40 px at any screen density.
        holder.imgMenu.layoutParams.height = 40
        holder.imgMenu.layoutParams.width = 40

        if (menu != null){
                // Icons are stored under filesDir/<menu name>/<icon name>
                if (item.nombreIcon.length > 1){
                    if (File(applicationContext.filesDir.path + "/" + menu!!.nombre + "/" + item.nombreIcon).exists()){
                        Picasso.get().load(File(applicationContext.filesDir.path + "/" + menu!!.nombre + "/" + item.nombreIcon).absoluteFile).into(holder.imgMenu)
                        // colorIcon is hex without the '#', so "FF0000" becomes "#FF0000".
                        // Color.parseColor throws IllegalArgumentException on text it cannot
                        // parse.
                        holder.imgMenu.setColorFilter(Color.parseColor("#" + item.colorIcon), android.graphics.PorterDuff.Mode.SRC_ATOP)
                    }else{
                        Picasso.get().load(R.drawable.placeholder).into(holder.imgMenu)
                    }
                }else{
                    Picasso.get().load(R.drawable.placeholder).into(holder.imgMenu)
                }
        }else{
            var app = applicationContext.resources
            var nombre = item.icono.toString()
            // icono "Casa" looks up R.drawable.casa; getIdentifier returns 0 when no such drawable
            // exists.
            val resourceId = app.getIdentifier(nombre.toLowerCase(), "drawable", applicationContext.packageName)
            if (resourceId != 0){
                holder.imgMenu.setImageDrawable(ContextCompat.getDrawable(applicationContext, resourceId))
            }else{
                Log.e("menu,", "no_imagen " + item.icono)
            }
        }

        // On tablets the selected icon is untinted and every other icon gets a #9b9b9b grey tint,
        // which replaces any colorIcon filter set above.
        if (Utilerias().isTabletDevice(applicationContext)){
            if (item.seleccionado)
                holder.imgMenu.setColorFilter(null)
            else
                holder.imgMenu.setColorFilter(Color.parseColor("#9b9b9b"), PorterDuff.Mode.SRC_ATOP)
        }else{
            // On phones the row at CajonActivity.itemSeleccionado gets white at alpha 127 of 255,
            // about half transparent. Every other row gets oscuro, so recycled rows are reset.
            if (position == CajonActivity.itemSeleccionado)
                holder.linearFondo.setBackgroundColor(Color.argb(127, 255, 255, 255))
            else
                holder.linearFondo.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.oscuro))
        }

    }

    class ViewHolder(vista: View, listener: ClickListenerMenu, applicationContext: Context) : RecyclerView.ViewHolder(vista), View.OnClickListener{
        var nombre : TextView
        var imgMenu: ImageView
        var linearFondo: LinearLayout
        var listener: ClickListenerMenu? = listener

        init {

            nombre = vista.findViewById(R.id.lblMenu)
            imgMenu = vista.findViewById(R.id.imgMenu)
            linearFondo = vista.findViewById(R.id.linearFondo)

            // The font is loaded from assets once per created holder, not on each bind.
            val StragoeSemibold = Typeface.createFromAsset(applicationContext.assets, "fonts/raleway_regular.ttf")
            nombre.typeface = StragoeSemibold

            vista.setOnClickListener(this)

        }

        override fun onClick(p0: View) {
            listener?.onClick(p0, adapterPosition)
        }

    }

}
