/*
 * Shows a parking-spot quote screen and builds a shareable quote PDF from it. onCreate reads the
 * cluster, the level list and the map coordinates from the intent, then fills the development,
 * tower, level, spot and advisor spinners. Choosing a level rebuilds the spot list through
 * cambioNivel and cargarEstacionamientos. Choosing a spot sets the prices, and fechaEngrega then
 * filters the payment schemes into arrayEsquemas, which actualizarEsquema reorders and shows. The
 * two down-payment fields keep each other in sync through MyInputWatcher, and parametrosPDF
 * gathers the current state into EstacionamientoCotPDF.
 */
package secciones.estacuinamiento.cotizacion_est

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.Log
import android.view.Display
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.droidbond.loadingbutton.LoadingButton
import com.google.gson.GsonBuilder
import com.squareup.picasso.Picasso

import elvovo.Desarrollos

import java.io.File
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

import modelo.Asesor
import modelo.ClusterDetalle
import modelo.ClusterResumen
import modelo.CuentaBancaria
import modelo.DesarrolloResumen
import modelo.EsquemasResumen
import modelo.Fachada
import modelo.ImagenRef
import modelo.Mapping
import modelo.Prototipo
import modelo.UnidadEstacionamientoDetalle

import mx.valrofen.R

import secciones.EstacionamientosID
import secciones.disponibilidad.FuncionesDisponibilidad
import secciones.disponibilidad.cotizacion.AdapterAsesores
import secciones.disponibilidad.cotizacion.AdapterCluster
import secciones.disponibilidad.cotizacion.AdapterDesarrollos
import secciones.disponibilidad.cotizacion.AdapterEsquemas
import secciones.disponibilidad.cotizacion.DiferenciaMes
import secciones.estacuinamiento.UtilsEstacionamiento

import utilerias.MyCallbackClusterDetalle
import utilerias.Utilerias

/**
 * Most state lives in mutable fields shared by the spinner listeners, the async cluster callback
 * and the text watchers, so each handler depends on what earlier ones left in place.
 */
class CotizadorEstacionamiento : AppCompatActivity() {

    //spinners PANTALL A 1
    lateinit var spinnerTorres: Spinner
    lateinit var spinnerDesarrollo: Spinner
    lateinit var spinnerNivel: Spinner
    lateinit var spinnerEstacionamiento: Spinner
    /**
     * Parking levels in spinner order. nivelSeleccionado indexes into this list, and the level
     * spinner adapter is built from it.
     */
    var arrayNivelEst: MutableList<Fachada> = mutableListOf<Fachada>()
    lateinit var lblPrecioLista: TextView
    lateinit var lblFechaEntrega: TextView
    lateinit var lblPrecioFinal: TextView
    //para el asesor
    lateinit var spinnerAsesores: Spinner
    lateinit var lblNombreAsesor: TextView
    lateinit var lblCelAsesor: TextView
    lateinit var lblCorreoAsesor: TextView
    lateinit var lblTitular: TextView
    lateinit var lblReferencia: TextView
    lateinit var lblMensualidades: TextView
    lateinit var lblBanco: TextView
    lateinit var lblClabe: TextView
    lateinit var linearMapeosEstacionamiento: LinearLayout
    /**
     * Development id from the intent, passed again as the development key when another tower's
     * cluster is fetched.
     */
    var idDesarrolloSel: String = ""
    lateinit var arrayClusterResumen: ArrayList<ClusterResumen>
    /**
     * Month count from fechaEngrega, passed to AdapterEsquemas as an Int when scheme rows are
     * built.
     */
    var totalMeses: Long=0

    /**
     * Index into arrayNivelEst. The tower listener resets it to 0 before fetching new levels, and
     * cambioNivel reads it.
     */
    var nivelSeleccionado=0
    /**
     * Spot ids and coordinates of the current level. cargarEstacionamientos keeps their order when
     * it builds the spot list.
     */
    var arrayCoordenadas : MutableList<Mapping> = mutableListOf<Mapping>()
    /**
     * Schemes that apply to the selected spot. fechaEngrega fills it in orden order and
     * actualizarEsquema regroups it before display.
     */
    var arrayEsquemas: ArrayList<EsquemasResumen> = arrayListOf<EsquemasResumen>()

    //para convertir a pdf
    lateinit var txtNombreCte: TextView
    lateinit var txtTelefonoCte: TextView
    lateinit var txtCorreoCte: TextView
    //EDITEXT PORCENTAJE Y PESOS
    lateinit var v1: EditText
    /**
     * Each watcher is detached while the other field is written, so the two fields do not keep
     * updating each other.
     */
    private lateinit var watcher1: MyInputWatcher
    lateinit var v2: EditText
    private lateinit var watcher2: MyInputWatcher

    lateinit var imgProto: ImageView
    //adapters
    lateinit var adapterX: AdapterEsquemas
    lateinit var objAsesor: Asesor
    var listaAsesores: ArrayList<Asesor> = arrayListOf<Asesor>()
    lateinit var objCuentaBancaria: CuentaBancaria
    lateinit var recyclerEsquemas: RecyclerView
    /**
     * Price of the selected spot. It is the base for both the amount and the percentage discount
     * math and for the scheme price-range filter.
     */
    var precioLista: Double=0.0
    /**
     * List price minus the discount typed in v1 or v2; it equals precioLista when both are empty.
     */
    var precioFinal: Double = 0.0
    /**
     * Prototype of the selected spot, looked up by idPrototipo in datosDepartamento. It is null
     * when the cluster has no entry for that id.
     */
    var proto: Prototipo? = null

    /**
     * Cluster flags copied from ClusterDetalle. They decide the first-row marker in addEsquema and
     * the group order in actualizarEsquema.
     */
    var mostrarEngancheCero= false
    var mostrarMensualidadCero= false

    /**
     * Counts zero-down-payment schemes already marked. It is reset to 0 at the start of each
     * scheme rebuild.
     */
    var soloUnaVez = 0
    /**
     * Marker passed into each EsquemasResumen copy. It is changed only while mostrarEngancheCero
     * is true.
     */
    var lineaSuperior=false
    var screenHeigh: Double = 0.0
    var positionCluster=0
    lateinit var bitmap: Bitmap
    /**
     * Stays false until the tower spinner reports its first selection, so that first event does
     * not reload levels over the ones from the intent.
     */
    var primeraVez=false

    /**
     * lateinit: set by cargarEstacionamientos or the spot spinner. fechaEngrega reads its idNivel
     * for level-bound schemes, so a spot must be chosen before that path runs.
     */
    lateinit var estacionamientoSeleccionado: UnidadEstacionamientoDetalle
    lateinit var arrayUnidadesEstacionamiento: ArrayList<UnidadEstacionamientoDetalle>
    lateinit var clusterDetalleSeleccionado: ClusterDetalle
    lateinit var btnEnviarCorreo: LoadingButton
    /**
     * Spot id from the intent. cargarEstacionamientos preselects the spot with this id each time
     * the spot list is rebuilt.
     */
    var idUnidadEst: String=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cotizador_estacionamiento)
        spinnerTorres =  findViewById<Spinner>(R.id.spinnerTorres)!!
        spinnerDesarrollo =  findViewById<Spinner>(R.id.spinnerDesarrollo)!!
        spinnerNivel =  findViewById<Spinner>(R.id.spinnerNivel)!!
        spinnerEstacionamiento =  findViewById<Spinner>(R.id.spinnerEstacionamiento)!!
        lblPrecioLista =  findViewById<TextView>(R.id.lblPrecioLista)!!
         lblFechaEntrega =  findViewById<TextView>(R.id.lblFechaEntrega)!!
         lblPrecioFinal =  findViewById<TextView>(R.id.lblPrecioFinal)!!
          //para el asesor
         spinnerAsesores =  findViewById<Spinner>(R.id.spinnerAsesores)!!
         lblNombreAsesor =  findViewById<TextView>(R.id.lblNombreAsesor)!!
         lblCelAsesor =  findViewById<TextView>(R.id.lblCelAsesor)!!
         lblCorreoAsesor =  findViewById<TextView>(R.id.lblCorreoAsesor)!!
         lblTitular =  findViewById<TextView>(R.id.lblTitular)!!
         lblReferencia =  findViewById<TextView>(R.id.lblReferencia)!!
         lblMensualidades =  findViewById<TextView>(R.id.lblMensualidades)!!
         lblBanco =  findViewById<TextView>(R.id.lblBanco)!!
         lblClabe =  findViewById<TextView>(R.id.lblClabe)!!
         linearMapeosEstacionamiento =  findViewById<LinearLayout>(R.id.linearMapeosEstacionamiento)!!
         recyclerEsquemas =  findViewById<RecyclerView>(R.id.recyclerEsquemas)!!

         txtNombreCte =  findViewById<TextView>(R.id.txtNombreCte)!!
         txtTelefonoCte =  findViewById<TextView>(R.id.txtTelefonoCte)!!
         txtCorreoCte =  findViewById<TextView>(R.id.txtCorreoCte)!!

        // v1 holds the discount in pesos and v2 the same discount as a percentage of precioLista.
        v1 = findViewById<EditText>(R.id.v1)
        v2 = findViewById<EditText>(R.id.v2)
        watcher1 = MyInputWatcher(v1)
        watcher2 = MyInputWatcher(v2)
        v1.addTextChangedListener(watcher1)
        v2.addTextChangedListener(watcher2)

        /////INFO PROMO
        var lblNombre1 = findViewById<TextView>(R.id.lblNombre1)
        var lblStatus= findViewById<TextView>(R.id.lblStatus)
        var lblUnidadRelacionada = findViewById<TextView>(R.id.lblUnidadRelacionada)
        var lblPrecio= findViewById<TextView>(R.id.lblPrecio)

        var imgProto1= findViewById<ImageView>(R.id.imgProto1)
        //img del render del dep
        imgProto= findViewById<ImageView>(R.id.imgProto1)

        var imgSalir = findViewById<ImageView>(R.id.imgSalir)
        imgSalir.setOnClickListener(object :  View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        //BTN PARA COMPARTIR Y CORREO
        btnEnviarCorreo = findViewById<LoadingButton>(R.id.btnEnviarCorreo)!!
        btnEnviarCorreo.setOnClickListener(object :  View.OnClickListener {
            override fun onClick(v: View?) {
                parametrosPDF(false)
            }
        })

        var btnCompartir = findViewById<LoadingButton>(R.id.btnCompartir)!!
        btnCompartir.setOnClickListener(object :  View.OnClickListener {
            override fun onClick(v: View?) {
                parametrosPDF(true)
            }
        })

        // The selection spinners are disabled, so they show the values that came in or were set in
        // code and the user does not change them here.
        spinnerDesarrollo.setEnabled(false)
        spinnerTorres.setEnabled(false)
        spinnerNivel.setEnabled(false)
        spinnerEstacionamiento.setEnabled(false)
        //ACA SE GUARDA EL JSON RECUPERADO DEL INTENT
        var jsonNivel : String
         // Extras this screen reads: positionCluster, idDesarrollo, nivelSeleccionado,
         // idUnidadEst, json (the level list), desarrollo (a ClusterDetalle),
         // arrayUnidadesResumen, imagenNivel and the promo label texts.
         positionCluster = intent.getIntExtra("positionCluster",0)
        idDesarrolloSel = intent.getStringExtra("idDesarrollo")
         var nivelSeleccionado = intent.getIntExtra("nivelSeleccionado",0)
        idUnidadEst = intent.getStringExtra("idUnidadEst")
        jsonNivel = intent.getStringExtra("json")
        // The screen cannot start without a ClusterDetalle under "desarrollo"; the elvis throw
        // stops onCreate when it is missing or has another type.
        val cluster = intent.getSerializableExtra("desarrollo") as? ClusterDetalle ?: throw NullPointerException()

        val gson = GsonBuilder().create()
        clusterDetalleSeleccionado = cluster
        mostrarEngancheCero = cluster.engancheCero
        mostrarMensualidadCero = cluster.mensualidadesCero
        // The discount flags and bank account come from the cluster passed in. obtenerNiveles
        // replaces them when another tower is loaded.
        cargarCuentasBancarias(cluster.cuentasBancarias)
        //TOMO LOS NIVELES DE ESTACIONAMIENTO
        arrayNivelEst = gson.fromJson(jsonNivel, Array<Fachada>::class.java).toMutableList()
        //PARAMETROS PARA DIBUJAR EL MAPEO
        var arrayUnidadesResumen = intent.getStringExtra("arrayUnidadesResumen")

        // arrayCoordenadas must be filled before cargarEstacionamientos, because that method only
        // collects units whose ids appear in it.
        arrayCoordenadas = gson.fromJson(arrayUnidadesResumen, Array<Mapping>::class.java).toMutableList()
        cargarEstacionamientos(cluster)
        var position = 0
        // Only developments with enApp true and not eliminado are listed, sorted by orden.
        // position becomes the index of idDesarrolloSel in this filtered list, or stays 0 when it
        // is absent.
        var arrayDesarrollosActivos = ArrayList<DesarrolloResumen>()

        //SPINNER CON LOS DESARROLLOS
        Desarrollos.corporativo?.desarrollos?.entries
            ?.sortedWith(compareBy { it.value.orden })
            ?.forEach { (key, value) ->
                if(value.enApp && value.eliminado==false) {
                    arrayDesarrollosActivos.add(DesarrolloResumen(value))
                    if (value.id.equals(idDesarrolloSel)) {
                        position = arrayDesarrollosActivos.size - 1
                    }
                }
            }

            //SPINNER DESARROLLOS
        var adapterDesarrollos = AdapterDesarrollos(applicationContext, arrayDesarrollosActivos)
        spinnerDesarrollo.adapter = adapterDesarrollos
        spinnerDesarrollo.setSelection(position)

        spinnerDesarrollo.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }


        spinnerEstacionamiento.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                // Choosing a spot resets both list and final prices to that spot's price and then
                // refilters, reorders and redisplays the schemes.
                estacionamientoSeleccionado =arrayUnidadesEstacionamiento[position]

               // datosDepartamento must run first, because it sets the price label and proto for
               // the spot just stored.
               datosDepartamento()
                precioLista = arrayUnidadesEstacionamiento[position].precio
                precioFinal = arrayUnidadesEstacionamiento[position].precio
                fechaEngrega()
                actualizarEsquema()
            }



            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }

       //SPINNER NIVEL
        var adapter = AdapterNivel(applicationContext, arrayNivelEst, R.layout.view_drop_down_menu_dis)

        spinnerNivel.adapter = adapter
        // This selects the index read from the intent. The local nivelSeleccionado declared above
        // shadows the field, so the field is updated only when the level listener fires.
        spinnerNivel.setSelection(nivelSeleccionado)
        spinnerNivel.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                this@CotizadorEstacionamiento.nivelSeleccionado = position
                cambioNivel()

            }
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }
        ///////////al momento de cambiar de torre
        spinnerTorres.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                Log.e("arrayClusterResumen",arrayClusterResumen!![position].id.toString())
                Log.e("arrayClusterResumen",position.toString())
                // The first event only sets primeraVez. Every later one fetches the new tower's
                // cluster and starts again from level 0.
                if(primeraVez){
                    this@CotizadorEstacionamiento.nivelSeleccionado=0
                    obtenerNiveles(arrayClusterResumen!![position].id)
                }
                primeraVez = true
            }



            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }
        //SPINNER PARA LOS ASESORES
        spinnerAsesores.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {


                // The labels and objAsesor follow the advisor chosen; parametrosPDF needs
                // objAsesor to be set.
                lblCorreoAsesor.text = listaAsesores[position].email.toString()
                lblCelAsesor.text = listaAsesores[position].celular.toString()
                lblNombreAsesor.text = listaAsesores[position].nombre.toString()
                objAsesor = listaAsesores[position]
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }
        //TOMAR DATOS DEL DESARROLLO ESTATICO
         var desarrolloD = EstacionamientosID.desarrolloDetalleEstatico
         // Towers, delivery date and advisors are loaded only when the static development detail
         // exists; otherwise those spinners stay empty.
         if(desarrolloD != null) {
             cargarTorre(desarrolloD!!.clusters)
             fechaEngrega()
             cargaAsesores(desarrolloD!!.asesores)
         }

        // The screen height in pixels is stored in screenHeigh and passed to the level-image
        // drawing below.
        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display: Display = wm.defaultDisplay
        val metrics = DisplayMetrics()
        display.getMetrics(metrics)
        screenHeigh = metrics.heightPixels.toDouble()
        Log.e("arrayNivelEst", arrayNivelEst.size.toString())
        Log.e("nivelSeleccionado", this.nivelSeleccionado.toString())

        var imagenReferencia = intent.getStringExtra("imagenNivel")
        Log.e("imagenNivel", imagenReferencia.toString())
        var utils = UtilsEstacionamiento()
        // Draws the level image from the local file named in imagenNivel into
        // linearMapeosEstacionamiento. parametrosPDF later captures that layout as a bitmap.
        utils.colocarImagenNivelPDF(File(imagenReferencia), linearMapeosEstacionamiento,700,arrayNivelEst as ArrayList<Fachada>, nivelSeleccionado,clusterDetalleSeleccionado,this,applicationContext,screenHeigh,idUnidadEst)

        //////INFO PROMO
        lblNombre1.text=intent.getStringExtra("lblNombre1")
        lblStatus.text=intent.getStringExtra("lblStatus")
        lblUnidadRelacionada.text=intent.getStringExtra("lblUnidadRelacionada")
        lblPrecio.text=intent.getStringExtra("lblPrecio")
        // The prototype image is loaded by its media id through Utilerias.colocarImagen.
        var ref = ImagenRef()
        ref.idMedia = intent.getStringExtra("imgProto1")
        var utilerias = Utilerias()
        utilerias.colocarImagen(ref,imgProto1,applicationContext)

    }

    /**
     * Generates and sends the quote. isWhatsapp is true for the share button and false for the
     * email button.
     */
    private fun parametrosPDF(isWhatsapp: Boolean) {


        var desarrolloD = EstacionamientosID.desarrolloDetalleEstatico

        // The call does nothing unless the development detail, an advisor and a bank account are
        // all set. adapterX is lateinit too, so actualizarEsquema must have run before.
        if(desarrolloD != null && ::objAsesor.isInitialized && ::objCuentaBancaria.isInitialized) {
            // The mapping layout is captured at its current size, so it must already be laid out.
            bitmap = loadBitmapFromView(linearMapeosEstacionamiento)
            val estacionamientoCotPDF = EstacionamientoCotPDF()
            estacionamientoCotPDF.generarPDF(isWhatsapp,applicationContext,this, txtNombreCte.text.toString(),
                objAsesor,objCuentaBancaria,spinnerDesarrollo.selectedItem.toString(),desarrolloD!!.imagenesCotizacion,adapterX,spinnerTorres.selectedItem.toString(),spinnerEstacionamiento.selectedItem.toString(), txtTelefonoCte.text, txtCorreoCte.text,precioLista,precioFinal,lblFechaEntrega.text,proto,desarrolloD!!.ubicacion, spinnerNivel.selectedItem.toString(),bitmap,intent.getStringExtra("lblUnidadRelacionada"),intent.getStringExtra("lblNombre1"),intent.getStringExtra("lblStatus"),intent.getStringExtra("lblPrecio"),btnEnviarCorreo)
        }
    }

    /**
     * Sets the delivery label and month count from the development's delivery date, or from the
     * cluster's date when the development has none, then rebuilds arrayEsquemas for the selected
     * spot.
     */
    fun fechaEngrega(){

        var desarrolloD = EstacionamientosID.desarrolloDetalleEstatico

        if(desarrolloD != null) {
            var meses = arrayOf(
                "Enero",
                "Febrero",
                "Marzo",
                "Abril",
                "Mayo",
                "Junio",
                "Julio",
                "Agosto",
                "Septiembre",
                "Octubre",
                "Noviembre",
                "Diciembre"
            )

            // fecha2 keeps this parsed value only when neither the development nor the cluster has
            // a delivery date; in that case a toast is shown and the month count uses this value.
            var fecha2 = SimpleDateFormat("dd-MM-yyyy").parse("01-07-2022")

            var anioEntrega: SimpleDateFormat = SimpleDateFormat("yyyy", Locale.getDefault())
            var mesEntrega: SimpleDateFormat = SimpleDateFormat("M", Locale.getDefault())
            if (desarrolloD!!.fecha_entrega != null) {
                // Format "M" gives the month as 1 to 12, so subtracting 1 indexes meses. For
                // example, month 3 gives meses[2], shown as "Marzo de" and the year.
                lblFechaEntrega.text = meses[mesEntrega.format(desarrolloD!!.fecha_entrega).toInt() - 1] + " de " + anioEntrega.format(
                    desarrolloD!!.fecha_entrega
                )
                fecha2 = desarrolloD!!.fecha_entrega!!
            } else {

                if (clusterDetalleSeleccionado!!.fecha_entrega != null) {
                    lblFechaEntrega.text = meses[mesEntrega.format(clusterDetalleSeleccionado!!.fecha_entrega).toInt() - 1] + " de " + anioEntrega.format(
                        clusterDetalleSeleccionado!!.fecha_entrega
                    )
                    fecha2 = clusterDetalleSeleccionado!!.fecha_entrega!!
                } else {
                    Toast.makeText(applicationContext, "No hay fecha de entrega", Toast.LENGTH_SHORT)
                        .show()
                }
            }
            //total de mensualidades
            var diferencia: DiferenciaMes = DiferenciaMes()
            // The month count runs from now to the delivery date, and the label shows it as "<n>
            // mensualidades".
            totalMeses = diferencia.getDiffDates(Date(), fecha2, 1)


            lblMensualidades.text = "$totalMeses mensualidades"

            var esquemas  = desarrolloD!!.esquemasPago
            if(esquemas!= null){
                // The list and the marker counter are reset, so each call rebuilds the schemes
                // from scratch in orden order.
                arrayEsquemas = arrayListOf<EsquemasResumen>()
                soloUnaVez = 0
                esquemas!!.entries!!
                    .sortedWith(compareBy { it.value.orden })
                    .forEach { (key, esquema) ->
                        if (esquema.tipo != null) {
                            Log.e("tiposh", esquema.tipo.toString())

                            // Only active, non-deleted schemes with tipo "Estacionamientos" are
                            // considered. A scheme bound to a level is checked first, then one
                            // bound to a cluster, then one for the whole development.
                            if (esquema.activo && !esquema.eliminado) {
                                if (esquema.tipo.equals("Estacionamientos")) {

                                    if (esquema.idNivel != null) {
                                        //SI TIENE PRECIOS
                                        if (esquema.precioDesde != 0.0 && esquema.precioHasta != 0.0) {
                                            Log.e("Esquema", "1   ${esquema.orden}")
                                            Log.e(
                                                "Esquema",
                                                " ${estacionamientoSeleccionado.idNivel}   ${esquema.idNivel} "
                                            )
                                            Log.e(
                                                "Esquema",
                                                " $precioLista   ${esquema.precioDesde} "
                                            )
                                            Log.e(
                                                "Esquema",
                                                " $precioLista   ${esquema.precioHasta} "
                                            )
                                            // Both bounds must be nonzero for the range test. For
                                            // example, with precioDesde 100000, precioHasta 150000
                                            // and precioLista 120000 on the same level, the scheme
                                            // is added. A price of 160000 would skip it.
                                            if (estacionamientoSeleccionado.idNivel.equals(esquema.idNivel) && (precioLista >= esquema.precioDesde) && (precioLista <= esquema.precioHasta)
                                            ) {
                                                addEsquema(esquema)
                                            }
                                        } else {
                                            // When either bound is 0.0, the level match alone is
                                            // enough.
                                            if (estacionamientoSeleccionado.idNivel.equals(esquema.idNivel)) {

                                                addEsquema(esquema)
                                            }
                                        }


                                    } else if (esquema.idCluster != null) {
                                        // Cluster-bound schemes match the id of the cluster
                                        // currently loaded, which obtenerNiveles replaces when the
                                        // tower changes.
                                        if (esquema.idCluster.equals(clusterDetalleSeleccionado!!.id)
                                        ) {
                                            addEsquema(esquema)
                                        }
                                    } else {
                                        // Schemes with neither idNivel nor idCluster apply to
                                        // every spot of the cluster's development.
                                        if (esquema.idDesarrollo.equals(clusterDetalleSeleccionado!!.idDesarrollo)
                                        ) {
                                            addEsquema(esquema)
                                        }
                                    }
                                }

                            }
                        }
                    }

            }

        }

    }
    /**
     * Adds a copy of the scheme with the current lineaSuperior. When mostrarEngancheCero is false,
     * lineaSuperior keeps its last value.
     */
    fun addEsquema(v: EsquemasResumen){

        if(mostrarEngancheCero) {
            if (v.enganche == 0.0) {
                // When zero-down-payment schemes are shown, only the first such scheme added gets
                // lineaSuperior = true. soloUnaVez is reset each time fechaEngrega rebuilds the
                // list.
                if (soloUnaVez == 0) {
                    lineaSuperior = true
                    soloUnaVez += 1
                } else {
                    lineaSuperior = false
                }
            } else {
                lineaSuperior = false
            }
        }
        // Only discount, deferral, down payment, deed share and the marker are copied into the
        // displayed item.
        arrayEsquemas!!.add(EsquemasResumen(v!!.descuento,v!!.diferido,v!!.enganche,v!!.escrituracion,lineaSuperior))

    }
    /**
     * Rebuilds the list shown in recyclerEsquemas from arrayEsquemas and the current prices, so it
     * runs after every price or discount change.
     */
    private fun actualizarEsquema(){
        var arrayMensualidadCero= arrayListOf<EsquemasResumen>()
        var arrayEngancheCero= arrayListOf<EsquemasResumen>()
        var arrayEsquemasTmp= arrayListOf<EsquemasResumen>()
        //colocar el esquema mensual en cero al ultimo en la lista
        for(i in 0..arrayEsquemas!!.size-1){


             // Schemes with enganche 0.0 go into arrayMensualidadCero. Those with a nonzero
             // enganche and diferido 0.0 go into arrayEngancheCero. All others stay in
             // arrayEsquemasTmp.
             if(arrayEsquemas!![i].enganche== 0.0){
                 arrayMensualidadCero.add(arrayEsquemas!![i])
             }else if(arrayEsquemas!![i].diferido== 0.0){
                //aqui poner los esquemas que las mensualidades son 0
                arrayEngancheCero.add(arrayEsquemas!![i])
             }else{
                //aqui poner los esquemas que no son cero en engancho ni mensualidades
                 arrayEsquemasTmp.add(arrayEsquemas!![i])
             }
        }
        // The result always starts with the regular schemes.
        arrayEsquemas = arrayListOf<EsquemasResumen>()
        arrayEsquemas.addAll(arrayEsquemasTmp)
        // Only this case puts the zero-down-payment schemes before the zero-deferral ones. Both
        // other branches put the zero-deferral group first.
        if(mostrarMensualidadCero && !mostrarEngancheCero){
            arrayEsquemas.addAll(arrayMensualidadCero)
            arrayEsquemas.addAll(arrayEngancheCero)
        }else if(!mostrarMensualidadCero && mostrarEngancheCero){
            arrayEsquemas.addAll(arrayEngancheCero)
            arrayEsquemas.addAll(arrayMensualidadCero)
        }else{
            Log.e("else","true y true")
            arrayEsquemas.addAll(arrayEngancheCero)
            arrayEsquemas.addAll(arrayMensualidadCero)
        }



        Log.e("totalMeses", totalMeses.toString())
        // adapterX also feeds the PDF, so it must be replaced here for the PDF to show the current
        // prices.
        adapterX = AdapterEsquemas(arrayEsquemas,applicationContext, precioFinal, totalMeses.toInt(),precioLista,mostrarEngancheCero,mostrarMensualidadCero)

        recyclerEsquemas.layoutManager = LinearLayoutManager(applicationContext)
        recyclerEsquemas.adapter = adapterX
    }


    /**
     * Builds the spot list of the current level and selects the spot with id idUnidadEst, or the
     * first spot.
     */
    private fun cargarEstacionamientos(clusterDetalle: ClusterDetalle) {

        var position=0
        // The list is rebuilt in arrayCoordenadas order. Coordinate ids with no unit in the
        // cluster are skipped, and a repeated id adds the unit again.
        arrayUnidadesEstacionamiento = arrayListOf<UnidadEstacionamientoDetalle>()

        clusterDetalle?.let { c ->

                c.unidadesEstacionamiento?.let { d ->
                    for(i in 0..arrayCoordenadas.size-1){
                        if(d[arrayCoordenadas[i].idUnidad]!= null) {
                            arrayUnidadesEstacionamiento.add(d[arrayCoordenadas[i].idUnidad]!!)

                        }
                    }
                    // Preselects the spot whose id came in the intent. If none matches, position
                    // stays 0, and an empty list leaves the current spot as it was.
                    for(i in 0..arrayUnidadesEstacionamiento.size-1) {
                        if (idUnidadEst!!.equals(arrayUnidadesEstacionamiento[i].id)) {
                            position = i
                            break
                        }
                    }


                // With at least one spot, the label, proto and list price are set here right away.
                // precioFinal and the schemes wait for the spot spinner's selection event.
                if (arrayUnidadesEstacionamiento.isNotEmpty()) {
                estacionamientoSeleccionado = arrayUnidadesEstacionamiento[position]
                datosDepartamento()
                precioLista = arrayUnidadesEstacionamiento[position].precio
                }
                    // The adapter is installed even when the list is empty, so the spinner clears
                    // when a level has no spots.
                    var adapterEstacionamientos = AdapterEstacionamiento(applicationContext, arrayUnidadesEstacionamiento,R.layout.view_drop_down_menu_dis)
                    spinnerEstacionamiento.adapter = adapterEstacionamientos
                    spinnerEstacionamiento.setSelection(position)


            }



        }
    }

    /**
     * Fills the tower spinner in orden order and selects positionCluster from the intent. If the
     * map is null, a toast is shown and the spinner is left without a new adapter.
     */
    private fun cargarTorre(clusters: Map<String, ClusterResumen>?) {

        arrayClusterResumen  = ArrayList<ClusterResumen>()
        if(clusters==null){
            Toast.makeText(applicationContext,"NO HAY CLUSTERS", Toast.LENGTH_SHORT).show()
        }else {
            clusters!!.entries!!
                .sortedWith(compareBy { it.value.orden })
                .forEach { (key, value) ->
                    arrayClusterResumen.add(value)
                }

            val adapter = AdapterCluster(applicationContext, arrayClusterResumen,R.layout.view_drop_down_menu_dis)
            spinnerTorres.adapter = adapter
            // positionCluster must be a valid index into the sorted towers.
            spinnerTorres.setSelection(positionCluster)

        }
    }


    /**
     * Shows the selected spot's price and prototype image. If the cluster has no prototype map,
     * both proto and the image are left unchanged.
     */
    fun datosDepartamento(){
        // The raw Double text is shown without currency formatting, for example "150000.0".
        lblPrecioLista.text = estacionamientoSeleccionado.precio.toString() + ""

        //carga su proto si es que tiene
        if(clusterDetalleSeleccionado!!.prototiposEstacionamiento!=null) {
            // A missing idPrototipo entry leaves proto null and shows the placeholder drawable.
            proto =clusterDetalleSeleccionado!!.prototiposEstacionamiento!![estacionamientoSeleccionado!!.idPrototipo]
            if(proto!= null){
                Utilerias().colocarImagen(proto!!.imagenRef,imgProto,applicationContext)
            }else{
                var req = Picasso.get().load(R.drawable.placeholder)
                req.into(imgProto)
                proto=null
            }
        }
    }

    /**
     * Shows an empty scheme list with zero prices while keeping the current month count and
     * display flags.
     */
    private fun limpiarEsquemas() {



            var adapter = AdapterEsquemas(arrayListOf(),
                applicationContext, 0.0, totalMeses.toInt(),0.0,mostrarEngancheCero,mostrarMensualidadCero
            )
            if(recyclerEsquemas != null) {
                recyclerEsquemas!!.layoutManager = LinearLayoutManager(applicationContext)
            }
            if(recyclerEsquemas != null) {
                recyclerEsquemas!!.adapter = adapter
            }


    }
//METODO PARA MANDAR A CARGAR Y MOSTRAR LOS NIVELES
    fun obtenerNiveles(idCluster: String){

        Log.e("idCluster", idCluster)
        // The level list is emptied before the request, so it stays empty until the callback adds
        // the new tower's levels.
        arrayNivelEst =  ArrayList<Fachada>()
        var  funcDisponibilidad = FuncionesDisponibilidad()
        // consultaCluster answers through the callback. Everything below runs later, once the
        // cluster detail is available.
        funcDisponibilidad.consultaCluster(idDesarrolloSel,idCluster, object : MyCallbackClusterDetalle {
            override fun onCallback(clusterDetalle: ClusterDetalle) {
                // The new cluster replaces the old one, and its discount flags replace the current
                // ones before schemes are rebuilt.
                clusterDetalleSeleccionado = clusterDetalle
                mostrarEngancheCero = clusterDetalleSeleccionado.engancheCero
                mostrarMensualidadCero = clusterDetalleSeleccionado.mensualidadesCero
                if (clusterDetalleSeleccionado!!.nivelesEstacionamientos != null) {
                    clusterDetalleSeleccionado.nivelesEstacionamientos!!.entries!!
                        .sortedWith(compareBy { it.value.orden })
                        .forEach { (key, value) ->

                            Log.e("valor",value.nombre.toString())
                            arrayNivelEst.add(value)

                        }

                    Log.e("arrayNivelEst",arrayNivelEst.size.toString())
                    // cambioNivel runs before fechaEngrega, so a spot of the new tower is selected
                    // before level-bound schemes read it.
                    cambioNivel()
                    fechaEngrega()
                    cargarCuentasBancarias(clusterDetalleSeleccionado.cuentasBancarias)

                    var adapter = AdapterNivel(applicationContext, arrayNivelEst, R.layout.view_drop_down_menu)
                    spinnerNivel.adapter = adapter


                }else{


                    // With no parking levels, both the level and the spot spinners get empty
                    // adapters.
                    var adapter = AdapterNivel(applicationContext, arrayNivelEst,R.layout.view_drop_down_menu)
                    spinnerNivel.adapter = adapter


                    // This local list shadows the field, so arrayUnidadesEstacionamiento and the
                    // selected spot keep their previous values.
                    var arrayUnidadesEstacionamiento =ArrayList<UnidadEstacionamientoDetalle>()
                    val spinnerEstacionamientoAdapter = AdapterEstacionamiento(applicationContext, arrayUnidadesEstacionamiento,R.layout.view_drop_down_menu)
                    spinnerEstacionamiento.adapter = spinnerEstacionamientoAdapter

                }


            }
        },applicationContext)


    }
    //metodo para hacer un cambio de nivel
    fun cambioNivel(){

        //LISTA DE ESTACIONAMIENTOS EN LA FACHADA
        if (!arrayNivelEst.isEmpty()) {
            // The selected level's mapeos become new Mapping entries with two empty strings, in
            // the map's iteration order.
            var mapeos = arrayNivelEst[nivelSeleccionado!!].mapeos


            arrayCoordenadas = arrayListOf<Mapping>()

            if (mapeos != null) {
                mapeos!!.entries

                    .forEach { (key, value) ->
                        arrayCoordenadas.add(  Mapping(value.coordenadas,value.idUnidad,"",""))
                    }
            }
            // The spot list is rebuilt from the new coordinates. If arrayNivelEst is empty,
            // nothing changes.
            cargarEstacionamientos(clusterDetalleSeleccionado!!)
        }
    }

    /**
     * Loads every advisor in the map's iteration order and makes the first one the default until
     * the spinner reports a choice.
     */
    private fun cargaAsesores(asesores: Map<String, Asesor>?) {
        listaAsesores = arrayListOf<Asesor>()
        if(asesores != null) {
            asesores!!.entries.forEach {
                listaAsesores.add(it.value)
            }
            objAsesor = listaAsesores[0]
            val adapter = AdapterAsesores(applicationContext, listaAsesores)
            spinnerAsesores.adapter = adapter
        }else{
            Toast.makeText(applicationContext,"Desarrollo sin Asesores", Toast.LENGTH_LONG).show()
            val adapter = AdapterAsesores(applicationContext,listaAsesores)
            spinnerAsesores.adapter= adapter
            lblNombreAsesor.text=""
            lblCelAsesor.text=""
            lblCorreoAsesor.text=""

        }

    }
    /**
     * Shows one bank account. With several entries, each one overwrites the labels, so the last
     * one iterated is shown and used for the PDF.
     */
    private fun cargarCuentasBancarias(cuentasBancarias: Map<String, CuentaBancaria>?){

        if(cuentasBancarias != null){
            cuentasBancarias!!.entries.forEach {
                lblTitular.text = "Titular: " + it.value.titular
                lblReferencia.text = "Referencia: " + it.value.referencia
                lblBanco.text = "Banco: " + it.value.banco
                lblClabe.text = "CLABE: " + it.value.clabe
                objCuentaBancaria = it.value
            }
        }else{
            // Only the labels are cleared. objCuentaBancaria keeps any account set before, or
            // stays unset, which makes parametrosPDF do nothing.
            lblTitular.text = ""
            lblReferencia.text = ""
            lblBanco.text = ""
            lblClabe.text = ""

        }


    }

    /**
     * Renders a view into an ARGB_8888 bitmap the size of its current width and height.
     */
    fun loadBitmapFromView(v: View): Bitmap {

        val b = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)

        val c = Canvas(b)

        // The view is laid out again at its layoutParams size before drawing onto the canvas.
        v.layout(0, 0, v.layoutParams.width, v.layoutParams.height)

        v.draw(c)

        return b

    }
    //METODO PARA HACER UN CAMBIO DE ESQUEMA
    inner class MyInputWatcher : TextWatcher {

        /**
         * The EditText this watcher listens to. Its id picks the branch in onTextChanged.
         */
        private var et: EditText? = null

        constructor(et: EditText) {

            this.et = et

        }

        /**
         * Every change recomputes the other field, the final price and the scheme list.
         */
        override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {

            var s = p0

            // Amounts are shown in Mexican peso currency format. Percentages use a grouped
            // whole-number pattern, so fractions are rounded.
            var format = NumberFormat.getCurrencyInstance(Locale("es", "MX"))
            var formatSin = DecimalFormat("#,###")
            var string: String
            when (et!!.getId()) {

                R.id.v1 -> {

                    string = s.toString()

                    // Both "$" and "," are removed so the peso format written into v1 by the v2
                    // branch parses again.
                    string = string.replace("$", "")
                    string = string.replace(",", "")
                    if(string.length>0) {
                        // Detaching watcher2 while v2 is written stops that change from firing the
                        // v2 branch, which would in turn write v1.
                        v2.removeTextChangedListener(watcher2)
                        // Example: with precioLista 200000, typing 20000 sets v2 to 20000 × 100 /
                        // 200000 = 10 and precioFinal to 180000.
                        v2.setText(formatSin?.format(string!!.toDouble() * 100 / precioLista).toString())
                        v2.addTextChangedListener(watcher2)
                        lblPrecioFinal.text = format?.format(precioLista-string!!.toDouble())
                        precioFinal = precioLista-string!!.toDouble()
                        actualizarEsquema()
                    }else{
                        lblPrecioFinal.text =format?.format(precioLista)
                        precioFinal = precioLista
                        actualizarEsquema()
                    }
                }

                // v2 holds a percentage of precioLista. It is turned into pesos for v1 and
                // subtracted for the final price.
                R.id.v2 -> {

                    string = s.toString()
                    string = string.replace("$", "")
                    string = string.replace(",", "")
                    if(string.length>0) {
                        v1.removeTextChangedListener(watcher1)
                        // Example: with precioLista 200000, typing 15 writes 200000 × 15 / 100 =
                        // 30000 into v1 in peso format. precioFinal becomes 170000.
                        v1.setText(format?.format((precioLista * string!!.toDouble()) / 100).toString())
                        v1.addTextChangedListener(watcher1)
                        lblPrecioFinal.text = format?.format(precioLista - (precioLista * string!!.toDouble()) / 100)
                        precioFinal = precioLista - (precioLista * string!!.toDouble()) / 100
                        actualizarEsquema()
                    }else{
                        lblPrecioFinal.text =format?.format(precioLista)
                        precioFinal = precioLista
                        actualizarEsquema()
                    }




                }

            }

        }

        /**
         * Nothing is done before or after the text changes; all the work happens in onTextChanged.
         */
        override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {

        }

        override fun afterTextChanged(p0: Editable) {

        }

    }


}
