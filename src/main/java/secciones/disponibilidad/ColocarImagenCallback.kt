/*
 * Callback that loads the delivered file into the held ImageView, resized to 250 by 250 and
 * center-cropped. It does nothing when the view is null.
 */
package secciones.disponibilidad

import android.widget.ImageView
import com.squareup.picasso.Picasso
import java.io.File
import mx.valrofen.R
import utilerias.MyCallback

class ColocarImagenCallback internal constructor(private val imageView: ImageView?) : MyCallback {

    override fun onCallback(settings: File) {
        if (imageView != null) {
            Picasso.get().load(settings).resize(250, 250).centerCrop().placeholder(R.drawable.placeholder).into(imageView)
        }
    }
}
