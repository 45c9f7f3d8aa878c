/*
 * Shows a floor-plan image full screen in landscape, with up to four arrow buttons that open
 * neighbouring views. onCreate reads the intent extras: a media id for the plan, the unit's
 * coordinates, and an optional Vista for each direction. A missing direction hides its arrow and
 * label. The plan file comes from the local Realm MediaBD record, or is downloaded through
 * Utilerias.readDataOK when no record matches. Either way it ends in colocarFachada, which scales
 * the image to the container and hands it to a VistaMapaPlano.
 */
package secciones.disponibilidad.planonivel

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import io.realm.Realm

import java.io.File
import java.io.FileInputStream
import java.io.Serializable

import modelo.ImagenRef
import modelo.MediaBD
import modelo.Vista

import mx.valrofen.R
import mx.valrofen.ZoomImageRef

import utilerias.MyCallback
import utilerias.Utilerias

class PlanoNivel : AppCompatActivity() {

    /**
     * Assigned only inside colocarFachada once the image decodes, so reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var vmZoom: VistaMapaPlano
    lateinit var linearPlanta: LinearLayout
    /**
     * colocarFachada dereferences this with !!, so opening a plan without the "coordenadasUnidad"
     * extra crashes when the plan is drawn.
     */
    var coordenadasUnidad: String? = null
    var arrayImagenes: List<Vista>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        val utilerias = Utilerias()
        // Tablets get a fixed landscape orientation, while other devices use the user-preferred
        // landscape setting.
        if (utilerias.isTabletDevice(applicationContext))
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        else
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE

        setContentView(R.layout.activity_plano_nivel)

        linearPlanta = findViewById(R.id.linearPlanta)
        val imgArriba: ImageView = findViewById(R.id.imgArriba)
        val imgDerecha: ImageView = findViewById(R.id.imgDerecha)
        val imgIzquierda: ImageView = findViewById(R.id.imgIzquierda)
        val imgAbajo: ImageView = findViewById(R.id.imgAbajo)
        val lblTextArriba: TextView = findViewById(R.id.lblTextArriba)
        val lblTextIzquierda: TextView = findViewById(R.id.lblTextIzquierda)
        val lblTextAbajo: TextView = findViewById(R.id.lblTextAbajo)
        val lblTextDerecha: TextView = findViewById(R.id.lblTextDerecha)

        // The click listeners below capture these locals. Each one stays null when its extra is
        // absent, and verImagen ignores null.
        var arriba: Vista? = null
        var abajo: Vista? = null
        var izquierda: Vista? = null
        var derecha: Vista? = null

        val idImagenPlano = intent.getStringExtra("rutaPlanoNivel")
        coordenadasUnidad = intent.getStringExtra("coordenadasUnidad")


        // All four directions follow the same pattern: a present extra labels the arrow with the
        // Vista's nombre, and an absent one removes both the arrow and the label from the layout.
        if (intent.getSerializableExtra("arriba") != null) {
            arriba = intent.getSerializableExtra("arriba") as Vista
            lblTextArriba.text = arriba!!.nombre
        } else {
            imgArriba.visibility = View.GONE
            lblTextArriba.visibility = View.GONE
        }

        if (intent.getSerializableExtra("abajo") != null) {
            abajo = intent.getSerializableExtra("abajo") as Vista
            lblTextAbajo.text = abajo!!.nombre
        } else {
            imgAbajo.visibility = View.GONE
            lblTextAbajo.visibility = View.GONE
        }

        if (intent.getSerializableExtra("izquierda") != null) {
            izquierda = intent.getSerializableExtra("izquierda") as Vista
            lblTextIzquierda.text = izquierda!!.nombre
        } else {
            imgIzquierda.visibility = View.GONE
            lblTextIzquierda.visibility = View.GONE
        }

        if (intent.getSerializableExtra("derecha") != null) {
            derecha = intent.getSerializableExtra("derecha") as Vista
            lblTextDerecha.text = derecha!!.nombre
        } else {
            imgDerecha.visibility = View.GONE
            lblTextDerecha.visibility = View.GONE
        }


        imgArriba.setOnClickListener { verImagen(arriba) }

        imgDerecha.setOnClickListener { verImagen(derecha) }

        imgIzquierda.setOnClickListener { verImagen(izquierda) }

        imgAbajo.setOnClickListener { verImagen(abajo) }


        Log.e("ruta", idImagenPlano.toString())
        Log.e("coordenadasUnidad", coordenadasUnidad.toString())

        // Without a plan id nothing is drawn, and linearPlanta keeps its inflated content.
        if (idImagenPlano != null) {
            // This takes the first MediaBD whose "id" field equals the extra, and uses its stored
            // path as a local file.
            val mediaBD = Realm.getDefaultInstance().where(MediaBD::class.java).equalTo("id", idImagenPlano).findFirst()
            if (mediaBD != null) {
                Log.e("imagen", mediaBD.nombre + "  " + mediaBD.path)
                colocarFachada(File(mediaBD.path))
            } else {
                //Si no es así realizamos una llamada al servidor para descargar la imagen y se coloca en un Bitmap
                val utilerias = Utilerias()
                // The download path reaches colocarFachada only when the callback fires. If it
                // never fires, the container is left untouched.
                utilerias.readDataOK(object : MyCallback {
                    override fun onCallback(value: File) {
                        Log.e("onCallback", "Imagen descargada " + value)
                        colocarFachada(value)
                    }
                }, idImagenPlano, applicationContext)
            }
        }
    }


    private fun verImagen(vista: Vista?) {
        vista?.let {
            // A view without an imagenRef does nothing when tapped.
            if (vista.imagenRef != null) {
                val data: ImagenRef = vista.imagenRef!!
                val intent = Intent(applicationContext, ZoomImageRef::class.java)
                intent.putExtra("imagenRef", data as Serializable)
                startActivity(intent)
            }
        }
    }

    fun colocarFachada(file: File) {
        var escalaImgMap = 0.0
        // post defers the work until linearPlanta has been laid out, so its height and width are
        // real rather than zero.
        linearPlanta.post {
            val height = linearPlanta.height
            Log.e("height", "" + height)
            // The scale maps a reference height of 1700 onto the container; for example, a height
            // of 850 gives 0.5.
            escalaImgMap = height / 1700.0
            var draw: Drawable? = null

            // An exception here, such as a missing file, leaves draw null.
            try {
                val bitmap = BitmapFactory.decodeStream(FileInputStream(file))
                draw = BitmapDrawable(bitmap)
            } catch (e: Exception) {
                Log.e("error", e.toString() + "")
            }

            // This runs before the null check, so a failed load still clears the container.
            linearPlanta.removeAllViews()

            val cujas = ArrayList<String>()
            cujas.add(coordenadasUnidad!!)


            if (draw != null) {
                val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val displayMetrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(displayMetrics)

                Log.e("recyclerComparador", "\$" + (draw.intrinsicHeight * escalaImgMap * displayMetrics.density).toInt() + "    " + (draw.intrinsicWidth * escalaImgMap *displayMetrics.density).toInt())

                // Worked example: a width of 1200 gives centerLayout 600. An intrinsic width of
                // 1000 at scale 0.5 and density 2 gives 1000 px, so centerImage is 500 and margen
                // is 100, which centres the image.
                val centerLayout = linearPlanta.width / 2
                val centerImage = (draw.intrinsicWidth * escalaImgMap * displayMetrics.density).toInt() / 2

                Log.e("centerLayout", centerLayout.toString())
                Log.e("centerImage", centerImage.toString())

                var margen = centerLayout - centerImage
                Log.e("margen", margen.toString())

                // When the scaled image is wider than the container, the margin is clamped to 0
                // and the image starts at the left edge.
                if (margen < 0) {
                    margen = 0
                }

                vmZoom = VistaMapaPlano(this@PlanoNivel)
                vmZoom.escala = escalaImgMap
                // This passes the drawable, a one-element list holding the unit's coordinates, and
                // the computed left margin.
                vmZoom.asignaCoordenadas(draw, 0, cujas, margen)
                linearPlanta.addView(vmZoom)
            }
        }
    }
}
