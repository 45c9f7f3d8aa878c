/*
 * Shows which units of a development are available, as polygons drawn over a facade image, and
 * lets the user move between towers (clusters), facades and prototype or category filters.
 * onCreateView wires the views and calls actualizar. actualizar calls obtenerListaFachadas, whose
 * async consultaCluster callback stores the ClusterDetalle in the companion, rebuilds the facade
 * and prototype pagers, and calls obtenerFachada. obtenerFachada filters the units and calls
 * colocarFachada, which places a new VistaMapaZoom once layout is done. A tap on the map
 * (vistaMapaEvent), a search pick from BuscarDpto (departamentoSeleccionado) or a MensajeBus event
 * with codigo 222 all end in mostrarInfoDpto, which fills the price, status, parking, level plan
 * and gallery panel. The companion fields hold the selected cluster detail, the development and
 * the list of units to quote, shared across instances and screens.
 */
package secciones

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.creageek.segmentedbutton.SegmentedButton
import com.google.gson.Gson
import com.viewpagerindicator.CirclePageIndicator
import elvovo.Desarrollos
import io.realm.Realm
import java.io.File
import java.io.FileInputStream
import java.io.Serializable
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Locale
import kotlin.jvm.internal.Ref
import menu_principal.FragmentDesarrollo
import modelo.CategoriaPrototipo
import modelo.ClusterDetalle
import modelo.ClusterResumen
import modelo.ColorStatus
import modelo.ConfiguracionesDisponibles
import modelo.DesarrolloDetalle
import modelo.DptoComparar
import modelo.Fachada
import modelo.Galeria
import modelo.GaleriaImagenes
import modelo.GaleriaItem
import modelo.ImagenRef
import modelo.Mapping
import modelo.MediaBD
import modelo.Nivel
import modelo.NivelTipoMapeo
import modelo.Prototipo
import modelo.UnidadCotizar
import modelo.UnidadDetalle
import modelo.UnidadEstacionamientoDetalle
import modelo.Vista
import mx.valrofen.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import secciones.comparador.BuscarDpto
import secciones.comparador.DepartamentoSeleccionado
import secciones.disponibilidad.AdapterPrototipo
import secciones.disponibilidad.Cotizador
import secciones.disponibilidad.FuncionesDisponibilidad
import secciones.disponibilidad.FuncionesPlanoNivel
import secciones.disponibilidad.MensajeBus
import secciones.disponibilidad.VistaMapaEvent
import secciones.disponibilidad.VistaMapaZoom
import secciones.disponibilidad.cotizacion2.Cotizacion2
import secciones.disponibilidad.galeria_imagenes_dpto.GaleriaImagenesDpto
import secciones.disponibilidad.opcionales.Opcionales
import secciones.disponibilidad.planonivel.PlanoNivel
import secciones.disponibilidad.slides.SlideCluster
import secciones.disponibilidad.slides.SlideFachada
import secciones.estacuinamiento.EstacionamientoActivity
import secciones.estacuinamiento.PagerEstacionamiento
import secciones.estacuinamiento.PagerNivel
import secciones.estacuinamiento.PagerPrototipo
import secciones.filtro_comparador.SectionAdapter
import secciones.prototipos.FuncionesPrototipo
import utilerias.MyCallback
import utilerias.MyCallbackClusterDetalle
import utilerias.Utilerias
import utilerias.Variables

/**
 * Receives map taps through VistaMapaEvent and search picks through DepartamentoSeleccionado. Most
 * lateinit fields can only be read after onCreateView has run, and the pager helpers only after
 * the first cluster callback.
 */
class DisponibilidadID : FragmentDesarrollo(), VistaMapaEvent, DepartamentoSeleccionado {

    /**
     * Pager helpers that move the facade and prototype pagers and update their arrow buttons.
     * pagerNiv is built in the obtenerListaFachadas callback and pagerProt in comboPrototipos or
     * crearCombo, so both must be assigned before their arrow listeners fire.
     */
    private lateinit var pagerNiv: PagerNivel
    private lateinit var pagerProt: PagerPrototipo
    /**
     * Drives the cluster pager (pagerCluster) and its arrows; built in actualizar with the last
     * cluster index as its upper bound.
     */
    private lateinit var pagerCl: PagerEstacionamiento

    lateinit var linearContainer : LinearLayout

    lateinit var vmZoom: VistaMapaZoom

    lateinit var buscarDpto: BuscarDpto

    lateinit var btnConfiguracionesDisponibles: ImageView

    //local
    private var rutaPlanoNivel: String? = null
    /**
     * Polygon string of the selected unit in its level's map, looked up in mostrarInfoDpto through
     * the unit's mapeoNivel and sent to PlanoNivel as an extra.
     */
    private var coordenadasUnidad: String? = null

    //Cluster - Nivel - Unidad - Protipotipo
    var touchNivel: Boolean = false
    /**
     * Level of the selected unit. colocarFachada passes it to VistaMapaZoom only when
     * configVistaNivel.seleccionarTodosPorNivel is true, and passes null otherwise.
     */
    private var idNivel: String? = null

    lateinit var imgListarPrototipos : ImageView
    lateinit var  lblDisponibilidad : TextView

    private lateinit var pagerFachada : ViewPager
    lateinit var imgNextFachada: ImageView
    lateinit var imgBackFachada: ImageView

    private lateinit var pagerCluster : ViewPager
    lateinit var imgNextCluster: ImageView
    lateinit var imgBackCluster: ImageView
    lateinit var adapter: SectionAdapter

    private lateinit var pagerProto : ViewPager

    private var scrollView: ScrollView? = null

    /**
     * Prototypes of the combo sorted by orden; obtenerFachada indexes it with
     * prototipoSeleccionado when filtroXcategoria is false.
     */
    lateinit var arrCategoriaPrototipos: List<Prototipo>
    /**
     * Categories returned by colocarPrototipoComboCategoria; obtenerFachada indexes it with
     * prototipoSeleccionado when filtroXcategoria is true.
     */
    lateinit var arrayCategoriasSinRepetirOrdenados1: List<CategoriaPrototipo>

    /**
     * Views of the selected unit's level, taken from nivel.vistas under the keys "arriba",
     * "abajo", "derecha" and "izquierda", and sent to PlanoNivel.
     */
    private var arriba:Vista? = null
    private var abajo:Vista? = null
    private var derecha:Vista? = null
    private var izquierda:Vista? = null

    /**
     * Looked up only on phones, so on tablets it stays null and every imgTacha?. call does
     * nothing.
     */
    private var imgTacha: ImageView? = null

    /**
     * Width of the facade container, recorded in the layout pass of colocarFachada.
     */
    private var anchoFachada : Int = 0

    lateinit var arrVistas: ArrayList<Vista>

    /**
     * Gallery images of the selected unit's prototype, in key order; they feed AdapterPrototipo on
     * mPager.
     */
    lateinit var arrPrototipo: ArrayList<GaleriaImagenes>

    /**
     * Polygons of the current facade, one per mapped unit found in the filtered map.
     * vistaMapaEvent indexes it by position, and departammentoSeleccionado searches it by unit id.
     */
    lateinit var arrayCoordenadas : ArrayList<Mapping>

    /**
     * Sum of numeroFachadas over all clusters, built in actualizar; on tablets it decides whether
     * imgBuscar is shown.
     */
    var numeroFachadas: Int = 0
    /**
     * Index into arrayFachadas and the page of pagerFachada; the facade page listener updates it,
     * and a new cluster resets it to 0.
     */
    private var fachadaSeleccionada1 : Int = 0

    var desdeListado: Boolean = false

    /**
     * Passed to BuscarDpto: 1 for the horizontal tablet layout, 2 for every other case.
     */
    private var lineas: Int = 0

    private var linearPagePrototipos: LinearLayout? = null

    /**
     * Chooses which list prototipoSeleccionado indexes in obtenerFachada: categories when true,
     * prototypes when false.
     */
    private var filtroXcategoria: Boolean = false

    /**
     * Page of pagerProto. In obtenerFachada, page 0 shows every unit and any page above 0 filters.
     */
    private var prototipoSeleccionado: Int = 0
    /**
     * Display height in pixels, the base of escalaImgMap.
     */
    internal var screenHeigh: Double = 0.toDouble()

    var fontBold: Typeface? = null

    /**
     * Scale applied to the facade image and its polygons. For example, a 1600 px tall display in
     * "H" orientation gives 1600 / 1415 ≈ 1.13, and a 1920 px phone gives 1920 / 1700 ≈ 1.13.
     */
    internal var escalaImgMap: Double = 0.toDouble()

    var prototipoSeleccionadoUnidad: Prototipo? = null

    /**
     * Last facade image file. mostrarInfoDpto and onMessageEvent reuse it to redraw the map
     * without looking the image up again.
     */
    var imagenFachada = File("")

    var arrayProtoCombo = ArrayList<Prototipo>()

    /**
     * Active facades of the current cluster in key order; rebuilt in each consultaCluster
     * callback.
     */
    lateinit var arrayFachadas: ArrayList<Fachada>

    lateinit var arrayCluster: ArrayList<ClusterResumen>

    lateinit var arrayPrototipo: ArrayList<Prototipo>

    /**
     * Hex color read from the development's colores["fondoCombos"]; handed to the slide adapters
     * and combo builders.
     */
    private var fondoCombos: String? = null

    /**
     * Container that holds the single VistaMapaZoom of the current facade.
     */
    lateinit var ll : LinearLayout

    lateinit var btnOpcionales: Button
    lateinit var btnEstacionamiento: Button
    lateinit var btnImagenes: Button
    lateinit var btnCotizar: Button
    lateinit var btnPlanoNivel: Button

    lateinit var relaFach: RelativeLayout
    lateinit var relativeDatosDpto: RelativeLayout

    lateinit var imgNextProto : ImageView
    lateinit var imgBackProto : ImageView
    lateinit var imgBuscar : ImageView

    lateinit var indicator: CirclePageIndicator
    lateinit var include_filtro: LinearLayout

    /**
     * Nullable because it is read with findViewById; mostrarInfoDpto draws the level plan into it
     * only when present.
     */
    var includePlanoNivel: LinearLayout? = null
    private var configuracionesDisponibles: ConfiguracionesDisponibles? = null

    lateinit var layoutInfoDpto : LinearLayout
    lateinit var layoutInfoStatus : LinearLayout

    lateinit var lblDepartamento : TextView
    lateinit var lblNombreProto : TextView
    lateinit var lblPrecioDpto : TextView

    /**
     * Mapping type of the selected unit's level; its imagenRef becomes imagenNivel.
     */
    private var tp: NivelTipoMapeo? = null

    /**
     * Image of the level plan; mostrarPlanoNivel sends its idMedia as "rutaPlanoNivel".
     */
    private var imagenNivel: ImagenRef? = null

    /**
     * Units that passed the prototype or category filter in the last obtenerFachada, reused when
     * the facade is redrawn after a selection.
     */
    var unidadesAmostrar2: MutableMap<String, UnidadDetalle> = mutableMapOf()

    /**
     * All units of the current cluster, refreshed from clusterDetalleSeleccionado at the start of
     * each mostrarInfoDpto.
     */
    var unidades: Map<String, UnidadDetalle>? = null

    /**
     * Level of the selected unit; stored with each UnidadCotizar added to listaUnidades.
     */
    private var nivel: Nivel? = null

    /**
     * Cleared in each obtenerFachada and filled only by the category filter branch.
     */
    var arrayListDepartamentos = ArrayList<UnidadDetalle>()

    private var clusterID : String = ""
    private var galeriaMiniID : String = ""
    /**
     * Unit id handed to VistaMapaZoom on the next draw, then cleared in the layout pass so later
     * redraws don't receive it.
     */
    private var idUnidadFiltro : String = ""
    /**
     * Index of the selected unit among the cluster's units sorted by key. For example, with keys
     * "u1", "u2" and "u3", selecting "u2" gives 1. It is sent to the quote and optionals screens
     * together with positionCluster.
     */
    private var positionUnidad: Int = 0
    private var positionCluster: Int = 0
    /**
     * Id of the selected unit; used by the compare checkbox and the parking screen.
     */
    private var unidadID : String = ""

    //checkBoxComparar
    lateinit var checkBoxComparar : CheckBox
    /**
     * Read from the "desdeComparador" argument; decides whether the compare list and back button
     * are shown and when the details panel is visible.
     */
    private var desdeComparador: Boolean = false
    lateinit var lblUnidadesComparar : TextView

    /**
     * Page of pagerCluster, sent to EstacionamientoActivity and used to name the cluster in
     * UnidadCotizar.
     */
    private var clusterSeleccionado: Int = 0

    var unidadSeleccionada: UnidadDetalle? = null

    /**
     * Parking units whose idUnidadRelacionada equals the selected unit; serialized with Gson for
     * EstacionamientoActivity.
     */
    private var arrayEstacionamiento = ArrayList<UnidadEstacionamientoDetalle>()

    /**
     * Keys of those parking units, each followed by a comma, e.g. "e1,e2,".
     */
    private var idsEstacionamientos : String = ""

    /**
     * True only on horizontal tablets; passed to BuscarDpto.
     */
    private var margenFiltro: Boolean = false

    lateinit var lblAreaInterior:TextView
    lateinit var lblCaracteristicas:TextView

    /**
     * Status key to ColorStatus. mostrarInfoDpto takes the label, the color and the quote, price
     * and optionals switches from it.
     */
    private var mapStatus = mutableMapOf<String, ColorStatus>()

    private var statusDpto: String? = null
    private lateinit var lblNombreDesarrollo : TextView
    private var listCheckBox: MutableList<CheckBox> = mutableListOf()

    /**
     * Chooses the layout from orientation and device, loads the status colors, finds the views and
     * sets their listeners, then loads the clusters and registers the pager listeners. The views
     * must be assigned before actualizar runs, because its callbacks write to them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View
        //variables de instance del Bundle
        arguments?.let { desdeComparador = it.getBoolean("desdeComparador") }

        Log.e("Variables",Variables.orientacion)
        // Only a tablet in "H" orientation gets the horizontal layout; phones and the "V"
        // orientation share the other layout with two lines.
        if(Variables.orientacion == "H"){
            if(Utilerias().isTabletDevice(this.context!!)){
                view = inflater.inflate(R.layout.fragment_disponibilidad_hrzid,container,false)
                this.lineas = 1
                this.margenFiltro = true

            }else{
                view = inflater.inflate(R.layout.fragment_disponibilidad_id, container, false)
                this.lineas = 2
            }
        }else{
            view = inflater.inflate(R.layout.fragment_disponibilidad_id, container, false)
            this.lineas = 2
        }

        linearPagePrototipos = view.findViewById(R.id.linearPagePrototipos)
        includePlanoNivel = view.findViewById(R.id.include_plano_nivel)

        // Status colors are also stored as JSON in the "Status" preferences, one entry per status
        // key.
        val editor = this.activity!!.getSharedPreferences("Status", Context.MODE_PRIVATE).edit()

        // When a corporativo exists, its coloresStatus are used. Only when those are null does the
        // development's map apply. With no corporativo, neither map is loaded. Entries whose color
        // is null are skipped in both loops.
        Desarrollos.corporativo?.let { corporativo ->
            corporativo.coloresStatus?.let { colores ->
                for (entry in  colores.entries){
                    entry.value.color?.let {
                        Log.e("COLOOOOOR", "CS" + it.hexColor)
                        mapStatus[entry.key] = entry.value
                        val json = Gson().toJson(entry.value)
                        editor.putString(entry.key, json)
                    }
                }

            } ?: run {
                desarrollo.coloresStatus?.let { colores ->
                    for (entry in  colores.entries){
                        entry.value.color?.let {
                            Log.e("COLOOOOOR", "CS" + it.hexColor)
                            mapStatus[entry.key] = entry.value
                            val json = Gson().toJson(entry.value)
                            editor.putString(entry.key, json)
                        }
                    }

                }
            }

        }
        // One apply after both loops writes every stored status at once.
        editor.apply()

        // BuscarDpto receives this fragment as its listener, so a unit picked in the search list
        // comes back through departamentoSeleccionado.
        buscarDpto = BuscarDpto(this.context!!, this)
        buscarDpto.inicioSinFachada(desarrollo.clusters?.toMutableMap(), desarrollo.id, this.activity, this.context!!, desarrollo.prototipos?.toMutableMap(), true, view, lineas, margenFiltro)

        btnEstacionamiento = view.findViewById(R.id.btnEstacionamiento)
        // Hidden until mostrarInfoDpto finds parking related to the selected unit.
        btnEstacionamiento.visibility = GONE

        btnEstacionamiento.setOnClickListener {

            // Sends the current facade and cluster indexes, the unit id, the unit label text and
            // the parking list as JSON.
            val intent = Intent(context, EstacionamientoActivity::class.java)
            intent.putExtra("fachadaSeleccionada1", fachadaSeleccionada1)
            intent.putExtra("clusterSeleccionado", clusterSeleccionado)
            intent.putExtra("unidadID", unidadID)
            intent.putExtra("departamento", lblDepartamento.text)
            intent.putExtra("arrEstacionamientos", Gson().toJson(arrayEstacionamiento))
            startActivity(intent)
        }



        relaFach = view.findViewById(R.id.relaFach)

        /*Btn Back Next Fachada*/
        imgNextCluster = view.findViewById(R.id.imgNextCluster)
        imgBackCluster = view.findViewById(R.id.imgBackCluster)

        imgBackFachada = view.findViewById(R.id.imgBackFachada)
        imgNextFachada = view.findViewById(R.id.imgNextFachada)

        imgBackProto = view.findViewById(R.id.imgBackProto)
        imgNextProto = view.findViewById(R.id.imgNextProto)
        /*Btn Back Prxt Fachada*/
        /*Lbl*/
        lblNombreProto = view.findViewById(R.id.lblNombreProto)
        lblDepartamento = view.findViewById(R.id.lblDepartamento)
        lblDisponibilidad = view.findViewById(R.id.lblDisponibilidad)
        relativeDatosDpto = view.findViewById(R.id.relativeDatosDpto)
        lblPrecioDpto = view.findViewById(R.id.lblPrecioDpto)
        /*Lbl*/
        mPager = view.findViewById(R.id.pager)
        pagerProto = view.findViewById(R.id.pagerProto)
        pagerCluster = view.findViewById(R.id.pagerCluster)
        pagerFachada = view.findViewById(R.id.pagerFachada)
        indicator = view.findViewById(R.id.indicator)
        btnCotizar = view.findViewById(R.id.btnCotizar)
        btnPlanoNivel = view.findViewById(R.id.btnPlanoNivel)
        lblAreaInterior = view.findViewById(R.id.lblAreaInterior)
        linearContainer = view.findViewById(R.id.linearContainer)
        lblCaracteristicas = view.findViewById(R.id.lblCaracteristicas)
        btnOpcionales = view.findViewById(R.id.btnOpcionales)
        lblUnidadesComparar = view.findViewById(R.id.lblUnidadesComparar)
        checkBoxComparar = view.findViewById(R.id.checkBoxComparar)
        val btnRegresar = view.findViewById<ImageView>(R.id.btnRegresarComparador)

        val fxnPrototipo = FuncionesPrototipo()
        // Both labels call nombreProtoDispoinibilidad with the same arguments, so a tap on either
        // one has the same effect.
        lblNombreProto.setOnClickListener{
                fxnPrototipo.nombreProtoDispoinibilidad(prototipoSeleccionadoUnidad, lblNombreProto, context, lblDepartamento, unidadSeleccionada)
        }

        lblDepartamento.setOnClickListener{

                    fxnPrototipo.nombreProtoDispoinibilidad(prototipoSeleccionadoUnidad, lblNombreProto, context, lblDepartamento,unidadSeleccionada)
        }


        val fonte = Typeface.createFromAsset(this.activity!!.assets, "fonts/raleway_regular.ttf")
        lblAreaInterior.typeface = fonte
        lblCaracteristicas.typeface = fonte
        lblDisponibilidad.typeface = fonte
        lblDepartamento.typeface = fonte
        lblNombreProto.typeface = fonte
        checkBoxComparar.typeface = fonte

        fontBold = Typeface.createFromAsset(this.activity!!.assets, "fonts/Raleway-Bold.ttf")
        lblPrecioDpto.typeface = fontBold

        val placeHolder = this
        btnRegresar.setOnClickListener {

            // Creates ComparadorID by class name, hands it the same development and the current
            // orientation, and replaces this fragment in frameLayout.
            val fragmentDesarrollo: FragmentDesarrollo = Class.forName("secciones.ComparadorID").newInstance() as FragmentDesarrollo
            fragmentDesarrollo.desarrollo = placeHolder.desarrollo
            val bundle = Bundle()
            Log.e("vavamelate", Variables.orientacion)
            bundle.putString("orientacion", Variables.orientacion)
            fragmentDesarrollo.arguments = bundle

            this.activity!!.supportFragmentManager.beginTransaction()
                .replace(R.id.frameLayout, fragmentDesarrollo, fragmentDesarrollo.javaClass.simpleName).commit()
        }

        // The settings icon and its language dialog exist only on tablets.
        if(Utilerias().isTabletDevice(context!!)) {

            btnConfiguracionesDisponibles = view.findViewById(R.id.imgConfiguracion)
            // The icon is made visible and the settings are kept only when the development has
            // configuracionesDisponibles.
            desarrollo.configuracionesDisponibles?.let {
                btnConfiguracionesDisponibles.visibility = VISIBLE

                configuracionesDisponibles = it
            }
            btnConfiguracionesDisponibles.setOnClickListener{

                val sharedPreferences = this.activity!!.getSharedPreferences("Configuracion", Context.MODE_PRIVATE)

                val editor = sharedPreferences.edit()
                // Compartido entre el selector de idioma y el botón aceptar
                val idioma = Ref.ObjectRef<String?>()
                // The saved language defaults to "es" when none was stored.
                idioma.element = sharedPreferences.getString("idioma", "es")

                val dialog = Dialog(this.context!!)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                // The dialog can't be dismissed by back or an outside tap; it is handed to
                // IdiomaAceptarListener along with the editor and the shared language value.
                dialog.setCancelable(false)
                dialog.setContentView(R.layout.alert_configuracion)
                dialog.window?.decorView?.setBackgroundResource(android.R.color.transparent)
                val lytIdioma = dialog.findViewById<LinearLayout>(R.id.alert_config_lyt_idioma)

                val lblTitulo = dialog.findViewById<TextView>(R.id.alert_config_lblTitulo)

                val lblIdioma = dialog.findViewById<TextView>(R.id.alert_config_lblidioma)
                val segmentIdioma = dialog.findViewById<SegmentedButton>(R.id.alert_config_idioma)
                val segmentIdiomaUno = dialog.findViewById<RadioButton>(R.id.alert_config_idioma_uno)
                val segmentIdiomaDos = dialog.findViewById<RadioButton>(R.id.alert_config_idioma_dos)

                val lblAceptar = dialog.findViewById<TextView>(R.id.alert_config_aceptar)

                val fontNormal = Typeface.createFromAsset(this.activity!!.assets, "fonts/raleway_regular.ttf")
                lblTitulo.typeface = fontNormal
                lblIdioma.typeface = fontNormal
                segmentIdiomaUno.typeface = fontNormal
                segmentIdiomaDos.typeface = fontNormal
                lblAceptar.typeface = fontNormal

                // The language selector is set up only when settings exist, and its row is shown
                // only when permiteCambiarIdiomaCotizador is true.
                configuracionesDisponibles?.let {cD ->
                    cD.permiteCambiarIdiomaCotizador?.let { boolIdioma ->
                        if (boolIdioma) {
                            lytIdioma.visibility = VISIBLE
                        }
                    }

                    // "es" selects the first segment; any other stored value selects the second.
                    if (sharedPreferences.getString("idioma", "es") == "es") {
                        segmentIdioma.check(segmentIdiomaUno.id)
                    } else {
                        segmentIdioma.check(segmentIdiomaDos.id)
                    }

                    // The segment listener writes into the same idioma reference that
                    // IdiomaAceptarListener reads, which is how the chosen language reaches the
                    // accept button.
                    segmentIdioma.onSegmentChecked(IdiomaSegmentListener(lytIdioma, sharedPreferences, segmentIdioma, segmentIdiomaUno, segmentIdiomaDos, idioma))

                }

                lblAceptar.setOnClickListener(IdiomaAceptarListener(editor, idioma, dialog))

                dialog.show()
            }
        }

        // When coming from the comparator, the stored compare list is shown and the back button
        // appears; otherwise both are hidden.
        if(desdeComparador){
            mostrarDptosSeleccionados(null)
            btnRegresar.visibility=VISIBLE
        }else{
            btnRegresar.visibility=GONE
            lblUnidadesComparar.visibility=GONE
        }



        // Passes the optionals as JSON, the unit's prototype if one is selected, and the current
        // cluster detail with cluster and unit positions. clusterDetalleSeleccionado must already
        // be set by a cluster callback.
        btnOpcionales.setOnClickListener {
            val intentOpcionales = Intent(context, Opcionales::class.java)
            intentOpcionales.putExtra("opcionales", Gson().toJson(desarrollo.opcionales))

            prototipoSeleccionadoUnidad?.let {

                intentOpcionales.putExtra("nombreProto", it.nombre)
                intentOpcionales.putExtra("idProto", it.id)

                it.imagenRef?.let { imgRef ->
                    intentOpcionales.putExtra("imagenRef", imgRef)

                }
            }



            intentOpcionales.putExtra("nombreCorto", desarrollo.nombreCorto)
            intentOpcionales.putExtra("unidad", lblDepartamento.text.toString())

            intentOpcionales.putExtra("idCotizador", desarrollo.idCotizador)
            intentOpcionales.putExtra("desarrollo", clusterDetalleSeleccionado)
            intentOpcionales.putExtra("positionCluster", positionCluster)
            intentOpcionales.putExtra("positionUnidad", positionUnidad)
            intentOpcionales.putExtra("idDesarrollo", desarrollo.id)
            startActivity(intentOpcionales)
        }

        ll = view.findViewById<LinearLayout>(R.id.fachadaLayout)
        // The scroll view is only looked up on phones; on tablets it stays null, so the smooth
        // scroll in mostrarInfoDpto does nothing.
        if (!Utilerias().isTabletDevice(context!!)){
            scrollView = view.findViewById(R.id.scrollView)
        }
        layoutInfoStatus = view.findViewById(R.id.layoutInfoStatus)
        layoutInfoDpto = view.findViewById(R.id.layoutInfoDpto)
        include_filtro = view.findViewById(R.id.filtro)
        // The search list starts hidden; fachadaListado swaps it with the facade.
        include_filtro.visibility = INVISIBLE
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.RIGHT_OF,include_filtro.id)

        checkBoxComparar.setOnClickListener {
            if (checkBoxComparar.isChecked){
                // Checking or unchecking adds or removes the current unidadID in the stored
                // comparison list (DptoComparar entries, as BuscarDpto and ComparadorID read it).
                // When no unit has been chosen, unidadID is still empty.
                Utilerias().agregarOEliminarDptosComparador(unidadID, this.activity!! as Activity, unidadSeleccionada!!.nombre)
            }else{
                // Unchecking calls the same helper with an empty name.
                Utilerias().agregarOEliminarDptosComparador(unidadID, this.activity!! as Activity, "")
            }
        }

        btnImagenes = view.findViewById(R.id.btnImagenes)

        // Published in the companion so other code can reach the current development.
        desarrolloDetalleEstatico = desarrollo


        //----------------------------     CLICK LISTENERS ---------------------------------

        imgNextCluster.setOnClickListener {
            // Arrow buttons delegate to the pager helpers, which move the pager and update the
            // arrows.
            pagerCl.lanzarDerechaCluster()
        }

        imgBackCluster.setOnClickListener {

            pagerCl.lanzarIzquierdaCluster()
        }

        imgBackFachada.setOnClickListener {

            pagerNiv.lanzarIzquierdaNivel()
        }

        imgNextFachada.setOnClickListener {
            pagerNiv.lanzarDerechaNivel()
        }

        imgBackProto.setOnClickListener {

            pagerProt.lanzarIzquierdaProto()
        }

        imgNextProto.setOnClickListener {
            pagerProt.lanzarDerechaProto()
        }

        // On phones the search icon is hidden and the close icon is used instead; on tablets
        // actualizar decides whether the icon is visible.
        imgBuscar = view.findViewById(R.id.imgBuscar)
        if (!Utilerias().isTabletDevice(context!!)) {
            imgBuscar.visibility = GONE
            imgTacha = view.findViewById(R.id.imgTacha)
        }
        imgTacha?.let {
            // The close listener gets its own view and this fragment.
            it.setOnClickListener(ImgTachaClickListener(it, this))
        }

        imgBuscar.setOnClickListener{
            fachadaListado()
        }

        // fondoCombos comes from the development's colores under "fondoCombos", key "hexColor"; it
        // stays null when either key is missing.
        desarrolloDetalleEstatico!!.colores?.let {
            it["fondoCombos"]?.let {fondoCombo ->
                this.fondoCombos = fondoCombo["hexColor"]
            }
        }



        //BOTON DE PLANO DE NIVEL
        btnPlanoNivel.setOnClickListener{
            if (desarrollo.configVistaNivel != null) {
                mostrarPlanoNivel()
            } else {
                mostrarPlanoNivel()
            }

        }

        // An idCotizador equal to "CotizadorOriginaID" (case-sensitive) opens Cotizador. Any other
        // value first applies the saved language to this fragment's resources and then opens
        // Cotizacion2.
        btnCotizar.setOnClickListener {

            var intentCotizacion: Intent
            if (desarrollo.idCotizador.equals("CotizadorOriginaID", false)) {
                 intentCotizacion = Intent(context, Cotizador::class.java)
            } else {
                val sharedPreferences = this.activity!!.getSharedPreferences("Configuracion", Context.MODE_PRIVATE)
                Log.e("idioma", sharedPreferences.getString("idioma", "es"))
                val locale = Locale(sharedPreferences.getString("idioma", "es"))
                val configurationC = Configuration()
                configurationC.locale = locale
                resources.updateConfiguration(configurationC, null)
                intentCotizacion = Intent(context, Cotizacion2::class.java)
            }

             // Both quote screens get the same extras: configVNA, the current cluster detail, the
             // cluster and unit positions, and the development id.
             intentCotizacion.putExtra("configVNA", desarrollo.configVNA)
             intentCotizacion.putExtra("desarrollo", clusterDetalleSeleccionado)
             intentCotizacion.putExtra("positionCluster", positionCluster)
             intentCotizacion.putExtra("positionUnidad", positionUnidad)
             intentCotizacion.putExtra("idDesarrollo", desarrollo.id)
             startActivity(intentCotizacion)
        }

        // Flattens every item of every mini gallery into a JSON array of idMedia, titulo,
        // categoria and orden. The gallery opens only when galeriasMini is not null, which is also
        // the condition for the button being visible.
        btnImagenes.setOnClickListener {
            val jsonArray =  JSONArray()
            val map: Map<String, Galeria>? =  clusterDetalleSeleccionado.galeriasMini

            map?.let {
                for ((key, value) in it) {
                    val items: Map<String, GaleriaItem> =  value.items!!

                    for ((key1, value1) in items) {
                        val jsonObject = JSONObject()
                        jsonObject.put("idMedia", value1.imagenRef!!.idMedia)
                        jsonObject.put("titulo", value1.titulo)
                        jsonObject.put("categoria", value1.categoria)
                        jsonObject.put("orden", value1.orden)

                        jsonArray.put(jsonObject)
                    }

                }

                val intentGaleria = Intent(context, GaleriaImagenesDpto::class.java)
                intentGaleria.putExtra("map", jsonArray.toString())
                intentGaleria.putExtra("cerrar", true)
                startActivity(intentGaleria)
            }
        }

        // The display height is read once here; colocarFachada derives every scale from it.
        val wm = this.activity!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        wm.defaultDisplay.getMetrics(dm)
        screenHeigh = dm.heightPixels.toDouble()
        //lanzamos la consulta
        if (desarrollo == null) {
            Toast.makeText(context, "EL DESARROLLO ES NULL", Toast.LENGTH_SHORT).show()
        } else {
            // The first cluster is loaded before the pager listeners are added.
            actualizar(desarrollo.clusters)

            mPager.addOnPageChangeListener(MPagerPageChangeListener())
            // A new cluster: its detail is requested again, the unit panel goes back to the status
            // legend, the prototype filter resets to 0, and the cluster and facade arrows are
            // updated.
            pagerCluster.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                override fun onPageScrollStateChanged(state: Int) {
                }
                override fun onPageSelected(position: Int) {
                    obtenerListaFachadas(arrayCluster[position].id)
                    positionCluster = position
                    layoutInfoDpto.visibility = GONE
                    layoutInfoStatus.visibility = VISIBLE
                    prototipoSeleccionado = 0
                    clusterSeleccionado = position
                    pagerCl.actualizarCluster(clusterSeleccionado)
                    pagerCl.actualizaBotonesCluster()
                    pagerNiv.actualizarNivel(clusterSeleccionado)
                    pagerNiv.actualizaBotonesNivel()
                }
            })

            pagerFachada.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled( position: Int, positionOffset: Float, positionOffsetPixels: Int ) {}
                override fun onPageScrollStateChanged(state: Int) {

                }
                // A new facade: the prototype combo is rebuilt for it, the filter resets to 0, and
                // the facade is drawn with every unit.
                override fun onPageSelected(position: Int) {
                    layoutInfoDpto.visibility = GONE
                    layoutInfoStatus.visibility = VISIBLE
                    fachadaSeleccionada1 = position
                    comboPrototipos()
                    prototipoSeleccionado = 0

                    obtenerFachada(position)
                    pagerProt.actualizarPrototipo(prototipoSeleccionado)
                    pagerProt.actualizaBotonesPrototipo()
                    pagerNiv.actualizarNivel(fachadaSeleccionada1)
                    pagerNiv.actualizaBotonesNivel()

                }
            })

            pagerProto.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled( position: Int, positionOffset: Float, positionOffsetPixels: Int ) {}
                override fun onPageScrollStateChanged(state: Int) {

                }
                // A new prototype or category page redraws the current facade with that filter.
                override fun onPageSelected(position: Int) {
                    prototipoSeleccionado = position
                    pagerProt.actualizarPrototipo(prototipoSeleccionado)
                    obtenerFachada(fachadaSeleccionada1)
                }
            })
        }
        return view
    }

    /**
     * Stores the development id and the "regresarDesarrollo" marker in the configuration
     * preferences each time the fragment pauses.
     */
    override fun onPause() {
        super.onPause()
        val editor = this.activity!!.getSharedPreferences(utilerias.Variables.pSharedPrefConfiguracion, Context.MODE_PRIVATE).edit()
        editor.putString("idDisponibilidad", desarrollo.id)
        editor.putString("regresar", "regresarDesarrollo")
        editor.apply()
    }

    /**
     * "rutaPlanoNivel" is added only when the level image has an idMedia; the unit's polygon and
     * the four views are added even when null.
     */
    private fun mostrarPlanoNivel() {
        val intent = Intent(context, PlanoNivel::class.java)
        imagenNivel?.let {
            it.idMedia?.let { it1 ->
                intent.putExtra("rutaPlanoNivel",
                    it1
                )
            }
        }
        intent.putExtra("coordenadasUnidad", coordenadasUnidad)
        intent.putExtra("arriba", arriba as Serializable?)
        intent.putExtra("abajo", abajo as Serializable?)
        intent.putExtra("izquierda", izquierda as Serializable?)
        intent.putExtra("derecha", derecha as Serializable?)
        startActivity(intent)
    }

    /**
     * Fills arrayCluster from the clusters sorted by key as strings (e.g. "1", "10", "2"), adds up
     * the facade counts, loads the first cluster and builds the cluster pager. A non-null map
     * needs at least one entry, because index 0 is read.
     */
    fun actualizar(clusters: Map<String, ClusterResumen>?) {
        if (clusters != null) { this.arrayCluster = ArrayList()
            val iterator_cluster = clusters.entries.sortedWith(compareBy { it.key }).iterator()

            while (iterator_cluster.hasNext()) {
                val (key, cluster1) = iterator_cluster.next()


                this.arrayCluster.add(cluster1)
                numeroFachadas += cluster1.numeroFachadas

            }

            obtenerListaFachadas(this.arrayCluster[0].id)
            var adaptador_slides = SlideCluster(activity!!, this.arrayCluster, fondoCombos, fontBold)
            pagerCluster.adapter=adaptador_slides

            pagerCl= PagerEstacionamiento(clusterSeleccionado,this.arrayCluster.size-1,pagerCluster,imgBackCluster,imgNextCluster)
            pagerCl.actualizaBotonesCluster()


            // On tablets the search icon shows only when the total facades reach the number of
            // clusters; e.g. 3 clusters with 1, 0 and 1 facades give 2, so it is hidden.
            if(Utilerias().isTabletDevice(context!!)) {
                if (numeroFachadas >= clusters.size) imgBuscar.visibility =
                    View.VISIBLE else imgBuscar.visibility =
                    View.GONE
            }

        }else Log.e("arrayCluster","arrayCluster es null")



    }

    /**
     * Asks consultaCluster for the cluster detail. The callback replaces the facade and prototype
     * lists, publishes the detail in the companion, and sets the optionals and gallery buttons. It
     * then keeps only active prototypes and facades in key order, builds the facade pager and
     * draws the first facade.
     */
    fun obtenerListaFachadas(idCluster:String) {
        clusterID=idCluster
        FuncionesDisponibilidad().consultaCluster(desarrollo.id,idCluster,object : MyCallbackClusterDetalle {
            override fun onCallback(clusterDetalle: ClusterDetalle) {

                arrayFachadas= ArrayList()
                arrayPrototipo= ArrayList()

                clusterDetalleSeleccionado=clusterDetalle
                clusterDetalleSeleccionado.config

                if((clusterDetalle.opcionalesActivados)) {
                    btnOpcionales.visibility = View.VISIBLE
                }else {
                    btnOpcionales.visibility = View.GONE
                }

                if ((clusterDetalleSeleccionado.galeriasMini!=null))
                    btnImagenes.visibility = View.VISIBLE
                else
                    btnImagenes.visibility = View.GONE

                // With no prototipos, or further down no fachadas, the callback stops with the new
                // lists still empty and leaves the facade pager as it was.
                if(clusterDetalle.prototipos==null)return

                for ((key, prototipo) in clusterDetalle.prototipos?.entries?.sortedWith(compareBy { it.key })!!) {
                    if ((prototipo.activo)) {
                        this@DisponibilidadID.arrayPrototipo.add(prototipo)
                    }
                }

                if(clusterDetalle.fachadas==null)return

                for ((key, fachada) in clusterDetalle.fachadas?.entries?.sortedWith(compareBy { it.key })!!) {

                    if ((fachada.activo)){
                        arrayFachadas.add( fachada)
                    }
                }

                pagerFachada.adapter = SlideFachada(activity!!, arrayFachadas, fondoCombos, fontBold)
                // A new adapter starts at its first page, and so does the facade selection (the
                // tower shown may have fewer facades than the one before).
                fachadaSeleccionada1 = 0

                // The pager helper spans indexes 0 to size-1 of the facades just loaded.
                pagerNiv= PagerNivel(fachadaSeleccionada1,this@DisponibilidadID.arrayFachadas.size-1,pagerFachada,imgBackFachada,imgNextFachada)
                pagerNiv?.actualizaBotonesNivel()
                if (arrayFachadas.isNotEmpty()) {
                    comboPrototipos()
                    // The first fachada is opened.
                    obtenerFachada(0)
                }


            }
        },activity!!)

    }

    /**
     * categoriasPrototiposActivos has three outcomes. Null builds the per-prototype combo. True
     * builds the category combo. False sets filtroXcategoria but leaves pagerProto and pagerProt
     * as they were.
     */
    fun comboPrototipos() {

        val valor = clusterDetalleSeleccionado.config?.categoriasPrototiposActivos
        if(valor!=null) {
            filtroXcategoria=true
            if (valor) {
                val arrayCategoriasSinRepetir = FuncionesDisponibilidad().colocarPrototipoComboCategoria(
                    clusterDetalleSeleccionado,
                    arrayFachadas,
                    fachadaSeleccionada1,
                    pagerProto,
                    activity!!,
                    fondoCombos,
                    fontBold)
                arrayCategoriasSinRepetirOrdenados1=arrayCategoriasSinRepetir
                // The helper's upper bound is the last category index.
                pagerProt= PagerPrototipo(prototipoSeleccionado,arrayCategoriasSinRepetirOrdenados1.size-1,pagerProto,imgBackProto,imgNextProto)
                pagerProt.actualizaBotonesPrototipo()

            }
        }else{
            filtroXcategoria=false
            crearCombo()
        }
    }

    /**
     * colocarPrototiposCombo fills pagerProto for the current facade and returns the prototypes it
     * shows; the helper is then bounded by that count.
     */
    fun crearCombo() {
        arrayProtoCombo = FuncionesDisponibilidad().colocarPrototiposCombo(
            clusterDetalleSeleccionado.unidades,
            arrayFachadas,
            fachadaSeleccionada1,
            clusterDetalleSeleccionado.prototipos,
            pagerProto,
            activity!!,
            fondoCombos, fontBold
        )

        // The sorted copy is ordered by orden, as the pages of SlidePrototipo are, so a page
        // index picks the same prototype here. The pager below counts arrayProtoCombo, so both
        // lists have the same size.
        arrCategoriaPrototipos = arrayProtoCombo.toMutableList().sortedWith(compareBy<Prototipo> { it.orden })
        pagerProt = PagerPrototipo(prototipoSeleccionado,arrayProtoCombo.size-1,pagerProto,imgBackProto,imgNextProto)
        pagerProt.actualizaBotonesPrototipo()

    }

    /**
    * Muestra las unidades de un cluster sobre la imagen de su fachada:
    * - Filtra las unidades por prototipo o por categoría de prototipo
    * - Carga la imagen de la fachada desde la base local o la obtiene con Utilerias
    * - Proyecta las coordenadas de cada unidad sobre la imagen en VistaMapaZoom
    */
    fun obtenerFachada(position: Int) {
        val arrC = clusterDetalleSeleccionado as ClusterDetalle
        val arr1 = arrC.unidades
        var arrayLista = mutableMapOf<String,UnidadDetalle>()
        arrayListDepartamentos.clear()
        if (arr1 != null) {
            if (!filtroXcategoria) {
                // Filtra los departamentos por prototipo
                if (prototipoSeleccionado > 0) {
                    // For example, with prototipoSeleccionado 2, only units whose idPrototipo
                    // equals the id of arrCategoriaPrototipos[2] are kept.
                    arr1.forEach { (key, unidadDetalle) ->
                        if (unidadDetalle.idPrototipo == arrCategoriaPrototipos[prototipoSeleccionado].id) {
                            arrayLista[key] = unidadDetalle
                        }
                    }
                } else {
                    arrayLista = arr1 as MutableMap
                }
            } else {
                // Filtra los departamentos por la categoria del prototipo
                if (prototipoSeleccionado > 0) {
                    arr1.forEach { (key, unidadDetalle) ->
                        val prototipo = clusterDetalleSeleccionado.prototipos?.get(unidadDetalle.idPrototipo)
                        if (prototipo != null) {
                            // A unit passes when its prototype's idCategoria equals the selected
                            // category id, compared case-sensitively; units whose prototype isn't
                            // in the cluster are dropped.
                            if (prototipo.idCategoria.equals(arrayCategoriasSinRepetirOrdenados1[prototipoSeleccionado].id, ignoreCase = false)) {
                                arrayLista[key] = unidadDetalle
                                arrayListDepartamentos.add(unidadDetalle)
                            }
                        }
                    }
                } else {
                    arrayLista = arr1 as MutableMap
                }
            }

            // Guarda las unidades filtradas
            unidadesAmostrar2 = arrayLista

            // Valida si ya tiene la fachada guardada
            val rlmMediaBD = Realm.getDefaultInstance().where(MediaBD::class.java).equalTo("id", this.arrayFachadas[position].imagenRef!!.idMedia!!).findFirst()
            if (rlmMediaBD != null) {
                if (File(rlmMediaBD.path).exists()) {
                    imagenFachada = File(rlmMediaBD.path)
                    colocarFachada(File(rlmMediaBD.path), 0.0, 0.0, position, arrayLista)
                } else {
                    Utilerias().readDataOK(object : MyCallback {
                        override fun onCallback(path: File) {
                            colocarFachada(path, 0.0, 0.0, position, arrayLista)
                        }
                    }, this.arrayFachadas[position].imagenRef?.idMedia!!, context!!)

                }
            } else {
                Utilerias().readDataOK(object : MyCallback {
                    override fun onCallback(path: File) {
                        imagenFachada = path
                        colocarFachada(path, 0.0, 0.0, position, arrayLista)
                    }
                }, this.arrayFachadas[position].imagenRef?.idMedia!!, context!!)

            }
        } else {
            Log.e("ahh_123","las unidades es null")
        }
    }

    /**
     * Turns the facade's mappings into shifted polygon strings for the units in the given map,
     * works out the scale, sizes the containers on phones and tablets, and after layout replaces
     * the map view with a new VistaMapaZoom.
     */
    fun colocarFachada(file: File, x: Double, y: Double, position: Int, unidades: MutableMap<String, UnidadDetalle>) {


        // Se verifica si la selección múltiple está habilitada por nivel;
        // en ese caso se envía el nivel actual a VistaMapaZoom.
        val seleccionMultiple: Boolean = desarrollo.configVistaNivel?.seleccionarTodosPorNivel ?: false


        this.arrayCoordenadas = ArrayList<Mapping>()
        val mapeosList = this.arrayFachadas[position].mapeos

        // The offsets apply only when both X and Y are present; otherwise both stay 0.
        var multiplicadorX = 0.0
        var multiplicadorY = 0.0
        if (this.arrayFachadas[position].coordenadasOffsetX != null && this.arrayFachadas[position].coordenadasOffsetY != null) {
            multiplicadorX = this.arrayFachadas[position].coordenadasOffsetX!!
            multiplicadorY = this.arrayFachadas[position].coordenadasOffsetY!!
        }

        // Recorrer las coordenadas para proyectarlas sobre la imagen (agregar el offset si existe)


        if (mapeosList == null) {
            return
        }

        mapeosList.forEach { (s, mapeos) ->
            val coord = mapeos.coordenadas.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            var coordenadasString = ""
            for (i in 1..coord.size) {
                if (i % 2 == 0) {
                    coordenadasString += ((coord[i - 1]).toInt() + multiplicadorY.toInt()).toString() + ","
                } else {
                    coordenadasString += ((coord[i - 1]).toInt() + multiplicadorX.toInt()).toString() + ","
                }
            }


            var idnivel = ""
            // Mappings whose unit isn't in the given map are skipped, which is how the prototype
            // filter hides polygons.
            val unidadDetalle = unidades.get(mapeos.idUnidad)
            if (unidadDetalle != null) {
                idnivel = unidadDetalle.idNivel ?: ""
                val statusDisplay = unidadDetalle.status
                arrayCoordenadas.add(Mapping(coordenadasString, mapeos.idUnidad, statusDisplay, idnivel))
            }else{
                Log.e("aahh_waw","aaa")
            }
        }

        // Tablets divide by 1415 in "H" and by 1485 otherwise; e.g. a 1200 px display in "H" gives
        // about 0.85. Phones replace this below with height / 1700.
        escalaImgMap = if (Variables.orientacion == "H") {
            screenHeigh / (1700.0 - 285.0)
        } else {
            screenHeigh / (1770.0 - 285.0)
        }

        if (Utilerias().isTabletDevice(activity!!)) {
            // Tablets
            if (Variables.orientacion == "V") {
                // Portrait tablets size the facade to 51.5% of the display height, e.g. 2000 px
                // gives 1030 px, and the outer container gets the same width.
                var p = ll.layoutParams
                p.width = (screenHeigh * 0.515).toInt()
                ll.layoutParams = p

                p = linearContainer.layoutParams
                p.width = ll.layoutParams.width
                linearContainer.layoutParams = p
            }
        } else {
            // Celulares
            escalaImgMap = (screenHeigh / 1700.0)
            var p = ll.layoutParams
            try {
                val inputStream = FileInputStream(file)
                val bitmap = BitmapFactory.decodeStream(inputStream)
                val drawMap: Drawable = BitmapDrawable(bitmap)

                val wm = context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val metrics = DisplayMetrics()
                wm.defaultDisplay.getMetrics(metrics)
                p.height = (drawMap.intrinsicHeight * escalaImgMap * metrics.density).toInt()
                ll.layoutParams = p

                p = include_filtro.layoutParams
                p.height = (drawMap.intrinsicHeight * escalaImgMap * metrics.density).toInt()
                include_filtro.layoutParams = p
            } catch (ex: Exception) {

            }

        }

        // Quitar los otros mapas antes de agregar el nuevo
        ll.removeAllViews()
        vmZoom = VistaMapaZoom(context!!, this)
        vmZoom.escala = escalaImgMap
        // Drawing waits for the next layout pass so ll.width is known. The listener removes itself
        // first, so it runs once per call.
        ll.viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        ll.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        try {
                            val inputStream = FileInputStream(file)
                            val bitmap = BitmapFactory.decodeStream(inputStream)
                            val drawMap: Drawable = BitmapDrawable(bitmap)

                            val wm = context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                            val metrics = DisplayMetrics()
                            wm.defaultDisplay.getMetrics(metrics)

                            anchoFachada = ll.width
                            // Centers the scaled image horizontally. For example, a width of 1000
                            // with a 300 px image, scale 1.0 and density 2 gives 500 − 300 = 200.
                            // An image wider than the container gives 0.
                            var offsetX = (ll.width) / 2 - (drawMap.intrinsicWidth * escalaImgMap * metrics.density).toInt() / 2
                            if (offsetX < 0) {
                                offsetX = 0
                            }

                            if (seleccionMultiple) {
                                vmZoom.asignaCoordenadas(arrayCoordenadas, file.toString(), -1, x,
                                        y, idUnidadFiltro, offsetX, idNivel,mapStatus)
                            } else {
                                vmZoom.asignaCoordenadas(arrayCoordenadas, file.toString(), -1, x,
                                        y, idUnidadFiltro, offsetX, null,mapStatus)
                            }
                            idUnidadFiltro = ""
                            ll.addView(vmZoom)
                        } catch (ex: Exception) {
                        }

                    } // end onGlobalLayout
                })
    }

    /**
     * A polygon tap arrives as an index into arrayCoordenadas. touchNivel is cleared so that
     * mostrarInfoDpto rebuilds the level plan.
     */
    override fun vistaMapaEvent(index: Int) {
        touchNivel = false
        desdeListado = false
        mostrarInfoDpto(index, "", false )
    }

    /**
     * Finds the polygon of the given unit and passes its Mapping id together with the unit id;
     * since the id is not empty, mostrarInfoDpto selects by id. Nothing happens when no polygon
     * matches.
     */
    fun departammentoSeleccionado(idDepartamento: String) {
        val evento = arrayCoordenadas.find {
            it.idUnidad == idDepartamento
        }
        if (evento?.id != null)
            mostrarInfoDpto(evento.id!!, idDepartamento, true )
    }

    @SuppressLint("SetTextI18n")
    fun mostrarInfoDpto(index: Int, idDpto: String, desdeNivel: Boolean = false) {
        unidades = clusterDetalleSeleccionado.unidades
        // From the comparator the details block is shown only for a selection made with
        // desdeNivel; elsewhere it is always shown.
        if(desdeComparador) {
            if(desdeNivel) {
                relativeDatosDpto.visibility = View.VISIBLE
            } else {
                relativeDatosDpto.visibility = View.INVISIBLE
            }
        } else {
            relativeDatosDpto.visibility = View.VISIBLE
        }
        if (unidades != null) {
            layoutInfoStatus.visibility = View.GONE
            layoutInfoDpto.visibility = View.VISIBLE
            scrollView?.smoothScrollTo(0, layoutInfoDpto.top)
            unidadSeleccionada = if (idDpto.isNotEmpty()) {
                unidades!![idDpto]
            } else {
                unidades!![arrayCoordenadas[index].idUnidad]
            }
            val sortedUnidades: List<Map.Entry<String, UnidadDetalle>> =
                unidades!!.entries.sortedWith(compareBy { it.key })
            // positionUnidad is the rank of the unit among all units sorted by key; with no match
            // it keeps its old value.
            var contador = 0
            if (idDpto.isNotEmpty()) {
                for ((k, v) in sortedUnidades) {
                    if (v.id == idDpto) {
                        positionUnidad = contador
                        break
                    }
                    contador += 1
                }
            } else {
                for ((k, v) in sortedUnidades) {
                    if (v.id == arrayCoordenadas[index].idUnidad) {
                        positionUnidad = contador
                        break
                    }
                    contador += 1
                }
            }
            if (unidadSeleccionada != null) {
                // Every selection appends to the shared listaUnidades, so picking the same unit
                // twice adds it twice.
                listaUnidades.add(
                    UnidadCotizar(
                        unidadSeleccionada!!,
                        arrayCluster[clusterSeleccionado].nombre,
                        nivel
                    )
                )
                val prototipos : Map<String, Prototipo>? = clusterDetalleSeleccionado.prototipos
                unidadID = unidadSeleccionada!!.id

                if(Desarrollos.corporativo != null) {
                    if (Desarrollos.corporativo!!.divisas != null) {
                        if (Desarrollos.corporativo!!.divisas!![desarrollo!!.divisa] != null) {
                        }
                    }
                }
                // Price text is formatted from the unit's currency, its price and the
                // development's currency.
                lblPrecioDpto.text =
                    Utilerias().obtenerDivisa(unidadSeleccionada!!.divisa, unidadSeleccionada!!.precio, desarrollo.divisa)
                // Hands the unit id and the compare checkbox to buscarUnidadShared.
                FuncionesDisponibilidad().buscarUnidadShared(
                    unidadSeleccionada!!.id,
                    activity!!, checkBoxComparar
                )

                //PARA LOS ESTACIONAMIENTOS
                var tieneEstacionamientos = false
                val mapEstacionamiento = clusterDetalleSeleccionado.unidadesEstacionamiento
                // With no parking map, the button and arrayEstacionamiento keep their state from
                // the previous unit.
                if (mapEstacionamiento != null) {
                    arrayEstacionamiento = arrayListOf()
                    idsEstacionamientos = ""
                    for ((k, v) in mapEstacionamiento) {
                        if ((unidadSeleccionada!!.id) == v!!.idUnidadRelacionada) {
                            tieneEstacionamientos = true
                            arrayEstacionamiento.add(v)
                            idsEstacionamientos = "$idsEstacionamientos$k,"
                        }
                    }
                    if (tieneEstacionamientos) {
                        btnEstacionamiento.visibility = View.VISIBLE
                    } else {
                        btnEstacionamiento.visibility = View.GONE
                    }
                }
                //FIN DE ESTACIONAMIENTOS
                //PROCESAR LOS DATOS DE LA UNIDAD SELECCIONADA
                val unidadesAmostrar = arrayListOf<UnidadDetalle>()
                if (prototipos != null) {
                    prototipoSeleccionadoUnidad = prototipos[unidadSeleccionada!!.idPrototipo] //prototipo seleccionado
                    val niveles = clusterDetalleSeleccionado.niveles

                    if (niveles != null) {
                        nivel = niveles[unidadSeleccionada!!.idNivel] //nivel extraido del dpto seleccionado
                        arrVistas = ArrayList()

                        if(nivel != null) { //PLANO NIVEL
                            val nivelTipoMapeo = clusterDetalleSeleccionado.nivelesTipoMapeo
                            if (nivelTipoMapeo != null) {
                                val imagenesMapa : NivelTipoMapeo?
                                if (nivel!!.tipoMapeo != null) {
                                    imagenesMapa = nivelTipoMapeo[nivel!!.tipoMapeo!!]
                                    val mapeos = imagenesMapa?.mapeos
                                    if (mapeos != null) {
                                        coordenadasUnidad = mapeos[unidadSeleccionada?.mapeoNivel]
                                        val mapeolist = arrayListOf<String>()
                                        val nuevoMapeo = arrayListOf<Mapping>()
                                        // The level plan is rebuilt only when mostrarVistaNivel is
                                        // true and the selection didn't come from a level touch.
                                        // The prototype pages are then hidden, and the units of
                                        // the same level are collected with their level polygons.
                                        if(desarrollo.configVistaNivel?.mostrarVistaNivel != null){
                                            if(desarrollo.configVistaNivel?.mostrarVistaNivel!!){
                                                if(!touchNivel) {
                                                    linearPagePrototipos?.visibility = View.GONE
                                                    indicator.visibility = View.GONE
                                                    for ((k, v) in unidades!!) {
                                                        if ((v.idNivel == unidadSeleccionada!!.idNivel)) {
                                                            unidadesAmostrar.add(v)
                                                        }
                                                    }
                                                    // With no units on the level, 0..-1 is an empty
                                                    // range and nothing is added.
                                                    for (i in 0..(unidadesAmostrar.size.minus(1))) {
                                                        if (unidadesAmostrar[i].mapeoNivel != null) {
                                                            // A unit whose mapeoNivel has no polygon gets "0" as
                                                            // its coordinates.
                                                            mapeolist.add(
                                                                mapeos[unidadesAmostrar[i].mapeoNivel]
                                                                    ?: "0"
                                                            )
                                                            nuevoMapeo.add(
                                                                Mapping(
                                                                    mapeos[unidadesAmostrar[i].mapeoNivel]
                                                                        ?: "0",
                                                                    unidadesAmostrar[i].id,
                                                                    unidadesAmostrar[i].status,
                                                                    unidadesAmostrar[i].idNivel!!
                                                                )
                                                            )
                                                        }
                                                    }
                                                    tp = nivelTipoMapeo[nivel!!.tipoMapeo]
                                                    if (tp != null) {
                                                        imagenNivel = tp!!.imagenRef
                                                        if (includePlanoNivel != null) {
                                                            FuncionesPlanoNivel().mostrarPlano(
                                                                includePlanoNivel!!,
                                                                tp!!, context!!,
                                                                unidadesAmostrar, nuevoMapeo,
                                                                unidadSeleccionada!!, desdeComparador, activity!!
                                                            )
                                                        } else {
                                                            Log.e("nonivel", "No Hay Nivel")
                                                        }
                                                    } else {
                                                        Log.e("nonivel", "No Hay Nivel")
                                                    }

                                                    // The selected unit and its level are stored before
                                                    // redrawing the facade, so the new map gets them;
                                                    // the map is drawn from the stored image and the
                                                    // last filtered units.
                                                    idNivel = unidadSeleccionada!!.idNivel
                                                    idUnidadFiltro = unidadSeleccionada!!.id
                                                    colocarFachada(
                                                        imagenFachada,
                                                        0.0,
                                                        0.0,
                                                        fachadaSeleccionada1,
                                                        unidadesAmostrar2
                                                    )
                                                }
                                            } else {
                                                linearPagePrototipos?.visibility = View.VISIBLE
                                            }
                                        } else {
                                            linearPagePrototipos?.visibility = View.VISIBLE
                                        }
                                    }
                                }
                            }
                            // The views are read whenever the level exists, even when the plan was
                            // not rebuilt.
                            val vistas = nivel!!.vistas
                            if (vistas != null) {
                                abajo = vistas["abajo"]
                                izquierda = vistas["izquierda"]
                                arriba = vistas["arriba"]
                                derecha = vistas["derecha"]
                            }
                        } //FIN PLANO DE NIVEL

                    }//fin if nivel
                    if (prototipoSeleccionadoUnidad != null) { //SI EXISTE EL PROTOTIPO SELECCIONADO ASOCIADO A LA UNIDAD
                        val idProto=prototipoSeleccionadoUnidad!!.id
                        val opc = desarrollo!!.opcionales
                        var arrayPrototiposOpcionales= false
                        if(opc!=null) {
                            // The optionals button follows whether any optional targets this
                            // prototype, but only when the cluster has optionals on; the status
                            // block further down can still override it.
                            for ((k, v) in opc) {
                                if (v.idPrototipo == idProto) {
                                    arrayPrototiposOpcionales = true
                                }
                            }
                            if(clusterDetalleSeleccionado.opcionalesActivados) {
                                if (arrayPrototiposOpcionales) {
                                    btnOpcionales.visibility = View.VISIBLE
                                } else {
                                    btnOpcionales.visibility = View.GONE
                                }
                            }
                        }
                        val caracteristica = prototipoSeleccionadoUnidad!!.caracteristicas
                        if (caracteristica != null) {
                            galeriaMiniID = caracteristica.idGaleriaMini
                            lblCaracteristicas.text = caracteristica.fullName2
                        }
                        arrPrototipo = ArrayList()
                        val galeriaImegenes = prototipoSeleccionadoUnidad!!.imagenes
                        if (galeriaImegenes != null) {
                            val itemsImagenes = galeriaImegenes.items
                            if (itemsImagenes != null) {
                                // Images are kept in key order; the one titled "Ubicación en
                                // Planta" also provides rutaPlanoNivel.
                                val itemsImagenesSorted = itemsImagenes.entries.sortedWith(compareBy { it.key })
                                for ((k, z) in itemsImagenesSorted!!) {
                                    arrPrototipo.add(GaleriaImagenes(z))
                                    if (z.titulo.equals("Ubicación en Planta")) {
                                        rutaPlanoNivel = z.imagenRef!!.idMedia
                                    }
                                }
                            }
                         }

                        FuncionesPrototipo().nombresDisponibilidad(
                            prototipoSeleccionadoUnidad, unidadSeleccionada,
                            lblNombreProto, lblDepartamento, context
                        )
                        // The gallery pager lives in the companion, and the indicator is rebound
                        // to it after each new adapter.
                        mPager.adapter = AdapterPrototipo(
                            context!!,
                            arrPrototipo,
                            prototipoSeleccionadoUnidad!!
                        )

                        indicator.setViewPager(mPager)
                        val metrajes = prototipoSeleccionadoUnidad!!.metrajes
                        if (metrajes != null) {
                            lblAreaInterior.text = metrajes.metrajesFull
                            val key = metrajes.metrajesFull.indexOf("\u00b2")
                        } else
                            Log.e("wawa", ":O")

                    } else // NO EXISTE EL PROTOTIPO SELECCIONADO ASOCIADO A LA UNIDAD
                        Log.e("wawa", ":O")

                }
                if (unidadSeleccionada!!.idNivel == null) {
                    btnPlanoNivel.visibility = View.GONE
                }

                // A configured status gives the label, the color and three switches. Quoting is
                // hidden when esCotizable is false, the price becomes "-" when esPrecioVisible is
                // false, and optionals are hidden unless opcionalesActivados is true.
                val mapStatuses = mapStatus[unidadSeleccionada!!.status]
                if (mapStatuses != null) {
                    lblDisponibilidad.text = mapStatuses.disponibilidad
                    lblDisponibilidad.setTextColor(Color.parseColor(mapStatuses.color!!.hexColor))
                    if (!mapStatuses.esCotizable) {
                        btnCotizar.visibility = View.GONE
                    } else {
                        btnCotizar.visibility = View.VISIBLE
                    }
                    if (!mapStatuses.esPrecioVisible) {
                        lblPrecioDpto.text = "-"
                    }
                    if (mapStatuses.opcionalesActivados != null) {
                        if (!mapStatuses.opcionalesActivados!!) {
                            btnOpcionales.visibility = View.GONE
                        } else {
                            btnOpcionales.visibility = View.VISIBLE
                        }
                    } else {
                        btnOpcionales.visibility = View.GONE
                    }
                } else {
                    // Without a configured status, the raw status is shown in upper case. Only
                    // DISPONIBLE, FIRMADO and APARTADO, matched without regard to case, change the
                    // color; any other status keeps the previous color.
                    lblDisponibilidad.text = unidadSeleccionada!!.status!!.uppercase(Locale.getDefault())
                    if (unidadSeleccionada!!.status.equals("DISPONIBLE", ignoreCase = true)) {
                        lblDisponibilidad.setTextColor(
                            ContextCompat.getColor(
                                context!!,
                                R.color.verde
                            )
                        )
                    } else if (unidadSeleccionada!!.status.equals("FIRMADO", ignoreCase = true)) {
                        lblDisponibilidad.setTextColor(
                            ContextCompat.getColor(
                                context!!,
                                R.color.rojo
                            )
                        )
                    } else if (unidadSeleccionada!!.status.equals("APARTADO", ignoreCase = true)) {
                        lblDisponibilidad.setTextColor(
                            ContextCompat.getColor(
                                context!!,
                                R.color.amarillo
                            )
                        )
                    }
                }


            }
        }
    }

    /**
     * With no id, or an id not found among the units, the helper is called with null and an empty
     * name, and only its list is used. Otherwise that unit is passed with its name. The names are
     * joined with spaces, e.g. "Unidades Seleccionadas: A1 B2 ".
     */
    private fun mostrarDptosSeleccionados(idUnidad: String?) {




        val unidad : UnidadDetalle? =
            if (idUnidad != null) unidades?.get(idUnidad!!) else null

        if (idUnidad == null || unidad == null) {

            var nombreUnidades = "Unidades Seleccionadas: "
            for (dpto : DptoComparar in Utilerias().agregarOEliminarDptosComparador(null, activity!!, "")) {
                nombreUnidades += dpto.nombre + " "
            }
            lblUnidadesComparar.text = nombreUnidades

        } else {

            var nombreUnidades = "Unidades Seleccionadas: "

            for ( dpto : DptoComparar in Utilerias().agregarOEliminarDptosComparador(idUnidad!!, activity!!,unidad!!.nombre)) {
                nombreUnidades += dpto.nombre + " "
            }

            lblUnidadesComparar.text = nombreUnidades

        }

    }

    /**
     * Codigo 222 selects the unit in the event and redraws the facade with it; any other codigo
     * toggles the search list.
     */
    @Subscribe
    fun onMessageEvent(event: MensajeBus) {
        Log.e("hola :D",""+event.codigo)

        if (event.codigo == 222){

            touchNivel = event.touchNivel


            Log.e("el_id_unidad_es",event.idUnidad.toString())

            if (desdeComparador) {
                mostrarDptosSeleccionados(event.idUnidad)
            }

            // Index -1 is only valid because the event's idUnidad is used; an empty idUnidad would
            // make the lookup use position -1.
            mostrarInfoDpto(-1,event.idUnidad,true)

            // Set after mostrarInfoDpto, so the event's unit and level replace any values it
            // stored before the redraw below.
            idUnidadFiltro = event.idUnidad

            idNivel = event.idNivel

            colocarFachada(imagenFachada,0.0,0.0,fachadaSeleccionada1,unidadesAmostrar2)

        } else {
            fachadaListado()
            desdeListado = true
            imgTacha?.visibility = View.VISIBLE
        }


    }

    override fun onStart() {
        super.onStart()
        // Registration is checked so repeated onStart calls don't register twice; it lasts until
        // onDestroy, so events also arrive while the fragment is stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Swaps the facade and the search list, and always returns the panel to the status legend.
     */
    fun fachadaListado(){

        if (relaFach.visibility == View.VISIBLE) {
            relaFach.visibility = View.INVISIBLE
            include_filtro.visibility = View.VISIBLE
            linearContainer.visibility = View.INVISIBLE

        } else {
            relaFach.visibility = View.VISIBLE
            include_filtro.visibility = View.INVISIBLE
            linearContainer.visibility = View.VISIBLE

        }

        layoutInfoDpto.visibility = View.GONE
        layoutInfoStatus.visibility = View.VISIBLE


    }

        /**
         * Handles a unit picked in the BuscarDpto list. It hides the keyboard, marks the unit for
         * the next map draw and hides the map views on phones. It then moves the facade and
         * cluster pagers to the unit and shows its details.
         */
        override fun departamentoSeleccionado(index: UnidadDetalle, agregar: Boolean) {
            val view = activity!!.currentFocus
            val imm = getContext()!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (view != null) {
                imm.hideSoftInputFromWindow(view!!.getWindowToken(), 0)
            }

            idUnidadFiltro = index.id

            if (!Utilerias().isTabletDevice(context!!)){
                relaFach.visibility = View.GONE
                include_filtro.visibility = View.INVISIBLE
                linearContainer.visibility = View.GONE
            }

            imgTacha?.visibility = View.VISIBLE

            // Move the facade pager to the facade whose mapping contains the selected unit
            for (a in arrayFachadas.indices) {
                // The break leaves only the key loop, so when several facades map the unit, the
                // last one becomes current.
                val arrMap = arrayFachadas.get(a).mapeos ?: continue
                for (key in arrMap.keys) {
                    val mapeo = arrMap[key]
                    val idUnidad = mapeo!!.idUnidad
                    if (idUnidad == index.id) {
                        pagerFachada.currentItem = a
                        break
                    }
                }
            }

            // The cluster pager is moved to the cluster whose id equals the unit's idCluster.
            for (i in arrayCluster.indices) {
                val cluster = arrayCluster[i]
                if (cluster.id == index.idCluster) {
                    pagerCluster.currentItem = i
                    break
                }
            }

            mostrarInfoDpto(-1, index.id, false)
        }

    private var arrayProtos: JSONObject? = null
    private var tamanioArreglo: Int? = null
    var size: Point = Point()
    lateinit var params: RelativeLayout.LayoutParams
    private var clusterDetalle: ClusterDetalle? = null

    private var listaCheck: MutableList<CheckBox> = mutableListOf()
    lateinit var relaUnidades: RelativeLayout
    /**
     * Returns a fresh list each call. Each child of relaUnidades must be a ViewGroup, and only the
     * CheckBoxes directly inside those groups are collected.
     */
    fun getListaCheck(): MutableList<CheckBox>{

        listaCheck = mutableListOf()

        if(relaUnidades.childCount > 0){

            for(index in 0 until relaUnidades.childCount){
                val child = this.relaUnidades.getChildAt(index)
                val children = (child as ViewGroup).childCount
                for (i in 0 until children) {
                    val child1: View = child.getChildAt(i)
                    if (child1 is CheckBox) {
                        listaCheck.add(child1)
                    }
                }

            }
        }else{

            val children = relaUnidades.childCount
            for (i in 0 until children) {
                val child = relaUnidades.getChildAt(i)
                if (child is TextView) {
                    unidadID = child.getText().toString()
                }
            }

        }


        return listaCheck
    }

    /**
     * These return the pager helpers, which must already be built; calling them earlier throws.
     */
    fun getPagerCl(): PagerEstacionamiento {
        return pagerCl
    }

    fun getPagerNiv(): PagerNivel {
        return pagerNiv
    }

    fun getPagerProt(): PagerPrototipo {
        return pagerProt
    }

    /**
     * These setters only store the index; they don't move pagers or redraw.
     */
    fun setClusterSeleccionado(clusterSeleccionado: Int) {
        this.clusterSeleccionado = clusterSeleccionado
    }

    fun getClusterSeleccionado (): Int {
        return this.clusterSeleccionado
    }


    fun setFachadaSeleccionada1(fachada1: Int) {
        this.fachadaSeleccionada1 = fachada1
    }

    fun getFachadaSeleccionada1 (): Int {
        return this.fachadaSeleccionada1
    }

    /**
     * Obtiene la posición del prototipo seleccionado
     * @return posición del prototipo
     */
    fun getPrototipoSeleccionado(): Int{
        return this.prototipoSeleccionado
    }

    fun setPrototipoSeleccionado(prototipoSeleccionado: Int) {
        this.prototipoSeleccionado = prototipoSeleccionado
    }

    fun getUnidadID(): String{
        return this.unidadID
    }

    fun getPositionCluster(): Int{
        return this.positionCluster
    }

    fun setPositionCluster(positionCluster: Int) {
        this.positionCluster = positionCluster
    }

    /**
     * Parses the text into arrayProtos; null input or malformed JSON leaves the previous value.
     */
    private fun obtenerArreglo(jsonString: String?) {
        try {
            val gson = Gson()
            if (jsonString != null) {
                arrayProtos = JSONObject(jsonString)
            }
        } catch (e: JSONException) {
        }

    }

    /**
     * Registered on mPager but reacts to nothing.
     */
    private class MPagerPageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(i: Int, v: Float, i1: Int) {
        }

        override fun onPageScrollStateChanged(i: Int) {
        }

        override fun onPageSelected(i: Int) {
        }
    }

    /**
     * State kept here is shared by every instance. clusterDetalleSeleccionado must be set by a
     * cluster callback before it is read, and listaUnidades is only added to in this class.
     */
    companion object {

        @JvmStatic
        fun newInstance() =
            DisponibilidadID()

        /**
         * Detail of the cluster now shown; the quote, optionals and gallery buttons read it.
         */
        lateinit var clusterDetalleSeleccionado : ClusterDetalle

        var desarrolloDetalleEstatico : DesarrolloDetalle? = null

        private lateinit var mPager: ViewPager

        /**
         * Units selected in this fragment, with cluster name and level; mostrarInfoDpto adds one
         * entry per selection.
         */
        var listaUnidades = ArrayList<UnidadCotizar>()

    }

}
