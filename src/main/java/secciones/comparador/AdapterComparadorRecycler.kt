/*
 * Lays out UnidadDetalle units as fixed-width comparison cards in a RecyclerView, filling each
 * card from the matching Prototipo in prototipos. Items come from the constructor or
 * actualizarListado, and onBindViewHolder shows either an add panel or the name, price, image and
 * a nested specifications list built from the prototype's metrajes and caracteristicas. A tap on a
 * whole card goes to clickListener with the adapter position, while a tap on the close icon goes
 * to vmes with the position captured at bind time.
 */
package secciones.comparador

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.text.DecimalFormat
import java.text.NumberFormat
import modelo.InfoDpto
import modelo.Prototipo
import modelo.UnidadDetalle
import mx.valrofen.R
import secciones.disponibilidad.cotizacion.AdapterEspecificaciones
import utilerias.DescargaMenu
import utilerias.Utilerias

class AdapterComparadorRecycler(
    var items : ArrayList<UnidadDetalle>,
    var clickListener: ClickListenerCompara,
    var applicationContext:Context,
    var ancho:Int,
    var prototipos:Map<String,Prototipo>?,
    internal var vmes: VistaEliminar
) : RecyclerView.Adapter<AdapterComparadorRecycler.ViewHolder>() {

    /**
     * Holds only the most recently created holder, because onCreateViewHolder overwrites it on
     * every call.
     */
    var viewHolder : AdapterComparadorRecycler.ViewHolder? = null

    fun updateReceiptsList(newlist: List<UnidadDetalle>) {

        // Empties the same ArrayList object the adapter was given, so the caller's list is emptied
        // too, then redraws with zero items.
        items.clear()
        notifyDataSetChanged()
    }

    fun actualizarListado(newlist: List<UnidadDetalle>?) {
        // newlist must be non-null and an ArrayList at runtime; otherwise the !! or the cast
        // throws before anything changes.
        Log.e("newlist",newlist!!.size.toString())
        // The adapter keeps the caller's list object itself, so later changes made by either side
        // are shared.
        items = newlist as ArrayList<UnidadDetalle>
        notifyDataSetChanged()
    }

    // Describes an item view and its place within the RecyclerView
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // Inflate the custom layout
        val contactView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_comparador_recycler, parent, false)
        viewHolder = ViewHolder(contactView,clickListener)
        // Return a new holder instance
        return viewHolder!!
    }

    override fun getItemCount(): Int {
        return items.size
    }

    // Binds each unit in the ArrayList to a view
    override fun onBindViewHolder(holder: AdapterComparadorRecycler.ViewHolder, position: Int) {

        val unidadDetalle: UnidadDetalle = items!![position]
        var paramComparar = holder.linearComparar!!.layoutParams
        // Every card gets the same width, ancho, whatever width the layout file declares.
        paramComparar!!.width = ancho
        holder.linearComparar!!.layoutParams = paramComparar
        // An item whose id equals "Agregar" shows only the add panel, and no text, image or close
        // action is bound for it.
        if(unidadDetalle.id.equals("Agregar")){
            holder.cardComparar.visibility = View.GONE
            holder.relaAgregar.visibility = View.VISIBLE
        }else{
            holder.cardComparar.visibility = View.VISIBLE
            holder.relaAgregar.visibility = View.GONE
            holder.lblPrototipo1?.text = unidadDetalle.nombreProto
            holder.lblNombre1.text = unidadDetalle.nombre
            // DecimalFormat("#,###") rounds away fractions and groups thousands, so 1234567 shows
            // as $1,234,567 in a locale that groups with commas.
            holder.lblPrecio1.text = "$" + holder.formatter.format(unidadDetalle.precio)
            if (prototipos != null) {
                // When prototipos is null, or idPrototipo has no entry, this card gets no
                // specifications list or image from this block.
                val prototipo = prototipos!![unidadDetalle.idPrototipo]
                if (prototipo != null) {
                    var metrajes: ArrayList<Any> = ArrayList()
                    var caracteristicas: MutableList<InfoDpto> = ArrayList()
                    if (prototipo.metrajes != null) {
                        // Copying into a new ArrayList stops the addAll below from growing the
                        // prototype's own metrajes list; with no metrajes the list starts empty.
                        caracteristicas = ArrayList(prototipo.metrajes.arrayListMetrajes)
                    }
                    if (prototipo.caracteristicas != null) {
                        caracteristicas.addAll(prototipo.caracteristicas.arrayListCaracteristicas)
                    }
                    val rutaCarpeta: String = DescargaMenu().obtenerAssetsBandera(applicationContext)
                    Log.e("Guardado--->", "es  $rutaCarpeta")
                    // Icons are only added when an assets folder is available
                    if (rutaCarpeta.isNotEmpty()) {
                        caracteristicas = DescargaMenu().agregarIconosPrototipo(caracteristicas,applicationContext,rutaCarpeta)
                    } else {
                        Log.e("Guardado--->", "es  vacia")
                    }
                    // A new adapter and layout manager are attached on every bind, replacing the
                    // ones the recycled holder had.
                    val adapter = AdapterEspecificaciones(caracteristicas, applicationContext)
                    holder.recyclerEspecificaciones1.layoutManager =
                        LinearLayoutManager(applicationContext)
                    holder.recyclerEspecificaciones1.adapter = adapter

                    Utilerias().colocarImagen(prototipo.imagenRef, holder.imgProto1, applicationContext)
                }
            }
            // The lambda captures position as it was at bind time and passes that index to vmes.
            holder.imgCerrar.setOnClickListener {
                Log.e("Eliminar",position.toString())
                vmes.vistaEliminar(position)
            }
        }
    }

    // Stores and recycles views as they are scrolled off screen
    class ViewHolder(vista: View, listener: ClickListenerCompara) : RecyclerView.ViewHolder(vista),View.OnClickListener  {
        lateinit var lblNombre1: TextView
        lateinit var lblPrecio1:TextView
        var listener: ClickListenerCompara? = null
        var formatter: NumberFormat = DecimalFormat("#,###")
        var lblPrototipo1: TextView? = null
        var imgMenu : ImageView? = null
        lateinit var imgCerrar : ImageView
        var linearComparar: LinearLayout? = null
        lateinit var recyclerEspecificaciones1: RecyclerView
        lateinit var  imgProto1 : ImageView
        lateinit var relaAgregar : RelativeLayout
        lateinit var cardComparar:CardView

        init {
            // The non-null casts throw if the layout lacks that id; linearComparar may be null
            // here, but onBindViewHolder requires it through !!.
            lblNombre1 = vista.findViewById<View>(R.id.lblNombre1) as TextView
            lblPrecio1 = vista.findViewById<View>(R.id.lblPrecio1)  as TextView
            lblPrototipo1 = vista.findViewById<View>(R.id.lblPrototipo1) as TextView?
            imgMenu = vista.findViewById<View>(R.id.imgMenu) as ImageView?
            linearComparar = vista.findViewById<View>(R.id.linearComparar) as LinearLayout?
            recyclerEspecificaciones1 = vista.findViewById<View>(R.id.recyclerEspecificaciones1) as RecyclerView
            imgProto1 = vista.findViewById<View>(R.id.imgProto1) as ImageView
            cardComparar = vista.findViewById<View>(R.id.cardComparar) as CardView
            relaAgregar = vista.findViewById<View>(R.id.relaAgregar) as RelativeLayout
            this.listener = listener
            formatter = DecimalFormat("#,###")
            // A click anywhere on the item view goes through onClick, while imgCerrar gets its own
            // listener during binding.
            vista.setOnClickListener(this)
            imgCerrar = vista.findViewById<View>(R.id.imgCerrar) as ImageView
        }

        override fun onClick(view: View?) {
            if (listener != null){
                // getAdapterPosition() returns RecyclerView.NO_POSITION (-1) when the item has
                // been removed or the data changed before layout, and the listener receives that
                // value unchanged.
                listener!!.onClick(view!!, getAdapterPosition())
            }
        }

    }

}
