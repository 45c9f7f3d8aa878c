/*
 * Full-screen activity that shows a swipeable gallery of images described by a JSON array passed
 * in the launching intent. onCreate locks the orientation by device type, inflates the layout and
 * parses the "map" extra into GaleriaImagenes entries. It sorts them by orden and hands them to
 * SlidingImage_Adapter on the ViewPager. The close button is shown only when the "cerrar" extra is
 * true, and it finishes the activity.
 */
package secciones.disponibilidad.galeria_imagenes_dpto

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import modelo.GaleriaImagenes
import mx.valrofen.R
import org.json.JSONObject
import secciones.galeria.SlidingImage_Adapter
import utilerias.Utilerias

class GaleriaImagenesDpto : Activity() {

    //Create a ViewPager
    lateinit var mPager: ViewPager
    lateinit var btnCerrar: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //Remove notification bar
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        val utilerias = Utilerias()
        if (utilerias.isTabletDevice(applicationContext)) {
            // on tablets
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            // on phones
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        setContentView(R.layout.activity_galeria_imagenes_dpto)

        mPager = findViewById<View>(R.id.pager) as ViewPager
        btnCerrar = findViewById<View>(R.id.galeria_btnCerrar) as ImageView

        if (intent != null) {
            val mapa = intent.getStringExtra("map")
            // The extra must hold JSON array text; wrapping it under "myArray" lets JSONObject
            // parse it, and getJSONArray throws a JSONException when the extra is not an array.
            val obj = JSONObject("  { \"myArray\":$mapa}")
            val mArray = obj.getJSONArray("myArray")

            val cerrar = intent.getBooleanExtra("cerrar", false)

            if (cerrar) {
                btnCerrar.visibility = View.VISIBLE
            }

            val lista: MutableList<GaleriaImagenes> = ArrayList()

            for (i in 0 until mArray.length()) {
                val item = mArray.getJSONObject(i)
                // Each element needs titulo, categoria, idMedia and an integer orden; a missing
                // key makes JSONObject throw and onCreate fails.
                val imagenesRef = GaleriaImagenes(
                    item["titulo"].toString(),
                    item["categoria"].toString(), item["idMedia"].toString(), item.getInt("orden")
                )
                lista.add(imagenesRef)
            }

            // sortedWith is stable, so entries with equal orden keep their JSON order: orden 2, 1,
            // 2 becomes 1, 2, 2 with the two 2s in their original sequence.
            val tmp = ArrayList(lista).sortedWith(compareBy({ it.orden }, { it.orden }))

            mPager.adapter = SlidingImage_Adapter(this, tmp)
        }

        btnCerrar.setOnClickListener { finish() }
    }
}
