/*
 * Shows one image full screen in landscape, loaded from a file path passed in the launching
 * intent, above a row of text buttons built from a JSON gallery list passed in the same intent.
 * onCreate parses the list, creates one button per entry tagged with its idMedia, and wires each
 * click to cargaFachadasTorre. That method only recolors the buttons, darkening the one clicked
 * and greying the rest. The button whose text equals the intent's "titulo" starts highlighted.
 */
package secciones.disponibilidad

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.gson.GsonBuilder
import com.squareup.picasso.Picasso

import java.io.File
import java.util.ArrayList

import modelo.GaleriaImagenes

import mx.valrofen.R

class ZoomPrototipos : Activity() {

    /**
     * Every generated button, in list order, so cargaFachadasTorre can recolor all of them.
     */
    internal var arrayBtnTorres : ArrayList<TextView> = ArrayList()
    lateinit var layoutBotones : LinearLayout
    lateinit var imgZoom : ImageView
    lateinit var arrayImagenes : List<GaleriaImagenes>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this@ZoomPrototipos.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        this@ZoomPrototipos.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        setContentView(R.layout.activity_zoom_prototipos)

        imgZoom = findViewById(R.id.imgZoom)
        layoutBotones = findViewById(R.id.layoutBotones)

        intent ?: return
        // The image is loaded before the JSON is parsed and is not changed by later button clicks.
        Picasso.get().load(File(intent?.getStringExtra("ruta"))).into(imgZoom)

        var arrayGaleria = intent?.getStringExtra("json")
        var tagNombre = intent?.getStringExtra("titulo")

        //Controlar las fachadas por torre//
        arrayImagenes = GsonBuilder().create().fromJson(arrayGaleria,  Array<GaleriaImagenes>::class.java).toList()

        // One button per parsed GaleriaImagenes entry; an empty JSON array leaves the bar empty.
        for (i in 0..arrayImagenes.size - 1){
            val p = TextView(applicationContext)
            p.text = arrayImagenes[i].titulo
            p.tag = arrayImagenes[i].idMedia
            // TableLayout.LayoutParams extends LinearLayout.LayoutParams, which is why the cast
            // two lines below succeeds.
            p.layoutParams = TableLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,  LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f)
            p.height = 80
            p.width = 300
            p.textSize = 15f
            p.gravity = Gravity.CENTER
            val params = p.layoutParams as LinearLayout.LayoutParams
            params.setMargins(10, 10, 10, 10)
            p.layoutParams = params
            arrayBtnTorres.add(p)
            // The container's padding and height are reset to the same values on each pass, so
            // they apply only when at least one button exists.
            layoutBotones.setPadding(49,0,0,0)
            layoutBotones.layoutParams.height = 100
            layoutBotones.addView(p)
            p.setOnClickListener { v ->
                cargaFachadasTorre(v)
            }

            // No match leaves every button uncolored; several matches each trigger a recolor, and
            // the last one's tag decides.
            if(p.text.equals(tagNombre)){
                cargaFachadasTorre(p)
            }
        }
    }

    /**
     * Matching is by tag, not by view, so buttons sharing an idMedia light up together. Example:
     * with tags "1", "2" and "3", clicking "2" makes the second dark and the other two grey; text
     * stays white on all.
     */
    private fun cargaFachadasTorre(v: View) {
        //Borrar el color del btn//
        var tagClick = v.tag as String
        for(i in 0..arrayBtnTorres.size - 1){
            if(arrayBtnTorres[i].tag == tagClick){
                arrayBtnTorres[i].setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.oscuro));
                arrayBtnTorres[i].setTextColor(Color.WHITE)
            }else{
                arrayBtnTorres[i].setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.gris));
                arrayBtnTorres[i].setTextColor(Color.WHITE)
            }
        }
    }
}
