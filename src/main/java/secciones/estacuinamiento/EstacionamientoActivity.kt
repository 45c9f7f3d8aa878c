/*
 * Shows the parking spots passed in through the intent as JSON, with their names, statuses, summed
 * price and linked unit, and lets the user browse the development's clusters and each cluster's
 * parking levels in two ViewPagers. Startup runs through onCreate, then actualizar, which orders
 * the clusters, and then obtenerListaFachadas. That method asks FuncionesDisponibilidad for the
 * cluster detail and, in the callback, builds the levels pager and draws the first level through
 * FuncionesEstacionamiento.validarImagen. Swiping a cluster reloads its levels and resets the
 * level index to 0. The ocultarDatos1 and ocurtadDatos2 flags keep the spot info card only on the
 * first draw of each path and hide it on later ones.
 */
package secciones.estacuinamiento

import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.google.gson.GsonBuilder

import java.text.DecimalFormat
import java.text.NumberFormat

import menu_principal.ClickListenerMenu

import modelo.ClusterDetalle
import modelo.ClusterResumen
import modelo.Fachada
import modelo.UnidadEstacionamientoDetalle

import mx.valrofen.R

import secciones.DisponibilidadID
import secciones.disponibilidad.FuncionesDisponibilidad
import secciones.disponibilidad.slides.SlideCluster
import secciones.disponibilidad.slides.SlideFachada

import utilerias.MyCallbackClusterDetalle
import utilerias.Utilerias

class EstacionamientoActivity : AppCompatActivity() {

    /**
     * Development id from the shared detail; it is set before actualizar because every level load
     * sends it to consultaCluster.
     */
    var desarrolloid: String = ""
    lateinit var arrayCluster: ArrayList<ClusterResumen>
    private lateinit var pagerCluster: ViewPager
    lateinit var pagerCl: PagerEstacionamiento
    /**
     * Index into arrayCluster of the cluster on screen; the level callback reads it to pass that
     * cluster's name on.
     */
    var clusterSeleccionado:Int = 0
    lateinit var imgNextCluster: ImageView
    lateinit var imgBackCluster: ImageView
    lateinit var arrayNivelEst: ArrayList<Fachada>
    private lateinit var pagerNivelEstacionamiento: ViewPager
    lateinit var imgBackNivelEst: ImageView
    lateinit var imgNextNivelEst: ImageView
    /**
     * Index into arrayNivelEst of the level on screen; a cluster swipe resets it to 0.
     */
    var nivelSeleccionado = 0
    lateinit var linearMapeosEstacionamiento: LinearLayout
    lateinit var infoCajon: CardView
    lateinit var btnCompartirEst: Button
    lateinit var btnEnviarA: Button
    lateinit var lblNombre1: TextView
    lateinit var lblPrecio: TextView
    var font2 : Typeface? = null
    lateinit var lblStatus: TextView
    lateinit var lblUnidadRelacionada: TextView
    lateinit var imgProto1: ImageView
    lateinit var clusterDetalleSeleccionado: ClusterDetalle
    var unidadID: String? = null
    lateinit var linearInfo: LinearLayout
    lateinit var btnCotizar: Button
    var correoCte: String? = null
    lateinit var estacionamientoActivity: EstacionamientoActivity
    var nombreCte: String = ""
    lateinit var recyclerCajones: RecyclerView
    /**
     * Spots decoded from the intent; read when the header is filled and when the spots adapter is
     * built after each level load.
     */
    var arrayEstacionamiento: List<UnidadEstacionamientoDetalle> = ArrayList()
    /**
     * Taken from the last spot in the list; actualizar uses it to pick the starting cluster page.
     */
    var idCluster: String = ""
    /**
     * Taken from the last spot in the list; the level callback uses it to pick the starting level
     * page.
     */
    var idNivel: String = ""

    /**
     * Stays null until a cluster load returns at least one level, so the level arrows do nothing
     * before then.
     */
    var pagerNiv: PagerNivel? = null
    /**
     * Left null on tablets and passed as null to validarImagen.
     */
    var scrollView: ScrollView? = null

    /**
     * False until the level pager's listener first draws a level; after that, every level swipe
     * hides the spot info card and clears unidadID.
     */
    var ocultarDatos1 = false
    /**
     * Same pattern for level loads: only the first callback keeps the spot info, and each later
     * one hides it and clears unidadID.
     */
    var ocurtadDatos2 = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_estacionamientos_id)
        pagerCluster = findViewById(R.id.pagerCluster)
        pagerNivelEstacionamiento = findViewById(R.id.pagerNivelEstacionamiento)
        imgNextCluster = findViewById(R.id.imgNextCluster)
        imgBackCluster = findViewById(R.id.imgBackCluster)
        imgBackNivelEst = findViewById(R.id.imgBackNivelEst)
        imgNextNivelEst = findViewById(R.id.imgNextNivelEst)
        linearMapeosEstacionamiento = findViewById(R.id.linearMapeosEstacionamiento)
        infoCajon = findViewById(R.id.infoCajon)
        btnCompartirEst = findViewById(R.id.btnCompartirEst)
        btnEnviarA = findViewById(R.id.btnEnviarA)
        lblNombre1 = findViewById(R.id.lblNombre1)
        lblPrecio = findViewById(R.id.lblPrecio)
        lblStatus = findViewById(R.id.lblStatus)
        lblUnidadRelacionada = findViewById(R.id.lblUnidadRelacionada)
        imgProto1 = findViewById(R.id.imgProto1)
        linearInfo = findViewById(R.id.linearInfo)
        btnCotizar = findViewById(R.id.btnCotizar)
        estacionamientoActivity = this

        recyclerCajones = findViewById(R.id.recyclerCajones)
        val lManager: RecyclerView.LayoutManager = LinearLayoutManager(this)
        val mlayoutManager = LinearLayoutManager(this.applicationContext, LinearLayoutManager.HORIZONTAL, false)

        // The quote button starts hidden; only validarImagen, which receives it, could show it
        // again.
        btnCotizar.visibility= View.GONE

        recyclerCajones.layoutManager = mlayoutManager

        // Regular weight for the name, price and unit labels; the bold font2 is also handed to
        // both slide adapters.
        val font: Typeface? = Typeface.createFromAsset(assets, "fonts/raleway_regular.ttf")


        lblPrecio.setTypeface(font)

        lblNombre1.setTypeface(font)

        lblUnidadRelacionada.setTypeface(font)

        font2 = Typeface.createFromAsset(assets, "fonts/Raleway-Bold.ttf")

        lblStatus.setTypeface(font2)

        // On phones the scroll view is looked up; on tablets it stays null.
        val mUtilerias = Utilerias()
        if (!mUtilerias.isTabletDevice(this.applicationContext)) {
            // Solo en teléfonos el contenido va dentro de un scroll
            scrollView  =findViewById(R.id.scrollView);
        }

        unidadID = intent.getStringExtra("unidadID")
        var arrayEstacionamiento1 = intent.getStringExtra("arrEstacionamientos")

        var gson = GsonBuilder().create()

        // The extra holds a JSON array of spots, which Gson decodes into an array and turns into a
        // List.
        arrayEstacionamiento = gson.fromJson(arrayEstacionamiento1, Array<UnidadEstacionamientoDetalle>::class.java).toList()

        var concatenarNombres = ""
        var concatenarStatus = ""
        var costoTotal = 0.0

        // Builds comma-joined names and statuses and the price total in one pass, e.g. spots A1 at
        // 50000.0 and A2 at 45000.0 give "A1,A2," and 95000.0.
        for (i in 0..arrayEstacionamiento!!.size - 1) {
            Log.e("arrayEstacionamiento",arrayEstacionamiento!![i].nombre.toString())
            Log.e("arrayEstacionamiento",arrayEstacionamiento!![i].idNivel.toString())
            Log.e("arrayEstacionamiento",arrayEstacionamiento!![i].idCluster.toString())
            concatenarNombres += arrayEstacionamiento!![i].nombre+","
            costoTotal += arrayEstacionamiento!![i].precio
            concatenarStatus += arrayEstacionamiento!![i].status+","
            // Each pass overwrites these, so the last spot's cluster and level decide which pages
            // open first.
            idCluster = arrayEstacionamiento!![i].idCluster
            idNivel = arrayEstacionamiento!![i].idNivel!!
        }
        // Groups thousands and drops decimals, so 95000.0 shows as "$95,000" in an English locale.
        val formatter: NumberFormat = DecimalFormat("#,###")

        // Drops the trailing comma left by the loop, e.g. "Libre,Libre," becomes "Libre,Libre".
        concatenarStatus = concatenarStatus.substring(
            0,
            concatenarStatus.length - 1
        )
        lblStatus.text=concatenarStatus
        concatenarNombres = concatenarNombres.substring(
            0,
            concatenarNombres.length - 1
        )
        lblNombre1.text="Cajones:\n "+concatenarNombres
        lblPrecio.text="$"+formatter.format(costoTotal)
        var departamento = intent.getStringExtra("departamento")
        lblUnidadRelacionada.text="Asignado a la unidad: "+departamento

        Log.e("unidadID",unidadID.toString())

        // Cluster data comes from a static shared field; if it is null, pagerCl and arrayCluster
        // stay uninitialized, so the cluster arrows check pagerCl before using it.
        val mDesarrolloDetalle = DisponibilidadID.desarrolloDetalleEstatico
        if(mDesarrolloDetalle!=null){
            // desarrolloid has to be set before actualizar, because actualizar ends by starting a
            // level load that sends it.
            desarrolloid = mDesarrolloDetalle!!.id
            actualizar(mDesarrolloDetalle!!.clusters)
        }


        imgNextCluster.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (this@EstacionamientoActivity::pagerCl.isInitialized) pagerCl.lanzarDerechaCluster()
            }
        })

        imgBackCluster.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (this@EstacionamientoActivity::pagerCl.isInitialized) pagerCl.lanzarIzquierdaCluster()
            }
        })

        imgNextNivelEst.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Safe call: before any level list has loaded, pagerNiv is null and the arrow does
                // nothing.
                pagerNiv?.lanzarDerechaNivel()
            }
        })

        imgBackNivelEst.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                pagerNiv?.lanzarIzquierdaNivel()
            }
        })

        pagerCluster.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(arg0: Int) {}
            override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {}
            // A new cluster starts a fresh level load. The callback runs later and by then reads
            // the updated clusterSeleccionado for the cluster name.
            override fun onPageSelected(position: Int) {
                Log.e("position", position.toString() + "")
                obtenerListaFachadas(arrayCluster[position].id)
                clusterSeleccionado = position
                pagerCl.actualizarCluster(clusterSeleccionado)
                pagerCl.actualizaBotonesCluster()

                // The level index goes back to the first level, because the new cluster's level
                // list replaces the old one.
                nivelSeleccionado = 0
                pagerNiv?.actualizarNivel(nivelSeleccionado)
                pagerNiv?.actualizaBotonesNivel()

                // Info about a spot in the previous cluster no longer applies, so the card and
                // both action buttons are hidden.
                infoCajon.visibility = View.GONE
                btnCompartirEst.visibility = View.GONE
                btnEnviarA.visibility = View.GONE
            }
        })

        pagerNivelEstacionamiento.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(arg0: Int) {}
            override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {}
            override fun onPageSelected(position: Int) {
                Log.e("positionNivel", position.toString() + "")
                nivelSeleccionado = position
                pagerNiv?.actualizarNivel(nivelSeleccionado)
                pagerNiv?.actualizaBotonesNivel()

                val mFuncionesEstacionamiento:FuncionesEstacionamiento= FuncionesEstacionamiento()
                // Returning here also skips the ocultarDatos1 update, so swipes made while a load
                // is pending do not count as the first draw.
                val mFachada = arrayNivelEst.getOrNull(position) ?: return

                // Draws the selected level's map and spot info. The flags are passed with their
                // values from before this swipe.
                mFuncionesEstacionamiento.validarImagen(
                    mFachada,
                    this@EstacionamientoActivity.applicationContext,
                    linearMapeosEstacionamiento,
                    arrayNivelEst,
                    nivelSeleccionado,
                    clusterDetalleSeleccionado,
                    btnEnviarA,
                    btnCompartirEst,
                    infoCajon,
                    scrollView,
                    lblNombre1,
                    lblPrecio,
                    lblStatus,
                    lblUnidadRelacionada,
                    imgProto1,
                    arrayCluster.get(clusterSeleccionado).nombre,
                    estacionamientoActivity,
                    unidadID,
                    recyclerCajones,
                    btnCotizar,
                    clusterSeleccionado,
                    nombreCte,
                    correoCte,
                    ocultarDatos1,
                    ocurtadDatos2
                )

                // Only the first level selection keeps the spot info visible. Every later one
                // hides the card and buttons and drops unidadID, so validarImagen gets null from
                // then on.
                if(!ocultarDatos1){
                    ocultarDatos1 = true
                }else{
                    infoCajon.visibility = View.GONE
                    btnCompartirEst.visibility = View.GONE
                    btnEnviarA.visibility = View.GONE
                    unidadID = null
                }
            }
        })
    }//end 0nCreate

    /**
     * A null map only logs, which leaves arrayCluster and pagerCl uninitialized.
     */
    fun actualizar(mapClusters: Map<String, ClusterResumen>?) {
        var i: Int
        if (mapClusters != null) {
            arrayCluster = ArrayList()

            // Clusters are shown in ascending orden. The index of the one whose id matches
            // idCluster becomes the selected page; if none matches, clusterSeleccionado keeps its
            // previous value.
            for ((key,valor) in mapClusters.toList().sortedBy { (_,value)-> value.orden } ) {
                if (valor.id.equals(idCluster)) {
                    clusterSeleccionado = arrayCluster.size
                }
                arrayCluster.add(valor)
            }

            val slidCluster: SlideCluster = SlideCluster(this.applicationContext, arrayCluster,null,font2)
            pagerCluster.adapter = slidCluster
            // Jumps to the chosen cluster without animation before the page listener can act on
            // it.
            pagerCluster.setCurrentItem(clusterSeleccionado, false)
            // Last valid page index, e.g. 4 clusters give 3.
            i = (arrayCluster.size!! - 1)
            pagerCl = PagerEstacionamiento(
                this.clusterSeleccionado,
                i,
                pagerCluster,
                imgBackCluster,
                imgNextCluster
            )
            pagerCl.actualizaBotonesCluster()

            // Loads levels for the cluster at clusterSeleccionado.
            obtenerListaFachadas(arrayCluster[clusterSeleccionado].id)

        } else {
            Log.e("arrayCluster", ("arrayCluster es null"))
        }
    }

    /**
     * Asynchronous: the levels list is emptied now and refilled in the callback, so until it
     * returns arrayNivelEst is empty and a level swipe finds no level to draw.
     */
    fun obtenerListaFachadas(idCluster: String) {
        Log.e("idCluster", idCluster)
        arrayNivelEst= ArrayList<Fachada>()
        val mFuncionesDisponibilidad = FuncionesDisponibilidad()
        // Runs once per consultaCluster reply and rebuilds everything that depends on the cluster
        // detail.
        val myCallbackClusterDetalle = object : MyCallbackClusterDetalle {
            override fun onCallback(clusterDetalle: ClusterDetalle) {
                clusterDetalleSeleccionado = clusterDetalle
                // Emptied again on arrival, so each reply fills a fresh list instead of adding to
                // an older one.
                arrayNivelEst = ArrayList<Fachada>()

                // Se espera al layout del recycler para conocer sus medidas
                recyclerCajones.viewTreeObserver.addOnGlobalLayoutListener(
                    object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            // Removed on its first run, so the spots adapter is built once per
                            // reply, with the measured size.
                            recyclerCajones.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            Log.e("recyclerComparador","$"+recyclerCajones.height+"    "+recyclerCajones.width)
                            // Half the recycler width goes to the adapter, e.g. 1080 px wide gives
                            // 540.
                            var mitadWidth = recyclerCajones.width/2

                            val adaptadorEstacionamiento = AdapterCajones(arrayEstacionamiento, object : ClickListenerMenu {
                                override fun onClick(vista: View, position: Int) {}
                            }, this@EstacionamientoActivity.applicationContext,clusterDetalleSeleccionado,
                                mitadWidth,recyclerCajones.height)
                            // With no spots, the recycler keeps whatever adapter it had.
                            if (!arrayEstacionamiento!!.isEmpty()) {
                                recyclerCajones.adapter = adaptadorEstacionamiento
                            }
                        }
                    })

                val mapNiveles : Map<String, Fachada>? = clusterDetalleSeleccionado.nivelesEstacionamientos

                if (mapNiveles != null && mapNiveles.isNotEmpty()) {
                    var i:Int = 0
                    // Levels are ordered by orden. i ends as the index of the level matching
                    // idNivel, or 0 if none matches.
                    for ((key,valor) in mapNiveles.toList().sortedBy { (_,value)-> value.orden }) {

                        Log.e("valor", valor!!.nombre.toString())
                        if (valor.id == idNivel) {
                            i = arrayNivelEst.size
                        }
                        arrayNivelEst.add(valor)
                    }

                    Log.e("arrayNivelEst", arrayNivelEst.size.toString())

                    // The current index and the last index, size minus one, are given to the pager
                    // helper that drives the level arrows.
                    pagerNiv = PagerNivel(
                        this@EstacionamientoActivity.nivelSeleccionado,
                        arrayNivelEst.size - 1,
                        pagerNivelEstacionamiento,
                        imgBackNivelEst,
                        imgNextNivelEst
                    )
                    pagerNiv?.actualizaBotonesNivel()

                    val mFuncionesEstacionamiento:FuncionesEstacionamiento= FuncionesEstacionamiento()
                    // The first level is drawn here whatever i is; the map for level i only
                    // appears if the pager moves to it.
                    val mFachada = arrayNivelEst[0]


                    mFuncionesEstacionamiento.validarImagen(
                        mFachada,      //Fachada Detalle
                        this@EstacionamientoActivity.applicationContext, //Contexto
                        linearMapeosEstacionamiento,  //Layout
                        arrayNivelEst,
                        nivelSeleccionado,
                        clusterDetalleSeleccionado,
                        btnEnviarA,
                        btnCompartirEst,
                        infoCajon,
                        scrollView,
                        lblNombre1,
                        lblPrecio,
                        lblStatus,
                        lblUnidadRelacionada,
                        imgProto1,
                        arrayCluster.get(clusterSeleccionado).nombre,
                        estacionamientoActivity,
                        unidadID,
                        recyclerCajones,
                        btnCotizar,
                        clusterSeleccionado,
                        nombreCte,
                        correoCte,
                        ocultarDatos1,
                        ocurtadDatos2
                    )
                    // Same first-time rule as ocultarDatos1, counted per level load, so a second
                    // cluster's load hides the spot info and clears unidadID.
                    if(!ocurtadDatos2){
                        ocurtadDatos2 = true
                    }else{
                        infoCajon.visibility = View.GONE
                        btnCompartirEst.visibility = View.GONE
                        btnEnviarA.visibility = View.GONE
                        unidadID = null
                    }

                    // A new adapter puts the pager back on page 0. Moving it to i below then fires
                    // the level listener when i is not 0, and that listener draws level i.
                    pagerNivelEstacionamiento.adapter = (SlideFachada(this@EstacionamientoActivity.applicationContext,arrayNivelEst,null,font2))

                    pagerNivelEstacionamiento.setCurrentItem(i)
                }
                else{
                    // A cluster with no parking levels gets an empty pager. pagerNiv keeps
                    // whatever the previous cluster set.
                    pagerNivelEstacionamiento.adapter = (SlideFachada(this@EstacionamientoActivity.applicationContext,arrayNivelEst,null,font2))
                }
            }
        }//Callback

        // The result comes back through myCallbackClusterDetalle; until then the levels list stays
        // empty.
        mFuncionesDisponibilidad.consultaCluster(desarrolloid, idCluster, myCallbackClusterDetalle,this@EstacionamientoActivity.applicationContext)
    }

}
