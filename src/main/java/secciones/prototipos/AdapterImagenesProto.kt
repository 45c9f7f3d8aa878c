/*
 * Fills a grid with prototype cards, each showing a GaleriaItem's title and an image that
 * Utilerias.colocarImagenSinLibreria places into the ImageView. The layout manager must be a
 * GridLayoutManager, because onBindViewHolder casts the card's layout params to that type. The
 * margins then alternate with position parity.
 */
package secciones.prototipos

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import modelo.GaleriaItem

import mx.valrofen.R

import utilerias.Utilerias

class AdapterImagenesProto(var items: List<GaleriaItem>, var applicationContext: Context) : RecyclerView.Adapter<AdapterImagenesProto.ViewHolder>() {
    /**
     * Holds only the most recently created holder, and each call to onCreateViewHolder replaces
     * it.
     */
    lateinit var viewHolder: ViewHolder

    /**
     * The three views are looked up once per holder, so binding does no view searches.
     */
    class ViewHolder(vista: View) : RecyclerView.ViewHolder(vista) {
        var lblPlanta: TextView
        var imgProto: ImageView
        var relaProto: RelativeLayout
        init {
            this.lblPlanta = vista.findViewById(R.id.lblPlanta)
            this.imgProto = vista.findViewById(R.id.imgProto)
            this.relaProto = vista.findViewById(R.id.relaProto)

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterImagenesProto.ViewHolder
    {
        var vista = LayoutInflater.from(parent.context).inflate(R.layout.item_imagenes_proto_compartir, parent, false)
        val h = ViewHolder(vista)
        viewHolder = h
        return h
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items.get(position)

        holder.lblPlanta.text = item.titulo
        Utilerias().colocarImagenSinLibreria(item.imagenRef,  holder.imgProto, applicationContext)
        // Even positions get left 0 and right 12, odd positions left 12 and right 0, all in
        // pixels. For example, position 0 beside position 1 leaves a 24 px gap between them and no
        // outer margin. Both branches assign margins so that a recycled holder never keeps the
        // other parity's values.
        if (position%2 == 0){
            val layouParame:GridLayoutManager.LayoutParams

            // This cast holds only when relaProto's params come from a GridLayoutManager, i.e.
            // relaProto is the inflated item root; otherwise it throws ClassCastException.
            layouParame = holder.relaProto.layoutParams as GridLayoutManager.LayoutParams
            layouParame.setMargins(0, 12, 12, 12)
            // Setting layoutParams again, rather than only changing them in place, requests a new
            // layout so the new margins take effect.
            holder.relaProto.layoutParams = layouParame
        } else{
            val layouParame:GridLayoutManager.LayoutParams

            layouParame = holder.relaProto.layoutParams as GridLayoutManager.LayoutParams
            layouParame.setMargins(12, 12, 0, 12)
            holder.relaProto.layoutParams = layouParame
        }
    }
}
