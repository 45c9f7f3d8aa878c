/*
 * Shows a swipeable pager of video cards, one per GaleriaVideosArr entry, each with a title in a
 * bundled font, a cover image, a share button and a play icon. instantiateItem builds each card.
 * It looks up the cover's MediaBD record in Realm by idMedia and loads that local file with
 * Picasso, or asks Utilerias to fetch the file and loads it in the callback. Sharing sends the
 * entry's onLineLink through a chooser. Tapping play looks up the record for mediaVideo and hands
 * it, with the entry, to the delegate held in this class's companion. Constructing the adapter
 * stores the context and the adapter itself on VideoID.
 */
package secciones.video

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.squareup.picasso.Picasso

import io.realm.Realm

import java.io.File

import modelo.GaleriaVideosArr
import modelo.MediaBD

import mx.valrofen.R

import secciones.VideoID

import utilerias.MyCallback
import utilerias.Utilerias

class SlideVistaPrevia(
   private val context: Context,
   private val imageModelArrayList: List<GaleriaVideosArr>
) : PagerAdapter() {

   /**
    * Created once from the constructor's context in init and reused for every card.
    */
   private val inflater: LayoutInflater

   init {
      inflater = LayoutInflater.from(context)
      // Registers this adapter with VideoID's companion
      VideoID.contextQuote = context
      VideoID.delegate = this
   }

   /**
    * The object is the inflated card that instantiateItem returned as the page key, so the cast to
    * View holds.
    */
   override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
      container.removeView(obj as View)
   }

   override fun getCount(): Int {
      return imageModelArrayList.size
   }

   override fun instantiateItem(view: ViewGroup, position: Int): Any {

      val imageLayout = inflater.inflate(R.layout.item_video, view, false)

      val imageView = imageLayout.findViewById<View>(ir.mahdi.mzip.R.id.image) as ImageView

      val imgPLay = imageLayout.findViewById<View>(R.id.img_play) as ImageView

      val lblTituloVideo = imageLayout.findViewById<View>(R.id.lblTituloVideo) as TextView
      val fuente = Typeface.createFromAsset(context.assets, "fonts/raleway_regular.ttf")
      lblTituloVideo.typeface = fuente
      lblTituloVideo.text = imageModelArrayList[position].titulo

      // A null idMedia throws here. A missing record sends the card to the download branch below.
      val mediaBD: MediaBD? =
         Realm.getDefaultInstance().where(MediaBD::class.java).equalTo(
            "id",
            imageModelArrayList[position].idMedia!!
         ).findFirst()

      if (mediaBD != null) {
         Log.e ("imagen", "${mediaBD.nombre}  ${mediaBD.path}")
         val thumbnail = File(mediaBD.path).absoluteFile

         Picasso.get()
            .load(thumbnail)
            .into(imageView)
      } else {

         // The callback captures this card's ImageView and loads whatever File readDataOK hands
         // back into it.
         Utilerias().readDataOK(object : MyCallback {
            override fun onCallback(value: File) {
               Log.e ("onCallback", "Imagen descargada $value")
               val thumbnail = value
               Picasso.get()
                  .load(thumbnail)
                  .into(imageView)
            }
         }, imageModelArrayList[position].idMedia!!, context)

      }

      val btnCompartir = imageLayout.findViewById<Button>(R.id.btn_compartir)
      btnCompartir.setOnClickListener {
         val url = imageModelArrayList[position].onLineLink

         // With a null link the button does nothing.
         if (url != null){
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, url)
            context.startActivity(Intent.createChooser(intent, "Compartir video"))
         }

      }

      imgPLay.setOnClickListener {
         Log.e("Video_play", "${imageModelArrayList[position].idMedia}  $position")


         // If no record matches mediaVideo, the lookup gives null, and that null is still passed
         // to the delegate.
         val mediaVideo: MediaBD? =
            Realm.getDefaultInstance().where(MediaBD::class.java).equalTo(
               "id",
               imageModelArrayList[position].mediaVideo
            ).findFirst()
         Log.e("Video_play", mediaVideo.toString())

         // Reads the companion's delegate on each tap, so a tap does nothing while it is null.
         delegate?.reproducirVideo (mediaVideo, imageModelArrayList[position])

      }

      // The same view is added and returned, so isViewFromObject can match pages by identity.
      view.addView(imageLayout, 0)
      return imageLayout
   }

   override fun isViewFromObject(view: View, `object`: Any): Boolean {
      return view == `object`
   }

   /**
    * No pager state is kept, so after restoration the pages are rebuilt from the list.
    */
   override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}

   override fun saveState(): Parcelable? {
      return null
   }

   companion object {
      var contextQuote: Context? = null
      var delegate: VideoID? = null
   }

}
