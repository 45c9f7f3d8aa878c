/*
 * Drives a landscape quotation screen for one housing unit. The user picks a development, a tower
 * and a unit through three chained spinners, enters a discount as an amount or as a percentage,
 * and sees the delivery date, final price and matching payment schemes. Choosing a tower reads its
 * detail from Firestore and fills the unit spinner; the unit selection sets unidadActual and the
 * prices, then rebuilds arrayEsquemas and its adapter. The on-screen list, the two-page PDF and
 * the CRM submission all read the same precioLista, precioFinal, totalMeses and arrayEsquemas.
 * Client contact data is kept in SharedPreferences and is replaced or cleared through EventBus
 * messages.
 */
package secciones.disponibilidad.cotizacion2

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.FileProvider

import com.droidbond.loadingbutton.LoadingButton
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.hendrix.pdfmyxml.PdfDocument
import com.hendrix.pdfmyxml.viewRenderer.AbstractViewRenderer
import com.squareup.picasso.Picasso

import elvovo.Desarrollos

import io.realm.Realm

import java.io.File
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

import modelo.Asesor
import modelo.ClusterDetalle
import modelo.ClusterResumen
import modelo.CuentaBancaria
import modelo.DesarrolloDetalle
import modelo.DesarrolloResumen
import modelo.EsquemasResumen
import modelo.ImagenRef
import modelo.InfoDpto
import modelo.MediaBD
import modelo.Prototipo
import modelo.UnidadDetalle

import mx.valrofen.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import registro.LeadsListado

import secciones.DisponibilidadID
import secciones.disponibilidad.ActivityDesarrollo
import secciones.disponibilidad.MensajeBus
import secciones.disponibilidad.cotizacion.AdapterCluster
import secciones.disponibilidad.cotizacion.AdapterDesarrollos
import secciones.disponibilidad.cotizacion.AdapterEsquemasCorasol
import secciones.disponibilidad.cotizacion.AdapterUnidades
import secciones.disponibilidad.cotizacion.DiferenciaMes
import secciones.disponibilidad.cotizacion.EnviarCotizacionCorreo
import secciones.disponibilidad.cotizacion.FuncionesCRMCotizar
import secciones.disponibilidad.cotizacion.VistaNivel
import secciones.disponibilidad.cotizacion.swipe_controller.SwipeController
import secciones.disponibilidad.cotizacion.swipe_controller.SwipeControllerActions

import utilerias.MyCallback
import utilerias.Utilerias

/**
 * Screen state lives in the fields below, and the spinner listeners, Firestore callbacks and text
 * watchers all share it; most views are lateinit and are bound in onCreate or cargarFuentes before
 * any listener can fire.
 */
class Cotizacion2 :ActivityDesarrollo() {

    internal var screenHeigh: Double = 0.toDouble()
    internal var escalaImgMap: Double = 0.toDouble()
    private lateinit var watcher1: MyInputWatcher
    private lateinit var watcher2: MyInputWatcher
    lateinit var v1:EditText
    lateinit var v2:EditText
    lateinit var spinnerDesarrollo: Spinner
    lateinit var spinnerDepartamento: Spinner
    lateinit var spinnerTorres: Spinner
    lateinit var recyclerEsquemas:RecyclerView
    lateinit var lblFechaEntrega: TextView
    lateinit var lblPrecioLista: TextView
    lateinit var lblPrecioFinal: TextView
    lateinit var lblTotalMts: TextView
    lateinit var lblMensualidades: TextView
    lateinit var lblNombrePrototipo: TextView
    lateinit var mapeoVistaNivel: LinearLayout
    /**
     * Price after the discount typed in v1 or v2. Each unit selection resets it to precioLista,
     * and it feeds the scheme list, the PDF table and the CRM summary.
     */
    var precioFinal:Double = 0.0
    lateinit var lblAviso: TextView
    lateinit var vmZoom:VistaNivel
    lateinit var desarrolloSeleccionado: DesarrolloDetalle

    lateinit var unidadActual: UnidadDetalle
    /**
     * List price of the unit selected in spinnerDepartamento. It is the base for both discount
     * fields, for the price-range filter in cargarEsquemasPago and for the CRM submission, and it
     * is set to 0 when a development or tower has no units.
     */
    var precioLista: Double = 0.0

    //datos cliente
    lateinit var txtCorreoCte: EditText
    lateinit var txtNombreCte: EditText
    lateinit var txtTelefonoCte: EditText
    lateinit var lblInfoDptoCot: TextView
    lateinit var lblDesarrollo: TextView
    lateinit var imgProto:ImageView
    lateinit var idDesarrollo:String
    lateinit var btnEnviarCorreo:LoadingButton
    lateinit var btnEnviarCRM:LoadingButton
    /**
     * Client picked from the leads list. While it is null, onMessageEvent ignores code 5. It is
     * saved with the other client fields when leaving through imgSalir.
     */
    var idCliente:String? = null

    //guardar esquema de pago
    var esquemaPago = ""

    /**
     * Units of the current tower in map-key order. A spinnerDepartamento position indexes directly
     * into this list, so it is always replaced together with that spinner's adapter.
     */
    lateinit var arrayUnidadesIndice : ArrayList<UnidadDetalle>
    var clusterSeleccionado : ClusterDetalle? = null
    /**
     * Towers of the current development in map-key order. A spinnerTorres position indexes
     * directly into this list.
     */
    lateinit var arrayClusterResumen : ArrayList<ClusterResumen>
    lateinit var prototipo : Prototipo
    /**
     * Number of monthly payments up to delivery, set in cargarEsquemasPago. Every scheme adapter
     * receives it as an Int, and lblMensualidades shows it on screen and in the PDF.
     */
    var totalMeses:Long = 0

    /**
     * Adapter currently attached to recyclerEsquemas. actualizarEsquema replaces it, and the swipe
     * action uses it to report removals.
     */
    lateinit var adapterX: AdapterEsquemasCorasol
    lateinit var swipeController: SwipeController//swipe left
    /**
     * Payment schemes shown for the unit, in display order. cargarEsquemasPago loads them from the
     * development, agregarEsquema adds custom ones, and a swipe removes one.
     */
    var arrayEsquemas = ArrayList<EsquemasResumen>()
    var asesor = Asesor()
    /**
     * Bank account printed on the second PDF page, set by cargarCuentasBancarias. While it is null
     * those PDF labels keep their layout text.
     */
    var cuentaBancaria : CuentaBancaria? = null
    var arrayEspecificaciones = ArrayList<InfoDpto>()
    var listaAsesores = ArrayList<Asesor>()
    /**
     * Flag copied into each scheme by addEsquema. Together with soloUnaVez it turns true at the
     * first scheme with no down payment and stays true for the rest of that load.
     */
    var lineaSuperior = false
    var soloUnaVez = 0
    /**
     * Counts forced unit selections. cargaUnidades restores positionUnidad while this is 0 or 1,
     * and cargarTorre restores positionCluster only while it is still 0.
     */
    var seleccionarDpto: Int = 0
    /**
     * Start positions for the unit and tower spinners, passed in the intent; both default to 0.
     */
    var positionUnidad: Int = 0
    var positionCluster: Int = 0




    /**
     * Binds the static labels and applies the light font to value labels and the Noteworthy-Lt
     * font to headings. It also assigns the lateinit fields lblFechaEntrega, lblPrecioLista,
     * lblPrecioFinal, lblAviso and lblMensualidades, which later code reads.
     */
    private fun cargarFuentes() {

        var txtEduOne = findViewById<TextView>(R.id.textView4)
        var txtEduTwo = findViewById<TextView>(R.id.textView7)
        var txtEduThree = findViewById<TextView>(R.id.textView5)
        var txtEduFour = findViewById<TextView>(R.id.textView9)
        var txtEduFive = findViewById<TextView>(R.id.textView8)
        var txtEduSix = findViewById<TextView>(R.id.textView6)
        var txtEduSeven = findViewById<TextView>(R.id.textView10)
        lblFechaEntrega = findViewById(R.id.lblFechaEntrega)
        lblPrecioLista = findViewById(R.id.lblPrecioLista)
        lblPrecioFinal = findViewById(R.id.lblPrecioFinal)
        lblAviso = findViewById(R.id.textView46)
        var txtEduEight = findViewById<TextView>(R.id.textView11)
        var txtEduNine = findViewById<TextView>(R.id.textView12)
        var txtEduTen = findViewById<TextView>(R.id.textView13)

        var txtTttleOne = findViewById<TextView>(R.id.textView16)
        var txtTitleTwo = findViewById<TextView>(R.id.textView17)
        var txtTitleThree = findViewById<TextView>(R.id.textView18)
        var txtTitleFour = findViewById<TextView>(R.id.textView23)
        var txtTitleFive = findViewById<TextView>(R.id.textView19)
        var txtTitleSix = findViewById<TextView>(R.id.textView22)
        lblMensualidades = findViewById(R.id.lblMensualidades)
        var txtTitleSeven = findViewById<TextView>(R.id.textView21)

        val listaTexto = ArrayList<TextView>()
        listaTexto.add(txtEduOne)
        listaTexto.add(txtEduTwo)
        listaTexto.add(txtEduThree)
        listaTexto.add(txtEduFour)
        listaTexto.add(txtEduFive)
        listaTexto.add(txtEduSix)
        listaTexto.add(txtEduSeven)

        listaTexto.add(lblFechaEntrega)
        listaTexto.add(lblPrecioLista)
        listaTexto.add(lblPrecioFinal)
        listaTexto.add(txtEduEight)
        listaTexto.add(txtEduNine)
        listaTexto.add(txtEduTen)



        val util = Utilerias()
        // The same list object holds the second font group, so it is cleared after each
        // setTipoLetra call.
        util.setTipoLetra( listaTexto, "montserrat-light.ttf", applicationContext)
        listaTexto.clear()

        listaTexto.add(txtTttleOne)
        listaTexto.add(txtTitleTwo)
        listaTexto.add(txtTitleThree)
        listaTexto.add(txtTitleFour)
        listaTexto.add(txtTitleFive)
        listaTexto.add(txtTitleSix)
        listaTexto.add(lblMensualidades)
        listaTexto.add(txtTitleSeven)



        val utilTitle = Utilerias()
        utilTitle.setTipoLetra( listaTexto, "Noteworthy-Lt.ttf", applicationContext)
        listaTexto.clear()

        // Two typefaces loaded from assets; the notice spans below alternate between them.
        val light = Typeface.createFromAsset(assets, "montserrat-light.ttf")
        val medium = Typeface.createFromAsset(assets, "montserrat-boldok.ttf")

        val aviso1 = getString(R.string.cotizador_aviso_1)
        val aviso2 = getString(R.string.cotizador_aviso_2)
        val aviso3 = getString(R.string.cotizador_aviso_3)
        val aviso4 = getString(R.string.cotizador_aviso_4)

        // Each notice part gets one span over its whole length. The joined text reads light, bold,
        // light, bold, with a single space between the parts.
        val sbAviso1 = SpannableString(aviso1)
        sbAviso1.setSpan(CustomTypefaceSpan("", light), 0, aviso1.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        val sbAviso2 = SpannableString(aviso2)
        sbAviso2.setSpan(CustomTypefaceSpan("", medium), 0, aviso2.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        val sbAviso3 = SpannableString(aviso3)
        sbAviso3.setSpan(CustomTypefaceSpan("", light), 0, aviso3.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        val sbAviso4 = SpannableString(aviso4)
        sbAviso4.setSpan(CustomTypefaceSpan("", medium), 0, aviso4.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)


        lblAviso.text = TextUtils.concat(sbAviso1," ", sbAviso2," ", sbAviso3," ", sbAviso4)
    }


    /**
     * Sets up a fullscreen landscape screen, wires the controls and restores any saved client.
     * When DisponibilidadID holds a development, it starts the development, tower and unit chain
     * at the positions given in the intent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        setContentView(R.layout.activity_cotizacion2)

        // The check is needed because EventBus throws if the same subscriber registers twice;
        // onDestroy unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }


        // Must run before anything below reads the label fields that cargarFuentes binds.
        cargarFuentes()

        lblInfoDptoCot = findViewById(R.id.lblInfoDpto)
        spinnerTorres = findViewById(R.id.spinnerTorres)
        spinnerDepartamento = findViewById(R.id.spinnerDepartamento)
        recyclerEsquemas = findViewById(R.id.recyclerEsquemas)
        btnEnviarCorreo = findViewById(R.id.btnEnviarCorreo)
        spinnerDesarrollo = findViewById(R.id.spinnerDesarrollo)
        btnEnviarCRM = findViewById(R.id.btnEnviarCRM)
        lblNombrePrototipo = findViewById(R.id.lblNombrePrototipo)
        lblTotalMts = findViewById(R.id.lblTotalMts)
        imgProto = findViewById(R.id.imgProto)

        txtNombreCte = findViewById(R.id.txtNombreCte)
        txtCorreoCte = findViewById(R.id.txtCorreoCte)
        txtTelefonoCte = findViewById(R.id.txtTelefonoCte)
        v1 = findViewById(R.id.v1)
        v2 = findViewById(R.id.v2)
        // Each watcher knows its own field and detaches the other field's watcher while writing
        // into it.
        watcher1 = MyInputWatcher(v1)
        watcher2 = MyInputWatcher(v2)
        v1.addTextChangedListener(watcher1)
        v2.addTextChangedListener(watcher2)
        val imgSalir: ImageView = findViewById(R.id.imgSalir)
        val btnCompartir: LoadingButton = findViewById(R.id.btnCompartir)
        // Whole-number format with grouping, so 1234567.8 is shown as 1,234,568.
        val formatter: NumberFormat = DecimalFormat("#,###")
        val btnBuscar = findViewById<LoadingButton>(R.id.btnBuscar)

        btnEnviarCRM.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                val dialogCRM = DialogEnviarCRM()
                dialogCRM.dialogEnviarCRM(this@Cotizacion2)


            }

        })


        // The development spinner shows the current development, but the user cannot change it on
        // this screen.
        spinnerDesarrollo.isEnabled = false


        // Must come after recyclerEsquemas is bound, because it attaches the swipe helper and the
        // drawing decoration to that view.
        setupRecyclerView()

        val imgPlus = findViewById<ImageView>(R.id.imgPlus)
        imgPlus.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                agregarEsquema()
            }
        })

        // onBackPressed does nothing, so this button is the only way out. The client fields and
        // idCliente are written before finish so that the next visit can restore them.
        imgSalir.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Guardar datos antes de salir
                var prefs = getSharedPreferences("datosCte", Context.MODE_PRIVATE)
                prefs.edit().apply() {
                    putString("correo", txtCorreoCte.text.toString())
                    putString("nombre", txtNombreCte.text.toString())
                    putString("telefono", txtTelefonoCte.text.toString())
                    putString("idCliente", idCliente)
                    apply()
                    Log.e("Datos", "Guardados")
                    finish()
                }


            }
        })

        // An empty saved email means no client was saved. In that case the client fields stay
        // editable and the CRM button stays hidden.
        var prefsDatos = getSharedPreferences("datosCte", Context.MODE_PRIVATE)
        val validar = prefsDatos.getString("correo", "")!!
        if (validar.isNotEmpty()){ // Si se completo el llenado
            txtCorreoCte.setText(prefsDatos.getString("correo", ""))
            txtNombreCte.setText(prefsDatos.getString("nombre", ""))
            txtTelefonoCte.setText(prefsDatos.getString("telefono", ""))
            idCliente = prefsDatos.getString("idCliente", null)

            val u = Utilerias()
            // Advisors get a locked client block and the CRM button; every other user type has the
            // button hidden.
            if (u.obtenerTipoUsuario(applicationContext).equals("Asesor")){
                txtNombreCte.isEnabled = false
                txtTelefonoCte.isEnabled = false
                txtCorreoCte.isEnabled = false

                btnEnviarCRM.visibility = View.VISIBLE

            }else{
                btnEnviarCRM.visibility = View.GONE
            }

        }else{
            txtNombreCte.isEnabled = true
            txtTelefonoCte.isEnabled = true
            txtCorreoCte.isEnabled = true

            btnEnviarCRM.visibility = View.GONE

        }

        // Advisor contact data stored under infoAsesor fills asesor for the second PDF page; a
        // missing key gives an empty string.
        val prefs = getSharedPreferences("infoAsesor", Context.MODE_PRIVATE)

        Log.e("infoAsesor", "infoAsesor")
        asesor!!.nombre = prefs.getString("nombre", "") as String
        asesor!!.celular = prefs.getString("celular", "") as String
        asesor!!.email = prefs.getString("email", "") as String
        asesor!!.callcenter = prefs.getString("callcenter", "") as String

       

        // Opens the leads list, marked as coming from the quotation screen, with the user type and
        // the corporate CRM configuration. Desarrollos.corporativo must already be loaded, or the
        // !! throws.
        btnBuscar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@Cotizacion2, LeadsListado::class.java)
                    .putExtra("tipoUsuario", Utilerias().obtenerTipoUsuario(applicationContext))
                    .putExtra("configCRM", Desarrollos.corporativo!!.configCRM)
                    .putExtra("esCotizador", true)
                )
            }
        })


        // Everything below needs a development already chosen in DisponibilidadID. Without one,
        // the screen keeps only the controls wired above.
        val i = DisponibilidadID.desarrolloDetalleEstatico
        if (i != null) {

            desarrolloSeleccionado = i
            if (desarrolloSeleccionado.imagenesCotizacion  != null){
                if (desarrolloSeleccionado.imagenesCotizacion!!.imagenPortada != null) {
                    Utilerias().colocarImagen(desarrolloSeleccionado.imagenesCotizacion!!.imagenPortada!!, null, applicationContext)
                }
            }
            // Sharing builds the PDF with porCorreo set to true, which opens the system share
            // chooser once the file is written.
            btnCompartir.setOnClickListener(object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    pdfCorasol(true)

                }
            })

            // The intent must carry idDesarrollo. This field is also the development part of the
            // Firestore path in cambioTorre.
            idDesarrollo = intent.getStringExtra("idDesarrollo")!!
            Log.e("idDesarrollo xD", idDesarrollo + "")


            val arrayDesarrolloDetalle = ArrayList<DesarrolloResumen>()
            var position = 0

            if (Desarrollos.corporativo != null){
                if (Desarrollos.corporativo!!.desarrollos != null){
                    val desar1 = Desarrollos.corporativo!!.desarrollos!!
                    var j = 0
                    // Developments are listed in orden order, keeping only those shown in the app
                    // and not deleted. j counts kept items only, so position matches the spinner
                    // entry whose id equals the intent's idDesarrollo.
                    desar1.entries.sortedWith(compareBy { it.value.orden }).forEach { (key, value) ->
                        if (value.enApp && !value.eliminado!!) {
                            arrayDesarrolloDetalle.add(DesarrolloResumen(value))
                            if (value.id.equals(idDesarrollo)) {
                                position = j
                            }
                            j++
                        }
                    }

                }

            }

            spinnerDesarrollo.adapter = AdapterDesarrollos(applicationContext, arrayDesarrolloDetalle)
            // Selects the entry whose id matched idDesarrollo while the list was built; it stays 0
            // if no kept development matched.
            spinnerDesarrollo.setSelection(position)
            spinnerDesarrollo.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    Log.e("CambioDesarrollo", arrayDesarrolloDetalle.get(position).id.toString())
                    // The field is updated before cambioDesarrollo so that later tower reads in
                    // cambioTorre use the new development.
                    this@Cotizacion2.idDesarrollo = arrayDesarrolloDetalle.get(position).id.toString()
                    cambioDesarrollo(arrayDesarrolloDetalle.get(position).id.toString())
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }

            spinnerTorres.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    Log.e("cambioTorre", arrayClusterResumen.get(position).id.toString())
                    // The tower position indexes arrayClusterResumen, which cargarTorre rebuilds
                    // together with this spinner's adapter.
                    cambioTorre(arrayClusterResumen.get(position).id.toString())
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }

            //cargar cluster
            if (DisponibilidadID.desarrolloDetalleEstatico != null) {
                // The tower listener is already attached, so filling its adapter here starts the
                // chain through cambioTorre and cargaUnidades to the unit listener below.
                cargarTorre(DisponibilidadID.desarrolloDetalleEstatico!!.clusters)
            }

            // The cluster passed in the intent is read only for its bank accounts further down;
            // the !! there requires this extra.
            var cluDetalle = intent.getSerializableExtra("desarrollo") as? ClusterDetalle
            positionCluster = intent.getIntExtra("positionCluster", 0)
            positionUnidad = intent.getIntExtra("positionUnidad", 0)
            //Spinner departamentos
            spinnerDepartamento.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
                // Main update for a unit. The prices and unidadActual are set first because
                // cargarEsquemasPago reads unidadActual and precioLista for its filters, and
                // actualizarEsquema then rebuilds the list from them. Reversing the order would
                // filter schemes against the previous unit.
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    lblPrecioLista.text = "${Utilerias().obtenerDivisa(arrayUnidadesIndice[position].divisa, arrayUnidadesIndice[position].precio, desarrolloSeleccionado.divisa)}"
                    // The final price starts at the list price; a discount typed later in v1 or v2
                    // lowers it through MyInputWatcher.
                    lblPrecioFinal.text = "$${formatter.format(arrayUnidadesIndice[position].precio)}"
                    precioLista = arrayUnidadesIndice[position].precio
                    precioFinal = arrayUnidadesIndice[position].precio
                    unidadActual = arrayUnidadesIndice[position]
                    cargarEsquemasPago()
                    actualizarEsquema()

                    var u = Utilerias()
                    // For advisors, the CRM button appears only when the client block is locked
                    // and the unit has an idCRM.
                    if (u.obtenerTipoUsuario(applicationContext).equals("Asesor")){
                        if (!txtCorreoCte.isEnabled){
                            btnEnviarCRM.visibility = View.VISIBLE
                        }
                        if (unidadActual.idCRM == null) btnEnviarCRM.visibility = View.GONE

                    }else{
                        btnEnviarCRM.visibility = View.GONE
                    }

                    if (clusterSeleccionado != null){

                        //obtener prototipo
                        if (clusterSeleccionado!!.prototipos != null){
                            // The prototype is looked up in the tower detail by the unit's
                            // idPrototipo. If the entry is missing, the previous prototype and its
                            // labels stay in place.
                            val p = clusterSeleccionado!!.prototipos!![arrayUnidadesIndice[position].idPrototipo]
                            if (p != null) {
                                prototipo = p
                                lblNombrePrototipo.text = p.nombreComercial ?: p.nombre
                                Log.e("arrayUnidadesIndice", "" + arrayUnidadesIndice[position].idNivel)
                                try {
                                    // An image-loading error shows a toast with the exception and
                                    // does not stop the rest of the listener.
                                    Utilerias().colocarImagen(prototipo.imagenRef, imgProto, applicationContext)
                                }catch (e: Exception){
                                    Toast.makeText(applicationContext, "ERROR CARGAR IMAGEN $e", Toast.LENGTH_SHORT).show()
                                }
                                arrayEspecificaciones = ArrayList<InfoDpto>()

                                if (prototipo.metrajes != null){
                                    // The metrage and feature objects get this activity's base
                                    // context before their text is read below.
                                    prototipo.metrajes!!.context = this@Cotizacion2.baseContext
                                    prototipo.caracteristicas!!.context = this@Cotizacion2.baseContext
                                    Log.e("indexOf", "" + prototipo.metrajes!!.metrajesFull!!.indexOf("²"))
                                    Log.e("indexOf", "" + prototipo.metrajes!!.metrajesFull!!.substring(0, prototipo.metrajes!!.metrajesFull!!.indexOf("²")+1))
                                    Log.e("indexOf", "" + prototipo.metrajes!!.metrajesFull!!.substring(prototipo.metrajes!!.metrajesFull!!.indexOf("²")+3, prototipo.metrajes!!.metrajesFull!!.length))


                                    // metrajesFull is split at its first ²: the first line keeps
                                    // everything up to and including ², and the second line starts
                                    // three characters later. For example, with ² at index 6 the
                                    // lines are characters 0 to 6 and 9 to the end. If ² is
                                    // absent, indexOf returns -1, so the first line is empty and
                                    // the second starts at index 2.
                                    var layoutMetrajes1 = prototipo.metrajes!!.metrajesFull!!.substring(0, prototipo.metrajes!!.metrajesFull!!.indexOf("²")+1)
                                    var metrajes2 = prototipo.metrajes!!.metrajesFull!!.substring(prototipo.metrajes!!.metrajesFull!!.indexOf("²")+3, prototipo.metrajes!!.metrajesFull!!.length)

                                    val metrajesT = "${layoutMetrajes1}\n${metrajes2}"
                                    lblTotalMts.text = metrajesT

                                    // Middle-dot separators are removed from the feature summary.
                                    lblInfoDptoCot.text = prototipo.caracteristicas!!.fullName2.replace("·", "")

                                }
                                prototipo.caracteristicas
                            }
                        }
                    }
                }
                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }

            // The first bank account comes from the intent's cluster; cambioTorre later replaces
            // it with the selected tower's accounts.
            cargarCuentasBancarias(cluDetalle!!.cuentasBancarias)

            btnEnviarCorreo.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // Mailing requires an address that matches the email pattern. The PDF is then
                    // built with porCorreo set to false, which mails it instead of sharing it.
                    if (!Patterns.EMAIL_ADDRESS.matcher(txtCorreoCte.text).matches()) {
                        Toast.makeText(applicationContext, "El correo no es valido", Toast.LENGTH_LONG).show()
                    }else{
                        pdfCorasol(false)
                    }
                }
            })

            val cf = NumberFormat.getCurrencyInstance(Locale("es", "MX"))
        }


    }

    /**
     * Shows a modal dialog for a custom scheme with down payment, deferred and deed percentages.
     * Touching outside and the back key do not close it; only the close, cancel and add buttons
     * do.
     */
    private fun agregarEsquema() {


        val enviarCorreo = Dialog(this@Cotizacion2)
        //Eliminar la barra superior
        enviarCorreo.requestWindowFeature(Window.FEATURE_NO_TITLE)
        enviarCorreo.setCancelable(false)
        //poner la vista
        enviarCorreo.setContentView(R.layout.agregar_esquema)

        val txtEscrituracion: EditText = enviarCorreo.findViewById(R.id.txtEscrituracion)
        val txtDiferido: EditText = enviarCorreo.findViewById(R.id.txtDiferido)
        val txtEnganche: EditText = enviarCorreo.findViewById(R.id.txtEnganche)

        val btnCerrar: ImageView = enviarCorreo.findViewById(R.id.btnCerrar)
        val btnCancelar: Button = enviarCorreo.findViewById(R.id.btnCancelar)
        val btnAgregar: Button = enviarCorreo.findViewById(R.id.btnAgregar)

        btnCerrar.setOnClickListener(View.OnClickListener { enviarCorreo.dismiss() })
        btnCancelar.setOnClickListener(View.OnClickListener { enviarCorreo.dismiss() })
        btnAgregar.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // If any field is empty, Add does nothing and shows no message.
                if (txtEnganche.text.isEmpty()) { return}
                if (txtDiferido.text.isEmpty()) { return}
                if (txtEscrituracion.text.isEmpty()) { return}

                val en = txtEnganche.text.toString()
                val di = txtDiferido.text.toString()
                val es = txtEscrituracion.text.toString()

                // The three parts must be whole numbers that add up to exactly 100. For example,
                // 20 + 30 + 50 is accepted, while 20 + 30 + 40 shows the toast and keeps the
                // dialog open. Text that is not an integer makes toInt throw
                // NumberFormatException.
                if (en.toInt() + di.toInt() + es.toInt() == 100){

                    Log.e("ok", "ok")

                    enviarCorreo.dismiss()

                    // Custom schemes have no discount and no top-line flag. A scheme without a
                    // down payment is appended at the end; any other goes to the front of the
                    // list.
                    if (txtEnganche.text.toString().toDouble() == 0.0) {
                        arrayEsquemas.add(EsquemasResumen(
                                0.0,
                                txtDiferido.text.toString().toDouble(),
                                txtEnganche.text.toString().toDouble(),
                                txtEscrituracion.text.toString().toDouble(),
                                false
                            ))
                    }else{
                        arrayEsquemas.add(0,
                            EsquemasResumen(
                                0.0,
                                txtDiferido.text.toString().toDouble(),
                                txtEnganche.text.toString().toDouble(),
                                txtEscrituracion.text.toString().toDouble(),
                                false
                            ))
                    }

                    // Rebuilds the adapter so the new scheme appears with the current prices and
                    // month count.
                    actualizarEsquema()

                }else{
                    Toast.makeText(applicationContext, "Los montos deben sumar el 100%", Toast.LENGTH_SHORT).show()
                }


            }
        })


        enviarCorreo.setCanceledOnTouchOutside(false)
        // Keeps the keyboard hidden when the dialog opens, stretches it to full width and removes
        // the window background so only the layout's own shape shows.
        enviarCorreo.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        enviarCorreo.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        enviarCorreo.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        enviarCorreo.show()

    }

    /**
     * Renders a two-page PDF from the corasol1 and corasol2 layouts using the current selection,
     * prices and schemes, and saves it in the app's external files directory. When porCorreo is
     * true the file is shared through a chooser; when false it is mailed to the address in
     * txtCorreoCte.
     */
    private fun pdfCorasol(porCorreo: Boolean) {
        // Page one holds the greeting, date and validity, the unit description, the notice, the
        // prototype image and metrage, and the scheme table.
        val rendererPdf: AbstractViewRenderer = object : AbstractViewRenderer(applicationContext, R.layout.corasol1) {
            override fun initView(view: View) {
                val arrayAddress = ArrayList<TextView>()

                val lblEstimado: TextView = view.findViewById(R.id.lblEstimado)
                val lblFecha: TextView = view.findViewById(R.id.lblFecha)
                val lblVigencia: TextView = view.findViewById(R.id.lblVigencia)
                val lblTextoCot: TextView = view.findViewById(R.id.lblTextoCot)
                val txtEsquemasPago: TextView = view.findViewById(R.id.txtEsquemasPago)
                val lblEsquemax: TextView = view.findViewById(R.id.lblEsquemax)
                val lblDctos: TextView = view.findViewById(R.id.lblDctos)
                val lblPrecioF: TextView = view.findViewById(R.id.lblPrecioF)
                val lblEnganch: TextView = view.findViewById(R.id.lblEnganch)
                val lblDiferidi: TextView = view.findViewById(R.id.lblDiferidi)
                val lblMensualidades: TextView = view.findViewById(R.id.lblMensualidades)
                val lblEscritura: TextView = view.findViewById(R.id.lblEscritura)
                val lblInfoD: TextView = view.findViewById(R.id.lblInfoD)
                val lblPrototipoPDF: TextView = view.findViewById(R.id.lblPrototipoPDF)
                val lblEspeci: TextView = view.findViewById(R.id.lblEspeci)
                val lblMetros: TextView = view.findViewById(R.id.lblMetros)
                val lblInfoDpto: TextView = view.findViewById(R.id.lblInfoDpto)
                val imgProtoPDF: ImageView = view.findViewById(R.id.imgProto)
                val lblImportant: TextView = view.findViewById(R.id.lblImportant)



                txtEsquemasPago.text = getString(R.string.cotizador_esquemas_pago)
                lblEsquemax.text = getString(R.string.cotizador_esquemas)
                lblDctos.text = getString(R.string.cotizador_descuento)
                lblPrecioF.text = getString(R.string.cotizador_precio_final)
                lblEnganch.text = getString(R.string.cotizador_enganche)
                lblDiferidi.text = getString(R.string.cotizador_diferido)
                lblEscritura.text = getString(R.string.cotizador_escrituracion)
                lblInfoD.text = getString(R.string.cotizador_informacion_depto)
                lblEspeci.text = getString(R.string.cotizador_especificaciones)

                arrayAddress.add(lblFecha)
                arrayAddress.add(lblVigencia)




                arrayAddress.add(txtEsquemasPago)
                arrayAddress.add(lblMensualidades)
                arrayAddress.add(lblEsquemax)
                arrayAddress.add(lblDctos)
                arrayAddress.add(lblDiferidi)
                arrayAddress.add(lblEscritura)
                arrayAddress.add(lblPrecioF)
                arrayAddress.add(lblEnganch)
                arrayAddress.add(lblEspeci)

                val util = Utilerias()
                util.setTipoLetra(arrayAddress, "Noteworthy-Lt.ttf", applicationContext)
                arrayAddress.clear()

                arrayAddress.add(lblEstimado)
                arrayAddress.add(lblTextoCot)
                arrayAddress.add(lblInfoD)
                arrayAddress.add(lblImportant)

                val u = Utilerias()
                u.setTipoLetra(arrayAddress, "Montserrat-Regular.ttf", applicationContext)
                arrayAddress.clear()


                arrayAddress.add(lblPrototipoPDF)

                val l = Utilerias()
                l.setTipoLetra( arrayAddress, "Montserrat-Bold.ttf", applicationContext)


                // The prototype picture comes from the local Realm media cache by idMedia. Without
                // a cached row, the image view keeps its layout content.
                val bd = Realm.getDefaultInstance().where(MediaBD::class.java)
                val idMediaProto = prototipo.imagenRef?.idMedia
                val m = if (idMediaProto != null) bd.equalTo("id", idMediaProto).findFirst() else null
                if (m != null) {
                    val bitMap = BitmapFactory.decodeFile(File(m.path).absolutePath)
                    imgProtoPDF.setImageBitmap(bitMap)
                }

                // Fixed substrings in the prototype name and the spinner labels are replaced with
                // localized strings so the PDF matches the app language.
                lblPrototipoPDF.text = (prototipo.nombreComercial ?: prototipo.nombre).replace(
                    "Prototipo", getString(R.string.cotizador_prototipo)
                )

                lblEstimado.text = getString(R.string.cotizador_pdf_estimado)+" "+txtNombreCte.text
                // The month name follows the default locale. Validity is one month after today,
                // computed with Calendar.add on the month field.
                val dtf = SimpleDateFormat("MMMM d, yyyy")
                lblFecha.text = getString(R.string.cotizador_pdf_lugar)+", "+dtf.format(Date())

                val date = Calendar.getInstance()
                date.add(Calendar.MONTH, 1)

                lblVigencia.text = getString(R.string.cotizador_vigencia)+" "+dtf.format(date.time)


                val texto1_1 = getString(R.string.cotizador_pdf_texto1_1)
                // The description sentence alternates light text with bold values: the unit, tower
                // and development taken from the current spinner selections.
                val texto1_2 = " "+spinnerDepartamento.selectedItem.toString()

                val texto1_3 = getString(R.string.cotizador_pdf_texto1_2)
                val texto1_4 = spinnerTorres.selectedItem.toString().replace(
                    "Edificio", getString(R.string.cotizador_edificio)
                )

                val texto1_5 = getString(R.string.cotizador_pdf_texto1_3)
                val texto1_6 = spinnerDesarrollo.selectedItem.toString().replace(
                    "The Village", getString(R.string.cotizador_village)
                )+":"


                val light = Typeface.createFromAsset(assets, "montserrat-light.ttf")
                val medium = Typeface.createFromAsset(assets, "montserrat-boldok.ttf")
                val text1 = SpannableString(texto1_1)
                text1.setSpan(CustomTypefaceSpan("", light), 0, texto1_1.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                val text2 = SpannableString(texto1_2)
                text2.setSpan(CustomTypefaceSpan("", medium), 0, texto1_2.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                val text3 = SpannableString(texto1_3)
                text3.setSpan(CustomTypefaceSpan("", light), 0, texto1_3.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                val text4 = SpannableString(texto1_4)
                text4.setSpan(CustomTypefaceSpan("", medium), 0, texto1_4.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                val text5 = SpannableString(texto1_5)
                text5.setSpan(CustomTypefaceSpan("", light), 0, texto1_5.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                val text6 = SpannableString(texto1_6)
                text6.setSpan(CustomTypefaceSpan("", medium), 0, texto1_6.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                lblTextoCot.text = TextUtils.concat(text1," ", text2," ", text3," ",text4, " ", text5, " ", text6)

                //aviso
                val aviso1 = getString(R.string.cotizador_aviso_1)
                val aviso2 = getString(R.string.cotizador_aviso_2)
                val aviso3 = getString(R.string.cotizador_aviso_3)
                val aviso4 = getString(R.string.cotizador_aviso_4)


                val sbAviso1 = SpannableString(aviso1)
                sbAviso1.setSpan(CustomTypefaceSpan("", light), 0, aviso1.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                val sbAviso2 = SpannableString(aviso2)
                sbAviso2.setSpan(CustomTypefaceSpan("", medium), 0, aviso2.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                val sbAviso3 = SpannableString(aviso3)
                sbAviso3.setSpan(CustomTypefaceSpan("", light), 0, aviso3.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                val sbAviso4 = SpannableString(aviso4)
                sbAviso4.setSpan(CustomTypefaceSpan("", medium), 0, aviso4.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)


                lblImportant.text = TextUtils.concat(sbAviso1," ", sbAviso2," ", sbAviso3," ", sbAviso4)



                // Uses the same split at ² as the unit listener, so the PDF metrage matches the
                // screen.
                if (prototipo.metrajes != null){
                    val layoutMetrajes1 = prototipo.metrajes!!.metrajesFull!!.substring(0, prototipo.metrajes!!.metrajesFull!!.indexOf("²")+1)
                    val metrajes2 = prototipo.metrajes!!.metrajesFull!!.substring(prototipo.metrajes!!.metrajesFull!!.indexOf("²")+3, prototipo.metrajes!!.metrajesFull!!.length)

                    val metrajesT = "${layoutMetrajes1}\n${metrajes2}"
                    lblMetros.text = metrajesT

                    lblInfoDpto.text = prototipo.caracteristicas!!.fullName2.replace("·", "")
                }

                //activar la parte de los esquemas de pago
                val mRecyclerView_esquemas: RecyclerView? = view.findViewById(R.id.recyclerEsquemasPDF)
                // The table gets the same data and arguments as the on-screen adapter, so it shows
                // the current discount, list price and month count.
                val adapterPDF: AdapterEsquemasCorasol = AdapterEsquemasCorasol(
                    arrayEsquemas,
                    applicationContext,
                    precioFinal,
                    totalMeses.toInt(),
                    precioLista,
                    14
                )
                if (mRecyclerView_esquemas != null) {
                    mRecyclerView_esquemas.layoutManager = LinearLayoutManager(applicationContext)
                }

                if (mRecyclerView_esquemas != null) {
                    mRecyclerView_esquemas.adapter = adapterPDF
                }
                lblMensualidades.text = totalMeses.toString()+" "+getString(R.string.cotizador_mensualidades)
            }
        }

        // Page two holds the bank details, the advisor's contact data and the document lists for
        // individuals and for companies.
        val rendererPdf2: AbstractViewRenderer = object : AbstractViewRenderer(applicationContext, R.layout.corasol2) {
            override fun initView(view: View) {
                val arrayAddress = ArrayList<TextView>()

                val lblFisica: TextView = view.findViewById(R.id.lblFisica)
                val lblMoral: TextView = view.findViewById(R.id.lblMoral)
                val lblReferencia: TextView = view.findViewById(R.id.lblReferencia)
                val lblBanco: TextView = view.findViewById(R.id.lblBanco)
                val lblClabe: TextView = view.findViewById(R.id.lblClabe)
                val lblTitular: TextView = view.findViewById(R.id.lblTitular)
                val lblNombreAsesor: TextView = view.findViewById(R.id.lblNombreAsesor)
                val lblCelAsesor: TextView = view.findViewById(R.id.lblCelAsesor)
                val lblCallCenter: TextView = view.findViewById(R.id.lblCallCenter)
                val lblCorreoAsesor: TextView = view.findViewById(R.id.lblCorreoAsesor)
                val lblApartados: TextView = view.findViewById(R.id.lblApartados)
                val lblAse: TextView = view.findViewById(R.id.lblAse)
                val lblPerFis: TextView = view.findViewById(R.id.lblPerFis)
                val lblPerMor: TextView = view.findViewById(R.id.lblPerMor)
                val lblText: TextView = view.findViewById(R.id.lblText)
                val lblText2: TextView = view.findViewById(R.id.lblText2)
                val lblText3: TextView = view.findViewById(R.id.lblText3)
                val lblText4: TextView = view.findViewById(R.id.lblText4)
                val lblText5: TextView = view.findViewById(R.id.lblText5)




                arrayAddress.add(lblText)
                arrayAddress.add(lblText2)
                arrayAddress.add(lblReferencia)
                arrayAddress.add(lblBanco)
                arrayAddress.add(lblClabe)
                arrayAddress.add(lblTitular)
                arrayAddress.add(lblNombreAsesor)
                arrayAddress.add(lblCelAsesor)
                arrayAddress.add(lblCallCenter)
                arrayAddress.add(lblCorreoAsesor)
                arrayAddress.add(lblFisica)
                arrayAddress.add(lblMoral)

                val util = Utilerias()
                util.setTipoLetra(arrayAddress, "montserrat-light.ttf", applicationContext)
                arrayAddress.clear()

                arrayAddress.add(lblText5)

                val u = Utilerias()
                u.setTipoLetra(arrayAddress, "montserrat-light.ttf", applicationContext)
                arrayAddress.clear()

                arrayAddress.add(lblText3)
                arrayAddress.add(lblText4)
                arrayAddress.add(lblTitular)
                arrayAddress.add(lblReferencia)
                arrayAddress.add(lblBanco)
                arrayAddress.add(lblClabe)
                arrayAddress.add(lblNombreAsesor)
                arrayAddress.add(lblCelAsesor)
                arrayAddress.add(lblCallCenter)
                arrayAddress.add(lblCorreoAsesor)

                val ut = Utilerias()
                ut.setTipoLetra(arrayAddress, "montserrat-boldok.ttf", applicationContext)
                arrayAddress.clear()

                // The bank labels are filled only when an account has been loaded.
                if (cuentaBancaria != null){
                    lblTitular.text = getString(R.string.cotizador_pdf_titular)+": "+cuentaBancaria!!.titular
                    lblReferencia.text = getString(R.string.cotizador_pdf_referencia)+": "+cuentaBancaria!!.referencia
                    lblBanco.text = getString(R.string.cotizador_pdf_banco)+": "+cuentaBancaria!!.banco
                    lblClabe.text = getString(R.string.cotizador_pdf_clabe)+": "+cuentaBancaria!!.clabe
                }

                // These values come from the infoAsesor preferences read in onCreate and are empty
                // if that data was never saved.
                lblNombreAsesor.text = asesor!!.nombre
                lblCelAsesor.text = asesor!!.celular
                lblCallCenter.text = asesor!!.callcenter
                lblCorreoAsesor.text = asesor!!.email

                lblText.text = getString(R.string.cotizador_pdf_datos)
                lblText2.text = getString(R.string.cotizador_pdf_texto2)
                lblText3.text = getString(R.string.cotizador_pdf_texto3)
                lblText4.text = getString(R.string.cotizador_pdf_texto4)
                lblText5.text = getString(R.string.cotizador_pdf_texto5)
                lblApartados.text = getString(R.string.cotizador_pdf_apartados)
                lblAse.text = getString(R.string.cotizador_asesor)
                lblPerFis.text = getString(R.string.cotizador_pdf_persona_fisica)
                lblPerMor.text = getString(R.string.cotizador_pdf_persona_moral)
                // With no '|' margin prefix, trimMargin keeps each line unchanged and drops only
                // the blank first and last lines, so each requirement prints on its own line.
                lblFisica.text = """
${getString(R.string.cotizador_pdf_identificacion)}
${getString(R.string.cotizador_pdf_rfc)}
${getString(R.string.cotizador_pdf_curp)}
${getString(R.string.cotizador_pdf_domicilio)}
${getString(R.string.cotizador_pdf_acta_nacimiento)}
""".trimMargin()
                lblMoral.text = """
${getString(R.string.cotizador_pdf_acta_constitutiva)}
${getString(R.string.cotizador_pdf_poder_representante)}
${getString(R.string.cotizador_pdf_identificacion)}
${getString(R.string.cotizador_pdf_rfc_moral)}
${getString(R.string.cotizador_pdf_domicilio)}
""".trimMargin()

            }
        }
        rendererPdf.reuseBitmap = true
        val pdfDocument = PdfDocument(applicationContext)
        pdfDocument.addPage(rendererPdf)
        pdfDocument.addPage(rendererPdf2)
        // Both pages are rendered at 2115 by 2900 pixels and laid out on portrait A4.
        pdfDocument.setRenderWidth(2115)
        pdfDocument.setRenderHeight(2900)

        pdfDocument.orientation = PdfDocument.A4_MODE.PORTRAIT
        pdfDocument.setProgressTitle(R.string.titulo)
        pdfDocument.setProgressMessage(R.string.subtitulo)
        pdfDocument.setFileName("Cotización")
        pdfDocument.setSaveDirectory(applicationContext.getExternalFilesDir(null))
        // Views are inflated off the main thread, and the library shows a progress dialog with the
        // given title and message while the file is built.
        pdfDocument.setInflateOnMainThread(false)
        pdfDocument.setListener(object : PdfDocument.Callback {
            override fun onComplete(file: File) {
                if (porCorreo) {

                    // Share path: the file is exposed through the app's FileProvider with a
                    // temporary read grant, and the chooser lets the user pick the receiving app.
                    val target = Intent(Intent.ACTION_SEND)
                    target.type = "application/pdf"
                    target.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(applicationContext, "mx.valrofen.moviliarias", file))
                    target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    target.putExtra(Intent.EXTRA_TEXT, "Cotización")


                    startActivity(Intent.createChooser(target, "Compartir Cotización"))



                }else{
                    // Mail path: the button shows its loading state while EnviarCotizacionCorreo
                    // sends the file, with a subject naming the development and a body naming the
                    // unit.
                    btnEnviarCorreo.showLoading()
                    val c = EnviarCotizacionCorreo()
                    c.enviarCorreo2(file, txtCorreoCte.text.toString(), "Cotizacion "+spinnerDesarrollo.selectedItem.toString(), "Cotización de la unidad "+spinnerDepartamento.selectedItem.toString()+"", btnEnviarCorreo, applicationContext)
                }
            }

            // Failures are only logged; the user sees no message.
            override fun onError(e: Exception?) {
                Log.e("Error_generar_pdf", e.toString())
            }
        })
        pdfDocument.createPdf(this@Cotizacion2)
    }

    /**
     * Rebuilds esquemaPago, the plain-text summary sent to the CRM, and a new adapter, both from
     * arrayEsquemas and the current prices.
     */
    private fun actualizarEsquema() {
        val formatter: NumberFormat = DecimalFormat("#,###")
        esquemaPago = ""
        for (i in 0 until arrayEsquemas.size) {
            val pf = precioFinal
            // One line per scheme. For enganche 20, diferido 30, escrituracion 50 and descuento 5
            // at precioFinal 1,000,000, the line is "20.0% - 30.0% - 50.0%  | Descuento: 5.0%
            // |$950,000".
            esquemaPago = esquemaPago + arrayEsquemas.get(i).enganche.toString() + "% - " + arrayEsquemas.get(i).diferido.toString() + "% - " + arrayEsquemas.get(
                i
            ).escrituracion.toString() + "%  | Descuento: " + arrayEsquemas.get(i).descuento + "% |${"$" + formatter.format(pf - pf * arrayEsquemas.get(i).descuento / 100)} \n"
        }

        // A new adapter is created on every call instead of notifying the old one, so the list
        // always reflects the latest prices; adapterX is reassigned to it for the swipe action.
        adapterX = AdapterEsquemasCorasol(arrayEsquemas, applicationContext, precioFinal, totalMeses.toInt(),precioLista, 14)
        val llm: RecyclerView.LayoutManager = LinearLayoutManager(applicationContext)
        recyclerEsquemas.layoutManager = llm
        recyclerEsquemas.adapter = adapterX

    }

    /**
     * Keeps the account visited last in the map's iteration order. A null or empty map leaves the
     * current account unchanged.
     */
    private fun cargarCuentasBancarias(cuentas: Map<String, CuentaBancaria>?) {
        if (cuentas != null) {
            cuentas.entries.forEach { (key, value) ->
                Log.e("titular", value.titular)

                cuentaBancaria = value
            }
        }

    }

    /**
     * Reads the development document from Firestore under the user's corporate id, replaces
     * desarrolloSeleccionado and reloads its towers. Only a success listener is attached, so a
     * failed read changes nothing on screen.
     */
    fun cambioDesarrollo(idDesarrollo: String) {
        FirebaseFirestore.getInstance().collection("Corporativos").document(Utilerias().obtenerCorporativo(applicationContext)).collection("Desarrollos").document(idDesarrollo).get().addOnSuccessListener(object : OnSuccessListener<DocumentSnapshot?> {
            override fun onSuccess(documentSnapshot: DocumentSnapshot?) {
                // If the document cannot be mapped to DesarrolloDetalle, the previous development
                // stays selected and a toast appears.
                val d = documentSnapshot!!.toObject(DesarrolloDetalle::class.java)
                if (d != null) {

                    desarrolloSeleccionado = d
                    if (d.imagenesCotizacion != null){
                        Utilerias().colocarImagen(d.imagenesCotizacion!!.imagenPortada, null, applicationContext)
                    }
                    cargarTorre(d.clusters)

                }else{
                    Toast.makeText(applicationContext, "Desarrollo Seleccionado es null", Toast.LENGTH_LONG).show()
                }

            }
        })
    }

    /**
     * Fills the tower spinner from the map in key order. With no towers it also empties the units,
     * shows the placeholder picture, clears the prices, discount fields and schemes, because no
     * cambioTorre call will follow to do it.
     */
    private fun cargarTorre(clusters: Map<String, ClusterResumen>?) {
        arrayClusterResumen = ArrayList<ClusterResumen>()
        if (clusters == null) {
            Toast.makeText(applicationContext, "NO HAY CLUSTERS", Toast.LENGTH_SHORT).show()
            spinnerTorres.adapter = AdapterCluster(applicationContext, arrayClusterResumen, R.layout.view_drop_down_menu)
            spinnerDepartamento.adapter = AdapterUnidades(applicationContext, ArrayList<UnidadDetalle>())

            arrayUnidadesIndice = ArrayList<UnidadDetalle>()
            Picasso.get().load(R.drawable.placeholder).into(imgProto)

            limpiarEsquemas()
            precioLista = 0.0
            lblFechaEntrega.text = ""
            lblPrecioFinal.text = ""
            lblPrecioLista.text = ""
            v1.setText("")
            v2.setText("")
            lblNombrePrototipo.text = ""
            lblTotalMts.text = ""

        }else{
            clusters!!.entries.sortedWith(compareBy { it.key }).forEach { (key, value) ->
                arrayClusterResumen.add(value)
            }
            spinnerTorres.adapter = AdapterCluster(applicationContext, arrayClusterResumen, R.layout.view_drop_down_menu)
            // Only the first tower load restores positionCluster from the intent; once
            // cargaUnidades has raised the counter, later loads start at the spinner's default.
            if (seleccionarDpto == 0) { spinnerTorres.setSelection(positionCluster)}

        }

    }

    /**
     * Shows an empty scheme list with zero prices. arrayEsquemas itself and the adapterX field are
     * left as they were.
     */
    private fun limpiarEsquemas() {
        //limpiar esquemas
        val l = ArrayList<EsquemasResumen>()


        val adapterX = AdapterEsquemasCorasol(l, applicationContext, 0.0, totalMeses.toInt(),0.0, 14)
        val llm = LinearLayoutManager(applicationContext)
        if (recyclerEsquemas != null) {
            recyclerEsquemas!!.layoutManager = llm
        }
        if (recyclerEsquemas != null) {
            recyclerEsquemas!!.adapter = adapterX
        }

    }

    /**
     * Fills the unit spinner from the map in key order; the unit listener then does the pricing.
     * With no units it clears the unit labels, the picture and the schemes.
     */
    fun cargaUnidades(unidades: Map<String, UnidadDetalle>?) {

        arrayUnidadesIndice = ArrayList<UnidadDetalle>()
        if (unidades == null) {
            Toast.makeText(applicationContext, "NO HAY UNIDADES", Toast.LENGTH_SHORT).show()
            spinnerDepartamento.adapter = AdapterUnidades(applicationContext, arrayUnidadesIndice)
            lblPrecioLista.text = ""
            lblPrecioFinal.text = ""
            lblNombrePrototipo.text = ""
            lblTotalMts.text = ""

            Picasso.get().load(R.drawable.placeholder).into(imgProto)
            precioLista = 0.0
            limpiarEsquemas()
        }else{
            unidades!!.entries.sortedWith(compareBy { it.key }).forEach { (key, value) ->
                        arrayUnidadesIndice.add(value)
            }

            spinnerDepartamento.adapter = AdapterUnidades(applicationContext, arrayUnidadesIndice)

            Log.e("seleccionarDpto", "$seleccionarDpto")


            // positionUnidad is restored while the counter is 0 or 1, so only the first two unit
            // loads use it; later loads keep the spinner's default selection.
            if (seleccionarDpto == 0 || seleccionarDpto == 1) {
                spinnerDepartamento.setSelection(positionUnidad)
                seleccionarDpto++
            }
        }
    }

    /**
     * Reads the tower document under the current idDesarrollo. On success it stores the tower as
     * clusterSeleccionado before loading its units, because the unit listener reads
     * clusterSeleccionado for prototypes, delivery date and scheme filters; it then replaces the
     * bank account with the tower's.
     */
    fun cambioTorre(idCluster: String){
        FirebaseFirestore.getInstance().collection("Corporativos").document(Utilerias().obtenerCorporativo(applicationContext)).collection("Desarrollos").document(idDesarrollo).collection("Clusters").document(idCluster).get().addOnSuccessListener(object : OnSuccessListener<DocumentSnapshot?> {
            override fun onSuccess(documentSnapshot: DocumentSnapshot?) {

                // A document without data is ignored, leaving the previous tower and units on
                // screen.
                if (documentSnapshot!!.data != null){
                    val cluster = documentSnapshot.toObject(ClusterDetalle::class.java)
                    if (cluster != null) {
                        clusterSeleccionado = cluster

                        cargaUnidades(cluster.unidades)
                        cargarCuentasBancarias(cluster.cuentasBancarias)
                    }
                }
            }
        })
    }


    /**
     * Rebuilds arrayEsquemas for the current unit. This replaces any schemes added by hand; the
     * spinner listener calls actualizarEsquema after this runs to show the new list.
     */
    fun cargarEsquemasPago() {
        // Spanish month names indexed by month number minus one; month 3 gives index 2, Marzo.
        val months = arrayOf("Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio", "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre")
        var date:Date? = null
        var year1:String? = null
        var month1:String? = null
        // Resetting these lets addEsquema set the top-line flag again at the first scheme of this
        // load that has no down payment.
        soloUnaVez = 0
        lineaSuperior = false
        val yearFormat = SimpleDateFormat("yyyy", Locale.getDefault())
        val monthFormat = SimpleDateFormat("M", Locale.getDefault())
        if (desarrolloSeleccionado != null){

            val inicio = SimpleDateFormat("dd-MM-yyyy").parse("01-07-2022")

            // The delivery date comes from the most specific level that has one: the unit, then
            // the tower, then the development. If none has a date, it falls back to today and
            // shows a toast.
            if (unidadActual!!.fechaEntrega != null){
                //mes entrega
                Log.e("fechaEntrega", "unidad")
                // The pattern M gives the month without padding, such as 3. The label then reads
                // the month name, "de" and the four-digit year.
                month1 = monthFormat.format(unidadActual!!.fechaEntrega)
                year1 = months[month1.toInt()-1]+" de "+yearFormat.format(unidadActual!!.fechaEntrega)
                lblFechaEntrega.text = year1


                date = unidadActual!!.fechaEntrega

            }else{
                if (clusterSeleccionado!!.fecha_entrega != null){
                    Log.e("fechaEntrega", "cluster")
                    month1 = monthFormat.format(clusterSeleccionado!!.fecha_entrega)
                    year1 = months[month1.toInt() -1]+" de "+yearFormat.format(clusterSeleccionado!!.fecha_entrega)
                    lblFechaEntrega.text = year1


                    date = clusterSeleccionado!!.fecha_entrega
                }else{
                    if (desarrolloSeleccionado.fecha_entrega != null){
                        Log.e("fechaEntrega", "desarrollo")
                        month1 = monthFormat.format(desarrolloSeleccionado.fecha_entrega)
                        year1 = months[month1.toInt() -1]+" de "+yearFormat.format(desarrolloSeleccionado.fecha_entrega)
                        lblFechaEntrega.text = year1


                        date = desarrolloSeleccionado.fecha_entrega
                    }else{
                        Toast.makeText(applicationContext, "No hay fecha de entrega", Toast.LENGTH_SHORT).show()
                        lblFechaEntrega.text = ""
                        date = Date()
                    }
                }
            }

            val diff = DiferenciaMes()
            // totalMeses is the value DiferenciaMes returns for today and the delivery date with
            // argument 1. The today fallback passes the same instant twice.
            val diferenciaMeses = diff.getDiffDates(Date(), date!!, 1)
            totalMeses = diferenciaMeses
            lblMensualidades.text = totalMeses.toString()+" "+getString(R.string.cotizador_mensualidades)



            if (desarrolloSeleccionado!!.esquemasPago != null) {
                // Schemes are read in key order. Inactive or deleted schemes are skipped, as are
                // schemes whose tipo is set to anything other than Unidades; a null tipo is kept.
                val ordenados = desarrolloSeleccionado!!.esquemasPago!!.entries.sortedWith(compareBy { it.key })
                arrayEsquemas = ArrayList()
                ordenados.forEach { (key, value) ->
                    if (!value.activo || value.eliminado == true) return@forEach //si no esta activo o si esta eliminado return
                    if (value.tipo != "Unidades" && value.tipo != null) return@forEach

                    // A scheme tied to a level applies when the unit's level matches and
                    // precioLista lies within its inclusive range; a range of 1,000,000 to
                    // 2,000,000 accepts a unit at exactly 2,000,000. Otherwise a scheme with a
                    // tower id must match the selected tower, and a scheme with neither applies
                    // when its development id equals the tower's.
                    if (value.idNivel != null) {
                        if (unidadActual.idNivel == value.idNivel && precioLista >= value.precioDesde && precioLista <= value.precioHasta) {
                            addEsquema(value)
                        }
                    } else {
                        if (value.idCluster != null) {
                            if (value.idCluster == clusterSeleccionado!!.id) {
                                addEsquema(value)
                            }
                        } else {
                            if (value.idDesarrollo == clusterSeleccionado!!.idDesarrollo) {
                                addEsquema(value)
                            }
                        }
                    }
                }
            }else{
                arrayEsquemas = ArrayList()
            }
        }
    }






    /**
     * Copies the scheme with the current lineaSuperior flag. The flag becomes true at the first
     * zero down payment and is not reset within a load, so every later scheme is marked too: down
     * payments of 10, 0 and 20 give false, true, true.
     */
    fun addEsquema(v: EsquemasResumen) {
        if (v.enganche == 0.0) {
            if (soloUnaVez == 0) {
                lineaSuperior = true
                soloUnaVez++
            }
        }
        arrayEsquemas!!.add(
            EsquemasResumen(v.descuento, v.diferido, v.enganche, v.escrituracion, lineaSuperior)
        )
    }




    /**
     * Shows a media image resized to 250 by 250 and center-cropped. It loads from the path in the
     * local Realm cache when present, or else from the File that Utilerias.readDataOK passes to
     * its callback. A null reference or idMedia only logs, a null view skips loading, and ctx must
     * be non-null when the cache has no entry.
     */
    fun colocarImagen(imageRef: ImagenRef?, imageView: ImageView?, ctx: Context?){
        if (imageRef == null) {
            Log.e("imageRef", "imageRef es null")
            return
        }

        val key = imageRef.idMedia
        if (key == null){
            Log.e("idMedia", "idMedia es null")
            return
        }
        val bd = Realm.getDefaultInstance().where(MediaBD::class.java)
        val m = bd.equalTo("id", key).findFirst()
        if (m != null) {
            if (imageView != null) Picasso.get().load(m.path).resize(250, 250).centerCrop().placeholder(R.drawable.placeholder).into(imageView)
        }else{
            Utilerias().readDataOK(object : MyCallback {
                override fun onCallback(value: File) {
                    if (imageView != null) Picasso.get().load(value).resize(250, 250).centerCrop().placeholder(R.drawable.placeholder).into(imageView)
                }
            }, key, ctx!!)
        }

    }

    /**
     * Draws a view into a new ARGB bitmap sized by the view's current width and height, after
     * laying the view out at the size in its layout params.
     */
    fun loadBitmapFromView(v: View, width: Int, height: Int): Bitmap {
        val b = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        val c = Canvas(b)
        v.layout(0, 0, v.layoutParams.width, v.layoutParams.height)
        v.draw(c)
        return b
    }




    //Control para el swipe Left
    private fun setupRecyclerView() {
        // Pressing a row's swipe button removes that scheme, tells the current adapter so the row
        // animates out, then actualizarEsquema rebuilds esquemaPago and the adapter.
        val swipeControllerActions : SwipeControllerActions = object : SwipeControllerActions(){
            override fun onRightClicked(position: Int) {
                arrayEsquemas.removeAt(position);
                adapterX.notifyItemRemoved(position);
                adapterX.notifyItemRangeChanged(position, adapterX.getItemCount());
                actualizarEsquema()
            }
        }

        swipeController = SwipeController(swipeControllerActions)

        val itemTouchhelper = ItemTouchHelper(swipeController)
        itemTouchhelper.attachToRecyclerView(recyclerEsquemas)

        // The decoration lets the swipe controller draw its buttons on every RecyclerView draw
        // pass.
        recyclerEsquemas.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                swipeController!!.onDraw(c)
            }
        })

    }


    //EVENTBUS
    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in onCreate so that events stop reaching a destroyed screen.
        EventBus.getDefault().unregister(this)


    }


    /**
     * Handles MensajeBus events: code 5 sends the quote to the CRM, code 16 clears the client, and
     * any other code loads the event's lead into the client fields.
     */
    @Subscribe
    fun onMessageEvent(event: MensajeBus) {

        val codigo = event.codigo
        if (codigo == 5) {

            if (idCliente != null) {

                // The reservation amount comes from v1 with dollar signs and grouping commas
                // removed, so "$150,000.00" becomes 150000.0; an empty v1 sends 0.
                var montoApartar = 0.0

                if (v1.text.isNotEmpty()) {
                    montoApartar = v1.text.toString().replace("$", "").replace(",", "").toDouble()

                }

                // Needs unidadActual with a non-null idCRM, and sends the scheme summary from the
                // last actualizarEsquema call together with the development's currency.
                FuncionesCRMCotizar().registrarProspecto(applicationContext, idCliente!!, unidadActual!!.idCRM!!, montoApartar, precioLista, Utilerias().obtenerInfoVendedor(applicationContext), esquemaPago, btnEnviarCRM, desarrolloSeleccionado.divisa)


            }

        } else if (codigo == 16) {
            // Clearing the client unlocks the fields and hides the CRM button, matching the state
            // when no client is saved.
            txtNombreCte.text.clear()
            txtTelefonoCte.text.clear()
            txtCorreoCte.text.clear()
            idCliente = null
            txtNombreCte.isEnabled = true
            txtTelefonoCte.isEnabled = true
            txtCorreoCte.isEnabled = true

            btnEnviarCRM.visibility = View.GONE
        } else {
            Log.e("elcorreoes", event.lead.email)
            Log.e("hola :D", "" + event.idCliente)

            // The full name is nombre plus apellidos. idCliente is kept for the CRM submission,
            // and only advisors get the fields locked and the CRM button shown.
            txtNombreCte.setText(event.lead.nombre + " " + event.lead.apellidos)
            txtTelefonoCte.setText(event.lead.telefono)
            txtCorreoCte.setText(event.lead.email)
            idCliente = event.idCliente

            val u = Utilerias()
            if (u.obtenerTipoUsuario(applicationContext).equals("Asesor")){
                txtNombreCte.isEnabled = false
                txtTelefonoCte.isEnabled = false
                txtCorreoCte.isEnabled = false


                btnEnviarCRM.visibility = View.VISIBLE

            }

        }


    }


    /**
     * Keeps the amount field v1 and the percentage field v2 consistent with precioLista and
     * updates precioFinal and the schemes on every edit. Each branch detaches the other field's
     * watcher while writing into it, so that write does not echo back.
     */
    inner class MyInputWatcher(
        private val et: EditText
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Currency format for es-MX, which produces text such as "$200,000.00"; both branches
            // strip "$" and "," before parsing.
            val cf = NumberFormat.getCurrencyInstance(Locale("es", "MX"))
            val formatter: NumberFormat = DecimalFormat("#,###")
            when (et.id) {
                R.id.v1 -> {
                    // Amount to percent: with precioLista at 2,000,000, typing 100,000 gives v2 =
                    // 100000 * 100 / 2000000 = 5 and precioFinal = 1,900,000. The #,### format
                    // rounds the percentage to a whole number, so 3.33 shows as 3.
                    val text1 = s.toString().replace("$", "").replace(",", "")
                    if (text1.isNotEmpty()) {
                        v2.removeTextChangedListener(watcher2)
                        v2.setText(formatter.format(text1.toDouble() * 100 / precioLista))
                        v2.addTextChangedListener(watcher2)
                        lblPrecioFinal.text = cf.format(precioLista - text1.toDouble())
                        precioFinal = precioLista - text1.toDouble()
                        actualizarEsquema()
                    } else {
                        // An emptied field removes the discount, so the final price returns to the
                        // list price.
                        lblPrecioFinal.text = cf.format(precioLista)
                        precioFinal = precioLista
                        actualizarEsquema()
                    }
                }
                R.id.v2 -> {
                    val text2 = s.toString().replace("$", "").replace(",", "")
                    if (text2.isNotEmpty()) {
                        v1.removeTextChangedListener(watcher1)
                        // Percent to amount: 10 at 2,000,000 writes "$200,000.00" into v1 and sets
                        // precioFinal to 1,800,000.
                        v1.setText(cf.format(text2.toDouble() * precioLista / 100))
                        v1.addTextChangedListener(watcher1)
                        lblPrecioFinal.text = cf.format(precioLista - precioLista * text2.toDouble() / 100)
                        precioFinal = precioLista - precioLista * text2.toDouble() / 100
                        actualizarEsquema()
                    } else {
                        lblPrecioFinal.text = cf.format(precioLista)
                        precioFinal = precioLista
                        actualizarEsquema()
                    }
                }
            }
        }

        override fun afterTextChanged(s: Editable) {}

    }


    /**
     * Back presses are not passed on, so leaving goes through imgSalir, which saves the client
     * data first.
     */
    override fun onBackPressed() {
    }



}
