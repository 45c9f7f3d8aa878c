/*
 * Binds a RecyclerView grid of video tiles, one per GaleriaVideosArr entry, each showing a title
 * and a cover image. The cover is the local file of the MediaBD record that matches idMedia. When
 * there is no such record, the cover is a file that Utilerias fetches. The image view's tag holds
 * the idMedia bound last, so the download callback can tell whether its holder still shows the
 * same item. Tapping the cover starts VideoFullScreen with mediaVideo, onLineLink and titulo as
 * extras.
 */
package secciones.video_grid

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import io.realm.Realm

import java.io.File

import modelo.GaleriaVideosArr
import modelo.MediaBD

import mx.valrofen.R

import utilerias.MyCallback
import utilerias.Utilerias

class AdapterVideoGrid(
   var items: List<GaleriaVideosArr>,
   var applicationContext: Context) : RecyclerView.Adapter<AdapterVideoGrid.ViewHolder>() {

   override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
      val vista = LayoutInflater.from(parent.context).inflate(R.layout.item_video_grid, parent, false)
      // Each creation overwrites this field, so it only ever points at the most recently created
      // holder.
      viewHolder = ViewHolder(vista)
      return viewHolder
   }

   /**
    * Reading this before onCreateViewHolder has run once throws, because lateinit is still unset.
    */
   lateinit var viewHolder: ViewHolder

   override fun getItemCount(): Int {
      return items.size
   }

   override fun onBindViewHolder(holder: ViewHolder, position: Int) {
      val media = items[position]
      holder.lblTitulo.text = media.titulo
      // Set before any image load starts, so that a callback from an earlier binding of this
      // holder sees a different tag.
      holder.imgPortadaVideo.tag = media.idMedia

      // The Realm lookup runs on every bind, and a null idMedia throws. When there is no local
      // record, the cover is downloaded asynchronously, and a late image is dropped if the holder
      // has since been bound to another item.
      val mediaBD: MediaBD? =
         Realm.getDefaultInstance().where(MediaBD::class.java).equalTo(
            "id",
            media.idMedia!!
         ).findFirst()

      if (mediaBD != null) {
         Log.e ("imagen", "${mediaBD.nombre}  ${mediaBD.path}")
         val thumbnail = File(mediaBD.path).absoluteFile

         Picasso.get()
            .load(thumbnail)
            .into(holder.imgPortadaVideo)

      } else {


         Utilerias().readDataOK(object : MyCallback {
            override fun onCallback(value: File) {
               Log.e ("onCallback", "Imagen descargada $value")
               if (holder.imgPortadaVideo.tag != media.idMedia) return
               val thumbnail = value
               Picasso.get()
                  .load(thumbnail)
                  .into(holder.imgPortadaVideo)
            }
         }, media.idMedia!!, applicationContext)


      }

      // Each bind replaces the listener, so a tap always opens the item bound last to this holder.
      holder.imgPortadaVideo.setOnClickListener {
         Log.e("imagen", "${media.mediaVideo}  ${media.onLineLink}  ${media.titulo}")
         val i = Intent(applicationContext, VideoFullScreen::class.java)

         // These three extras are all the full-screen screen gets from this adapter.
         i.putExtra("mediaVideo", media.mediaVideo)
         i.putExtra("onLineLink", media.onLineLink)
         i.putExtra("titulo",     media.titulo)

         applicationContext.startActivity(i)
      }

   }

   /**
    * Finds both views once per holder. The row-wide click listener set here has an empty body, so
    * taps on the cover are handled by the listener set in onBindViewHolder.
    */
   class ViewHolder(vista: View) : RecyclerView.ViewHolder(vista), View.OnClickListener {

      var lblTitulo : TextView
      var imgPortadaVideo : ImageView

      init {
         imgPortadaVideo   = vista.findViewById(R.id.imgPortadaVideo)
         lblTitulo         = vista.findViewById(R.id.lblTitulo)

         vista.setOnClickListener(this)
      }


      override fun onClick(v: View?) {

      }

   }
}
