/*
 * Shows a development's parking by cluster and level, and lets the user pick a single parking spot
 * to view, quote, share or email as a PDF. onCreateView wires two ViewPagers and calls actualizar,
 * which loads the first cluster. The cluster detail arrives asynchronously in obtenerListaFachadas
 * and fills the level list. validarImagen then finds the level image, locally or by download, and
 * colocarImagenNivel builds a MapeoEstacionamiento over it. A tap on that map comes back through
 * vistaMapaEventEstacionamiento, which sets unidadEsta and reveals the info card and buttons.
 * clusterSeleccionado, nivelSeleccionado, imagenNivel and unidadEsta are shared by these steps,
 * and the quote and PDF actions read them as the last taps left them.
 */
package secciones

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.core.content.FileProvider

import com.google.gson.Gson
import com.hendrix.pdfmyxml.PdfDocument
import com.hendrix.pdfmyxml.viewRenderer.AbstractViewRenderer
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator

import io.realm.Realm

import java.io.File
import java.io.FileInputStream
import java.io.Serializable
import java.text.DecimalFormat
import java.text.NumberFormat

import menu_principal.FragmentDesarrollo

import modelo.ClusterDetalle
import modelo.ClusterResumen
import modelo.DesarrolloDetalle
import modelo.Fachada
import modelo.ImagenRef
import modelo.Mapping
import modelo.MediaBD
import modelo.UnidadEstacionamientoDetalle

import mx.valrofen.R

import remoto.Servicios

import secciones.disponibilidad.FuncionesDisponibilidad
import secciones.disponibilidad.slides.SlideCluster
import secciones.disponibilidad.slides.SlideFachada
import secciones.estacuinamiento.MapeoEstacionamiento
import secciones.estacuinamiento.PagerEstacionamiento
import secciones.estacuinamiento.PagerNivel
import secciones.estacuinamiento.UtilsEstacionamiento
import secciones.estacuinamiento.VistaMapaEventEstacionamiento
import secciones.estacuinamiento.cotizacion_est.CotizadorEstacionamiento

import utilerias.EnviarAProspecto
import utilerias.MyCallback
import utilerias.MyCallbackClusterDetalle
import utilerias.Utilerias

/**
 * Gets `desarrollo` from FragmentDesarrollo and implements VistaMapaEventEstacionamiento, so the
 * MapeoEstacionamiento it creates can hand it the index of a tapped spot.
 */
class EstacionamientosID : FragmentDesarrollo(), VistaMapaEventEstacionamiento {
    private lateinit var pagerCluster: ViewPager
    /**
     * Clusters sorted by `orden`; a pagerCluster page position is an index into this list.
     */
    lateinit var arrayCluster: ArrayList<ClusterResumen>
    lateinit var pagerCl: PagerEstacionamiento
    /**
     * Index into arrayCluster of the cluster page on screen; changed only by the cluster page
     * listener.
     */
    var clusterSeleccionado = 0
    /**
     * Index into arrayNivelEst; the cluster page listener resets it to 0 and the level page
     * listener sets it. colocarImagenNivel and the PDF read it to choose the level.
     */
    var nivelSeleccionado = 0
    /**
     * Assigned only inside the cluster-detail callback, so code that can run before the first
     * callback must check isInitialized.
     */
    lateinit var pagerNiv: PagerNivel
    var font2: Typeface? = null
    /**
     * Levels of the current cluster, sorted by `orden`. obtenerListaFachadas replaces it with an
     * empty list at once, and the asynchronous callback refills it.
     */
    lateinit var arrayNivelEst: ArrayList<Fachada>
    lateinit var imgProto1: ImageView
    lateinit var lblNombre1: TextView
    lateinit var lblPrecio: TextView
    lateinit var lblStatus: TextView
    lateinit var lblUnidadRelacionada: TextView
    /**
     * Set only in the consultaCluster callback; reading it before the first callback throws
     * UninitializedPropertyAccessException.
     */
    lateinit var clusterDetalleSeleccionado: ClusterDetalle
    lateinit var recyclerCajones: RecyclerView
    lateinit var infoCajon: CardView
    /**
     * Height of linearMapeosEstacionamiento measured when the last level image was placed;
     * generarPDF passes it on.
     */
    var height: Int = 0
    lateinit var linearMapeosEstacionamiento: LinearLayout
    private lateinit var vmZoom: MapeoEstacionamiento
    /**
     * Spots of the current level that have a matching parking unit. The index the map view reports
     * in vistaMapaEventEstacionamiento points into this list.
     */
    lateinit var arrayCoordenadas: ArrayList<Mapping>
    /**
     * The spot chosen by the last map tap; it stays null until then, and the quote button does
     * nothing while it is null.
     */
    var unidadEsta: UnidadEstacionamientoDetalle? = null
    lateinit var btnCompartirEst: Button
    var scrollView: ScrollView? = null
    /**
     * Prototype image reference of the selected spot, or null when it has no prototype; generarPDF
     * uses it for the PDF picture.
     */
    var imageRefProto: ImagenRef? = null
    /**
     * Last horizontal margin passed to MapeoEstacionamiento.
     */
    var mar: Int = 0


    /**
     * Lives in the companion, so one value is shared by all instances. It is set just before
     * CotizadorEstacionamiento is started.
     */
    companion object {
        var desarrolloDetalleEstatico: DesarrolloDetalle? = null
    }

    /**
     * File of the level image on screen, set once the image is found locally or downloaded;
     * generarPDF requires it to be non-null.
     */
    var imagenNivel: File? = null

    lateinit var imgBackCluster: ImageView
    lateinit var imgNextCluster: ImageView
    private lateinit var pagerNivelEstacionamiento: ViewPager
    lateinit var imgBackNivelEst: ImageView
    lateinit var imgNextNivelEst: ImageView
    lateinit var btnEnviarA: Button

    /**
     * Finds every view before calling actualizar, because actualizar and the arrow listeners use
     * pagerCluster and the arrow images. pagerCl is created inside actualizar, before any arrow
     * can be clicked.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_estacionamientos_id, container, false)
        btnEnviarA = view.findViewById(R.id.btnEnviarA)

        pagerCluster = view.findViewById(R.id.pagerCluster)
        imgNextCluster = view.findViewById<View>(R.id.imgNextCluster) as ImageView
        imgBackCluster = view.findViewById<View>(R.id.imgBackCluster) as ImageView
        imgBackNivelEst = view.findViewById<View>(R.id.imgBackNivelEst) as ImageView
        imgNextNivelEst = view.findViewById<View>(R.id.imgNextNivelEst) as ImageView
        linearMapeosEstacionamiento = view.findViewById(R.id.linearMapeosEstacionamiento) as LinearLayout
        pagerNivelEstacionamiento = view.findViewById(R.id.pagerNivelEstacionamiento) as ViewPager
        lblNombre1 = view.findViewById(R.id.lblNombre1) as TextView
        lblPrecio = view.findViewById(R.id.lblPrecio) as TextView
        lblStatus = view.findViewById(R.id.lblStatus) as TextView
        imgProto1 = view.findViewById(R.id.imgProto1) as ImageView
        imgProto1!!.visibility = View.VISIBLE
        lblUnidadRelacionada = view.findViewById(R.id.lblUnidadRelacionada) as TextView
        infoCajon = view.findViewById(R.id.infoCajon) as androidx.cardview.widget.CardView
        btnCompartirEst = view.findViewById(R.id.btnCompartirEst) as Button
        recyclerCajones = view.findViewById(R.id.recyclerCajones) as RecyclerView
        recyclerCajones!!.visibility = View.GONE

        val utilerias: Utilerias? = Utilerias()
        // Only phones get scrollView; vistaMapaEventEstacionamiento scrolls to the info card only
        // when it is non-null.
        if (!utilerias?.isTabletDevice(context!!)!!) {
            scrollView = view.findViewById(ir.mahdi.mzip.R.id.scrollView)
        }
        infoCajon!!.visibility = View.GONE

        // The PDF is emailed to the stored client here; btnCompartirEst below opens a share
        // chooser for it instead.
        btnEnviarA!!.setOnClickListener {
            generarPDF(true)
        }

        //fuentes
        val fontpath = "fonts/raleway_regular.ttf"
        val tf = Typeface.createFromAsset(activity!!.assets, fontpath)
        lblPrecio!!.typeface = tf
        lblNombre1!!.typeface = tf
        lblUnidadRelacionada!!.typeface = tf
        val fontpath2 = "fonts/Raleway-Bold.ttf"
        font2 = Typeface.createFromAsset(activity!!.assets, fontpath2)
        lblStatus!!.typeface = font2
        // Builds the cluster pager and starts the asynchronous load of the first cluster; nothing
        // is loaded when `desarrollo` or its clusters are null.
        actualizar(desarrollo?.clusters)

        imgNextCluster!!.setOnClickListener {
            pagerCl.lanzarDerechaCluster()
        }
        imgBackCluster!!.setOnClickListener {
            pagerCl.lanzarIzquierdaCluster()
        }
        imgNextNivelEst!!.setOnClickListener {
            pagerNiv.lanzarDerechaNivel()
        }
        imgBackNivelEst!!.setOnClickListener {
            pagerNiv.lanzarIzquierdaNivel()
        }

        btnCompartirEst!!.setOnClickListener {
            generarPDF(false)
        }

        val btnCotizar = view.findViewById<Button>(R.id.btnCotizar)
        val utileriaA = Utilerias()
        // The quote button is shown on tablets only.
        if (utileriaA.isTabletDevice(context!!)) {
            btnCotizar.visibility = View.VISIBLE

        } else {
            btnCotizar.visibility = View.GONE
        }
        btnCotizar.setOnClickListener {
            // Nothing to quote until a spot has been tapped on the map.
            if (unidadEsta == null) return@setOnClickListener
            val intent = Intent(context, CotizadorEstacionamiento::class.java)
            // Levels and mapped spots travel as Gson JSON strings and the cluster detail as a
            // Serializable. The development goes through the companion field rather than the
            // Intent.
            desarrolloDetalleEstatico = desarrollo
            intent.putExtra("json", Gson().toJson(arrayNivelEst))
            intent.putExtra("arrayUnidadesResumen", Gson().toJson(arrayCoordenadas))
            Log.e("nivelSeleccionado",nivelSeleccionado.toString())
            intent.putExtra("nivelSeleccionado", nivelSeleccionado)
            intent.putExtra("desarrollo", clusterDetalleSeleccionado as Serializable?)
            intent.putExtra("positionCluster",clusterSeleccionado)

            intent.putExtra("idUnidadEst",unidadEsta!!.id)
            intent.putExtra("idDesarrollo", desarrollo?.id)
            // If no level image has been set yet, Kotlin's null.toString() makes this extra the
            // text "null".
            intent.putExtra("imagenNivel", imagenNivel.toString())
            intent.putExtra("lblNombre1", lblNombre1!!.text.toString())
            intent.putExtra("lblPrecio",lblPrecio!!.text.toString())
            intent.putExtra("lblUnidadRelacionada",lblUnidadRelacionada!!.text.toString())
            // The screen labels are sent exactly as displayed, including the formatted price.
            intent.putExtra("lblStatus",lblStatus!!.text.toString())

            startActivity(intent)

        }

        // Both action buttons stay hidden until vistaMapaEventEstacionamiento shows them for a
        // chosen spot.
        btnCompartirEst!!.visibility = View.GONE
        btnEnviarA!!.visibility = View.GONE

        pagerCluster.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {}
            // A new cluster reloads its levels asynchronously and resets the level to the first
            // one. It also hides the card and buttons, since the previous spot no longer belongs
            // to what is shown.
            override fun onPageSelected(position: Int) {
                Log.e("position", position.toString() + "")
                obtenerListaFachadas(arrayCluster[position].id)
                clusterSeleccionado = position
                pagerCl.actualizarCluster(clusterSeleccionado)
                pagerCl.actualizaBotonesCluster()
                nivelSeleccionado = 0
                // pagerNiv does not exist until the first cluster-detail callback has run.
                if (this@EstacionamientosID::pagerNiv.isInitialized) {
                    pagerNiv.actualizarNivel(nivelSeleccionado)
                    pagerNiv.actualizaBotonesNivel()
                }
                infoCajon!!.visibility = View.GONE
                btnCompartirEst!!.visibility = View.GONE
                btnEnviarA!!.visibility = View.GONE

            }

            override fun onPageScrollStateChanged(i: Int) {}
        })

        pagerNivelEstacionamiento.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {}
            override fun onPageSelected(position: Int) {
                Log.e("positionNivel", position.toString() + "")
                // nivelSeleccionado has to be updated before validarImagen, because
                // colocarImagenNivel reads it to pick the level's mappings.
                nivelSeleccionado = position
                pagerNiv.actualizarNivel(nivelSeleccionado)
                pagerNiv.actualizaBotonesNivel()
                validarImagen(position)
                infoCajon!!.visibility = View.GONE
                btnCompartirEst!!.visibility = View.GONE
                btnEnviarA!!.visibility = View.GONE

            }

            override fun onPageScrollStateChanged(i: Int) {}
        })

        // screenHeigh is the full display height in pixels, used for the phone scaling in
        // colocarImagenNivel. It is set before the posted block there can run, since that block
        // runs after this method returns.
        val mainManager = activity!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        mainManager.defaultDisplay.getMetrics(metrics)
        screenHeigh = metrics.heightPixels.toDouble()
        return view
    }

    /**
     * Flattens the map into arrayCluster by ascending `orden`. For example, A=2, B=1, C=3 gives
     * [B, A, C], and the pager's last index is 2. It expects at least one cluster, because it
     * always loads index 0, whatever clusterSeleccionado is.
     */
    fun actualizar(clusters: Map<String, ClusterResumen>?) {
        if (clusters != null) {
            arrayCluster = ArrayList<ClusterResumen>()
            clusters?.entries?.sortedBy { it.value.orden }
                ?.forEach { (key, value) ->
                    arrayCluster.add(value)
                }
            // The SlideCluster adapter and the PagerEstacionamiento arrow helper share the same
            // list, so page positions and arrow limits agree.
            pagerCluster.adapter =  SlideCluster(activity!!, arrayCluster, null, font2)
            pagerCl = PagerEstacionamiento(clusterSeleccionado, arrayCluster.size - 1, pagerCluster, imgBackCluster!!,imgNextCluster!!)
            pagerCl.actualizaBotonesCluster()
            obtenerListaFachadas(arrayCluster[0].id)

        } else {
            Log.e("arrayCluster", "arrayCluster es null")
        }

    }

    /**
     * The consultaCluster callback may run later, so until then arrayNivelEst is empty and
     * pagerNiv still refers to the previous cluster. Each call replaces the cluster detail, the
     * level list, pagerNiv and the level adapter.
     */
    fun obtenerListaFachadas(idCluster: String) {
        Log.e("idCluster", idCluster.toString())
        arrayNivelEst = ArrayList()
        val funcionesDisponibilidad = FuncionesDisponibilidad()
        funcionesDisponibilidad.consultaCluster(desarrollo?.id!!, idCluster!!, object : MyCallbackClusterDetalle {
            @SuppressLint("SetTextI18n")
            override fun onCallback(clusterDetalle: ClusterDetalle) {
                clusterDetalleSeleccionado = clusterDetalle
                // If the cluster has no parking levels, the list stays empty, pagerNiv is not
                // rebuilt and no image is loaded, but an empty adapter is still set.
                if (clusterDetalleSeleccionado?.nivelesEstacionamientos != null) {
                    clusterDetalleSeleccionado?.nivelesEstacionamientos?.entries?.sortedBy { it.value.orden }
                        ?.forEach { (key, value) ->
                            Log.e("valor", value.nombre.toString())
                            arrayNivelEst.add(value)
                        }
                    Log.e("arrayNivelEst", arrayNivelEst.size.toString())
                    // Starts at the current nivelSeleccionado, which the cluster page listener has
                    // already reset to 0; the last index is size - 1.
                    pagerNiv = PagerNivel(nivelSeleccionado, arrayNivelEst.size - 1, pagerNivelEstacionamiento, imgBackNivelEst!!,imgNextNivelEst!!)
                    pagerNiv.actualizaBotonesNivel()
                    // Loads the first level's image only when the list has at least one level.
                    if (arrayNivelEst.isNotEmpty()) validarImagen(0)
                }


                pagerNivelEstacionamiento.adapter = SlideFachada(activity!!, arrayNivelEst, null, font2)

            }
        }, activity!!)

    }

    /**
     * Does nothing when the level has no imagenRef. Otherwise it looks up the MediaBD row for that
     * media id in the default Realm. An existing local file is used directly, while a missing row
     * or missing file leads to a download through readDataOK. Each path ends in colocarImagenNivel
     * and sets imagenNivel.
     */
    fun validarImagen(position: Int) {
       if(arrayNivelEst.get(position).imagenRef!=null) {
           val id_media = arrayNivelEst.get(position).imagenRef?.idMedia
           val mediaBD =
               Realm.getDefaultInstance().where(MediaBD::class.java).equalTo("id", id_media)
                   ?.findFirst()
           if (mediaBD != null) {
               val file = File(mediaBD.path)
               if (file.exists()) {
                   Log.e("Existe", "el archivo shi" + File(mediaBD.path))
                   colocarImagenNivel(File(mediaBD.path))
                   imagenNivel = File(mediaBD.path)
               } else {
                   val utilerias = Utilerias()
                   utilerias.readDataOK(object : MyCallback {
                       override fun onCallback(value: File) {
                           colocarImagenNivel(value)
                           imagenNivel = value
                       }
                   }, id_media!!, context!!)

               }
           } else {
               val utilerias = Utilerias()
               utilerias.readDataOK(object : MyCallback {
                   override fun onCallback(value: File) {
                       Log.e("onCallback", "Imagen descargada " + value)
                       colocarImagenNivel(value)
                       imagenNivel=value
                   }

               }, id_media!!, context!!)
           }

       }
        }

    /**
     * The work runs in post so that linearMapeosEstacionamiento has a measured height and width.
     * The base scale is height / 1700.0, so a height of 850 px gives 0.5.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun colocarImagenNivel(file: File) {
        var escalaImgMap = 0.0
        linearMapeosEstacionamiento!!.post {

            height = linearMapeosEstacionamiento!!.height
            Log.e("height", height.toString() + "")

            escalaImgMap = height / 1700.0

            var drawable: Drawable? = null
            try {
                // A file that cannot be decoded is only logged, leaving drawable null. The
                // container has already been cleared below, so no map is shown.
                val bitmap = BitmapFactory.decodeStream(FileInputStream(file))
                drawable = BitmapDrawable(bitmap)

            } catch (b: Exception) {
                Log.e("error", (b).toString())

            }

            linearMapeosEstacionamiento!!.removeAllViews()
            arrayCoordenadas = ArrayList()

            Log.e("Nivel", arrayNivelEst.get(nivelSeleccionado).id.toString())
            // Only mappings whose idUnidad exists in unidadesEstacionamiento become spots, each
            // carrying that unit's status. Unmatched mappings are skipped, so the reported indices
            // count only matched spots.
            arrayNivelEst.get(nivelSeleccionado).mapeos?.forEach() { (key, value) ->
                Log.e("value", key + " " + value.coordenadas + " " + value.idUnidad)
               if(clusterDetalleSeleccionado?.unidadesEstacionamiento!=null) {
                   if (clusterDetalleSeleccionado?.unidadesEstacionamiento!![value.idUnidad] != null) {
                       arrayCoordenadas.add(Mapping(value.coordenadas, value.idUnidad, clusterDetalleSeleccionado?.unidadesEstacionamiento!![value.idUnidad]!!.status, ""))
                   }
               }
            }
            if (drawable != null) {
                val mainManager = activity!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val metrics = DisplayMetrics()
                mainManager.defaultDisplay.getMetrics(metrics)
                // Centres the scaled image. For example, a width of 1200, scale 0.5, intrinsic
                // width 1000 and density 2 give 600 - 1000/2 = 100. A negative result, when the
                // image is wider than the container, is clamped to 0.
                var margen = (linearMapeosEstacionamiento!!.width / 2) - (escalaImgMap*drawable.intrinsicWidth*(metrics.density)).toInt() / 2
                Log.e("arrayCoordenadas", arrayCoordenadas.size.toString())

                if (margen < 0){
                    margen = 0
                }

                val utileria = Utilerias()
                // On phones the scale is taken from the screen height instead (screenHeigh 1606
                // gives 0.4). The container height is resized to fit the image, for example 0.4 ×
                // 800 × 2 = 640, and the margin is dropped.
                if (!utileria.isTabletDevice(context!!)) {
                    val mainManager = activity!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                    val metrics = DisplayMetrics()
                    mainManager.defaultDisplay.getMetrics(metrics)
                    escalaImgMap = screenHeigh / 4015.0f
                    val params: ViewGroup.LayoutParams = linearMapeosEstacionamiento!!.layoutParams
                    Log.e("avers",""+ (drawable.intrinsicHeight.toDouble().toString() + "  " + escalaImgMap + "   " + metrics.density.toDouble()))
                    params.height = (escalaImgMap * drawable.intrinsicHeight * metrics.density).toInt()
                    Log.e("params.height", params.height.toString() + "")
                    linearMapeosEstacionamiento!!.layoutParams = params
                    margen = 0
                }
                mar = margen
                // Passing this as the listener is what routes spot taps to
                // vistaMapaEventEstacionamiento.
                vmZoom = MapeoEstacionamiento(activity!!, this)
                vmZoom!!.escala = escalaImgMap
                vmZoom!!.asignaCoordenadas(arrayCoordenadas, file.toString(), -1, 0.0, 0.0, margen, "")
                linearMapeosEstacionamiento!!.addView(vmZoom)
            }
        }
    }


    /**
     * `index` points into arrayCoordenadas as it stood when the current map was built. The card
     * and share button are shown first, and then the labels and prototype image are filled from
     * the cluster detail.
     */
    override fun vistaMapaEventEstacionamiento(index: Int) {
        Log.e("index", index.toString())
        habilitarEnviarA()
        btnCompartirEst!!.visibility = View.VISIBLE
        Log.e("arrayCoordenadas", arrayCoordenadas.get(index).idUnidad.toString())
        infoCajon!!.visibility = View.VISIBLE
        if (clusterDetalleSeleccionado?.unidadesEstacionamiento != null) {
            // The spot is found by its idUnidad in the same map that built arrayCoordenadas.
            unidadEsta= clusterDetalleSeleccionado?.unidadesEstacionamiento!![arrayCoordenadas!!.get(index).idUnidad]

            if(scrollView!=null){
                Log.e("scrollView","scrollView")
                scrollView!!.smoothScrollTo(0,infoCajon!!.bottom)
            }

            if (unidadEsta != null) {
                lblNombre1!!.text = unidadEsta?.nombre
                lblStatus!!.text = unidadEsta?.status
                val formatter: NumberFormat = DecimalFormat("#,###")
                val util = Utilerias()
                // Converts the unit's price from its own currency using the development's currency
                // through Utilerias.obtenerDivisa, and requires all three values to be non-null.
                lblPrecio!!.text = util.obtenerDivisa(unidadEsta?.divisa!!, unidadEsta?.precio!!, desarrollo?.divisa!!)
                if (clusterDetalleSeleccionado?.unidades != null) {
                    // The related unit is looked up by idUnidadRelacionada in the cluster's units.
                    // When it is missing, the label reads "Sin asignar".
                    val unidades = clusterDetalleSeleccionado?.unidades!![unidadEsta?.idUnidadRelacionada]

                    if (unidades != null) {
                        lblUnidadRelacionada!!.visibility = View.VISIBLE
                        lblUnidadRelacionada!!.text = "Asignado a la unidad: " + unidades.nombreComercial

                    } else {
                        lblUnidadRelacionada!!.text = "Sin asignar"
                    }
                }

                if (clusterDetalleSeleccionado?.prototiposEstacionamiento != null) {
                    Log.e("idPrototipo", unidadEsta!!.idPrototipo.toString())
                    val proto = clusterDetalleSeleccionado?.prototiposEstacionamiento!![unidadEsta!!.idPrototipo]
                    // A missing prototype clears imageRefProto, so the PDF does not reuse the
                    // previous spot's picture; the screen shows the placeholder drawable.
                    if (proto != null) {
                        val utilerias = Utilerias()


                        utilerias.colocarImagen(proto.imagenRef,imgProto1!!, context!!)

                        imageRefProto=proto.imagenRef
                    } else {
                        imageRefProto=null
                        val picture: RequestCreator = Picasso.get().load(R.drawable.placeholder)
                        picture.into(imgProto1)
                        Log.e("proo", "proto es null")
                    }

                } else {
                    Log.e("prototipiento", " es null")
                }
            }
        }

    }

    /**
     * Display height in pixels, set in onCreateView.
     */
    internal var screenHeigh: Double = 0.0
   /**
    * Renders the layout estacionamientos_pdf off screen and turns it into a single-page landscape
    * PDF. It is reached only from buttons shown after a map tap, when imagenNivel has been set;
    * unidadEsta must also be non-null. With `enviarAProspecto` true the file is emailed, otherwise
    * it goes to a share chooser.
    */
   private fun generarPDF(enviarAProspecto:Boolean){
        val builder: AbstractViewRenderer = object : AbstractViewRenderer(context, R.layout.estacionamientos_pdf) {
            override fun initView(rootView: View) {
                val lblNombre1 = rootView.findViewById(R.id.lblNombre1) as TextView
                val lblStatus = rootView.findViewById(R.id.lblStatus) as TextView
                val lblUnidadRelacionada = rootView.findViewById(R.id.lblUnidadRelacionada) as TextView
                val lblPrecio = rootView.findViewById(R.id.lblPrecio) as TextView
                val imgProto1 = rootView.findViewById(R.id.imgProto1) as ImageView
                val linearMapeosEstacionamiento = rootView.findViewById(R.id.linearMapeosEstacionamiento) as LinearLayout
                val fontpath = "fonts/raleway_regular.ttf"
                val tf = Typeface.createFromAsset(activity!!.assets, fontpath)
                lblPrecio!!.typeface = tf
                lblNombre1!!.typeface = tf
                lblUnidadRelacionada!!.typeface = tf
                val fontpath2 = "fonts/Raleway-Bold.ttf"
                font2 = Typeface.createFromAsset(activity!!.assets, fontpath2)
                lblStatus!!.typeface = font2
                val lblCluster = rootView.findViewById(R.id.lblCluster) as TextView
                val lblNivel = rootView.findViewById(R.id.lblNivel) as TextView


                // The cluster and level names come from the current selection indices, so they
                // match the pagers on screen.
                lblCluster.text = arrayCluster!!.get(clusterSeleccionado).nombre
                lblNivel.text = arrayNivelEst!!.get(nivelSeleccionado).nombre
                Log.e("eeeeeee", "afasdf   "+this@EstacionamientosID.lblNombre1.text)
                lblNombre1.text = this@EstacionamientosID.lblNombre1?.text
                lblStatus.text = this@EstacionamientosID.lblStatus?.text
                // An empty related-unit label on screen hides that line in the PDF.
                if (this@EstacionamientosID.lblUnidadRelacionada?.text!!.length == 0) {
                    lblUnidadRelacionada.visibility = View.GONE
                } else {
                    lblUnidadRelacionada.visibility = View.VISIBLE
                    lblUnidadRelacionada.text = this@EstacionamientosID.lblUnidadRelacionada?.text
                }
                lblPrecio.text = this@EstacionamientosID.lblPrecio?.text

                if(imageRefProto!=null){
                    val utilerias=Utilerias()
                    // The prototype picture is drawn only if its media has a local MediaBD row;
                    // otherwise the layout's own image stays.
                    val mediaBD =utilerias!!.consultaBD(imageRefProto!!)
                    if(mediaBD!=null){
                        imgProto1!!.setImageBitmap(BitmapFactory.decodeFile(File(mediaBD.path).getAbsolutePath()));
                    }
                }
                val utilerias=UtilsEstacionamiento()
                // The level map is redrawn into the PDF container by UtilsEstacionamiento, using
                // the same level, cluster detail, measured height and selected unit id as the
                // screen.
                utilerias.colocarImagenNivelPDF(imagenNivel!!,linearMapeosEstacionamiento,height,arrayNivelEst,nivelSeleccionado,clusterDetalleSeleccionado,activity,this@EstacionamientosID.context,screenHeigh,unidadEsta!!.id)

            }
        }

        builder.setReuseBitmap(true)

        val pdfB = PdfDocument(context)
        pdfB.addPage(builder)
        // Fixed render size in pixels for the page bitmap, laid out in landscape A4.
        pdfB.renderWidth = 2115
        pdfB.renderHeight = 1500

        pdfB.orientation = PdfDocument.A4_MODE.LANDSCAPE

        pdfB.progressTitle = R.string.titulo
        pdfB.progressMessage = R.string.subtitulo

        val nombreArchivoPDF = "Estacionamiento"

        pdfB.fileName = nombreArchivoPDF
        // Saved in the app-specific external files directory under the fixed name
        // "Estacionamiento".
        pdfB.setSaveDirectory(context!!.getExternalFilesDir(null))
        pdfB.inflateOnMainThread = false

        pdfB.setListener(object : PdfDocument.Callback {
            override fun onComplete(file: File) {

                // Email is sent only when habilitarEnviarA has stored a client address. The
                // message body is HTML with `<br>` breaks and greets nombreCte.
                if(enviarAProspecto) {
                    if (correoCte != null) {
                        val metodos = EnviarAProspecto()
                        val mensaje = "¡Hola "+nombreCte+" ! <br><br>Te hago llegar adjunto el estacionamiento de tu interés: <br><br>" +
                                "Quedo a tus órdenes para cualquier pregunta o si necesitas más información. <br><br>Saludos, <br><br><br>"
                        correoCte?.let {
                            metodos.enviarCorreo2(
                                file,
                                it, "Estacionamiento", mensaje, null, activity!!)
                        }
                    }
                }else{
                    val share = Intent(Intent.ACTION_SEND)
                    share.type = "application/pdf"
                    // FileProvider turns the file into a content URI, and the read-grant flag lets
                    // the receiving app open it. The authority string must match a provider
                    // declared for the app.
                    share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context!!, "mx.valrofen.moviliarias", file))
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    share.putExtra(Intent.EXTRA_TEXT, "Estacionamiento")
                    startActivity(Intent.createChooser(share, "Compartir Estacionamiento"))
                }
            }

            override fun onError(e: Exception?) {
                TODO("not implemented")
            }

        })
        pdfB.createPdf(activity)
    }
    /**
     * The client email and name are filled by habilitarEnviarA from the "datosCte" preferences;
     * correoCte stays null until then.
     */
    var correoCte:String?=null
    var nombreCte = ""

    /**
     * Called on every map tap. It hides the send button when Servicios.urlRoot is null or no
     * client email is stored. Otherwise it labels the button with the stored name and caches the
     * email and name for generarPDF.
     */
    fun habilitarEnviarA() {
        if (Servicios.urlRoot == null) {
            btnEnviarA!!.visibility = View.GONE

        } else {
            val datosCte = activity!!.getSharedPreferences("datosCte", Context.MODE_PRIVATE)
            if (datosCte.getString("correo", "")!!.isEmpty()) {
                btnEnviarA!!.visibility = View.GONE
            } else {
                val nombre = datosCte.getString("nombre", "")
                btnEnviarA!!.text = "Enviar a $nombre"

                correoCte = datosCte.getString("correo", "")
                nombreCte = datosCte.getString("nombre", "")!!
                btnEnviarA!!.visibility = View.VISIBLE
            }

        }
    }

}
