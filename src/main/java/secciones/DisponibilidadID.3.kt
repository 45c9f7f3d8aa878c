package secciones

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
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
import androidx.core.graphics.toColorInt
import androidx.viewpager.widget.ViewPager

import com.creageek.segmentedbutton.SegmentedButton
import com.google.gson.Gson
import com.viewpagerindicator.CirclePageIndicator

import elvovo.Desarrollos
import java.util.LinkedHashMap
import java.util.Locale

import kotlin.jvm.internal.Ref

import menu_principal.FragmentDesarrollo
import modelo.ClusterResumen
import modelo.ColorStatus
import modelo.ConfiguracionesDisponibles
import modelo.DesarrolloDetalle
import modelo.Galeria
import modelo.GaleriaItem
import modelo.Prototipo

import mx.valrofen.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import secciones.comparador.BuscarDpto
import secciones.comparador.DepartamentoSeleccionado
import secciones.disponibilidad.Cotizador
import secciones.disponibilidad.VistaMapaEvent
import secciones.disponibilidad.cotizacion2.Cotizacion2
import secciones.disponibilidad.galeria_imagenes_dpto.GaleriaImagenesDpto
import secciones.disponibilidad.opcionales.Opcionales
import secciones.estacuinamiento.EstacionamientoActivity
import secciones.prototipos.FuncionesPrototipo
import utilerias.Utilerias
import utilerias.Variables

class DisponibilidadID: FragmentDesarrollo(), VistaMapaEvent,DepartamentoSeleccionado {

    companion object {
        lateinit var clusterDetalleSeleccionado: ClusterDetalle

        private var desarrolloDetalleEstatico: DesarrolloDetalle? = null

        private lateinit  var mPager: ViewPager

    }
    private var desdeComparador: Boolean = false
    private var screenHeigh: Double = 0.0
    lateinit var layoutInfoDpto: LinearLayout
    lateinit var linearContainer: LinearLayout
    lateinit var ll: LinearLayout
    private var scrollView: ScrollView? = null
    var configuracionesDisponibles: ConfiguracionesDisponibles? = null
    lateinit var btnConfiguracionesDisponibles: ImageView
    lateinit var lblUnidadesComparar: TextView
    lateinit var lblDepartamento: TextView
    lateinit var lblDisponibilidad: TextView
    lateinit var lblCaracteristicas: TextView
    lateinit var lblAreaInterior: TextView
    lateinit var lblNombreProto: TextView
    lateinit var buscarDpto: BuscarDpto
    private var lineas: Int = 0
    private var margenFiltro: Boolean =false
    private var fachadaSeleccionada1: Int = 0
    private var positionCluster: Int = 0
    private var clusterSeleccionado = 0
    private var prototipoSeleccionado = 0
    private val mapStatus: MutableMap<String, ColorStatus> = LinkedHashMap()
    private var statusDpto: String? = null

    var prototipoSeleccionadoUnidad: Prototipo? = null
    private var fondoCombos: String? = null
    private var unidadID = ""
    lateinit var btnPlanoNivel: Button
    lateinit var imgBuscar: ImageView
    lateinit var checkBoxComparar: CheckBox
    private var includePlanoNivel: LinearLayout? = null

    private var imgTacha: ImageView? = null

    /*Filtro*/
    private lateinit var pagerCluster : ViewPager
    private lateinit var pagerFachada : ViewPager
    private lateinit var pagerProto : ViewPager
    lateinit var lblPrecioDpto : TextView
    private var fontBold : Typeface? = null
    lateinit var indicator: CirclePageIndicator
    lateinit var relativeDatosDpto : RelativeLayout
    private  var linearPagePrototipos : LinearLayout? = null
    lateinit var  btnImagenes : Button
    /*Botones*/
    lateinit var btnCotizar : Button
    lateinit var btnEstacionamiento : Button
    lateinit var btnOpcionales : Button
    /*Botones*/
    lateinit var include_filtro : LinearLayout
    lateinit var relaFach : RelativeLayout
    private lateinit var lblNombreDesarrollo : TextView


    /*Img*/
    lateinit var imgBackCluster : ImageView
    lateinit var imgNextCluster : ImageView
    lateinit var imgBackFachada : ImageView
    lateinit var imgNextFachada : ImageView
    lateinit var imgBackProto : ImageView
    lateinit var imgNextProto : ImageView
    /*Img*/
    lateinit var layoutInfoStatus : LinearLayout
    /*Filtro*/

    private var positionUnidad: Int = 0
    private var listCheckBox: MutableList<CheckBox> = mutableListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View
        //variables de instance del Bundle
        arguments?.let { desdeComparador = it.getBoolean("desdeComparador") }

        Log.e("Variables",Variables.orientacion)
        // A tablet in orientation "H" gets the horizontal layout, one line and the filter margin.
        // Every other case uses the standard layout with two lines. Both values are passed to
        // BuscarDpto below.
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

        val editor = this.activity!!.getSharedPreferences("Status", Context.MODE_PRIVATE).edit()

        // Status colors come from the corporate configuration when it defines them, and from the
        // current development only when the corporate entry exists but has no colors. When
        // Desarrollos.corporativo itself is null, neither map is read and nothing is stored.
        Desarrollos.corporativo?.let { corporativo ->
            corporativo.coloresStatus?.let { colores ->
                for (entry in  colores.entries){
                    // Entries without a color are skipped, so mapStatus and the "Status"
                    // preferences keep only statuses that can be painted. Each entry is saved as
                    // Gson JSON under its status key, and a key repeated in a later run overwrites
                    // the older value.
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
        // A single apply() commits every status written above. When no colors were found, the edit
        // is still applied but changes nothing.
        editor.apply()

        buscarDpto = BuscarDpto(this.context!!, this)
        // BuscarDpto is built and started before the views below are looked up, so it receives the
        // freshly inflated view together with the line count and margin chosen above.
        buscarDpto.inicioSinFachada(desarrollo.clusters, desarrollo.id, this.activity, this.context!!, desarrollo.prototipos, true, view, lineas, margenFiltro)

        btnEstacionamiento = view.findViewById(R.id.btnEstacionamiento)
        btnEstacionamiento.visibility = GONE

        btnEstacionamiento.setOnClickListener {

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

            // The comparator fragment is created by class name through reflection, so renaming or
            // moving secciones.ComparadorID breaks this button only when it is pressed, not at
            // compile time.
            val fragmentDesarrollo: FragmentDesarrollo = Class.forName("secciones.ComparadorID").newInstance() as FragmentDesarrollo
            fragmentDesarrollo.desarrollo = placeHolder.desarrollo
            val bundle = Bundle()
            Log.e("vavamelate", Variables.orientacion)
            bundle.putString("orientacion", Variables.orientacion)
            fragmentDesarrollo.arguments = bundle

            this.activity!!.supportFragmentManager.beginTransaction()
                .replace(R.id.frameLayout, fragmentDesarrollo, fragmentDesarrollo.javaClass.simpleName).commit()
        }

        if(Utilerias().isTabletDevice(context!!)) {

            btnConfiguracionesDisponibles = view.findViewById(R.id.imgConfiguracion)
            desarrollo.configuracionesDisponibles?.let {
                btnConfiguracionesDisponibles.visibility = VISIBLE

                configuracionesDisponibles = it
            }
            btnConfiguracionesDisponibles.setOnClickListener{

                val sharedPreferences = this.activity!!.getSharedPreferences("Configuracion", Context.MODE_PRIVATE)

                val editor = sharedPreferences.edit()
                // Compartido entre el selector de idioma y el botón aceptar
                val idioma = Ref.ObjectRef<String?>()
                idioma.element = sharedPreferences.getString("idioma", "es")

                val dialog = Dialog(this.context!!)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                // The dialog cannot be cancelled, so it closes only through the accept listener.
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

                // When the development has no available configurations, the language selector is
                // neither pre-checked nor given a listener, and the accept button still receives
                // the starting value.
                configuracionesDisponibles?.let {cD ->
                    cD.permiteCambiarIdiomaCotizador?.let { boolIdioma ->
                        if (boolIdioma) {
                            lytIdioma.visibility = VISIBLE
                        }
                    }

                    // Any saved language other than "es" checks the second segment.
                    if (sharedPreferences.getString("idioma", "es") == "es") {
                        segmentIdioma.check(segmentIdiomaUno.id)
                    } else {
                        segmentIdioma.check(segmentIdiomaDos.id)
                    }

                    segmentIdioma.onSegmentChecked(IdiomaSegmentListener(lytIdioma, sharedPreferences, segmentIdioma, segmentIdiomaUno, segmentIdiomaDos, idioma))

                }

                lblAceptar.setOnClickListener(IdiomaAceptarListener(editor, idioma, dialog))

                dialog.show()
            }
        }

        // Opened from the comparator, this shows the units already stored for comparison along
        // with the back button. Opened otherwise, it hides both.
        if(desdeComparador){
            mostrarDptosSeleccionados(null)
            btnRegresar.visibility=VISIBLE
        }else{
            btnRegresar.visibility=GONE
            lblUnidadesComparar.visibility=GONE
        }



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
        if (!Utilerias().isTabletDevice(context!!)){
            scrollView = view.findViewById(R.id.scrollView)
        }
        layoutInfoStatus = view.findViewById(R.id.layoutInfoStatus)
        layoutInfoDpto = view.findViewById(R.id.layoutInfoDpto)
        include_filtro = view.findViewById(R.id.filtro)
        include_filtro.visibility = INVISIBLE
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // These params are not attached to any view, but controlBotonesSpot reads their end margin
        // to bound the filter drag.
        params.addRule(RelativeLayout.RIGHT_OF,include_filtro.id)

        checkBoxComparar.setOnClickListener {
            if (checkBoxComparar.isChecked){
                // Checking or unchecking adds or removes the current unidadID in the stored
                // comparison list. When no unit has been chosen, unidadID is still empty.
                Utilerias().agregarDptoSharedPreferences(unidadID, this.activity!! as Activity)
            }else{
                Utilerias().eliminarDptoSharedPreferences(unidadID, this.activity!! as Activity)
            }
        }

        btnImagenes = view.findViewById(R.id.btnImagenes)

        desarrolloDetalleEstatico = desarrollo


        //----------------------------     CLICK LISTENERS ---------------------------------

        imgNextCluster.setOnClickListener {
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

        imgBuscar = view.findViewById(R.id.imgBuscar)
        if (!Utilerias().isTabletDevice(context!!)) {
            imgBuscar.visibility = GONE
            imgTacha = view.findViewById(R.id.imgTacha)
        }
        imgTacha?.let {
            it.setOnClickListener(ImgTachaClickListener(it, this))
        }

        imgBuscar.setOnClickListener{
            fachadaListado()
        }

        // desarrolloDetalleEstatico was assigned the current development a few lines above, so the
        // !! depends on that order.
        desarrolloDetalleEstatico!!.colores?.let {
            it["fondoCombos"]?.let {fondoCombo ->
                this.fondoCombos = fondoCombo["hexColor"]
            }
        }



        //BOTON DE PLANO DE NIVEL
        btnPlanoNivel.setOnClickListener{
            // Both branches call the same method, so configVistaNivel does not change what this
            // button does.
            if (desarrollo.configVistaNivel != null) {
                mostrarPlanoNivel()
            } else {
                mostrarPlanoNivel()
            }

        }

        btnCotizar.setOnClickListener {

            var intentCotizacion: Intent
            // The id is compared ignoring case. Any other cotizador id first switches the app
            // resources to the saved language, with "es" as the default, and then opens
            // Cotizacion2.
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

             intentCotizacion.putExtra("configVNA", desarrollo.configVNA)
             intentCotizacion.putExtra("desarrollo", clusterDetalleSeleccionado)
             intentCotizacion.putExtra("positionCluster", positionCluster)
             intentCotizacion.putExtra("positionUnidad", positionUnidad)
             intentCotizacion.putExtra("idDesarrollo", desarrollo.id)
             startActivity(intentCotizacion)
        }

        btnImagenes.setOnClickListener {
            val jsonArray =  JSONArray()
            val map: MutableMap<String, Galeria>? =  clusterDetalleSeleccionado.galeriasMini

            // When galeriasMini is null, the click does nothing and no activity is started.
            map?.let {
                for ((key, value) in it) {
                    // Every gallery must have items, and every item must have an imagenRef; a
                    // missing one throws and the gallery never opens.
                    val items: MutableMap<String, GaleriaItem> =  value.items!!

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

        val wm = this.activity!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        wm.defaultDisplay.getMetrics(dm)
        screenHeigh = dm.heightPixels.toDouble()
        //lanzamos la consulta
        if (desarrollo == null) {
            Toast.makeText(context, "EL DESARROLLO ES NULL", Toast.LENGTH_SHORT).show()
        } else {
            // The listeners below are registered only after actualizar has filled the cluster list
            // and loaded the first cluster's facades.
            actualizar(desarrollo.clusters)

            mPager.addOnPageChangeListener(MPagerPageChangeListener())
            pagerCluster.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                override fun onPageScrollStateChanged(state: Int) {
                }
                override fun onPageSelected(position: Int) {
                    // Selecting a cluster resets the prototype to 0 and hides the unit info panel,
                    // so nothing from the previous cluster stays visible.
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
                override fun onPageSelected(position: Int) {
                    layoutInfoDpto.visibility = GONE
                    layoutInfoStatus.visibility = VISIBLE
                    fachadaSeleccionada1 = position
                    // comboPrototipos runs before prototipoSeleccionado is reset, so the combo is
                    // rebuilt for the new facade before the first prototype is selected.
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
                override fun onPageSelected(position: Int) {
                    prototipoSeleccionado = position
                    pagerProt.actualizarPrototipo(prototipoSeleccionado)
                    obtenerFachada(fachadaSeleccionada1)
                }
            })
        }
        return view
    }

    /*****************************************/
    /****** Actualizar información ***********/
    /*****************************************/
    /**
     * Se encarga de mostrar la información en
     * desarrollo_lista
     */
    var listaCombos: MutableList<ComboItem> = mutableListOf()
    fun actualizar(listaCl: Map<String, ClusterResumen>?) {
        // clusterDetalleSeleccionado must be set before any button that puts it into an Intent is
        // pressed, because it is a lateinit companion field.
        clusterDetalleSeleccionado = clusterDetalleEstatico
        clusteresDisponibles = listaCl
        pagerCl.settings(arrayCluster)
        // The corporate configuration and its strip color must both be present, and the color must
        // be a string Color.parseColor accepts; otherwise this line throws.
        val colorSolid = Color.parseColor(desarrolloDetalleEstatico!!.corporativo!!.loginBgColorStrip!!)
        val fontNegrita = Typeface.createFromAsset(this.activity!!.assets, Variables.pFontRalewayBold)
        listaCombos.clear()
        cbListaFachadas!!.setOnClickListener(SelectorClusterClickListener(listaCombos, this))
        // This loads facades for the first cluster, so an empty cluster list throws here.
        obtenerListaFachadas(arrayCluster[0].id)

    }

    override fun onPause() {
        super.onPause()
        // On every pause, this records the development id and the "regresarDesarrollo" return
        // marker, so later code can find its way back to this screen.
        val editor = this.activity!!.getSharedPreferences(utilerias.Variables.pSharedPrefConfiguracion, Context.MODE_PRIVATE).edit()
        editor.putString("idDisponibilidad", desarrollo.id)
        editor.putString("regresar", "regresarDesarrollo")
        editor.apply()
    }


    /**
     * Consula la información enviada desde DesarrolloActivity
     *
     * @param idCovel id de cluster master
     */
    private fun obtenerListaFachadas(idCovel: String?) {
        // This does nothing after the fragment is detached; in every case it loads nothing.
        if (activity == null) return
    }




    /**
     * Especifica la lista de prototipos y baños
     */
    private var arrayProtos: JSONObject? = null
    private var tamanioArreglo: Int? = null
    private fun comboPrototipos() {
        cbListaPrototipos!!.setBackgroundColor(Color.parseColor("#D6E0F5"))
        try {
            // arrayProtos is set only by obtenerArreglo when it is given a non-null string that
            // parses; until then this line throws a NullPointerException, which the JSONException
            // handler below does not catch.
            val arrayPrototipos = arrayProtos!!.getJSONArray("comboPrototipos")
            val dim = arrayPrototipos.length()
            tamanioArreglo = dim
            val listaProtos: MutableList<ComboItem> = ArrayList()
            // The range 0..dim is inclusive, so both loops run dim + 1 times; with three entries
            // in "comboPrototipos" they build "Nivel 1" through "Nivel 4".
            for (i in 0..dim) {
                val itemCombo = ComboItem(("Nivel " + (i + 1)), "1", i)
                listaProtos.add(itemCombo)
            }
            val r0yd = this
            for (i in 0..dim) {
                val fontNegrita: Typeface
                val v = r0yd.activity!!.layoutInflater.inflate(R.layout.cluster_view, cbListaPrototipos, false)
                val selectMode = v.findViewById<View>(R.id.imgSelect) as ImageView
                val lblItemText = v.findViewById<View>(R.id.lblText) as TextView
                lblItemText.text = listaProtos!![i].nombre
                fontNegrita = Typeface.createFromAsset(r0yd.activity!!.assets, "fonts/Raleway-Bold.ttf")
                lblItemText.typeface = fontNegrita
                // Only the view built on the first pass is added as the prompt; the views inflated
                // on later passes are discarded.
                if (i == 0) cbListaPrototipos!!.addPrompt(v) // Add the view to the spinner
            }
            cbListaPrototipos!!.setOnClickListener(SelectorPrototipoClickListener(listaProtos, this))

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun mostrarPlanoNivel() {

        // The plane is drawn only when the configuration and its imagenRef exist; otherwise the
        // call leaves the screen unchanged.
        if (pagerNiv.getConfigVNA() != null) {
            if (pagerNiv.getConfigVNA().imagenRef != null) {
                includePlanoNivel!!.visibility = VISIBLE
                val ivBackgroundPlanoNivel = includePlanoNivel!!.findViewById<ImageView>(R.id.iv_background_plano_nivel)
                val ivFachadaPlanoNivel = includePlanoNivel!!.findViewById<ImageView>(R.id.iv_fachada_plano_nivel)
                val tvMultiplicadorPlanoNivel = includePlanoNivel!!.findViewById<TextView>(R.id.tv_multiplicador_plano_nivel)
                val btnCerrarPlanoNivel = includePlanoNivel!!.findViewById<Button>(R.id.btn_cerrar_plano_nivel)
                val linearLeyendaStatus = includePlanoNivel!!.findViewById<LinearLayout>(R.id.linear_leyenda_status)
                val lblLeyendaStatus = includePlanoNivel!!.findViewById<TextView>(R.id.lbl_leyenda_status)
                val linearContainerLeyenda = includePlanoNivel!!.findViewById<LinearLayout>(R.id.linearContainer)
                val linearLeyenda = includePlanoNivel!!.findViewById<LinearLayout>(R.id.linear_leyenda_status)
                val hscrollViewLeyenda = includePlanoNivel!!.findViewById<HorizontalScrollView>(R.id.hscrollViewLeyenda)
                val rlBackgroundPlanoNivel = includePlanoNivel!!.findViewById<RelativeLayout>(R.id.rl_background_plano_nivel)
                btnCerrarPlanoNivel.setOnClickListener(CerrarPlanoNivelClickListener(includePlanoNivel))
                btnCerrarPlanoNivel.typeface = Typeface.createFromAsset(this.activity!!.assets, Variables.pFontRalewayBold)
                val convertToImageRef = modelo.ImagenRef(
                        0,
                        "",
                        "",
                        "",
                        "",
                        ""
                )
                // The image is requested at 800 by 800 for the media id of the level
                // configuration.
                convertToImageRef.assetPath =
                    "https://media.example/getMedia?idMedia=" + pagerNiv.getConfigVNA().imagenRef!!.idMedia+"&width=800&height=800"

                ViewUtils.setImage(ivFachadaPlanoNivel, convertToImageRef)
                ViewUtils.setImageMultiplicador(ivBackgroundPlanoNivel, convertToImageRef)

                pagerNiv.getPagerProt().galeria = pagerNiv.getConfigVNA().galeriaMini
                pagerNiv.getPagerProt().colores = pagerNiv.getConfigVNA().colores
                val hashMap: MutableMap<String, Int> = java.util.HashMap()

                // Each spot first takes the configured number color, when one is set. It is then
                // matched to gallery items by media id.
                pagerNiv.getPagerProt().spots.forEach{ spath->
                        if (pagerNiv.getPagerProt().colores != null) {
                            if (pagerNiv.getPagerProt().colores!![ColoresMap.KEY_SHOW_SPOTS_NUMBERS] != null) {
                                if (pagerNiv.getPagerProt().colores!![ColoresMap.KEY_SHOW_SPOTS_NUMBERS]!![ColoresMap.KEY_HEX_COLOR] != null) {
                                    spath.text.setTextColor(Color.parseColor(pagerNiv.getPagerProt().colores!![ColoresMap.KEY_SHOW_SPOTS_NUMBERS]!![ColoresMap.KEY_HEX_COLOR]))
                                }
                            }
                        }
                    pagerNiv.getPagerProt().galeria!!.forEach { (_, galItem) ->
                            if (spath.tag == galItem.modelo!!.idMedia  ) {
                                if (pagerNiv.getPagerProt().colores != null) {
                                    // configVNDisponibilidad and its mapStatus must be non-null
                                    // whenever colores exists, and every matched item needs a
                                    // status; a status with no color is skipped.
                                    val colorStatus: ColorStatus? = pagerNiv.getPagerProt().configVNDisponibilidad!!.mapStatus!![galItem.status!!]
                                    if (colorStatus != null) {

                                        spath.visibility = VISIBLE
                                        spath.background = ContextCompat.getDrawable(context!!, R.drawable.pentagon_spath)
                                        rlBackgroundPlanoNivel.addView(spath)

                                        // hashMap counts the spots drawn for each status, for
                                        // example two "Libre" spots give "Libre" → 2. Both
                                        // branches apply the same color.
                                        if (hashMap.containsKey(galItem.status)) {
                                            spath.circle!!.setColorFilter(colorStatus.color!!.hexColor!!.toColorInt())
                                            hashMap[galItem.status!!] = hashMap[galItem.status!!]!! + 1
                                        } else {
                                            spath.circle!!.setColorFilter(colorStatus.color!!.hexColor!!.toColorInt())
                                            hashMap[galItem.status!!] = 1
                                        }
                                    }
                                }
                            }
                        }
                }


                // Computes hashMap.size % 3 plus one more when that remainder is nonzero, so with
                // 4 statuses it is 1 + 1 = 2, with 3 statuses it is 0 + 0 = 0, and with 5 it is 2
                // + 1 = 3. A full multiple of three always yields zero here.
                val ceiling: Int = hashMap.size % 3 + if (hashMap.size % 3 > 0) 1 else 0
                // The legend prefix is written only when the value above exceeds one, so with
                // zero, one or any multiple of three statuses the label keeps its previous text.
                if (ceiling > 1) {
                   lblLeyendaStatus.text = 236.toChar().toString() + " : "
                }
                val iterator: MutableIterator<Map.Entry<String, Int>> = hashMap.entries.iterator()
                while (iterator.hasNext()) {
                    val (key, value) = iterator.next()
                    Log.e("umjsutin", "onAsyncResultStatus() 71 --> $key -> $value")

                    // Each status count is merged into the map from sintesisFacil(): an existing
                    // key gets the new count added to it, and a new key is stored as is. Whether
                    // sintesisFacil() returns a fresh map on each call is not visible here.
                    var ss = this.units.sintesisFacil()
                    // entries.contains compares whole map entries, not keys, so a String key never
                    // matches and this branch always overwrites the value.
                    if(!ss.entries.contains(key))
                    ss[key] = value
                    else{
                        ss[key] = value + ss[key]!!
                    }




                }

                unidadSeleccionada?.let {
                   pagerNiv.sintesisFacil.updateSeleccion(it)
                }

                val sintesisFacil: SintesisFacil = pagerNiv.sintesisFacil
                sintesisFacil.populate(linearLeyenda, pagerNiv.desarrolloDetalleItem.colores, null)
                hscrollViewLeyenda.setOnTouchListener { view, motionEvent ->
                    val deltaX = (motionEvent.x - pagerNiv.DragListenerXY.dragStartX!!.toFloat()).toInt()
                    if (deltaX > 0) {
                        hscrollViewLeyenda.smoothScrollTo(100, 0)
                    }
                    false
                }
                rlBackgroundPlanoNivel.setOnClickListener(ClickDisponibilidadIDListener(pagerNiv.getUnidadesTienen(), pagerNiv, pagerNiv.desarrolloDetalleItem, pagerNiv.getClusterDetalle(), pagerNiv, pagerNiv.clusterResumenItem!!, unidadID, null))
                // The same multiplicador is passed for both scale axes, and it must be present in
                // the view configuration.
                ViewUtils.determineScale(rlBackgroundPlanoNivel, ivFachadaPlanoNivel, tvMultiplicadorPlanoNivel, pagerNiv.getConfigVNA().configVista!!.multiplicador!!.toFloat(), pagerNiv.getConfigVNA().configVista!!.multiplicador!!.toFloat())
                return
            }
        }
    }

    override fun controlBotonesSpot(objeto: Any?) {

        includePlanoNivel!!.visibility = GONE


        this.listCheckBox.clear()


        clusterSeleccionado = pagerCl.getPosicion()
        fachadaSeleccionada1 = pagerNiv.getPosicion()
        prototipoSeleccionado = pagerProt.getPosicion()
        unidadSeleccionada = objeto as VistaUnidad?

        if (objeto?.disponibilidad?.estatus != "Libre" && objeto?.disponibilidad?.estatus != "Disponible" ) {
            include_filtro.visibility = VISIBLE
            include_filtro.findViewById<ImageView>(R.id.imgInfo).setOnClickListener {
                lblPrecioDpto.visibility = VISIBLE
                includePlanoNivel!!.visibility = GONE
                usarInformacionDpto(unidadSeleccionada)
                includePlanoNivel!!.visibility = GONE
            }
            include_filtro.findViewById<ImageView>(R.id.imgFicha).setOnClickListener {
                setFichaModalVisibility(VISIBLE)
                val utilerias = Utilerias()
                clusterSeleccionado = pagerCl.getPosicion()
                fachadaSeleccionada1 = pagerNiv.getPosicion()
                prototipoSeleccionado = pagerProt.getPosicion()
                val unidadeseleccion = utilerias.buscarUnidadId(unidadID, desarrollo.clusters!!)
                Companion.clusterDetalleSeleccionado = getClusterDetalle(arrayCluster[clusterSeleccionado].id).desarrollo!!
                if (unidadeseleccion != null) {
                    utilerias.createFichaProperties(
                        this.activity!!,
                        this.context!!,
                        Companion.clusterDetalleSeleccionado,
                        unidadeseleccion,
                        desarrollo.clusters!!,
                        clusterSeleccionado,
                        fachadaSeleccionada1,
                        prototipoSeleccionado,
                        unidadID,
                        0,
                        null,
                        prototipoSeleccionadoUnidad!!,
                        unidadSeleccionada!!,
                        ll,
                        this,
                        null,
                            true
                    )
                }
            }

            val contenedor =  include_filtro.findViewById<ConstraintLayout>(R.id.contenedor)
            contenedor.clipChildren = false
            contenedor.clipToPadding = false

            // The saved filter option decides which actions appear. When none is saved,
            // Variables.pOP1 is used; a value outside OP1 to OP6 leaves visibility unchanged.
            val sicacheqOpcion = includePlanoNivel!!.context.getSharedPreferences(Variables.pSharedPrefConfigFiltro, Context.MODE_PRIVATE).getString(Variables.keyFiltro, Variables.pOP1)

            when (sicacheqOpcion)
            {
                "OP1"-> {
                    include_filtro.findViewById<ImageView>(R.id.imgInfo).visibility = GONE
                    include_filtro.findViewById<ImageView>(R.id.imgVentas).visibility = GONE
                    include_filtro.findViewById<CheckBox>(R.id.checkBoxComparar).visibility = VISIBLE

                }
                "OP2"-> {
                    include_filtro.findViewById<ImageView>(R.id.imgInfo).visibility = GONE
                    include_filtro.findViewById<ImageView>(R.id.imgVentas).visibility = GONE
                    include_filtro.findViewById<ImageView>(R.id.imgFicha).visibility = VISIBLE
	                include_filtro.findViewById<ImageView>(R.id.imgClose).visibility = VISIBLE
	                include_filtro.findViewById<CheckBox>(R.id.checkBoxComparar).visibility = VISIBLE
                }
                "OP3"-> {
                    include_filtro.findViewById<ImageView>(R.id.imgInfo).visibility = GONE
                    include_filtro.findViewById<ImageView>(R.id.imgVentas).visibility = GONE
                    include_filtro.findViewById<ImageView>(R.id.imgFicha).visibility = VISIBLE
	                include_filtro.findViewById<ImageView>(R.id.imgClose).visibility = VISIBLE
                    include_filtro.findViewById<CheckBox>(R.id.checkBoxComparar).visibility = VISIBLE
                }
                "OP4"->{
	                include_filtro.findViewById<ImageView>(R.id.imgClose).visibility = VISIBLE
	                include_filtro.findViewById<CheckBox>(R.id.checkBoxComparar).visibility = VISIBLE
                }
                "OP5"->{
	                include_filtro.findViewById<ImageView>(R.id.imgInfo).visibility = GONE
                    include_filtro.findViewById<ImageView>(R.id.imgVentas).visibility = GONE
                    include_filtro.findViewById<CheckBox>(R.id.checkBoxComparar).visibility = VISIBLE
                }
                "OP6"->{
	                include_filtro.findViewById<ImageView>(R.id.imgInfo).visibility = GONE
                    include_filtro.findViewById<ImageView>(R.id.imgVentas).visibility = GONE
                    include_filtro.findViewById<CheckBox>(R.id.checkBoxComparar).visibility = VISIBLE
                }

            }


            val DragListenerFiltro = DragListenerFiltro(include_filtro, this.includePlanoNivel)
            // The end margin is divided by the density rounded to an integer. At a density of 2.0,
            // (2.0 + 0.5) truncates to 2, so a 40 margin gives 20.
            val margen = params.marginEnd.div((resources.displayMetrics.density + 0.5f).toInt())
            // size is a Point that is never filled here, so unless other code sets it, both bounds
            // use x = 0 and y = 0.
            DragListenerFiltro.setMaximoInferior((size.x - margen).toFloat(), size.y.toFloat())
            // The upper bound keeps the filter 140 units in from the right edge and 140 units from
            // the top.
            DragListenerFiltro.setMaximoSuperior(size.x.toFloat() - 140, 140f)
            this.includePlanoNivel!!.setOnTouchListener(DragListenerFiltro)

        } else {
             include_filtro.findViewById<ImageView>(R.id.imgClose).setOnClickListener { include_filtro.visibility = GONE }
            include_filtro.visibility = GONE
            includePlanoNivel!!.visibility = GONE
            lblDepartamento.text = unidadSeleccionada!!.numero
            // Estatus del departamento
            if (unidadSeleccionada!!.disponibilidad != null) {
                statusDpto = unidadSeleccionada!!.disponibilidad!!.estatus
                lblDisponibilidad.text = statusDpto
                Utilerias().getColorStatus(statusDpto, lblDisponibilidad)
            }
            if (unidadSeleccionada!!.achievedFrom != null) {
                if (unidadSeleccionada!!.achievedFrom!!.type.equals("Prototipo", ignoreCase = true)) {
                    val prototipo = unidadSeleccionada!!.achievedFrom!!.id
                    val posExacta = unidadSeleccionada!!.achievedFrom!!.position
                    val menosUno = -1
                    clusterSeleccionado = pagerCl.getPosicion()
                    fachadaSeleccionada1 = pagerNiv.getPosicion()
                }
            }

           if(layoutInfoStatus.visibility == VISIBLE){
               // disponibilidad must be non-null whenever the status panel is showing. A sold unit
               // shows its sale price with its currency, and a free unit shows the prototype price
               // or the fallback text.
               if (unidadSeleccionada!!.disponibilidad!!.estatus != "Libre" && unidadSeleccionada!!.disponibilidad!!.estatus != "Disponible") {

                   if(unidadSeleccionada!!.disponibilidad!!.ventas != null){
                       unidadSeleccionada!!.disponibilidad!!.ventas!!.apply {
                           lblPrecioDpto.text = "${monedaPrecio} ${Utilerias().precioAFormat(precio)}"
                       }
                   }
                       lblPrecioDpto.visibility = VISIBLE
                       lblPrecioDpto.typeface = fontBold

               }else{
               lblPrecioDpto.visibility = VISIBLE
               lblPrecioDpto.text = precioDesdePrototipo
               lblPrecioDpto.typeface = fontBold
           }

            }

            layoutInfoStatus.visibility = GONE
            layoutInfoDpto.visibility = VISIBLE
        }
    }

    /**
     * A prototype without precio throws. A prototype whose precio has no prototipo falls back to
     * the fixed promotional text.
     */
    private val precioDesdePrototipo: String? get() {
            val posicionCluster = pagerCl.getPosicion()
            val posicionNivel = pagerNiv.getPosicion()
            val posicionPrototipo = pagerProt.getPosicion()

            val prototipo: Prototipo = setPrototipoSeleccionado(posicionCluster, posicionNivel, posicionPrototipo)
            var precioConMoneda: String? = null
            if (prototipo != null) {
                Log.e("PRECIO", "Protto No NUll")
                val precioPrototipo = prototipo.precio
                if (precioPrototipo!!.prototipo != null) {
                    Log.e("PRECIO", "Precio No NUll")
                    val ventaPrototipo = precioPrototipo.prototipo
                    precioConMoneda = ventaPrototipo!!.precio
                    Log.e("PRRETE", "precio$precioConMoneda")
                    return precioConMoneda
                }
            }
            if (precioConMoneda == null) {
                precioConMoneda = "OPTIMIZA TIEMPO Y DINERO, COTIZA AQUÍ."
            }
            return precioConMoneda
        }


    var size: Point = Point()
    lateinit var params: RelativeLayout.LayoutParams


    private fun usarInformacionDpto(unidadSeleccionada: VistaUnidad?) {

        this.unidadSeleccionada = unidadSeleccionada
        nombreInfoUnidad.text = unidadSeleccionada?.numero
        infoUnidadBanios.text = unidadSeleccionada?.prototipo?.banios.toString()
        infoUnidadHabitaciones.text = unidadSeleccionada?.prototipo?.habitaciones.toString()

        val lastOption =   Variables.getUnidadMedidaActual(this.activity!!.application, this.activity!!)

        // Missing areas count as 0, so the total adds up only the areas that are known; for
        // example 80 + 0 + 10 + 0 + 5 gives 95.0.
        val areaInterior = unidadSeleccionada?.areaInterior ?: 0
        val areaExterior = unidadSeleccionada?.areaExterior ?: 0
        val areaExteriorDescubierta = unidadSeleccionada?.areaExteriorDescubierta ?: 0
        val areaExteriorCubierta = unidadSeleccionada?.areaExteriorCubierta ?: 0
        val areaTerraza =  unidadSeleccionada?.areaTerraza ?: 0

        val areaTotal: Double = (areaInterior + areaExterior +areaExteriorDescubierta + areaExteriorCubierta + areaTerraza).toDouble()

        // areaExteriorDescubierta and areaExteriorCubierta must be non-null here. When both are
        // positive, the covered label set second replaces the terrace label.
        if (unidadSeleccionada?.areaExteriorDescubierta!! > 0) {
            lblAreaUnidades.text = this
                    .activity!!.resources.getString(R.string.textAreaDisponibilidadTerraza)

        }
        if (unidadSeleccionada?.areaExteriorCubierta!! > 0) {
            lblAreaUnidades.text = this
                    .activity!!.resources.getString(R.string.textAreaDisponibilidadapartamento)

        }

        val lblnumeroDepartamentoInfo: TextView = view!!.findViewById<View>(R.id.lblnumeroDepartamentoInfo) as TextView
        val lblFachadaInfo: TextView = view!!.findViewById<View>(R.id.lblFachadaInfo) as TextView
        val lblPrototipoInfo: TextView = view!!.findViewById<View>(R.id.lblPrototipoInfo) as TextView
        val infoUnidadAreaTotal: TextView = view!!.findViewById<View>(R.id.infoUnidadAreaTotal) as TextView

        //prototipoInfoId, unidadInfoId, itemLayoutInfoId, gridInfoId, idioma, anteTexto, nivel, sup, combo sup, status, venta
        val instance = Utilerias.getInstance()
        instance.infoUnidad(null, null, null, null, this.context!!, null, lblnumeroDepartamentoInfo as TextView?, lblFachadaInfo as TextView?, lblPrototipoInfo as TextView?, unidadSeleccionada, null, null, null)

        // A dash is shown when the unit has no measurements, so the total is not formatted without
        // a unit.
        infoUnidadAreaTotal.text = if(unidadSeleccionada?.disponibilidad?.medidas == null) "-" else areaTotal.utilem(unidadSeleccionada?.disponibilidad?.medidas)


        lblnumeroDepartamento.text = unidadSeleccionada?.numero
        lblNombreFachadaInfo.text =   pagerNiv.vistaNivel?.nombre
        // This keeps only the text after the first ": ". When that separator is missing,
        // substringAfter returns ":", and that becomes the label.
        lblNombreDesarrollo.text = lblNombreDesarrollo.text.toString().substringAfter(": ",":")
        lblPrototipoInfoUnidad.text =   pagerProt.prototipoDetalleItem?.nombre




        // This replaces the earlier cotizar listener. Unlike the one in onCreateView, it compares
        // the cotizador id case-sensitively and passes the pager's configVNA on the original path.
        btnCotizar.setOnClickListener {


            if(desarrollo.idCotizador.equals(Variables.cotizadorOriginaId)){
                val intentCotizar = Intent(context,Cotizador::class.java)

                intentCotizar.putExtra("configVNA", pagerNiv.configVNA)
                intentCotizar.putExtra("desarrollo", clusterDetalleSeleccionado)
                intentCotizar.putExtra("positionCluster", positionCluster)
                intentCotizar.putExtra("positionUnidad", positionUnidad)
                intentCotizar.putExtra("idDesarrollo", desarrollo.id)

                startActivity(intentCotizar)
            }else{

                val instanceUtileria = Utilerias.getInstance()
                val idioma = instanceUtileria.getIdioma(this.context!!)

                val locale = Locale(idioma)
                val config = Configuration()
                config.setLocale(locale)

                resources.updateConfiguration(config, null)
                val intentCotizar = Intent(context,Cotizacion2::class.java)

                intentCotizar.putExtra("configVNA", desarrollo.configVNA)
                intentCotizar.putExtra("desarrollo", clusterDetalleSeleccionado)
                intentCotizar.putExtra("positionCluster", positionCluster)
                intentCotizar.putExtra("positionUnidad", positionUnidad)
                intentCotizar.putExtra("idDesarrollo", desarrollo.id)



                startActivity(intentCotizar)
            }

        }
    }




    private fun fachadaListado() {

        FachadaListado(desarrollo.clusters!!, this, ll).show()

    }

    private var clusterDetalle: ClusterDetalle? = null
    private fun getClusterDetalle(nombre: String?): ClusterDetalle {

            FuncionesPrototipo.obtenerClusterDetalle(null,
                    null)

            if (clusterDetalle != null) {
                Log.e("imgLux", clusterDetalle!!.desarrollo!!.clusters!![0].nombre!!)
            }
            // clusterDetalle is never assigned in this class, so unless other code sets it, this
            // throws.
            return clusterDetalle!!
        }

    private var listaCheck: MutableList<CheckBox> = mutableListOf()
    fun getListaCheck(): MutableList<CheckBox>{

        listaCheck = mutableListOf()

        // When relaUnidades has children, this collects the checkboxes nested one level down. The
        // else branch runs only with zero children, so its loop never runs and unidadID is never
        // changed there.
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
     * These casts assume each pager already has an adapter of the matching type; calling them
     * earlier throws.
     */
    fun getPagerCl(): PagerCluster {
        return pagerCluster.adapter as PagerCluster
    }

    fun getPagerNiv(): PagerNivel {
        return pagerFachada.adapter as PagerNivel
    }

    fun getPagerProt(): PagerPrototipo {
        return pagerProto.adapter as PagerPrototipo
    }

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


    private fun obtenerFachada(index: Int) {
    }


    private fun mostrarDptosSeleccionados(title: String?) {

        val utilerias = Utilerias()
        val unidadesSeleccionadas = utilerias.recuperarUnidadesSharedPreferences(this.activity)
        Log.e("unidadesSeleccionadas", unidadesSeleccionadas)
        // The label is shown only when stored units exist and is hidden when nothing is stored.
        unidadesSeleccionadas?.let {
            lblUnidadesComparar.visibility = VISIBLE
            lblUnidadesComparar.text = unidadesSeleccionadas
        }?: run {
            lblUnidadesComparar.visibility = GONE
        }


    }

    private fun obtenerArreglo(jsonString: String?) {
        try {
            val gson = Gson()
            if (jsonString != null) {
                // Malformed JSON is ignored and leaves the previous arrayProtos in place.
                arrayProtos = JSONObject(jsonString)
            }
        } catch (e: JSONException) {
        }

    }

    override fun onBackPressed() {

        // Going back replaces this screen with a new FragmentDesarrollo, tagged with this class's
        // simple name.
        this.fragmentManager!!.beginTransaction().replace(R.id.frameLayout, FragmentDesarrollo.newInstance(), this::class.java.simpleName).commit()

    }


    private class MPagerPageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(i: Int, v: Float, i1: Int) {
        }

        override fun onPageScrollStateChanged(i: Int) {
        }

        override fun onPageSelected(i: Int) {
        }
    }

}
