/*
 * Feeds a ViewPager with one image page per GaleriaImagenes entry. instantiateItem looks up each
 * entry's idMedia among the MediaBD records in Realm and shows the local file with Picasso when it
 * exists. Otherwise it falls back to descargarImagen, which fetches the file through Utilerias and
 * shows it with Glide when the callback fires. Tapping any page opens PrototipoDetalle with the
 * prototype and its gallery items. Both load paths write the last resolved file path into ruta.
 */
package secciones.disponibilidad

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.squareup.picasso.Picasso
import io.realm.Realm
import java.io.File
import java.io.Serializable
import modelo.GaleriaImagenes
import modelo.GaleriaItem
import modelo.MediaBD
import modelo.Prototipo
import mx.valrofen.R
import secciones.prototipos.PrototipoDetalle
import utilerias.MyCallback
import utilerias.Utilerias

class AdapterPrototipo(private val context: Context, private val imageModelArrayList: ArrayList<GaleriaImagenes>, val prototipo: Prototipo) : PagerAdapter(), MyCallback {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    var ruta : String? = null

    /**
     * There is one page per image, so an empty list gives an empty pager.
     */
    override fun getCount(): Int {
        return imageModelArrayList.size
    }

    /**
     * Pages are matched by their root view, because instantiateItem returns the inflated layout
     * itself as the key.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    /**
     * Returning null saves no pager state, which leaves restoreState nothing to restore.
     */
    override fun saveState(): Parcelable? {
        return null
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {

    }

    override fun onCallback(settings: File) {
        Log.e("adaptador", ":Oooooo " + settings)
    }


    /**
     * Removes the same page view that instantiateItem added and returned for this position.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    // Descarga la imagen y la muestra en el ImageView cuando termina
    fun descargarImagen(imageView: ImageView?, context: Context, idMedia : String) {
        if (imageView != null){
            // The anonymous callback captures this page's imageView and context, so the downloaded
            // file goes to the page that asked for it.
            Utilerias().readDataOK(object : MyCallback {


                override fun onCallback(settings: File) {
                    Log.e("onCallback", "Imagen descargada " + settings)
                    // ruta is shared by all pages, so it holds whichever path was resolved most
                    // recently.
                    ruta= File(settings.path).absoluteFile.toString()

                    Glide.with(context)
                        .load(settings)
                        .placeholder(R.drawable.placeholder)
                        .into(imageView)

                }

            }, idMedia, context)
        }

    }

    override fun instantiateItem(view: ViewGroup, position: Int): Any {
        val imageLayout = inflater.inflate(R.layout.item_prototipo, view, false)
        val imageView = imageLayout.findViewById<View>(ir.mahdi.mzip.R.id.image) as ImageView
        val realm = Realm.getDefaultInstance()
        // idMedia must be non-null, because the !! throws otherwise. The query takes the first
        // MediaBD whose id matches.
        val mediaBD = realm.where(MediaBD::class.java).equalTo("id", imageModelArrayList[position].idMedia!!).findFirst()
        if (mediaBD != null){
            Log.e("imagen", mediaBD.nombre + "  " + mediaBD.path)
            // A Realm record is not enough on its own; the file must also exist on disk, or the
            // image is fetched again.
            if (File(mediaBD.path).exists()){
                ruta =  File(mediaBD.path).absoluteFile.toString()
                Picasso.get().load(File(mediaBD.path).absoluteFile).into(imageView)
            }else{
                descargarImagen(imageView,context,  imageModelArrayList[position].idMedia!!)
            }
        }else{
            descargarImagen(imageView, context, imageModelArrayList[position].idMedia!!)

        }
        imageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val i = Intent(context, PrototipoDetalle::class.java)
                i.putExtra("prototipo", prototipo as Serializable)
                var list: ArrayList<GaleriaItem> = ArrayList()
                val items = prototipo.imagenes!!.items
                // Map keys are ignored, and only the GaleriaItem values are sent, in the map's
                // iteration order.
                for ((k, v) in items!!) {
                    list.add(v)
                }
                i.putExtra("imagenes", Gson().toJson(list))
                // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
                // ActitivyPagerPrototipos passes applicationContext, so this branch applies there.
                if (context !is Activity) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(i)
            }
        })
        // Index 0 inserts the page at the front of the container's children.
        view.addView(imageLayout, 0)
        return imageLayout
    }

}
