/*
 * Home screen for a signed-in user. It shows the current corporativo's branding, lets the user
 * switch corporativo, pick developments to download, open the lead and access screens, and sign
 * out. onCreate binds the views, checks the app version and the session, and offers any pending
 * downloads. It then calls consultaCorporativo, which keeps a Firestore snapshot listener on the
 * stored corporativo document; each snapshot refreshes the shared companion corporativo, the
 * styling and the search limits, and then queries the user's role. Downloads run in the
 * DescargaBackground service, which receives a JSON list of ids, and ProgressReceiver updates the
 * bar from its broadcasts. Switching corporativo follows mostrarListadoCorporativos, then
 * obtenerRol, then abrirApp, then consultaCorporativo again.
 */
package elvovo

import acceso.Acceso
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.github.aakira.compoundicontextview.CompoundIconTextView
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.gson.Gson
import descarga.DescargaBackground
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import io.realm.Realm
import login.AdapterCoroprativo
import login.Login
import modelo.Corporativo
import modelo.Desarrollo
import modelo.DesarrolloResumen
import modelo.ListaCorporativo
import modelo.MediaBD
import modelo.Portada
import modelo.Usuario
import mx.valrofen.R
import nosotros.Nosotros
import registro.LeadsListado
import remoto.Servicios
import utilerias.DescargaMenu
import utilerias.Message
import utilerias.PantallaLimiteMemoria
import utilerias.Utilerias
import utilerias.UtileriasFirebase

/**
 * Implements VistaDesarrollo so that AdapterDesarrollos, which receives this activity, can report
 * each development the user ticks through vistaDesarrollo.
 */
class Desarrollos : AppCompatActivity(), VistaDesarrollo {
    /**
     * Created only in onResume, so onDestroy checks isInitialized before unregistering it.
     */
    internal lateinit var rcv: ProgressReceiver
    var adapter: AdapterDesarrollos? = null
    lateinit var recyclerDesarrollos: RecyclerView
    lateinit var includePortada: RelativeLayout
    lateinit var imgPrev: ImageView
    lateinit var imgNext: ImageView
    /**
     * Keyed by development id. mostrarListadoDesarrollos reads only this map to build the download
     * list and sets descargado on its values, so the same objects carry that flag between openings
     * of the dialog.
     */
    var desarrolloPermiso = mutableMapOf<String, DesarrolloResumen>()
    lateinit var arrDesarrollos: ArrayList<Desarrollo>
    lateinit var imgDesarrollosDownload: ImageView
    lateinit var lblCorporativoActual: TextView
    lateinit var imgCambioCorp: ImageView
    lateinit var barProgreso: ProgressBar
    lateinit var linearDescarga: LinearLayout
    lateinit var relaAcceso: RelativeLayout
    var rol = ""
    /**
     * True from the moment a download service is started until ProgressReceiver sees a progress of
     * 100 or a no-memory broadcast; while it is true, the download icon only shows a toast.
     */
    var descargando = false
    lateinit var usuarioActual: Usuario
    /**
     * Index of the portada page shown in mPager. Page swipes and the prev/next arrows both write
     * it, and actualizaBotonesFachada reads it to decide which arrows show.
     */
    var fachadaSeleccionada = 0
    internal lateinit var filter: IntentFilter
    /**
     * Ids of the developments ticked in the download dialog. vistaDesarrollo toggles entries,
     * opening or cancelling the dialog clears the list, and Descargar sends it to the service as
     * JSON.
     */
    var arrayDesarrollosDescarga = ArrayList<String>()
    var lblNosotros: CompoundIconTextView? = null
    var txtCRM: TextView? = null
    lateinit var arrPortadas: ArrayList<Portada>
    lateinit var imgPortadaDesa: ImageView
    lateinit var imgLogo: ImageView

    var lblRegistro: TextView? = null
    var layoutManager: RecyclerView.LayoutManager? = null
    lateinit var imgFondo: ImageView
    lateinit var imgLogoDesarrollox: ImageView
    lateinit var lblTituloDesa: TextView
    /**
     * Held so that consultaCorporativo can drop the previous document listener before adding a new
     * one, and so that onDestroy can stop it.
     */
    private var registroCorporativo: ListenerRegistration? = null

    /**
     * These are static, so they outlive this instance; every corporativo snapshot overwrites
     * corporativo, and any code that reads Desarrollos.corporativo sees the latest value.
     */
    companion object{
        lateinit var mPager: ViewPager
        var corporativo:Corporativo? = null
    }

    /**
     * The receiver is built and registered on the first resume and unregistered in onDestroy, so
     * progress broadcasts that arrive while the activity is paused still reach the bar.
     */
    override fun onResume() {
        super.onResume()
        if (::rcv.isInitialized) return

        filter = IntentFilter()
        filter.addAction(DescargaBackground.ACTION_PROGRESO)
        filter.addAction(DescargaBackground.ACTION_FIN)
        filter.addAction(DescargaBackground.ACTION_SIN_MEMORIA)
        rcv = ProgressReceiver()


        registerReceiver(rcv, filter)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fullscreen and landscape are requested before setContentView inflates the layout.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

        setContentView(R.layout.activity_desarrollos)
        mPager = findViewById(R.id.pager)


        imgFondo = findViewById(R.id.imgFondo)
        imgLogo = findViewById(R.id.imgLogo)
        imgPortadaDesa = findViewById(R.id.imgPortadaDesa)
        imgLogoDesarrollox = findViewById(R.id.imgLogoDesarrollox)
        lblTituloDesa = findViewById(R.id.lblTituloDesa)
        includePortada = findViewById(R.id.include_portada)
        // The portada block and the access panel start hidden; relaAcceso becomes visible only
        // after obtenerCorporativos finds that the user is not a Broker.
        includePortada.visibility = View.GONE

        lblCorporativoActual = findViewById(R.id.lblCorporativoActual)
        imgCambioCorp = findViewById(R.id.imgCambioCorp)

        relaAcceso = findViewById(R.id.relaAcceso)
        relaAcceso.visibility = View.GONE

        // Sets the default Calligraphy font for views inflated through the ViewPump wrapper that
        // attachBaseContext installs.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(CalligraphyInterceptor(
                        CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/raleway_regular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()
                ))
                .build())

        // The label and the swap icon both call obtenerCorporativos(true), which opens the picker
        // only when the user belongs to more than one corporativo.
        lblCorporativoActual.setOnClickListener {
            obtenerCorporativos(true)
        }

        imgCambioCorp.setOnClickListener {
            obtenerCorporativos(true)
        }

        //verifica version de la app----------------------------
        val utilerias = UtileriasFirebase()
        utilerias.obtenerVersionApp(applicationContext, this)
        //------------------------------------------------------

        //verifica id ------------------------------------
        val user = FirebaseAuth.getInstance().currentUser!!
        arrPortadas = ArrayList<Portada>()
        val utileriasx = Utilerias()
        utileriasx.cerrarSesion(user.uid, this)
        //-----------------------------------------------

        //oyente imgCerrar ------------------------------------
        val imgclose: ImageView = findViewById(R.id.imgCerrarSesion)
        imgclose.setOnClickListener {
            cerrarSesion()
        }
        //-----------------------------------------------


        //progreso de descarga-----------------------------------------------------------

        linearDescarga = findViewById(R.id.linearDescarga)

        // Aceptar hides the completion panel that ProgressReceiver shows when progress reaches
        // 100.
        findViewById<TextView>(R.id.lblAceptar).setOnClickListener {

            linearDescarga.visibility = View.GONE
        }
        barProgreso = findViewById(R.id.barProgreso)
        barProgreso.visibility = View.INVISIBLE
        linearDescarga.visibility = View.GONE
        // SRC_IN tints the progress drawable solid blue whatever its own colours are.
        barProgreso.progressDrawable.setColorFilter(
                Color.BLUE, PorterDuff.Mode.SRC_IN)

        //-------------------------------------------------------------------------


        //cargar desarrollos --------------------------------------------------------------------------
        cargarDesarrollosNODescargados()
        //----------------------------------------------------------------------------------------------


        //inicializacion de componenetes ----------------------------------------------------
        imgDesarrollosDownload = findViewById(R.id.imgDesarrollosDownload)
        // Only one download at a time: while descargando is true, the list dialog is not opened.
        imgDesarrollosDownload.setOnClickListener {
            if (!descargando)
                mostrarListadoDesarrollos(this, applicationContext)
            else
                Toast.makeText(applicationContext, "Espera a que termine la descarga actual", Toast.LENGTH_SHORT).show()
        }
        imgPrev = findViewById(R.id.imgPrev)
        imgNext = findViewById(R.id.imgNext)
        imgNext.setOnClickListener {
            lanzarDerecha()
        }

        imgPrev.setOnClickListener {
            lanzarIzquierda()
        }

        //botones accesos ----------------------------------------------------------------------------

        Utilerias().obtenerCorporativo(applicationContext)

         lblNosotros = findViewById(R.id.lblNosotros)
        // Opens Nosotros only once a corporativo snapshot has arrived and it has a nosotrosUrl. An
        // empty url shows an alert instead, and esUrlExterna is passed through unchanged.
        lblNosotros?.setOnClickListener {
            val corp= corporativo
            if(corp != null){
                corp.nosotrosUrl?.let { nosotros->
                    if(nosotros.url.isEmpty())
                        Message().alerta(this,"Error","No existe contenido","Aceptar")
                    else
                        startActivity(Intent(this,Nosotros::class.java).putExtra("nosotros",nosotros.url).putExtra("esUrlExterna",nosotros.esUrlExterna))
                }
            }
        }


        txtCRM = findViewById<TextView>(R.id.txtCRM)
        lblRegistro = findViewById(R.id.lblRegistro)
        // Requires usuarioActual, which is set only when the query in obtenerCorporativos
        // succeeds, and a non-null tipo. The text label and the image button below start
        // LeadsListado with identical extras.
        lblRegistro?.setOnClickListener {
            val corp= corporativo
            if(corp != null){
                Log.e("tipoUsuario",usuarioActual.tipo.toString())
                startActivity(
                        Intent(this,
                                LeadsListado::class.java)
                                .putExtra("tipoUsuario",  usuarioActual.tipo!!)
                                .putExtra("configCRM",corp.configCRM)
                                .putExtra("esCotizador",false))
            }
        }
        findViewById<ImageButton>(R.id.imgRregistro).setOnClickListener {
            val corp= corporativo
            if(corp != null){
                Log.e("tipoUsuario",usuarioActual.tipo.toString())
                startActivity(
                        Intent(this,
                                LeadsListado::class.java)
                                .putExtra("tipoUsuario",  usuarioActual.tipo!!)
                                .putExtra("configCRM",corp.configCRM)
                                .putExtra("esCotizador",false))
            }
        }

        // Acceso opens only when the corporativo has a configCRM; without one, the tap does
        // nothing.
        findViewById<ImageButton>(R.id.imgAcceso).setOnClickListener {
            val intent = Intent(this, Acceso::class.java)
            corporativo?.configCRM?.let{
                intent.putExtra("configCRM", it)
                startActivity(intent)
            }
        }

        if ("Shared".equals("Shared", true))
            // Shows the stored corporativo id. mostrarListadoCorporativos later compares list keys
            // against this label's text to leave the current corporativo out of the picker.
            lblCorporativoActual.text = Utilerias().obtenerCorporativo(applicationContext)



        // Besides starting the document listener, consultaCorporativo attaches the page listener
        // to mPager, so it must run after mPager is found.
        consultaCorporativo()



        val typef = Typeface.createFromAsset(assets, "fonts/raleway_regular.ttf")
        lblNosotros?.typeface = typef
        lblRegistro?.typeface = typef
        txtCRM?.typeface = typef
        lblTituloDesa.typeface = typef

        // With false, this only loads the user, sets the access panel's visibility and stores the
        // user's tipo; no picker is shown.
        obtenerCorporativos(false)





    }


    /**
     * Listens to Corporativos/{stored id} and applies each snapshot to the screen and to shared
     * state, then starts the role query; it also registers the pager's page listener.
     */
    fun consultaCorporativo() {
        Log.e("vamo_consulta",Utilerias().obtenerCorporativo(applicationContext).toString())
        // Firebase is initialised before getInstance so that Firestore has a default app.
        FirebaseApp.initializeApp(applicationContext)
        val db = FirebaseFirestore.getInstance()
        val docRef =  db.collection("Corporativos").document( Utilerias().obtenerCorporativo(applicationContext))
        // Removing the old registration first means a call from abrirApp after a switch keeps only
        // one document listener active.
        registroCorporativo?.remove()
        // The callback runs again on every change to the document, so everything below is
        // reapplied live, not just once at start.
        registroCorporativo = docRef.addSnapshotListener { snapshot, e ->
            if (e != null) {
                Log.e("", "Listen faiasdled!", e)
                return@addSnapshotListener
            }
            // A missing document or empty data changes nothing: corporativo keeps its previous
            // value and no role query is made.
            if (snapshot != null && snapshot.data != null) {

                corporativo = snapshot.toObject(Corporativo::class.java)
                corporativo?.let {corp->
                    //envio de correo---------------------------------------------------------------------------------------------------
                    corp.configEmailServices?.let {
                        Log.e("urlRoot", it.urlRoot.toString())
                        // Writes the e-mail and PDF base URLs into Servicios' shared fields, so
                        // every later request that uses them follows the current corporativo.
                        Servicios.urlRoot = it.urlRoot
                        Servicios.urlPDFs = it.urlPDFs
                    }
                    //configCRM-------------------
                    corp.configCRM?.let {
                        Log.e("configCRM", it.authorizeUri.toString())
                    }
                    //-------------------
                    if (corp.nosotrosUrl != null)
                        lblNosotros!!.visibility = View.VISIBLE
                    else
                        lblNosotros!!.visibility = View.GONE
                    //------------------------------------------------------------------------------------------------------------------------
                    corp.nosotrosUrl?.let {
                        Log.e("nosotrosUrl", it.esUrlExterna.toString())

                    }

                    //--------------------------------------------------------------------------------------------------------------------------
                    Log.e("mostrarLogoDesarrollos", corp.mostrarLogoDesarrollos.toString() + "")

                    // For an asset package, the installed MediaBD row is looked up in Realm by
                    // idMedia, and descargaAssets is then called whatever that lookup returns.
                    corp.assets?.let {
                        it.paquete?.let {
                            Log.e("paquete", it.idMedia.toString())
                            Realm.init(applicationContext);
                            val realm = Realm.getDefaultInstance()
                            val paqueteInstalado = realm.where(MediaBD::class.java)
                                    .equalTo("id", it.idMedia).findFirst()

                            if (paqueteInstalado != null) {
                            }
                            DescargaMenu().descargaAssets(it.idMedia!!, applicationContext)
                        }

                    }

                    //-------------------------------------------------------------
                    //fondo y logo-----------------------------------------------------------------------------------------
                    //-------------------------------------------------------------
                    corp.imagen?.let { imagen ->
                        imagen.fondoHome?.let {
                            imgFondo.setBackgroundColor(Color.parseColor("#000000"))

                            Log.e("fondo home", it.idMedia.toString())
                            Utilerias().colocarImagenCrop(imagen.fondoHome, imgFondo, applicationContext)

                        } ?: kotlin.run {
                            imgFondo.setImageDrawable(null)


                            if (corp.colores != null&&corp.colores!!.colorFondo!=null) {
                                corp.colores?.colorFondo?.let {
                                    imgFondo.setBackgroundColor(Color.parseColor(it.hexColor))
                                }
                            } else
                                imgFondo.setBackgroundColor(Color.parseColor("#000000"))

                        }

                        // When imagenLogo is null, imgLogo keeps whatever image it already had.
                        if(imagen.imagenLogo != null){
                            Utilerias().colocarImagen(imagen.imagenLogo, imgLogo, applicationContext)
                        }

                    }?:kotlin.run {
                        Log.e("null", "imagen")
                        if (corp.colores != null&&corp.colores!!.colorFondo!=null) {
                            corp.colores?.colorFondo?.let {
                                imgFondo.setBackgroundColor(Color.parseColor(it.hexColor))
                            }
                        } else
                            imgFondo.setBackgroundColor(Color.parseColor("#000000"))
                    }

                    //--------------------------------------------------------------------------------------------------------------------------
                    //config busqueda----------------------------------------------------------------------------------------------------------
                    //-------------------------------------------------------------------------------------------------------------------------
                    corp.configBusqueda?.let {

                        val editor = this.getSharedPreferences("configBusqueda", Context.MODE_PRIVATE).edit()
                        val sharedPreferences = this.getSharedPreferences("configBusqueda", Context.MODE_PRIVATE)
                        editor.putLong("areaTotalMaxima", it.areaTotalMaxima.toLong())
                        editor.putLong("areaTotalMinima", it.areaTotalMinima.toLong())
                        editor.putLong("precioMaximo", it.precioMaximo.toLong())
                        editor.putLong("precioMinimo", it.precioMinimo.toLong())
                        it.recamaras?.let {
                            editor.putInt("recamaras", it)
                        }
                        it.status?.let {
                            editor.putInt("status", it)
                        }
                        editor.putLong("precioMinimo", it.precioMinimo.toLong())

                        // commit writes synchronously on this thread, so the values can be read
                        // back on the next line.
                        editor.commit()
                        Log.e("Guardado", "Shared")
                        Log.e("sharedPreference", sharedPreferences.getLong("areaTotalMaxima", 0).toString())
                    }
                            ?: this.getSharedPreferences("configBusqueda", Context.MODE_PRIVATE).edit().clear().apply()







                } ?: Log.e("Corporativo","Nullll")


                // The role comes from the intent extra "rol" first; abrirApp sets it before
                // restarting this listener. Otherwise the saved "rolesUser" value is used, but
                // only when it is longer than one character: an empty value means no role query.
                val intent = intent
                val params = intent.getStringExtra("rol")
                if (params != null) {
                    rol = params

                    Log.e("Rolex", rol)

                    consultaRoles(rol,corporativo)
                } else {
                    Log.e("rolx", "intent rol null ")
                    val rolesPref = getSharedPreferences("rolesUser", Context.MODE_PRIVATE)
                    val rolesguardado = rolesPref.getString("rol", "")!!
                    if (rolesguardado.length > 1) {
                        rol = rolesPref.getString("rol", "")!!
                        Log.e("roles_nombre_id", "obendidod  --->  $rol")
                        consultaRoles(rol,corporativo)
                    }
                }
            }
        }
        // Swiping the pager updates fachadaSeleccionada and the arrows, just as the arrow buttons
        // do.
        mPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                fachadaSeleccionada = position
                actualizaBotonesFachada()
            }

            override fun onPageScrolled(i: Int, v: Float, i1: Int) {

            }

            override fun onPageScrollStateChanged(i: Int) {

            }
        })
    }

    /**
     * Example: with 3 portadas and page 1 shown, the index moves to 2 and actualizaBotonesFachada
     * then hides the next arrow, because 2 == 3-1. With no portadas, size-1 is -1 and the index
     * never moves.
     */
    private fun lanzarDerecha () {
        if (fachadaSeleccionada < arrPortadas.size -1){
            fachadaSeleccionada++
            mPager.setCurrentItem(fachadaSeleccionada)
        }

        actualizaBotonesFachada()
    }


    /**
     * Stops at 0; the arrows are refreshed even when the index did not change.
     */
    private fun lanzarIzquierda () {
        if (fachadaSeleccionada>0) {
            fachadaSeleccionada--
            mPager.setCurrentItem(fachadaSeleccionada)
        }

        actualizaBotonesFachada()
    }

    /**
     * The previous arrow hides at index 0 and the next arrow hides at size-1. With an empty
     * arrPortadas, size-1 is -1, which never matches, so the next arrow stays visible.
     */
    fun actualizaBotonesFachada(){
        if (fachadaSeleccionada== 0){
            imgPrev?.visibility = View.INVISIBLE
        }
        else{
            imgPrev?.visibility = View.VISIBLE
        }

        if (fachadaSeleccionada == arrPortadas.size-1){
            imgNext?.visibility = View.INVISIBLE
        }
        else{
            imgNext?.visibility = View.VISIBLE
        }

    }

    /**
     * Builds a non-cancelable dialog listing the developments the role allows. Ticks reach
     * arrayDesarrollosDescarga through vistaDesarrollo, and Descargar hands those ids to the
     * download service.
     */
    fun mostrarListadoDesarrollos(activity: Activity, applicationContext: Context) {
        // Each opening starts with an empty selection.
        arrayDesarrollosDescarga.clear()
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.lista_desarrollos)


        val btnDescargar = dialog.findViewById<Button>(R.id.btnDescargar)
        val btnCancelar = dialog.findViewById<Button>(R.id.btnCancelar)
        recyclerDesarrollos = dialog.findViewById<RecyclerView>(R.id.recyclerDesarrollos)

        btnCancelar.setOnClickListener(View.OnClickListener{// Handle the click event of alert dialog button view
            arrayDesarrollosDescarga.clear()
            dialog.dismiss()

        })

        // Marks a download in progress, resets the bar and starts DescargaBackground with the
        // selection serialized by Gson; an empty selection is sent as [].
        btnDescargar.setOnClickListener(View.OnClickListener {
            dialog.dismiss()
            descargando=true
            barProgreso.progress = 0
            barProgreso.visibility = View.VISIBLE
            var intent = Intent(this, DescargaBackground::class.java)
            intent.putExtra("json", Gson().toJson(arrayDesarrollosDescarga))
            startService(intent)
        })


        // Ids of developments already stored on the device, used below to flag rows as descargado.
        var listaGuardada = Utilerias().cargarDesarrollosGuardados(activity)

        Log.e("listaDescargados",listaGuardada.size.toString())


        arrDesarrollos = ArrayList<Desarrollo>()
        // The list is built only when the current corporativo has a desarrollos map; otherwise the
        // recycler gets no adapter and the dialog shows no rows.
        corporativo?.desarrollos?.let{ desarrollos->

            val listOrdenada = desarrollos.entries.sortedWith(compareBy { it.key })

            // The list offers the developments the role permits (desarrolloPermiso, filled by
            // DesarrollosConsultaRolesListener); listOrdenada is computed but not read.
            for (desarrollo in desarrolloPermiso){
                val id = desarrollo.key
                val desarrolloPermiso =desarrollo.value

                // Only entries with enApp true and eliminado false are offered. Example: if
                // listaGuardada holds "d1" and the entry id is "d1", descargado is set to true
                // before the entry is added.
                if(desarrolloPermiso.enApp && !desarrolloPermiso.eliminado) {


                    for (j in listaGuardada.indices) {

                        if (desarrolloPermiso.id.equals(listaGuardada[j])) {
                            desarrolloPermiso.descargado = true
                            break
                        }

                    }
                    arrDesarrollos.add(desarrolloPermiso)

                }




            }


            layoutManager = LinearLayoutManager(activity)
            // The adapter receives this activity as its VistaDesarrollo, so row ticks reach
            // vistaDesarrollo; the click listener passed here only logs.
            adapter = AdapterDesarrollos(arrDesarrollos, object : ClickListenerDesarrollo {
                override fun onClick(vista: View, position: Int) {
                    Log.e("onClick", position.toString() + "   " + arrDesarrollos[position].nombreCorto)

                }
            }, this)
            recyclerDesarrollos.setLayoutManager(layoutManager)
            recyclerDesarrollos.adapter = adapter

        }
        // Keeps the keyboard hidden and gives the dialog full width over a transparent background.
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


        dialog.show()


    }


    /**
     * Toggles one id in the selection. Example: with ["a","b"], index "a" leaves ["b"]; then index
     * "c" gives ["b","c"]. The break after removeAt stops the loop before the shortened list could
     * be indexed past its end.
     */
    override fun vistaDesarrollo(index: String) {
        var existe = false
        for (i in 0..arrayDesarrollosDescarga.size - 1) {
            if (arrayDesarrollosDescarga[i].equals(index)) {
                existe = true
                arrayDesarrollosDescarga.removeAt(i)
                break
            }

        }

        if (!existe)
            arrayDesarrollosDescarga.add(index)

        for (i in 0..arrayDesarrollosDescarga.size - 1) {
            Log.e("escarga", arrayDesarrollosDescarga[i].toString())
        }
    }


    /**
     * Reads a JSON array of ids stored under "desarrollos" in "desarrollosNoDescargados" and, when
     * it holds at least one id, asks the user whether to download them.
     */
    private fun cargarDesarrollosNODescargados() {

        val desarrollosPrefs = applicationContext.getSharedPreferences("desarrollosNoDescargados", Context.MODE_PRIVATE)
        val gson = Gson()
        val desarrollosJson = desarrollosPrefs.getString("desarrollos", null)
        if (desarrollosJson != null) {
            Log.e("desanogua",desarrollosJson.toString())
            val desarrollosGuardados = gson.fromJson(desarrollosJson, Array<String>::class.java).toList()
            for(i in 0..desarrollosGuardados.size-1){
                Log.e("desanogua",desarrollosGuardados[i].toString())
            }

            if (desarrollosGuardados.size > 0)
            mostrarPantalla(this, desarrollosGuardados)
        }else{
            Log.e("esnul5","achis ñeñe")
        }
    }

    /**
     * The message shows n.size. Accepting starts the download service with every id in n, with the
     * same bar and descargando handling as Descargar in the list dialog.
     */
    fun mostrarPantalla(context: Activity, n: List<String>) {

        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.desarrollo_no_descargado)
        var btnAceptarLimit = dialog.findViewById(R.id.btnAceptarLimit) as Button
        var btnAplicaciones = dialog.findViewById(R.id.btnAplicaciones) as Button
        var lblDescargar = dialog.findViewById(R.id.lblDescargar) as TextView

        lblDescargar.text = "Existen ${n.size} desarrollos pendientes por descargar. \n ¿Deseas descargarlos ahora?"


        btnAplicaciones.setOnClickListener {

            dialog.dismiss()

            descargando=true
            barProgreso.progress = 0
            barProgreso.visibility = View.VISIBLE
            var intent = Intent(this, DescargaBackground::class.java)
            intent.putExtra("json", Gson().toJson(n))
            startService(intent)

        }

        // btnAceptarLimit is handled by DesarrollosMostrarPantallaClickListener, which receives
        // the dialog.
        btnAceptarLimit.setOnClickListener(DesarrollosMostrarPantallaClickListener(dialog))

        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.show()

    }

    /**
     * Full-screen confirmation dialog. No is handled by DesarrollosCerrarSesionClickListener,
     * which receives the dialog; tapping outside also closes it.
     */
    private fun cerrarSesion() {
        val alertDialog = Dialog(this, android.R.style.Theme_Dialog)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(R.layout.cerrar_sesion)

        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.setCanceledOnTouchOutside(true)

        alertDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        alertDialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val no = alertDialog.findViewById(R.id.lblNo) as TextView
        val si = alertDialog.findViewById(R.id.lblSi) as TextView
        no.setOnClickListener(DesarrollosCerrarSesionClickListener(alertDialog))






        // Local client data is erased and the user signed out before Login opens and this
        // activity finishes, so returning here needs a fresh login.
        si.setOnClickListener(View.OnClickListener {
            // Handle the click event of alert dialog button view


            Utilerias().borrarDatosCte(applicationContext)
            FirebaseAuth.getInstance().signOut()
            startActivity(Intent(this@Desarrollos, Login::class.java))
            finish()
            alertDialog.dismiss()


        })

        alertDialog.show()
    }



    /**
     * Listens to Corporativos/{stored id}/Roles/{rol}. The corporativo passed in is the value
     * current at call time, and DesarrollosConsultaRolesListener receives it with this activity.
     */
    fun consultaRoles(rol: String,corporativo:Corporativo?) {
        Log.e("obtenerCorporativo",Utilerias().obtenerCorporativo(applicationContext).toString())
        Log.e("obtenerCorporativorol",rol.toString())
        val db = FirebaseFirestore.getInstance()
        val docRef =  db.collection("Corporativos").document( Utilerias().obtenerCorporativo(applicationContext)).collection("Roles").document(rol)
        docRef.addSnapshotListener(DesarrollosConsultaRolesListener(this,corporativo))
    }


    /**
     * Inner class so that it can drive this activity's bar, completion panel and descargando flag
     * directly.
     */
    inner class ProgressReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // The bar follows the "progreso" extra, defaulting to 0. Exactly 100 ends the
            // download: the bar hides, the completion panel shows and new downloads are allowed
            // again.
            if (intent.action == DescargaBackground.ACTION_PROGRESO) {
                val progress = intent.getIntExtra("progreso", 0)

                barProgreso.progress = progress
                if (progress == 100) {
                    barProgreso.visibility = View.GONE
                    linearDescarga.visibility = View.VISIBLE
                    descargando = false


                }


                Log.e("progresito", "" + progress)
            } else if (intent.action == DescargaBackground.ACTION_FIN) {
                Log.e("ACTION_FIN", "ACTION_FIN")

            } else if (intent.action == DescargaBackground.ACTION_SIN_MEMORIA) {
                Log.e("ACTION_SIN_MEMORIAxD", "descargo ACTION_SIN_MEMORIA")
                // When the device runs out of space, the memory-limit screen is shown and the
                // download state is reset, without showing the completion panel.
                PantallaLimiteMemoria().mostrarPantalla(this@Desarrollos)
                barProgreso.visibility = View.GONE
                descargando = false
            }
        }
    }

    /**
     * Unregisters the receiver and stops the document listener before the activity is torn down.
     */
    override fun onDestroy() {
        if (::rcv.isInitialized) unregisterReceiver(rcv)
        registroCorporativo?.remove()
        registroCorporativo = null
        super.onDestroy()
    }

    /**
     * Wraps the base context so that ViewPump's interceptors apply to inflation; with a null
     * newBase, super is not called.
     */
    override fun attachBaseContext(newBase: Context?) {
        newBase?.let {
            super.attachBaseContext(ViewPumpContextWrapper.wrap(it))
        }
    }


    /**
     * Reads Usuarios/{uid} once. It sets usuarioActual, hides relaAcceso for tipo "Broker" and
     * stores the tipo. When validarCorp is true and the user has more than one corporativo, it
     * opens the picker; one corporativo opens nothing.
     */
    fun obtenerCorporativos(validarCorp: Boolean) {

        val user = FirebaseAuth.getInstance().currentUser!!
        val db = FirebaseFirestore.getInstance()
        db.collection("Usuarios").document(user.uid)
                .get()
                .addOnSuccessListener { snapshot ->
                    usuarioActual = snapshot.toObject(Usuario::class.java)!!
                    Log.e("User:id", "consulta dentro")
                    if (usuarioActual != null) {
                        Log.e("perfil", usuarioActual.nombre + " " + usuarioActual.rol+" "+usuarioActual.tipo)

                        if (usuarioActual.tipo!!.equals("Broker")) {
                            relaAcceso.visibility = View.GONE
                        } else {
                            relaAcceso.visibility = View.VISIBLE
                        }

                        val utilerias = Utilerias()
                        utilerias.guardarTipoUsuario(usuarioActual.tipo!!, applicationContext)

                        if (validarCorp) {
                            val corporativo = usuarioActual.corporativos
                            if (corporativo != null) {
                                Log.e("sizze de corp", corporativo.size.toString())
                                if (corporativo.size > 1)
                                    mostrarListadoCorporativos(corporativo, usuarioActual)
                            }
                        }


                    } else {
                        Log.e("sin_perfil", "Perfil null")
                    }
                }
    }




    /**
     * Keys of the corporativo map are corporativo ids; its Boolean values are not read. Example:
     * keys A, B and C with the label showing B list only A and C.
     */
    fun mostrarListadoCorporativos(corporativo: Map<String, Boolean>, perfil: Usuario) {

        val alertDialog = Dialog(this, android.R.style.Theme_Dialog)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(R.layout.lista_corporativos)

        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.setCanceledOnTouchOutside(true)

        alertDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        alertDialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val seleccionar = alertDialog.findViewById(R.id.btnSeleccionar) as TextView
        val cancelar = alertDialog.findViewById(R.id.btnCancelar) as TextView
        val recyclerComparativos = alertDialog.findViewById(R.id.recyclerComparativos) as RecyclerView

        cancelar.setOnClickListener(DesarrollosMostrarListadoCorporativosDismissListener(alertDialog))


        // corp holds the tapped id. Seleccionar stays disabled until a row is tapped, so it cannot
        // save an empty id.
        var corp = ""
        seleccionar.isEnabled = false
        // Saves the choice and shows it on the label, then obtenerRol loads the matching role and
        // restarts the corporativo listener.
        seleccionar.setOnClickListener {
            Log.e("giardar", corp.toString())
            this.lblCorporativoActual.text = corp
            Utilerias().guardarCorporativo(corp, applicationContext)
            alertDialog.dismiss()
            obtenerRol()


        }

        val list = ArrayList<ListaCorporativo>()
        for (e in corporativo) {
            val value = e.value
            val key = e.key
            if (!key.equals(this.lblCorporativoActual.text.toString())) {
                list.add(ListaCorporativo(key, false))
            }
        }

        var adaptercoroprativo: AdapterCoroprativo? = null

        adaptercoroprativo = AdapterCoroprativo(applicationContext, list, object : ClickListenerDesarrollo {
            override fun onClick(view: View, position: Int) {

                // Single selection: the tapped row is marked and any other marked row is cleared,
                // and only those changed rows are redrawn.
                val info = list[position]
                corp = info.nombre
                seleccionar.isEnabled = true
                for (i in list.indices) {

                    if (list[i].nombre.equals(info.nombre)) {
                        list[i].seleccionado = true
                        adaptercoroprativo!!.notifyItemChanged(i);
                    } else {
                        if (list[i].seleccionado) {
                            list[i].seleccionado = false
                            adaptercoroprativo!!.notifyItemChanged(i);

                        }
                    }
                }


            }
        })
        recyclerComparativos.layoutManager = LinearLayoutManager(applicationContext)
        recyclerComparativos.adapter = adaptercoroprativo
        alertDialog.show()
    }


    /**
     * Reads the user document again and continues to abrirApp only when the profile and its
     * corporativos map are both present.
     */
    fun obtenerRol() {

        val user = FirebaseAuth.getInstance().currentUser!!
        val db = FirebaseFirestore.getInstance()
        db.collection("Usuarios").document(user.uid)
                .get()
                .addOnSuccessListener { snapshot ->
                    val perfil = snapshot.toObject(Usuario::class.java)
                    Log.e("User:id", "consulta dentro")
                    if (perfil != null) {
                        Log.e("perfil", perfil.nombre + " " + perfil.rol)

                        val corporativo = perfil.corporativos
                        if (corporativo != null) {
                            Log.e("sizze de corp", corporativo.size.toString())

                            abrirApp(perfil)
                        } else {
                            Log.e("sin_perfil", "Perfil null")
                        }
                    } else {
                        Log.e("sin_perfil", "Perfil null")
                    }
                }
    }

    /**
     * Stores the advisor's contact fields in "infoAsesor", then looks up the role for the newly
     * stored corporativo. Example: roles {A: "ventas"} with A stored gives "ventas", which is
     * saved and put into the intent. When there is no role for that corporativo, nothing is
     * restarted.
     */
    private fun abrirApp(perfil: Usuario) {


        perfil.infoAsesor?.let {

            val ifo = this.getSharedPreferences("infoAsesor", Context.MODE_PRIVATE)
            val celular = ifo.edit()
            celular.putString("callcenter", it.callcenter)
            celular.putString("nombre", it.nombre)
            celular.putString("email", it.email)
            celular.putString("id", it.id)
            celular.putString("celular", it.celular)
            celular.commit()
        }

        val map = perfil.roles
        if (map != null) {
            for (e in map) {
                val value = e.value
                val key = e.key
                Log.e("roles", "$key $value")
            }

            val correspendiente = map.get(Utilerias().obtenerCorporativo(applicationContext))
            if (correspendiente != null) {
                Log.e("corporol", correspendiente.toString())
                Utilerias().guardarRol(correspendiente, applicationContext)
                // The extra is read by the next snapshot in consultaCorporativo, which prefers it
                // over the saved role.
                intent.putExtra("rol", correspendiente)
                // Starts a snapshot listener on the new corporativo; consultaCorporativo removes
                // the one on the previous document first.
                consultaCorporativo()

            }
        }
    }


}
