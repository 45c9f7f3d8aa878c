/*
 * Shows one image full screen in landscape: a local file path in the intent extra "ruta" is loaded
 * with Picasso, and if that extra is absent, the "ruta_media" extra is wrapped in an ImagenRef and
 * passed to Utilerias.colocarImagen.
 */
package teldafen

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import com.squareup.picasso.Picasso
import java.io.File
import modelo.ImagenRef
import mx.valrofen.R
import utilerias.Utilerias

class ZoomImage : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

        setContentView(R.layout.activity_zoom_image)

        var intent = intent
        var imgZoom = findViewById<View>(R.id.imgZoom) as ImageView
        if (intent != null) {
            //Llenar el ImageView
            Log.e("Ruta_fful","wa"+intent!!.getStringExtra("ruta"))
            // "ruta" takes priority, so when both extras are present, "ruta_media" is ignored.
            if (intent!!.getStringExtra("ruta") != null) {
                //Llenar
                Picasso.get().load(File(intent!!.getStringExtra("ruta"))).into(imgZoom)
            } else {
                Log.e("ruta_media", intent!!.getStringExtra("ruta_media").toString())
                val imgRef = ImagenRef()
                // Only idMedia is set on this ImagenRef.
                imgRef.idMedia = intent!!.getStringExtra("ruta_media")
                val utilerias = Utilerias()
                utilerias.colocarImagen(imgRef, imgZoom, applicationContext!!)
            }
        }

        val cerrar = findViewById<ImageView>(R.id.zoom_btnCerrar)
        // Closing only finishes this activity, returning to whichever screen started it.
        cerrar.setOnClickListener {
            finish()
        }
    }
}
