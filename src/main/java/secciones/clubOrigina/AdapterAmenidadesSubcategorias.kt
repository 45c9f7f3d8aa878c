/*
 * Shows amenity subcategories as titled rows, each holding a nested grid of its places, and opens
 * a detail screen when a place is tapped. Data comes from items or itemsMRE; getItemCount prefers
 * itemsMRE, and onBindViewHolder fills the row from whichever lists are non-null. Each bind builds
 * a fresh AdapterAmenidadesLugares over that subcategory's places, plus a listener that captures
 * the same subcategory. Because of this, a tap index from the inner grid is looked up in the same
 * place list. Taps on the whole row go separately to clickListener.
 */
package secciones.clubOrigina

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.io.Serializable

import menu_principal.ClickListenerMenu

import modelo.Amenidad
import modelo.AmenidadMRE
import modelo.SubcategoriaAmenidad
import modelo.SubcategoriaAmenidadMRE

import mx.valrofen.R

import utilerias.Utilerias

class AdapterAmenidadesSubcategorias (
    var items: List<SubcategoriaAmenidad>?, var itemsMRE: List<SubcategoriaAmenidadMRE>?,
    var clickListener: ClickListenerMenu, applicationContext: Context) :
    RecyclerView.Adapter<AdapterAmenidadesSubcategorias.ViewHolder>() {

    /**
     * Holds the last holder created; each onCreateViewHolder call replaces it.
     */
    var viewHolder: ViewHolder? = null
    var applicationContext: Context? = applicationContext

    class ViewHolder(vista: View, listener: ClickListenerMenu) : RecyclerView.ViewHolder(vista), View.OnClickListener {

        var lblSubcategoriaTitulo: TextView? = vista.findViewById(R.id.item_subcategoria_titulo)
        var recyclerLugares: RecyclerView? = vista.findViewById(R.id.item_subcategoria_lugares)
        var listener: ClickListenerMenu? = null

        init {
            this.listener = listener
            vista.setOnClickListener(this)
        }

        override fun onClick(p0: View?) {
            listener?.onClick(p0!!, adapterPosition)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_cluborigina_subcategoria, parent, false)
        viewHolder = ViewHolder(view, clickListener)

        return viewHolder!!
    }

    override fun getItemCount(): Int {
        // itemsMRE takes precedence over items, and if both are null the list is empty.
        return if(itemsMRE != null) itemsMRE!!.count() else if(items != null) items!!.count() else 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Four columns on tablets, two on phones
        val utilerias = Utilerias()
        // The layout manager is replaced on every bind, including for recycled holders. The column
        // count follows the tablet check.
        if (utilerias.isTabletDevice(applicationContext!!)) {
            holder.recyclerLugares!!.layoutManager = GridLayoutManager(applicationContext, 4)
        } else {
            holder.recyclerLugares!!.layoutManager= GridLayoutManager(applicationContext, 2)
        }

        if (items != null) {
            val lst = items!!
            val subcategoria: SubcategoriaAmenidad = lst[position]
            Log.e("Adapter Subcategorias", subcategoria.titulo)

            //Titulo de Subcategoria
            holder.lblSubcategoriaTitulo?.text = subcategoria.titulo

            //Lugares de la subcategoria
            val listener: ClickListenerMenu = object : ClickListenerMenu {
                override fun onClick(vista: View, index: Int) {
                    val lugar: Amenidad = subcategoria.lugares[index]
                    Log.e("Click", "Lugar")

                    // The detail screen receives the place under the keys nombre, id,
                    // caracteristicas, terreno and galeria, and the MRE branch uses the same keys.
                    val i = Intent(applicationContext, ClubOriginaDetalle::class.java)

                    i.putExtra("nombre", lugar.nombre)
                    i.putExtra("id", lugar.id)
                    i.putExtra("caracteristicas", lugar.caracteristicas)

                    i.putExtra("terreno", lugar.terreno)
                    // The cast selects the Serializable overload of putExtra. It throws
                    // ClassCastException if galeria is non-null and not Serializable.
                    i.putExtra("galeria", lugar.galeria as Serializable?)

                    applicationContext!!.startActivity(i)
                }
            }


            // Passing null for the MRE list makes the inner adapter show the plain places.
            val adaptadorLugares = AdapterAmenidadesLugares(subcategoria.lugares, null, listener, applicationContext!!)
            holder.recyclerLugares!!.adapter = adaptadorLugares
        }
        if (itemsMRE != null) {
            val lst = itemsMRE!!
            val subcategoria: SubcategoriaAmenidadMRE = lst[position]
            Log.e("Adapter Subcategorias", subcategoria.nombre)

            //Titulo de Subcategoria
            holder.lblSubcategoriaTitulo?.text = subcategoria.nombre

            //Lugares de la subcategoria
            val listener: ClickListenerMenu = object : ClickListenerMenu {
                override fun onClick(vista: View, index: Int) {
                    // If a subcategory has no place list, a tap does nothing.
                    subcategoria.lugares?.let {
                        val lugar: AmenidadMRE = it[index]
                        Log.e("Click", "Lugar")

                        val i = Intent(applicationContext, ClubOriginaDetalle::class.java)

                        i.putExtra("nombre", lugar.nombre)
                        i.putExtra("id", lugar.id)
                        i.putExtra("caracteristicas", lugar.caracteristicas)

                        i.putExtra("terreno", lugar.terreno)
                        i.putExtra("galeria", lugar.galeria as Serializable?)

                        applicationContext!!.startActivity(i)
                    }
                }
            }


            // This mirrors the plain case, with a null plain list and the MRE places as data.
            val adaptadorLugares = AdapterAmenidadesLugares(null, subcategoria.lugares, listener, applicationContext!!)
            holder.recyclerLugares!!.adapter = adaptadorLugares
        }
    }

}
