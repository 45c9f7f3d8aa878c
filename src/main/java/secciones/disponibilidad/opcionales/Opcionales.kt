/*
 * Shows a prototype's optional extras as expandable groups with checkable children, and lets the
 * user assemble a selection with a running total before moving on to a quote screen. The optional
 * extras arrive as a JSON map in the intent, are parsed with Gson, turned into groups by
 * GenreDataFactory and shown through SingleCheckGenreAdapter. Each child tap runs the listener,
 * which edits a local list of OpcionalSeleccionado shared with AdapterOpcionalesSeleccionados. It
 * adds or removes overlay ImageViews on relativeLayer, which colocarImagen fills from the Realm
 * media cache or from Utilerias.readDataOK. The prototype image itself is drawn in grayscale, and
 * the add button forwards the cluster and unit positions to Cotizador or Cotizacion2.
 */
package secciones.disponibilidad.opcionales

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.squareup.picasso.Picasso
import com.thoughtbot.expandablecheckrecyclerview.listeners.OnCheckChildClickListener
import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup

import io.realm.Realm

import java.io.File
import java.text.NumberFormat
import java.util.Locale

import modelo.ImagenRef
import modelo.MediaBD

import mx.valrofen.R

import secciones.DisponibilidadID
import secciones.disponibilidad.Cotizador
import secciones.disponibilidad.cotizacion2.Cotizacion2
import secciones.disponibilidad.opcionales.expandible.Artist
import secciones.disponibilidad.opcionales.expandible.GenreDataFactory
import secciones.disponibilidad.opcionales.expandible.SingleCheckGenreAdapter

import utilerias.MyCallback
import utilerias.Utilerias

class Opcionales : AppCompatActivity() {
    lateinit var recyclerView: RecyclerView
    lateinit var arrTarjetaExpandida: ArrayList<ModeloExpandible2>
    lateinit var arrayListProd: ArrayList<ModeloExpandible>
    lateinit var recyclerOpcionalesSeleccionados: RecyclerView
    lateinit var adapterOpcionalesSeleccionados: AdapterOpcionalesSeleccionados
    lateinit var adapter: SingleCheckGenreAdapter

    companion object {
        /**
         * Returns a new modelo.Opcionales model object, not an instance of this activity.
         */
        fun newInstance(): modelo.Opcionales {
            return modelo.Opcionales()
        }

        /**
         * Assigned the application context in onCreate; because it is lateinit, reading it before
         * any Opcionales has been created throws UninitializedPropertyAccessException.
         */
        lateinit var context: Context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Fullscreen and landscape are requested before setContentView, so the layout is inflated
        // under these window settings.
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        setContentView(R.layout.activity_opcionales)

        context = applicationContext
        val lblDesarrollo = findViewById<TextView>(R.id.lblDesarrollo)
        val lblProto = findViewById<TextView>(R.id.lblProto)
        val lblUnidad = findViewById<TextView>(R.id.lblUnidad)
        val eUnidad = findViewById<TextView>(R.id.eUnidad)
        val eProto = findViewById<TextView>(R.id.eProto)
        val eDesarrollo = findViewById<TextView>(R.id.eDesarrollo)
        val lblTotalOpcionales = findViewById<TextView>(R.id.lblTotalOpcionales)
        // Captured and reassigned by the child click listener below; it holds the sum of the
        // current selection's prices.
        var sumatoriaOpcionales = 0.0
        val btnAgregarOpcionales = findViewById<Button>(R.id.btnAgregarOpcionales)
        val formatterMx = NumberFormat.getCurrencyInstance(Locale("es", "MX"))
        val imgClose = findViewById<ImageView>(R.id.imgClose)
        val relativeLayer = findViewById<RelativeLayout>(R.id.relativeLayer)

        imgClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })

        //implement click actions
        btnAgregarOpcionales.setOnClickListener {
            var intent: Intent? = null
            // String?.equals returns false when the idCotizador extra is missing, so a null extra
            // sends the user to Cotizacion2.
            if (getIntent().getStringExtra("idCotizador").equals("CotizadorOriginaID")) {
                intent = Intent(applicationContext, Cotizador::class.java)
            } else {
                intent = Intent(applicationContext, Cotizacion2::class.java)
            }
            intent.putExtra("desarrollo", DisponibilidadID.clusterDetalleSeleccionado)
            // Both positions fall back to 0 when the caller did not supply them.
            intent.putExtra("positionCluster", getIntent().getIntExtra("positionCluster", 0))
            intent.putExtra("positionUnidad", getIntent().getIntExtra("positionUnidad", 0))
            intent.putExtra("idDesarrollo", getIntent().getStringExtra("idDesarrollo"))
            startActivity(intent)
        }

        recyclerOpcionalesSeleccionados = findViewById<RecyclerView>(R.id.recyclerOpcionalesSeleccionados)
        recyclerOpcionalesSeleccionados.layoutManager = LinearLayoutManager(applicationContext)

        recyclerView = findViewById(R.id.recyclerOpcionales)
        recyclerView.layoutManager = LinearLayoutManager(this)

        val imgProto = findViewById<ImageView>(R.id.imgProto)

        val opcionales = getIntent().getStringExtra("opcionales")
        // The caller must supply a Serializable imagenRef extra; without it the cast of null to
        // the non-null ImagenRef throws.
        val imagenProto = getIntent().getSerializableExtra("imagenRef") as ImagenRef
        val gson = GsonBuilder().create()
        lblDesarrollo.setText(intent.getStringExtra("nombreCorto"))
        lblProto.setText(getIntent().getStringExtra("nombreProto"))
        lblUnidad.setText(getIntent().getStringExtra("unidad"))

        val typeToken0 = object : TypeToken<Map<String?, modelo.Opcionales?>?>() {}.type
        // The opcionales extra must be a JSON object whose keys are strings and whose values
        // deserialize to modelo.Opcionales; an absent extra makes fromJson return null and the
        // non-null assignment fails.
        val hashMapOpgDetalleProto: MutableMap<String, modelo.Opcionales> = gson.fromJson(opcionales, typeToken0)

        //------------------------------------------rutas de fonts ------------------------------------------------
        val typeFace = Typeface.createFromAsset(
            this@Opcionales.assets,
            "fonts/raleway_regular.ttf"
        )
        lblDesarrollo.setTypeface(typeFace)
        lblProto.setTypeface(typeFace)
        lblUnidad.setTypeface(typeFace)

        val typeFaceBold = Typeface.createFromAsset(
            this@Opcionales.assets,
            "fonts/Raleway-Bold.ttf"
        );

        eUnidad.setTypeface(typeFaceBold)
        eDesarrollo.setTypeface(typeFaceBold)
        eProto.setTypeface(typeFaceBold)

        arrTarjetaExpandida = ArrayList()
        arrayListProd = ArrayList()

        // cats starts empty and is handed to the factory as is.
        val cats: ArrayList<String> = ArrayList()
        Log.e("idProto", getIntent().getStringExtra("idProto").toString())

        // Grupos de opcionales construidos a partir del mapa recibido y el prototipo seleccionado
        val genres = GenreDataFactory.makeSingleCheckGenres(cats, hashMapOpgDetalleProto, getIntent().getStringExtra("idProto"))

        adapter = SingleCheckGenreAdapter(genres)


        recyclerView.adapter = adapter
        // The same list instance is held by adapterOpcionalesSeleccionados and edited in place by
        // the click listener, which is why the listener calls notifyDataSetChanged instead of
        // passing a new list.
        var arrayOpcionalesSeleccionados = ArrayList<OpcionalSeleccionado>()

        adapterOpcionalesSeleccionados = AdapterOpcionalesSeleccionados(applicationContext, arrayOpcionalesSeleccionados!!)
        recyclerOpcionalesSeleccionados.adapter = adapterOpcionalesSeleccionados

        adapter.setChildClickListener(object : OnCheckChildClickListener {
            override fun onCheckChildCLick(
                v: View?,
                isChecked: Boolean,
                checkedChild: CheckedExpandableGroup,
                childIndex: Int
            ) {


                // The tapped child of the group, cast to Artist to read its name, price, randomID,
                // group and image reference.
                val groupModel = checkedChild.items[childIndex] as Artist

                // A fresh overlay view is made on every tap; it is only attached to relativeLayer
                // when the child is being checked and has an imagenRef.
                val imageView = ImageView(applicationContext)
                // The total is rebuilt from the whole list after every tap rather than adjusted by
                // the tapped price, so it cannot drift from the list.
                sumatoriaOpcionales = 0.0

                // Walks every index of the group's selectedChildren; the tapped index is handled
                // in the first branch and every other index in the second.
                for (i in 0 until checkedChild.selectedChildren.size) {
                    Log.e("hola", "ma " + checkedChild.selectedChildren[i])

                    if (i == childIndex) {
                        if (isChecked == false) {
                            Log.e("veaomos1", "borrar id " + groupModel.randomID)

                            // Removes the first entry with the tapped child's randomID and its
                            // overlay; the break right after removeAt keeps the loop from reading
                            // past the shortened list.
                            for (x in 0..arrayOpcionalesSeleccionados.size - 1) {
                                if (arrayOpcionalesSeleccionados[x].randomId == groupModel.randomID) {
                                    relativeLayer.removeView(arrayOpcionalesSeleccionados[x].imagenMaterial)
                                    arrayOpcionalesSeleccionados.removeAt(x)
                                    break
                                }
                            }

                            checkedChild.unCheckChild(childIndex)
                            // On uncheck the walk stops here, so indices after the tapped one are
                            // left as they are.
                            break
                        } else {
                            Log.e("veaomos2", "agregar id " + groupModel.randomID)

                            if (groupModel.imagenRef != null) {
                                Log.e("randomId", groupModel.imagenRef!!.idMedia.toString())
                                colocarImagen(groupModel.imagenRef, imageView, applicationContext)
                                imageView.layoutParams = RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT,
                                    RelativeLayout.LayoutParams.MATCH_PARENT
                                )
                                relativeLayer!!.addView(imageView)
                            } else {
                                Log.e("randomId", "es nulll!!!")
                            }
                            // On check the loop continues, so every later index of the group is
                            // also unchecked by the branch below.
                            checkedChild.checkChild(childIndex)
                            arrayOpcionalesSeleccionados.add(
                                OpcionalSeleccionado(
                                    groupModel.name!!,
                                    groupModel.precio,
                                    groupModel.randomID,
                                    groupModel.grupo,
                                    imageView
                                )
                            )
                        }
                    } else {
                        Log.e("veaomos3", "borrar id " + groupModel.randomID+"    "+arrayOpcionalesSeleccionados.size)
                        // Every non-tapped child of the group is unchecked, and selections from
                        // the same grupo with a different randomID are dropped, leaving only the
                        // tapped option of that group.
                        checkedChild.unCheckChild(i)
                        // Matches are collected first and removed afterwards, because removing
                        // from arrayOpcionalesSeleccionados inside its own for-each would throw
                        // ConcurrentModificationException.
                        var arrayBorrar:ArrayList<OpcionalSeleccionado> = ArrayList<OpcionalSeleccionado>()
                        for (opciones in arrayOpcionalesSeleccionados) {
                            if (opciones.randomId != groupModel.randomID && opciones.grupo==groupModel.grupo) {
                                arrayBorrar.add(opciones)
                            }
                        }
                        for(itemOpcionalBorrar in arrayBorrar){
                            arrayOpcionalesSeleccionados.remove(itemOpcionalBorrar)
                            relativeLayer!!.removeView(itemOpcionalBorrar.imagenMaterial)
                        }
                    }
                }

                // Example: selected prices 1500.0 and 250.5 sum to 1750.5, which the es-MX
                // currency formatter shows as $1,750.50; an empty list shows the formatted zero.
                for (i in 0 until arrayOpcionalesSeleccionados.size) {
                    sumatoriaOpcionales = sumatoriaOpcionales + arrayOpcionalesSeleccionados[i].precio
                }
                lblTotalOpcionales.setText(formatterMx.format(sumatoriaOpcionales))
                adapterOpcionalesSeleccionados.notifyDataSetChanged()
                Log.e("hola", "ma " + groupModel.name)
                Log.e("hola", "ma " + groupModel.isFavorite)
            }
        })
        // The prototype image is loaded without Picasso, then given a saturation of 0 so it
        // renders in grayscale; the overlays added by the listener get no filter and keep their
        // colours.
        val utilerias = Utilerias()

        utilerias.colocarImagenSinLibreria(imagenProto, imgProto, applicationContext)

        val matrix = ColorMatrix()
        matrix.setSaturation(0f)

        imgProto.colorFilter = ColorMatrixColorFilter(matrix)
    }

    /**
     * Loads the media named by imagenRef.idMedia into imageView and does nothing when the
     * reference or its idMedia is null. A MediaBD row with the same id in the default Realm counts
     * as a local cached copy, and Picasso loads its file path. Otherwise Utilerias.readDataOK is
     * asked for the file and Picasso loads it once the callback delivers it, so the image may
     * appear after this method returns. That path requires a non-null contexto, and a null
     * imageView only skips the Picasso load.
     */
    fun colocarImagen(
        imagenRef: ImagenRef?,
        imageView: ImageView?,
        contexto: Context?
    ) {
        if (imagenRef == null) {
            return
        }
        var id_media = imagenRef!!.idMedia
        if (id_media == null) {
            return
        }
        val realm = Realm.getDefaultInstance()
        val mediaBD: MediaBD? = realm.where<MediaBD>(MediaBD::class.java)
            .equalTo("id", id_media)
            .findFirst()
        if (mediaBD != null) { // SI EXISTE EN LA Base de Datos
            if (imageView != null) {
                Picasso.get().load(File(mediaBD.path).absoluteFile).into(imageView)
            }
        } else { // Si NO existe en la Base de Datos
            val utilerias: Utilerias = Utilerias()
            utilerias.readDataOK(object : MyCallback {
                override fun onCallback(settings: File) {
                    if (imageView != null) {
                        Picasso.get().load(settings).into(imageView)
                    }
                }
            }, id_media, contexto!!)
        }
    }


}
