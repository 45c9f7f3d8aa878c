/*
 * Shows one prototype's detail screen and lets the user switch between its variants, pick a
 * gallery image and share it. onCreate picks the orientation and which variant and share controls
 * exist, then reads the "prototipo" extra and, if present, the "mapPrototipos" extra, and builds a
 * variant list sorted by commercial name. datosPrototipo redraws the labels, the main image and
 * one generated button per gallery image, and it runs again whenever a variant is tapped.
 * cargaFachadasTorre highlights the tapped button by its tag and shows the matching image from
 * Realm, or downloads it through Utilerias. compartirPrototipo packs the prototype into extras,
 * some as Gson JSON, for CompartirPrototipo.
 */
package secciones.prototipos

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.gson.Gson

import io.realm.Realm

import java.io.File

import menu_principal.ClickListenerMenu

import modelo.GaleriaItem
import modelo.MediaBD
import modelo.Prototipo

import mx.valrofen.R

import utilerias.MyCallback
import utilerias.Utilerias

class PrototipoDetalle : AppCompatActivity() {

    /**
     * Lives in the companion, so the value is shared by every instance and outlives this activity;
     * onCreate never resets it, and it is only written when a variant row is tapped.
     */
    companion object {
        var seleccion = 0
    }

    /**
     * Only one pair of these four controls is assigned, depending on the device type, and the
     * other pair stays null, which is why every use goes through ?.
     */
    var imgCompartir: ImageView? = null
    var imgVariantes: ImageView? = null
    var btnVariantes: Button? = null
    var btnCompartir: Button?= null
    lateinit var imgZoom: ImageView
    lateinit var layoutBotones: LinearLayout

    /**
     * Holds the image buttons built by the latest datosPrototipo call, which clears it first;
     * cargaFachadasTorre walks it to recolour the buttons.
     */
    internal var arrayBtnTorres = ArrayList<TextView>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_prototipo_detalle)
        val utilerias = Utilerias()
        // Tablets get landscape with the Button controls; other devices get portrait with the
        // ImageView controls.
        if(utilerias.isTabletDevice(applicationContext)){
            this.requestedOrientation=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            btnVariantes = findViewById(R.id.btnVariantes)
            btnCompartir= findViewById(R.id.btnCompartir)
        }else{
            this.requestedOrientation=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            imgVariantes = findViewById(R.id.imgVariantes)
            imgCompartir= findViewById(R.id.imgCompartir)
        }
        val lblNombreProto = findViewById<TextView>(R.id.lblNombreProto)
        val lblMetraje = findViewById<TextView>(R.id.lblMetraje)
        val lblCaracteristicas = findViewById<TextView>(R.id.lblCaracteristicas)
        val recyclerviewVariantes = findViewById<RecyclerView>(R.id.recyclerVariantes)
        recyclerviewVariantes.layoutManager = LinearLayoutManager(applicationContext)
        // Both variant controls toggle the same list between GONE and VISIBLE.
        btnVariantes?.setOnClickListener{
            if(recyclerviewVariantes.visibility==View.GONE){
                recyclerviewVariantes.visibility=View.VISIBLE
            }else{
                recyclerviewVariantes.visibility=View.GONE
            }
        }
        imgVariantes?.setOnClickListener{
            if(recyclerviewVariantes.visibility==View.GONE){
                recyclerviewVariantes.visibility=View.VISIBLE
            }else{
                recyclerviewVariantes.visibility=View.GONE
            }
        }
        imgZoom=findViewById(R.id.imgZoom)
        layoutBotones=findViewById(R.id.layoutBotones)
        var imgCerrar=findViewById<ImageView>(R.id.imgCerrar)
        imgCerrar.setOnClickListener{
            finish()
        }
        val raleway = Typeface.createFromAsset(
                applicationContext.assets,
                "fonts/raleway_regular.ttf"
        )
        lblNombreProto.typeface=raleway
        lblMetraje.typeface=raleway
        lblCaracteristicas.typeface=raleway

        if(intent!=null){
            // The non-null cast throws if the extra is missing, so callers must always pass
            // "prototipo".
            val prototipo = intent.getSerializableExtra("prototipo") as Prototipo
            val arrayListPrototipos = ArrayList<Prototipo>()

            // Without "mapPrototipos" the recycler gets no adapter and the variant controls are
            // never hidden.
            if(intent.getSerializableExtra("mapPrototipos") != null ){
                val mapPrototipos = intent.getSerializableExtra("mapPrototipos") as HashMap<String,Prototipo>
                // The current prototype goes first, then each variant key that exists in the map;
                // keys missing from the map are skipped. For example, keys A and B with only A in
                // the map give a list of size 2.
                arrayListPrototipos.add(prototipo)
                Log.e("lalalalalaaaaaa",arrayListPrototipos.size.toString())

                if(prototipo.variantes != null) {
                    for ((key, value) in prototipo.variantes!!) {
                        Log.e("variantes", key.toString())

                        mapPrototipos[key]?.let { arrayListPrototipos.add(it) }
                    }
                }
                // A size of 1 means no variant was resolved, so there is nothing to choose and
                // both toggles are hidden.
                if(arrayListPrototipos.size<=1){
                    btnVariantes?.visibility=View.GONE
                    imgVariantes?.visibility=View.GONE
                }else{
                    // Both selectors are the same, so the second never breaks a tie; null
                    // nombreComercial values sort first. Click positions index this sorted list,
                    // not arrayListPrototipos.
                    val listaVariantes=arrayListPrototipos.sortedWith(compareBy({ it.nombreComercial }, { it.nombreComercial }))
                    // Declared before it is assigned so the click listener can refer to the
                    // adapter; by the time a click arrives the variable is set.
                    var adapterVariantes: AdapterVariantes? = null
                    adapterVariantes = AdapterVariantes(listaVariantes,applicationContext,object :ClickListenerMenu{
                        override fun onClick(vista: View, position: Int) {
                            Log.e("listaVariantes",listaVariantes[position].nombreComercial.toString())
                            seleccion= position
                            adapterVariantes!!.notifyDataSetChanged()
                            // Rebuilds the whole screen for the chosen variant and then closes the
                            // list.
                            datosPrototipo(listaVariantes[position],lblNombreProto,lblMetraje,lblCaracteristicas)
                            recyclerviewVariantes.visibility=View.GONE
                        }
                    })
                    recyclerviewVariantes.adapter= adapterVariantes
                }
            }
            // The first display always uses the prototype from the intent, whatever seleccion held
            // before.
            datosPrototipo(prototipo,lblNombreProto,lblMetraje,lblCaracteristicas)
        }
    }



    /**
     * Can run again for another variant because it empties arrayBtnTorres and layoutBotones before
     * rebuilding them, and it rebinds the name and share listeners to the new prototype.
     */
    fun datosPrototipo(prototipo: Prototipo,lblNombreProto:TextView,lblMetraje:TextView,lblCaracteristicas:TextView) {
        // The label starts out showing the value chosen by obtenerNombreAMostrar; each tap shows
        // the other name and stores that choice through seleccionNombrePrototipo (false means
        // nombreComercial, as obtenerNombreAMostrar is read).
        var mostrarComercial = FuncionesPrototipo().obtenerNombreAMostrar(applicationContext)
        // These remember the title of the first gallery item that has an image, so that item's
        // button is selected automatically.
        var primeraImagen = false
        var idPrimeraImagen = ""
        arrayBtnTorres.clear()
        layoutBotones.removeAllViewsInLayout()
        if(prototipo.nombreComercial!=null){
            val funcionesPrototipo = FuncionesPrototipo()
            // A true preference shows nombre and false shows nombreComercial; without a commercial
            // name, nombre is always shown.
            if(funcionesPrototipo.obtenerNombreAMostrar(applicationContext)){
                lblNombreProto.text=prototipo.nombre
            }else{
                lblNombreProto.text=prototipo.nombreComercial
            }
        }else{
            lblNombreProto.text=prototipo.nombre
            Log.e("notienenombrecomercial","no tiene nombre comercial")
        }

        // When metrajes or caracteristicas is null, the label keeps whatever text it already had.
        if(prototipo.metrajes!=null) {
            lblMetraje.text = prototipo.metrajes?.metrajesFull
        }

        if(prototipo.caracteristicas!=null) {
            lblCaracteristicas.text = prototipo.caracteristicas?.fullName2
        }
        // idMedia is used here as a file path, so the image loads from local storage.
        if(prototipo.imagenRef!=null){
            val refImageCaracteristica = prototipo.imagenRef
            Glide.with(applicationContext)
                    .load(File(refImageCaracteristica!!.idMedia).absoluteFile)
                    .placeholder(R.drawable.placeholder)
                    .into(imgZoom)
        }
        val arrayListGaleria = ArrayList<GaleriaItem>()
        if(prototipo.imagenes!=null){
            if(prototipo.imagenes!!.items!=null){
                for ((key, value) in prototipo.imagenes!!.items!!) {
                    arrayListGaleria.add(value)
                }
            }
        }

        // Gallery buttons follow the ascending orden value; the repeated selector changes nothing.
        val listaImagenes=arrayListGaleria.sortedWith(compareBy({ it.orden }, { it.orden }))

        // The toggle only works when a commercial name exists, and mostrarComercial is local to
        // this call, so each redraw starts again from the stored preference.
        lblNombreProto.setOnClickListener {
            if(prototipo.nombreComercial!=null) {
                if (mostrarComercial) {
                    lblNombreProto.text = prototipo.nombreComercial
                    mostrarComercial = false
                    val funcionesPrototipo = FuncionesPrototipo()
                    funcionesPrototipo.seleccionNombrePrototipo(applicationContext, false)
                } else {
                    val funcionesPrototipo = FuncionesPrototipo()
                    funcionesPrototipo.seleccionNombrePrototipo(applicationContext, true)
                    lblNombreProto.text = prototipo.nombre
                    mostrarComercial = true
                }
            }
        }
        // An empty gallery makes this range empty, so no buttons are added and the main image
        // stays as set above.
        for (position in  0..listaImagenes.size -1) {
            val imagenRef=listaImagenes[position].imagenRef
            if(imagenRef!=null){
                if(!primeraImagen) {
                    // Throws if the first item with an image has no titulo.
                    idPrimeraImagen = listaImagenes[position].titulo!!
                    primeraImagen = true
                }
                val btnTorre = TextView(applicationContext)
                btnTorre.text=listaImagenes[position].titulo
                btnTorre.tag= imagenRef.idMedia
                // Each button is 300x100 px with the same weight, so any spare width in the row is
                // split equally among them.
                btnTorre.layoutParams= LinearLayout.LayoutParams(300, 100)
                val raleway = Typeface.createFromAsset(
                        applicationContext.assets,
                        "fonts/raleway_regular.ttf"
                )
                btnTorre.typeface=raleway
                btnTorre.textSize=15f
                btnTorre.gravity=Gravity.CENTER
                val params = btnTorre.layoutParams as LinearLayout.LayoutParams
                params.setMargins(10,10,10,10)
                params.weight=330.0f
                btnTorre.layoutParams = params
                btnTorre.setTextColor(Color.WHITE)
                btnTorre.setBackgroundColor(ContextCompat.getColor(applicationContext,R.color.gris))
                arrayBtnTorres.add(btnTorre)
                layoutBotones.setPadding(16,0,16,0)
                // The row height is only set when at least one button is created.
                layoutBotones.layoutParams.height=100

                layoutBotones.addView(btnTorre)
                btnTorre.setOnClickListener {
                    cargaFachadasTorre(it)
                }
                // Matching is by title, so if two items share the first title, both trigger a load
                // and the later one shows.
                if(btnTorre.text.equals(idPrimeraImagen)){
                    cargaFachadasTorre(btnTorre)
                }
            }
        }
        // Rebinding the listeners on every call means sharing always uses the prototype currently
        // shown.
        btnCompartir?.setOnClickListener {
            compartirPrototipo(prototipo)
        }
        imgCompartir?.setOnClickListener {
            compartirPrototipo(prototipo)
        }
    }

    /**
     * Prefers the commercial name, sends "caracteristicasArray" every time (as "[]" when there are
     * no características) and sends "imagenes" only when gallery items exist, in map order rather
     * than sorted by orden.
     */
    private fun compartirPrototipo(prototipo: Prototipo) {
        val intent= Intent(applicationContext,CompartirPrototipo::class.java)
        if(prototipo.nombreComercial!=null) {
            intent.putExtra("nombre",prototipo.nombreComercial)
        }else{
            intent.putExtra("nombre",prototipo.nombre)
        }

        if(prototipo.metrajes!=null){
            intent.putExtra("metraje",prototipo.metrajes?.metrajesFull)
        }
        val caracteristicas=ArrayList<Any>()
        if(prototipo.caracteristicas!=null){
            intent.putExtra("caracteristicas",prototipo.caracteristicas?.fullName2)
            caracteristicas.addAll(prototipo.caracteristicas!!.arrayListCaracteristicas)
        }
        val caracteristicasArray = Gson().toJson(caracteristicas)
        intent.putExtra("caracteristicasArray",caracteristicasArray)
        if(prototipo.imagenes!=null){
            if(prototipo.imagenes!!.items!=null){
                val imagenes = ArrayList<GaleriaItem>()
                for ((key, value) in prototipo.imagenes!!.items!!) {
                    imagenes.add(value)
                }
                val json = Gson().toJson(imagenes)
                intent.putExtra("imagenes",json)
            }
        }
        startActivity(intent)
    }

    private fun cargaFachadasTorre(v: View) {
        // The tag is the image's idMedia, set in datosPrototipo; the cast throws if a view without
        // a String tag is passed.
        val idTorreSeleccionada = v.tag as String
        // Every button whose tag matches is darkened and all others go back to grey; text stays
        // white either way.
        for ( position in  0..arrayBtnTorres.size-1) {
            if (arrayBtnTorres[position].tag == idTorreSeleccionada) {
                arrayBtnTorres[position].setBackgroundColor(ContextCompat.getColor(applicationContext,R.color.oscuro))
                arrayBtnTorres[position].setTextColor(Color.WHITE)
            } else {
                arrayBtnTorres[position].setBackgroundColor(ContextCompat.getColor(applicationContext,R.color.gris))
                arrayBtnTorres[position].setTextColor(Color.WHITE)
            }
        }
        val realm = Realm.getDefaultInstance()
        // Looks up the media record whose id equals the image's idMedia; a hit is loaded from its
        // stored path.
        val mediaBD = realm.where(MediaBD::class.java).equalTo("id", idTorreSeleccionada).findFirst()

        if(mediaBD!=null) {
            Log.e("imagen",mediaBD.nombre+"  "+mediaBD.path)
            Glide.with(applicationContext)
                    .load(mediaBD.path)
                    .placeholder(R.drawable.placeholder)
                    .into(imgZoom)
        }else{
            // La imagen no está en la base local: se descarga y se muestra al terminar
            val utilerias = Utilerias()
            // readDataOK receives the same id, and its callback loads the returned File into
            // imgZoom.
            utilerias.readDataOK(object : MyCallback{
                override fun onCallback(settings: File) {
                    Log.e("onCallback","Imagen descargada "+settings)
                    Glide.with(applicationContext)
                            .load(settings)
                            .placeholder(R.drawable.placeholder)
                            .into(imgZoom)
                }

            },idTorreSeleccionada,applicationContext)
        }
    }
}
