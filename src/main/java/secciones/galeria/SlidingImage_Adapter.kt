/*
 * Pages through gallery images in a ViewPager, one page per GaleriaImagenes entry. For each page,
 * instantiateItem looks in the default Realm for the MediaBD whose id equals the entry's idMedia.
 * If it finds one, Picasso loads that stored file; otherwise Utilerias.readDataOK is asked for the
 * file and its callback loads it. Tapping the image opens ZoomImage with the file path resolved
 * for that page. Pages are matched to their views by identity, because the inflated layout is
 * itself the page key.
 */
package secciones.galeria

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.squareup.picasso.Picasso

import io.realm.Realm
import io.realm.RealmQuery

import java.io.File

import modelo.GaleriaImagenes
import modelo.MediaBD

import mx.valrofen.R

import utilerias.MyCallback
import utilerias.Utilerias

import teldafen.ZoomImage

class SlidingImage_Adapter(private val context: Context, private val imageModelArrayList: List<GaleriaImagenes>) : PagerAdapter(), MyCallback {

    private val inflater: LayoutInflater



    init {
        inflater = LayoutInflater.from(context)
    }

    /**
     * This callback only logs; the download in instantiateItem uses its own anonymous callback.
     */
    override fun onCallback(settings: File) {
        Log.e("adaptador", ":Oooooo " + settings)
    }

    /**
     * `object` is the layout that instantiateItem returned, so the cast to View holds.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        return imageModelArrayList.size
    }

    override fun instantiateItem(view: ViewGroup, position: Int): Any {
        // attachToRoot is false because the layout is added to the pager by hand further down.
        var imageLayout = this.inflater.inflate(R.layout.item_galeria, view, false)!!
        var icono = imageLayout.findViewById<View>(ir.mahdi.mzip.R.id.image) as ImageView
        var realm: Realm
        var ruta: String? = null
        realm = Realm.getDefaultInstance()
        var archivo: MediaBD? = null
        val info: RealmQuery<MediaBD> = realm.where<MediaBD>(MediaBD::class.java)
        // The `!!` throws if the entry has no idMedia, and findFirst yields null when no record
        // has that id.
        archivo = info.equalTo("id", imageModelArrayList[position].idMedia!!).findFirst()
        if (archivo != null) {
            Log.e("imagen", archivo!!.nombre + "  " + archivo!!.path)
            ruta = File(archivo!!.path).absoluteFile.toString()
            Picasso.get().load(File(archivo!!.path).absoluteFile).into(icono)
        } else {
            val util = Utilerias()

            util.readDataOK(object :MyCallback {override fun onCallback(settings: File) {
                Log.e("onCallback", "Imagen descargada " + settings)
                // ruta is set only when this callback runs, so a tap before then sends a null
                // "ruta" extra.
                ruta = settings.absolutePath
                Picasso.get()
                    .load(settings).into(icono)
            }
            }, this.imageModelArrayList[position].idMedia!!, context)

        }

        // The listener reads ruta when the tap happens, not when the listener is created, so it
        // sees whichever path was resolved last.
        icono.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                Log.e("Imagen", "lalal" + imageModelArrayList[position].path + "  " + position)
                val intentZoom = Intent(context, ZoomImage::class.java)
                intentZoom.putExtra("ruta", ruta)
                context.startActivity(intentZoom)
            }

        })

        // The view is added at index 0; ViewPager orders its pages by their position, not by child
        // order.
        view.addView(imageLayout, 0)

        return imageLayout
    }

    /**
     * Identity comparison works because instantiateItem returns the inflated view itself as the
     * page key.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {

    }

    /**
     * Returning null means no adapter state is saved, and restoreState has nothing to restore.
     */
    override fun saveState(): Parcelable? {
        return null
    }

}
