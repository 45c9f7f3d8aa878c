/*
 * Feeds a RecyclerView from a list of Menu entries, inflating item_menu_phone rows whose label
 * comes from each entry's texto. The icon is picked by the row's position rather than by the entry
 * and loaded through Picasso. Rows 1 and 3 appear only when their entry is activo. Each ViewHolder
 * caches its views, registers itself as the row's click handler and passes the tapped view and its
 * position to the ClickListenerMenu given to the adapter.
 */
package prirefen

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import menu_principal.ClickListenerMenu

import modelo.Menu

import mx.valrofen.R

class AdapterMenuOpciones
(var items: List<Menu>, var clickListener: ClickListenerMenu, var applicationContext: Context) : RecyclerView.Adapter<AdapterMenuOpciones.ViewHolder>() {

    // Overwritten on every onCreateViewHolder call, so it holds only the most recently created
    // holder and not any particular row.
    lateinit var viewHolder : ViewHolder


    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): ViewHolder {
        val vista = LayoutInflater.from(p0.context).inflate(R.layout.item_menu_phone, p0, false)
        viewHolder = ViewHolder(vista, clickListener)

        return viewHolder
    }


    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val menu : Menu
        menu = items[position]
        holder.nombre.text = menu.texto


        // Positions 0, 2 and 4 always load their icon, and positions above 4 get no icon here.
        // Because the icon follows the position, reordering the list changes which entry gets
        // which picture.
        when (position) {
            0 -> Picasso.get().load(R.drawable.menu_nosotros).into(holder.imgMenu)
            // For example, an entry at position 1 with activo false collapses to zero height and
            // shows nothing, while activo true brings the row back with the access icon.
            1 -> if (menu.activo) {
                holder.linearMenuPhone.visibility = View.VISIBLE
                holder.imgMenu.visibility = View.VISIBLE
                Picasso.get().load(R.drawable.menu_acceso).into(holder.imgMenu)
                // The height must be reset to wrap content because a recycled holder may still
                // carry the zero height set by the hidden branch.
                holder.linearMenuPhone.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT)
            } else {
                holder.linearMenuPhone.visibility = View.GONE
                holder.imgMenu.visibility = View.GONE
                // Setting the height to zero together with GONE keeps the hidden row from taking
                // any space in the list.
                holder.linearMenuPhone.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, 0)
            }
            2 -> Picasso.get().load(R.drawable.menu_registro).into(holder.imgMenu)
            // Applies the same show-or-collapse rule as position 1, with a different icon.
            3 -> if (menu.activo) {
                holder.linearMenuPhone.visibility = View.VISIBLE
                holder.imgMenu.visibility = View.VISIBLE
                Picasso.get().load(R.drawable.sw_corp).into(holder.imgMenu)
                holder.linearMenuPhone.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT)
            } else {
                holder.linearMenuPhone.visibility = View.GONE
                holder.imgMenu.visibility = View.GONE
                holder.linearMenuPhone.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, 0)
            }
            4 -> Picasso.get().load(R.drawable.logout).into(holder.imgMenu)
        }
    }


    class ViewHolder(vista: View, listener: ClickListenerMenu) : RecyclerView.ViewHolder(vista), View.OnClickListener {
        var nombre: TextView
        var imgMenu:ImageView
        var linearMenuPhone:LinearLayout
        var listener: ClickListenerMenu?

        init {
            nombre = vista.findViewById<View>(R.id.lblMenu) as TextView
            imgMenu = vista.findViewById<View>(R.id.imgMenu) as ImageView
            linearMenuPhone = vista.findViewById<View>(R.id.linearMenuPhone) as LinearLayout
            this.listener = listener
            vista.setOnClickListener(this)
        }



        override fun onClick(p0: View) {
            if (listener != null) {
                listener!!.onClick(p0, adapterPosition)
            }
        }


    }


}
