/*
 * Shows a flat list of Section entries in a RecyclerView, where header entries and unit entries
 * are interleaved and StickyAdapter pins the header of the section being scrolled. getItemViewType
 * sorts each entry by isHeader, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it. For a unit row, onBindViewHolder reads a ColorStatus JSON from the
 * "Status" shared preferences, keyed by the unit's status. That entry decides whether the price
 * shows. The status also picks the dot colour, and the icons come from optional files or from
 * bundled drawables. The context must be non-null before any view is created, because every use
 * forces it with !!.
 */
package secciones.filtro_comparador

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.shuhart.stickyheader.StickyAdapter
import com.squareup.picasso.Picasso
import java.io.File
import java.text.DecimalFormat
import java.text.NumberFormat
import menu_principal.ClickListenerMenu
import modelo.ColorStatus
import mx.valrofen.R

/**
 * colorMetros and colorRecamara are hex colours given without the '#', which the binding code
 * adds. Only lineas == 2 changes the row layout. The adapter keeps the caller's list itself, so
 * updateReceiptsList also empties and refills the list the caller passed in.
 */
class SectionAdapter(
    var colorMetros: String,
    var colorRecamara: String,
    var rutaIcnMtsTotales: File?,
    var rutaIcnRecamara: File?,
    var lineas: Int,
    context: Context?,
    private val sectionArrayList: ArrayList<Section>,
    var clickListener: ClickListenerMenu
) : StickyAdapter<RecyclerView.ViewHolder, RecyclerView.ViewHolder>() {

    /**
     * Copied from the constructor in init. It stays nullable, but creating or binding any row
     * throws if it is null.
     */
    var context: Context? = null

    init {
        this.context = context
    }

    /**
     * getItemViewType returns these codes. onCreateViewHolder treats any code other than
     * LAYOUT_HEADER as a unit row.
     */
    companion object {
        private const val LAYOUT_HEADER = 0
        private const val LAYOUT_CHILD = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val holder: RecyclerView.ViewHolder
        if (viewType == LAYOUT_HEADER) {
            val view = inflater.inflate(R.layout.recycler_view_header_item, parent, false)
            holder = HeaderViewholder(view, clickListener, context!!)
        } else { //LAYOUT_CHILD
            // The default layout is inflated first and replaced only when lineas is 2, so a value
            // such as 3 keeps the one-line layout. Both layouts need the same view ids, because
            // ItemViewHolder looks them up.
            var view = inflater.inflate(R.layout.recycler_view_item, parent, false)
            if (lineas == 2) {
               view = inflater.inflate(R.layout.recycler_view_item_2_lineas, parent, false)

            }
            holder = ItemViewHolder(view, clickListener, context!!)

        }
        return holder
    }

    /**
     * The casts rely on getItemViewType and isHeader agreeing for the same position. If they
     * disagree, the cast throws ClassCastException.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (sectionArrayList[position].isHeader) {
            //Tipo header
            val headerViewHolder = holder as HeaderViewholder
            headerViewHolder.textView.text = sectionArrayList[position].unidad.nombre
        } else {
            //Tipo nodo
            val itemViewHolder = holder as ItemViewHolder
            // Uses nombreComercial, or nombre when it is null, followed by a space and
            // nombreProto.
            itemViewHolder.textView.text =
                (sectionArrayList[position].unidad.nombreComercial ?: sectionArrayList[position].unidad.nombre) + " " + sectionArrayList[position].unidad.nombreProto

            itemViewHolder.lblMetros.text = sectionArrayList[position].unidad.areaTotal.toString()

            itemViewHolder.lblRecamaras.text = sectionArrayList[position].unidad.recamaras.toString()
            val gson1 = Gson()
            val json = itemViewHolder.sharedPreference.getString(
                sectionArrayList[position].unidad.status,
                null
            )
            // A null json (no entry saved for this status) makes Gson return null, so the price
            // text is blanked.
            val colorStatus = gson1.fromJson(
                json,
                ColorStatus::class.java
            )
            // The price shows only when a saved entry exists and its esPrecioVisible flag is set.
            // The "#,###" formatter turns 1250000 into "$ 1,250,000", with the grouping separator
            // taken from the default locale. Every other case writes two spaces.
            if (colorStatus != null) {
                if (colorStatus.esPrecioVisible) {
                    itemViewHolder.lblPrecio.text =
                        "$ ${itemViewHolder.formatter.format(sectionArrayList[position].unidad.precio)}"
                } else {
                    itemViewHolder.lblPrecio.text = "  "
                }
            } else {
                itemViewHolder.lblPrecio.text = "  "
            }
            // "Disponible" gets the green dot and "Bloqueado" the red dot. Any other status,
            // including an unknown one, gets the yellow dot.
            if (sectionArrayList[position].unidad.status == "Disponible") {
                Picasso.get().load(R.drawable.dot_verde).into(itemViewHolder.imgDot)
            } else if (sectionArrayList[position].unidad.status == "Bloqueado") {
                Picasso.get().load(R.drawable.dot_rojo).into(itemViewHolder.imgDot)
            } else {
                Picasso.get().load(R.drawable.dot_amarillo).into(itemViewHolder.imgDot)
            }
            // Both branches set a colour because holders are recycled, so a grey background would
            // otherwise carry over to an unmarked row. Only marcar == 1 counts as marked.
            if (sectionArrayList[position].unidad.marcar == 1) {
                itemViewHolder.relativeFondo.setBackgroundColor(context!!.resources.getColor(R.color.grisfondo));
            } else {
                itemViewHolder.relativeFondo.setBackgroundColor(context!!.resources.getColor(R.color.blanco));
            }

            // A given icon file is loaded by Picasso and tinted over its pixels with SRC_ATOP. For
            // example, colorMetros "FF0000" becomes "#FF0000". Color.parseColor throws
            // IllegalArgumentException if the text is not a valid colour.
            if (rutaIcnMtsTotales != null) {
                Log.e("llalelele1",colorMetros)
                Picasso.get().load(rutaIcnMtsTotales!!)
                    .into(itemViewHolder.imgMetros);
                itemViewHolder.imgMetros.setColorFilter(
                    Color.parseColor("#" + colorMetros),
                    PorterDuff.Mode.SRC_ATOP
                )
            } else {
                // With no file, the drawable named icn_1 is looked up by name. An identifier of 0
                // means no such drawable exists, and the image is then left unchanged.
                val rutaIcono = "icn_" + "1"
                val identifier = context!!.resources.getIdentifier(
                    rutaIcono,
                    "drawable",
                    context!!.packageName
                )
                if (identifier != 0) {
                    val d = ContextCompat.getDrawable(context!!, identifier)!!

                    itemViewHolder.imgMetros.setImageDrawable(d)
                }
            }

            // Same steps as the area icon, using colorRecamara, with icn_4 as the bundled
            // fallback.
            if (rutaIcnRecamara != null) {
                Log.e("llalelele2",colorRecamara)
                Picasso.get().load(rutaIcnRecamara!!)
                    .into(itemViewHolder.imgRecamaras);
                itemViewHolder.imgRecamaras.setColorFilter(
                    Color.parseColor("#" + colorRecamara),
                    PorterDuff.Mode.SRC_ATOP
                )
            } else {
                val rutaIcono = "icn_" + "4"
                val identifier = context!!.resources.getIdentifier(
                    rutaIcono,
                    "drawable",
                    context!!.packageName
                )
                if (identifier != 0) {
                    val d = ContextCompat.getDrawable(context!!, identifier)!!

                    itemViewHolder.imgRecamaras.setImageDrawable(d)
                }
            }

        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (sectionArrayList[position].isHeader) {
            LAYOUT_HEADER
        } else {
            LAYOUT_CHILD
        }
    }

    override fun getItemCount(): Int {
        return sectionArrayList.size
    }

    /**
     * Returns the list index of the header entry that owns this item. StickyAdapter uses that
     * index to choose which header to pin and passes it to onBindHeaderViewHolder.
     */
    override fun getHeaderPositionForItem(itemPosition: Int): Int {
        Log.e("seeee",itemPosition.toString()+"......"+ sectionArrayList[itemPosition].sectionPosition().toString()+"  size:"+sectionArrayList.size)
        return sectionArrayList[itemPosition].sectionPosition()
    }

    /**
     * The cast holds because onCreateHeaderViewHolder always builds a LAYOUT_HEADER holder. The
     * text is read from whatever entry sits at headerPosition.
     */
    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder, headerPosition: Int) {
        val sHolder = holder as HeaderViewholder
        sHolder.textView.text = sectionArrayList[headerPosition].unidad.nombre
    }

    /**
     * Goes through createViewHolder with the header type, so the pinned header uses the same
     * layout and font as the headers in the list.
     */
    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return createViewHolder(
            parent,
            LAYOUT_HEADER
        )
    }

    /**
     * Replaces the contents in place and then redraws every row, since notifyDataSetChanged
     * reports no item-level changes.
     */
    fun updateReceiptsList(newlist: List<Section>?) {
        sectionArrayList.clear()
        sectionArrayList.addAll(newlist!!)
        notifyDataSetChanged()
    }

    /**
     * Holds the header's title view and sets the Raleway font from the assets on it. onClick
     * forwards the adapter position to the listener.
     */
    class HeaderViewholder(itemView: View, listener: ClickListenerMenu, context: Context) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var textView: TextView
        var listener: ClickListenerMenu? = null
        override fun onClick(view: View?) {
            if (listener != null) {
                listener!!.onClick(view!!, adapterPosition)
            }
        }

        init {
            textView = itemView.findViewById(R.id.text_view)
            this.listener = listener
            val customfont = Typeface.createFromAsset(context.assets, "fonts/raleway_regular.ttf")
            textView.typeface = customfont
        }
    }

    /**
     * Caches the row's views, applies the Raleway font to the four labels, and registers itself as
     * the click listener for the whole row. A tap therefore reaches ClickListenerMenu together
     * with the adapter position.
     */
    class ItemViewHolder(itemView: View, listener: ClickListenerMenu, context: Context) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var textView: TextView
        var lblMetros: TextView
        var lblRecamaras: TextView
        var lblPrecio: TextView
        var listener: ClickListenerMenu? = null
        var formatter: NumberFormat = DecimalFormat("#,###")
        var imgDot: ImageView
        var relativeFondo: RelativeLayout
        val imgMetros: ImageView
        var imgRecamaras:  ImageView
        /**
         * Assigned in init from the private "Status" preferences file. onBindViewHolder reads
         * ColorStatus JSON from it under each unit's status string.
         */
        lateinit var sharedPreference: SharedPreferences

        /**
         * adapterPosition can be RecyclerView.NO_POSITION (-1) when a tap lands while the row is
         * being removed, and the listener receives it unchanged.
         */
        override fun onClick(view: View?) {
            if (listener != null) {
                listener!!.onClick(view!!, adapterPosition)
            }
        }

        init {
            // Store references to components in recycler view layout file.

            sharedPreference =
                context.getSharedPreferences("Status", Context.MODE_PRIVATE)
            textView = itemView.findViewById(R.id.text_view)
            lblMetros = itemView.findViewById(R.id.lblMetros)
            lblRecamaras = itemView.findViewById(R.id.lblRecamaras)
            lblPrecio = itemView.findViewById(R.id.lblPrecio)
            this.listener = listener
            this.formatter = DecimalFormat("#,###")
            imgDot = itemView.findViewById(R.id.imgDot)
            relativeFondo = itemView.findViewById(R.id.relativeFondo)
            imgMetros = itemView.findViewById(R.id.imgMetros)
            imgRecamaras =itemView.findViewById(R.id.imgRecamaras)
            itemView.setOnClickListener(this)
            val customfont = Typeface.createFromAsset(context.assets, "fonts/raleway_regular.ttf")
            textView.typeface = customfont
            lblMetros.typeface = customfont
            lblRecamaras.typeface = customfont
            lblPrecio.typeface = customfont

        }
    }

}
