/*
 * Shows a detail screen for one item: its id, name, land size and description come as string
 * extras of the starting intent, and an optional serialized Galeria is shown as a horizontal image
 * list. Tapping an image looks up its media id. If the Realm MediaBD table has a row for it, that
 * path is loaded into the tapped row and ZoomImage opens right away. If not,
 * Utilerias().readDataOK is asked for the file, and the same loading and zoom happen inside its
 * callback. The close icon ends the activity.
 */
package secciones.clubOrigina

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import io.realm.Realm

import java.io.File

import menu_principal.ClickListenerMenu

import modelo.Galeria
import modelo.MediaBD

import mx.valrofen.R

import utilerias.MyCallback
import utilerias.Utilerias

import teldafen.ZoomImage

class ClubOriginaDetalle : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hides the status bar for this window. Tablets are then locked to landscape and all other
        // devices to portrait.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        val isTablet = Utilerias().isTabletDevice(applicationContext)
        if (isTablet) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(R.layout.fragment_cluborigina_detalle)
        var recyclerImagenes = findViewById<RecyclerView>(R.id.item_amenidad_detalle_recycler)
        var id = findViewById<TextView>(R.id.item_amenidad_detalle_id)
        var nombre = findViewById<TextView>(R.id.item_amenidad_detalle_nombre)
        var tamanio = findViewById<TextView>(R.id.item_amenidad_detalle_tamanio)
        var descripcion = findViewById<TextView>(R.id.item_amenidad_detalle_descripcion)

        id.text = intent.getStringExtra("id")
        nombre.text = intent.getStringExtra("nombre")
        // The land size extra gets a square-metre suffix, so "350" is shown as "350m²".
        tamanio.text = "${intent.getStringExtra("terreno")}m\u00B2"
        descripcion.text = intent.getStringExtra("caracteristicas")

        // The as? cast gives null for a missing or differently typed extra, and then the whole
        // gallery setup below is skipped.
        var galeria = intent.getSerializableExtra("galeria") as? Galeria
        // The raleway font is applied to the name, description and id; the size text keeps the
        // layout's own font.
        val myCustomFont: Typeface = Typeface.createFromAsset(applicationContext.assets, "fonts/raleway_regular.ttf")
        nombre.setTypeface(myCustomFont)
        descripcion.setTypeface(myCustomFont)
        id.setTypeface(myCustomFont)

        if (galeria != null) {
            galeria.items?.let { items ->
                var lista = ArrayList(items.values)

                // The adapter and the click listener share lista, so the position passed to
                // onClick indexes the same item the adapter showed. Copying the map values into a
                // list is what gives the items positions.
                var galeria =  AdapterAmenidadDetalleGaleria(lista,
                        object: ClickListenerMenu {
                            override fun onClick(vista: View, position: Int) {
                                // ruta stays null unless a media path is found in one of the two
                                // branches.
                                var ruta : String? = null
                                if(lista[position].imagenRef != null){
                                    var idMedia = lista[position].imagenRef?.idMedia
                                    if(idMedia != null) {
                                        // Takes the first MediaBD row whose id equals the item's
                                        // idMedia; a null result sends control to the readDataOK
                                        // branch.
                                        var medio = Realm.getDefaultInstance().where(MediaBD::class.java).equalTo("id",idMedia).findFirst()
                                        if(medio != null){
                                            Picasso.get()
                                                    .load(medio.path)
                                                    .placeholder(R.drawable.placeholder)
                                                    .into(vista.findViewById<ImageView>(R.id.item_amenidad_detalle_imagen))
                                            ruta = medio.path
                                        }else {
                                            Log.e("existe" ,  "_nononono")
                                            // readDataOK gets the media id and the application
                                            // context and reports a File through MyCallback. The
                                            // path is only known at that point, so the zoom screen
                                            // is started inside the callback.
                                            Utilerias().readDataOK(object : MyCallback {
                                                override fun onCallback(settings: File) {
                                                    Log.e("onCallback" , "wawwawawawawawa "+settings)
                                                    ruta = settings.path
                                                    Picasso.get()
                                                            .load(settings.path)
                                                            .placeholder(R.drawable.placeholder)
                                                            .into(vista.findViewById<ImageView>(R.id.item_amenidad_detalle_imagen))
                                                    var intentZoom = Intent(applicationContext, ZoomImage::class.java)
                                                    intentZoom.putExtra("ruta", ruta)
                                                    // Starting an activity from the application context
                                                    // rather than from an Activity requires
                                                    // FLAG_ACTIVITY_NEW_TASK.
                                                    intentZoom.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                    applicationContext.startActivity(intentZoom)
                                                }
                                            }, idMedia, applicationContext)
                                        }
                                        // On a Realm hit the zoom screen starts right after the
                                        // lookup; the callback branch starts it once the file
                                        // arrives.
                                        if (medio != null) {
                                        // ruta here holds the medio.path assigned in the Realm
                                        // branch above.
                                        var intent =  Intent(applicationContext, ZoomImage::class.java)
                                        intent.putExtra("ruta", ruta)
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        applicationContext.startActivity(intent)
                                        }
                                    }
                                }
                            }
                        }, this)
                // A horizontal, non-reversed layout makes the gallery scroll sideways from first
                // to last item.
                recyclerImagenes.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
                recyclerImagenes.adapter = galeria
            }
        }
        findViewById<ImageView>(R.id.item_amenidad_detalle_cerrar).setOnClickListener {
            finish()
        }
    }
}
