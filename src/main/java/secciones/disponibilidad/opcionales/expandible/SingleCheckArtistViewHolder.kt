/*
 * Binds one Artist into a child row of a single-choice expandable list. The CheckedTextView is
 * returned as the row's Checkable and shows the price as Mexican-peso currency. The name goes in a
 * separate label, and the material image appears only when a non-empty media id exists.
 */
package secciones.disponibilidad.opcionales.expandible

import android.view.View
import android.widget.Checkable
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView

import com.thoughtbot.expandablecheckrecyclerview.viewholders.CheckableChildViewHolder

import java.text.NumberFormat
import java.util.Locale

import mx.valrofen.R

import secciones.disponibilidad.opcionales.Opcionales

import utilerias.Utilerias

class SingleCheckArtistViewHolder(itemView: View) : CheckableChildViewHolder(itemView) {
    /**
     * Uses the es-MX currency format, so a price of 1500.0 shows as "$1,500.00".
     */
    val format: NumberFormat = NumberFormat.getCurrencyInstance(Locale("es", "MX"))

    private val childCheckedTextView: CheckedTextView
    val lblNompreOpcional: TextView
    val imgMaterial: ImageView

    override fun getCheckable(): Checkable {
        return childCheckedTextView
    }

    init {
        // The cast fails if the layout's view with this id is not a CheckedTextView.
        childCheckedTextView = itemView.findViewById(R.id.list_item_singlecheck_artist_name) as CheckedTextView
        lblNompreOpcional = itemView.findViewById(R.id.lblNompreOpcional)
        imgMaterial = itemView.findViewById(R.id.imgMaterial)
    }

    /**
     * Colocamos los datos del artista.
     */
    fun setArtistName(artis: Artist) {
        childCheckedTextView.text = "" + format.format(artis.precio)
        lblNompreOpcional.text = artis.name
        if(artis.material!=null){
            // Throws if material is set but its idMedia is null; an empty idMedia hides the image.
            if (artis.material!!.idMedia!!.length==0){
                imgMaterial.visibility = View.GONE
            }else{
                imgMaterial.visibility = View.VISIBLE
                // The image is loaded using the shared static context in Opcionales.
                Utilerias().colocarImagen(artis.material!!,imgMaterial, Opcionales.context)
            }

        }else{
            // Visibility is set on every path because rows are reused, so a row that showed an
            // image before must hide it again.
            imgMaterial.visibility = View.GONE

        }
    }
}
