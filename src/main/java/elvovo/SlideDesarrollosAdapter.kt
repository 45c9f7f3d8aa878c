/*
 * Pager adapter in which each page shows up to three developments from one Portada, each slot with
 * a cover image plus either a logo or a name label, depending on mostrarLogoDesarrollos. Cover
 * images are found by id in Realm's MediaBD records. If the record and its file exist, Glide loads
 * the file scaled to width by height. Otherwise descargarImagen asks Utilerias.readDataOK for the
 * file and loads it in the callback. Tapping a cover opens MenuPrincipal with that slot's id as
 * "idDesarrollo".
 */
package elvovo

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import io.realm.Realm

import java.io.File

import menu_principal.MenuPrincipal

import modelo.MediaBD
import modelo.Portada

import mx.valrofen.R

import utilerias.MyCallback
import utilerias.Utilerias

/**
 * Each list entry is one page. width and height are the pixel size Glide is told to resize every
 * cover to, both for local and downloaded files.
 */
class SlideDesarrollosAdapter(
    private val context: Context,
    private val imageModelArrayList: ArrayList<Portada>, val width: Int , val height: Int , val mostrarLogoDesarrollos : Boolean ) :
    PagerAdapter() {
    /**
     * One inflater, built from the adapter's context, is reused for every page.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * obj is the layout returned by instantiateItem, so the cast to View holds.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    /**
     * The page count equals the list size, so an empty list shows no pages.
     */
    override fun getCount(): Int {
        return imageModelArrayList.size
    }

    /**
     * Builds one page. The three slots follow the same rule: a null portadaN hides that slot's
     * cover, name and logo. Otherwise the cover is shown and either the logo or the name is made
     * visible, with the other set to GONE. A page holding two developments therefore leaves slot 3
     * fully hidden.
     */
    @SuppressLint("SetTextI18n")
    override fun instantiateItem(view: ViewGroup, position: Int): Any {
        val imageLayout = inflater.inflate(R.layout.item_desarrollox, view, false)
        val imgDesarrollo1 = imageLayout.findViewById<ImageView>(R.id.imgDesarrollo1)
        val imgDesarrollo2 = imageLayout.findViewById<ImageView>(R.id.imgDesarrollo2)
        val imgDesarrollo3 = imageLayout.findViewById<ImageView>(R.id.imgDesarrollo3)
        val lblNombre1 = imageLayout.findViewById<TextView>(R.id.lblNombre1)
        val lblNombre2 = imageLayout.findViewById<TextView>(R.id.lblNombre2)
        val lblNombre3 = imageLayout.findViewById<TextView>(R.id.lblNombre3)
        val imgLogoDesarrollo = imageLayout.findViewById<ImageView>(R.id.imgLogoDesarrollo)
        val imgLogoDesarrollo2 = imageLayout.findViewById<ImageView>(R.id.imgLogoDesarrollo2)
        val imgLogoDesarrollo3 = imageLayout.findViewById<ImageView>(R.id.imgLogoDesarrollo3)

        val portada1 = imageModelArrayList[position].portada1
        if (portada1 != null) {
            imgDesarrollo1.visibility = View.VISIBLE
            mostrarImagen( portada1 , imgDesarrollo1 )
            if( mostrarLogoDesarrollos ) {
                lblNombre1.visibility = View.GONE
                imgLogoDesarrollo.visibility = View.VISIBLE
                // Slot 1's logo goes through colocarImagenCrop, while slots 2 and 3 use
                // colocarImagen.
                Utilerias().colocarImagenCrop( imageModelArrayList[position].logo1 , imgLogoDesarrollo , context )
            } else {
                imgLogoDesarrollo.visibility = View.GONE
                lblNombre1.visibility = View.VISIBLE
                lblNombre1.text = imageModelArrayList[position].nombre
            }
        } else {
            imgDesarrollo1.visibility = View.GONE
            lblNombre1.visibility = View.GONE
            imgLogoDesarrollo.visibility = View.GONE
        }
        val portada2 = imageModelArrayList[position].portada2
        if (portada2 != null) {
            imgDesarrollo2.visibility = View.VISIBLE
            mostrarImagen( portada2 , imgDesarrollo2 )
            if( mostrarLogoDesarrollos ) {
                lblNombre2.visibility = View.GONE
                imgLogoDesarrollo2.visibility = View.VISIBLE
                Utilerias().colocarImagen( imageModelArrayList[position].logo2 , imgLogoDesarrollo2 , context )
            } else {
                imgLogoDesarrollo2.visibility = View.GONE
                lblNombre2.visibility = View.VISIBLE
                lblNombre2.text = imageModelArrayList[position].nombre2
            }
        } else {
            imgDesarrollo2.visibility = View.GONE
            lblNombre2.visibility = View.GONE
            imgLogoDesarrollo2.visibility = View.GONE
        }
        val portada3 = imageModelArrayList[position].portada3
        if (portada3 != null) {
            imgDesarrollo3.visibility = View.VISIBLE
            mostrarImagen( portada3 , imgDesarrollo3 )
            if( mostrarLogoDesarrollos ) {
                lblNombre3.visibility = View.GONE
                imgLogoDesarrollo3.visibility = View.VISIBLE
                Utilerias().colocarImagen( imageModelArrayList[position].logo3 , imgLogoDesarrollo3 , context )
            } else {
                imgLogoDesarrollo3.visibility = View.GONE
                lblNombre3.visibility = View.VISIBLE
                lblNombre3.text = imageModelArrayList[position].nombre3
            }
        } else {
            imgDesarrollo3.visibility = View.GONE
            lblNombre3.visibility = View.GONE
            imgLogoDesarrollo3.visibility = View.GONE
        }

        // Each listener reads the id from the list when tapped. For example, on page 0 a tap on
        // the second cover starts MenuPrincipal with idDesarrollo set to list[0].id2. Listeners
        // are attached even to hidden slots, but GONE views receive no taps.
        imgDesarrollo1.setOnClickListener {
            context.startActivity(Intent(context , MenuPrincipal::class.java).putExtra("idDesarrollo",imageModelArrayList[position].id1 ))
        }
        imgDesarrollo2.setOnClickListener {
            context.startActivity(Intent(context , MenuPrincipal::class.java).putExtra("idDesarrollo",imageModelArrayList[position].id2 ))
        }
        imgDesarrollo3.setOnClickListener {
            context.startActivity(Intent(context , MenuPrincipal::class.java).putExtra("idDesarrollo",imageModelArrayList[position].id3 ))
        }
        // The layout itself is returned as the page key, so the identity check in isViewFromObject
        // matches it.
        view.addView(imageLayout, 0)
        return imageLayout
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    /**
     * Restored state is ignored and saveState returns null, so no adapter state survives
     * recreation of the pager.
     */
    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}
    override fun saveState(): Parcelable? {
        return null
    }

    fun mostrarImagen( portada : String , imageView: ImageView ){
        // Realm is initialised before getDefaultInstance is called, so the lookup works even if
        // nothing set Realm up earlier.
        Realm.init(context)
        var realm = Realm.getDefaultInstance()
        val media = realm.where(MediaBD::class.java).equalTo("id", portada).findFirst()
        if (media != null) {
            // A record can point to a path that is no longer on disk. In that case the image is
            // downloaded again, just as when there is no record at all.
            val archivo = File(media!!.path)
            if (archivo.exists()) {
                Glide.with(context)
                    .load(media!!.path)
                    .apply(RequestOptions().override(width, height))
                    .placeholder(R.drawable.placeholder)
                    .into(imageView)
            } else {
                descargarImagen( imageView, context, portada )
            }
        } else {
            descargarImagen( imageView, context, portada )
        }
    }

    /**
     * A null imageView skips the download entirely. The context parameter shadows the adapter's
     * field.
     */
    fun descargarImagen(imageView: ImageView?, context: Context, idMedia: String ) {
        if (imageView != null) {
            Utilerias().readDataOK(object : MyCallback {
                // This runs when readDataOK delivers the file. It is loaded with the same size
                // override and placeholder as a local cover.
                override fun onCallback(settings: File ) {
                    Log.e("onCallback" , "Imagen descargada " + settings )
                    Glide.with(context)
                        .load(settings)
                        .apply(RequestOptions().override(width, height))
                        .placeholder(R.drawable.placeholder)
                        .into(imageView!!)
                }
            }, idMedia, context)
        }
    }

}
