/*
 * Full-screen landscape activity that shows one ImagenRef, taken from the "imagenRef" extra, in
 * the img view through Utilerias.colocarImagen.
 */
package mx.valrofen

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import modelo.ImagenRef

import utilerias.Utilerias

class ZoomImageRef : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        setContentView(R.layout.activity_zoom_image_ref)
        // The cast throws if the extra is missing or is not an ImagenRef, so callers must put a
        // serializable ImagenRef under this key.
        val imagenRef = intent.getSerializableExtra("imagenRef") as ImagenRef
        val img = findViewById<ImageView>(R.id.img)
        val utilerias = Utilerias()
        utilerias.colocarImagen(imagenRef, img, applicationContext)
    }
}
