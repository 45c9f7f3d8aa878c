/*
 * Lists prospective clients (leads) for the signed-in user and lets one be marked as the current
 * client, which is stored in the "datosCte" preferences. The "tipoUsuario" extra picks the source.
 * "Asesor" runs a CRM query over Retrofit. Any other value listens to one Firestore document per
 * year, with the year chosen in a spinner. Both paths build a new AdapterLeads, which reports taps
 * through onContactSelected, and point the search box at that adapter's filter. A sticky
 * MensajeBus re-runs the CRM query for advisers, and in quotation mode closing the screen posts a
 * MensajeBus with or without the selected lead.
 */
package registro

import acceso.Acceso
import android.app.Dialog
import android.app.SearchManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings.PluginState
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.SearchView.OnQueryTextListener
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.gson.Gson
import crm.Records
import crm.RespuestaQueryLeads
import java.net.URLDecoder
import java.util.Calendar
import modelo.ConfigCRM
import modelo.Leads
import mx.valrofen.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import remoto.WS
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import secciones.disponibilidad.MensajeBus
import utilerias.Utilerias

class LeadsListado : AppCompatActivity(), AdapterLeads.ContactsAdapterListener {
    /**
     * Rows shown in the list. On the Firestore path it holds only leads whose vendedor equals the
     * signed-in user's email. Its entries' seleccionado flags are what onContactSelected toggles.
     */
    lateinit var arrayLeads: ArrayList<Leads>
    lateinit var btnNuevoProspecto: Button
    /**
     * Every lead in the Firestore document, whatever its seller. It is sent as JSON to Registro.
     * On the CRM path it is reset to an empty list before each result is shown.
     */
    var arrayLeadsSINFILTRO = ArrayList<Leads>()
    /**
     * Comes from the "esCotizador" extra. When true, the new-prospect button stays hidden and
     * closing the screen posts the current selection.
     */
    var esCotizador  = false
    /**
     * Lead picked in this session. It is null when nothing is picked or after the picked lead is
     * tapped again, and it is what the close handler posts.
     */
    var leads: Leads? = null
    /**
     * Replaced by the "configCRM" extra only for "Asesor". Otherwise this default instance is what
     * gets passed on to Registro and Acceso.
     */
    var configCRM = ConfigCRM()
    var tipoUsuario="Broker"
    lateinit var adapter: AdapterLeads
    lateinit var recyclerLeads: RecyclerView
    lateinit var searchView: SearchView
    lateinit var spinnerAnio: Spinner
    /**
     * Kept so that a year change or onDestroy can remove the active Firestore listener.
     */
    private var registroLeads: ListenerRegistration? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leads_listado)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        btnNuevoProspecto=findViewById(R.id.btnNuevoProspecto)
        var imgCerrar=findViewById<ImageView>(R.id.imgCerrar)
        spinnerAnio=findViewById(R.id.spinnerAnio)
        recyclerLeads=findViewById(R.id.recyclerLeads)
        var lblAnio=findViewById<TextView>(R.id.lblAnio)
        //**** SEARCH ***/
        val searchManager = getSystemService(SEARCH_SERVICE) as SearchManager
        searchView = findViewById(R.id.searchView) as SearchView
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName));
        searchView.maxWidth=Int.MAX_VALUE
        searchView.setOnClickListener(View.OnClickListener {
            searchView.setIconified(false);
        })
        // Posted sticky, so a subscriber that registers after this activity finishes still
        // receives it. Code 15 carries the selected lead and its id; code 16 carries no lead.
        imgCerrar.setOnClickListener(){
            if(esCotizador){
                if(leads!=null){
                    Log.e("elcorreoes","codigo 15")
                    val mensajeBus= MensajeBus(15)
                    mensajeBus.idCliente=leads!!.id
                    mensajeBus.lead=leads!!
                    EventBus.getDefault().postSticky(mensajeBus)
                }else{
                    Log.e("elcorreoes","codigo 16")
                    val mensajeBus= MensajeBus(16)
                    EventBus.getDefault().postSticky(mensajeBus)
                }

            }
            finish()
        }
        // The "tipoUsuario" extra is required. If it is absent, the !! throws and onCreate fails.
        tipoUsuario=intent.getStringExtra("tipoUsuario")!!
        esCotizador=intent.getBooleanExtra("esCotizador",false)
        if (!esCotizador) {
            btnNuevoProspecto.visibility = View.VISIBLE
        } else {
            btnNuevoProspecto.visibility = View.GONE
        }
        btnNuevoProspecto.setOnClickListener(){
            val intent = Intent(applicationContext, Registro::class.java)
            intent.putExtra("configCRM", configCRM)
            intent.putExtra("arrayLeads",  Gson().toJson(arrayLeadsSINFILTRO))
            intent.putExtra("tipoUsuario",tipoUsuario)
            startActivity(intent)
        }
        // Only the exact string "Asesor" picks the CRM path. That path also needs a ConfigCRM in
        // the "configCRM" extra, or the cast throws. The year controls are hidden because the CRM
        // query has no year.
        if(tipoUsuario.equals("Asesor")){
            configCRM= intent.getSerializableExtra("configCRM") as ConfigCRM
            lblAnio.visibility = View.GONE
            spinnerAnio.visibility = View.GONE
            listadoCRM()
        }else{
            listadoFirebase()
        }
    }
    private fun listadoCRM() {
        consultaCRM()
    }
    private fun listadoFirebase() {
        // Builds the years from 2020 through the current year inclusive. In 2024 that gives five
        // entries, 2020..2024, and the selection below picks index 4, the current year.
        var arrayAnios= ArrayList<Int>()
        val calendar = Calendar.getInstance()
        val year = calendar[Calendar.YEAR]
        for(i in 2020..year){
            arrayAnios.add(i)
        }
        val adapterAnio = AdapterAnio(applicationContext,arrayAnios)
        spinnerAnio.adapter = adapterAnio
        // Nothing here calls consultaLeads directly. The first query comes from the spinner
        // reporting its initial selection to the listener set below.
        spinnerAnio.setSelection(arrayAnios.size-1)
        // Selecting a year starts a new snapshot listener for that year's document, replacing the
        // listener of the previously selected year.
        spinnerAnio.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View,
                position: Int,
                id: Long)
            { consultaLeads(arrayAnios.get(position)) }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        // The lists are created before any snapshot arrives because the listener clears and
        // refills these same instances.
        arrayLeads = ArrayList<Leads>()
        arrayLeadsSINFILTRO= ArrayList()
    }
    /**
     * Toggles the selection. Tapping a lead already marked clears `leads`, wipes "datosCte" and
     * unmarks it. Tapping any other lead saves it and marks it. Null taps are ignored. The check
     * reads the flag on the tapped object, not on the copy in arrayLeads.
     */
    override fun onContactSelected(lead: Leads?) {
        if (lead != null) {
            leads = lead
            if (lead.seleccionado) {
                leads=null
                // commit writes synchronously and removes every key in "datosCte", not only the
                // four that guardarLeads writes.
                this.getSharedPreferences("datosCte", 0).edit().clear().commit()
                for (index in 0 until arrayLeads.size) {
                    if (arrayLeads.get(index).id.equals(lead.id)) {
                        arrayLeads.get(index).seleccionado = false
                        break
                    }
                }
            } else {
                this.guardarLeads(lead)
                // A single pass marks each entry with the tapped id and unmarks all others, so the
                // previous selection is cleared in the same loop.
                for (index in 0 until arrayLeads.size) {
                    if (arrayLeads.get(index).id.equals(lead.id)) {
                        arrayLeads.get(index).seleccionado = true
                    } else {
                        arrayLeads.get(index).seleccionado = false
                    }
                }
            }
            // The adapter exists by now, because loadListado or mostrarLeadsCRM created it before
            // any row could be tapped.
            adapter.notifyDataSetChanged()
        }
    }
    /**
     * Stores the chosen lead's name, email, phone and id. Both loaders read "idCliente" back to
     * re-mark the selection after every reload. apply writes asynchronously.
     */
    public fun guardarLeads(lead: Leads){
        val prefs = this.getSharedPreferences("datosCte", 0)
        val editor = prefs.edit()
        editor.putString("nombre", lead.nombre)
        editor.putString("correo", lead.email)
        editor.putString("telefono", lead.telefono)
        editor.putString("idCliente", lead.id)
        editor.apply()
        Log.e("guardado", "Lead")
    }

    /**
     * Listens to Corporativos/{corporativo}/Leads_Indices/{anio}, where each field of that
     * document holds one lead.
     */
    public fun consultaLeads(anio:Int){
        FirebaseApp.initializeApp(applicationContext)
        val firebaseFirestore = FirebaseFirestore.getInstance()
        val utilerias = Utilerias()
        // The previous registration is dropped first, so only the selected year's listener fills
        // the shared lists.
        registroLeads?.remove()
        registroLeads = firebaseFirestore.collection("Corporativos").document(utilerias.obtenerCorporativo(applicationContext))
            .collection("Leads_Indices")
            .document(""+anio).addSnapshotListener(object : EventListener<DocumentSnapshot> {
                override fun onEvent(
                    snapshot: DocumentSnapshot?,
                    e: FirebaseFirestoreException?
                ) {
                    // On a listen error the lists keep whatever they held before.
                    if (e != null) {
                        Log.e("", "Listen failed!", e)
                        return
                    }
                    // A missing document, or one with no data, takes the else branch and empties
                    // the list.
                    if (snapshot != null && snapshot.getData() != null) {
                        val map = snapshot.getData()
                        arrayLeads.clear()
                        arrayLeadsSINFILTRO.clear()
                        val auth= FirebaseAuth.getInstance()
                        // With no signed-in user, this placeholder matches no vendedor. arrayLeads
                        // then stays empty while arrayLeadsSINFILTRO still receives every lead.
                        var correo: String = "Correo no encontrado"
                        val user = auth.currentUser
                        if (user != null) { correo = user.email.toString() }
                        val prefs = getSharedPreferences("datosCte", 0)
                        val id: String? = prefs.getString("idCliente", null)
                        // Each field value is turned into a JSON tree and then into Leads, so the
                        // stored field names must match how Gson maps the Leads properties.
                        for ((llave, valor) in map!!) {
                            val gson = Gson()
                            val elemento = gson.toJsonTree(valor)
                            val lead = gson.fromJson(elemento, Leads::class.java)
                            if(lead.vendedor.equals(correo)){
                                Log.e("VENDEDOR ", correo)
                                // Restores the mark when the saved "idCliente" equals this lead's
                                // id, so a selection survives each new snapshot.
                                if (id.equals(lead.id)) { lead.seleccionado = true }
                                arrayLeads.add(lead)
                            }
                            arrayLeadsSINFILTRO.add(lead)
                        }
                        // A new adapter is built for every snapshot and replaces the one that
                        // onContactSelected notifies.
                        loadListado(arrayLeads)
                    } else {
                        arrayLeads.clear()
                        arrayLeadsSINFILTRO.clear()
                        loadListado(arrayLeads)
                    }
                }
            })
    }
    /**
     * Builds a fresh adapter over the given list and re-points the search box at it. Because the
     * listener is replaced on each call, queries always reach the current adapter. Returning false
     * leaves SearchView's default handling in place.
     */
    fun loadListado(arrayLeads:ArrayList<Leads>){
        adapter = AdapterLeads(applicationContext, arrayLeads, this)
        recyclerLeads.layoutManager = LinearLayoutManager(applicationContext)
        recyclerLeads.adapter = adapter
        searchView.setOnQueryTextListener(object : OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                adapter.filter.filter(query)
                return false
            }
            override fun onQueryTextChange(newText: String): Boolean {
                adapter.filter.filter(newText)
                return false
            }
        })
    }
    /**
     * Queries the CRM only when both the stored access token and the seller id are non-empty.
     * Otherwise it hides the new-prospect button, shows the session dialog and a toast.
     */
    fun consultaCRM(){
        val utilerias = Utilerias()
        var token = utilerias.obtenerAccessToken(applicationContext)
        val utilerias1 = Utilerias()
        var idUsuario=utilerias1.obtenerInfoVendedor(applicationContext)
        if(token.isNotEmpty() &&idUsuario.isNotEmpty()){
            val retrofit = Retrofit.Builder().baseUrl("https://google.com")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            val call: WS = retrofit.create(WS::class.java)
            val headers: MutableMap<String, String> =
                LinkedHashMap()
            headers["Content-Type"]="application/json"
            headers["Authorization"] = "Bearer $token"
            // The query is configCRM.queryLead with an owner filter appended. For example,
            // queryLead "Q" and seller "U" give "Q+where+OwnerId='U'".
            Log.e("URL:", "" + configCRM.queryLead + "+where+OwnerId='" + idUsuario + "'")
            call.queryLeads(headers,  configCRM.queryLead + "+where+OwnerId='" + idUsuario + "'").enqueue(
                object : Callback<RespuestaQueryLeads> {
                    override fun onResponse(
                        call: Call<RespuestaQueryLeads>,
                        response: Response<RespuestaQueryLeads>
                    ) {
                        // Retrofit leaves body null for non-success statuses and empty bodies. Any
                        // such response is handled as an expired session: the session dialog is
                        // shown and the new-prospect button is hidden.
                        val body=response.body()
                        if( body!=null){
                            // CRM leads are never added to arrayLeadsSINFILTRO, so on this path
                            // Registro receives an empty list.
                            arrayLeadsSINFILTRO = ArrayList()
                            // records must be non-null here, or the !! throws inside the callback.
                            mostrarLeadsCRM( body.records!!)
                        }else{
                            Log.e("crmProspectos1","ñeñeñeñeñeñe")
                            iniciarSesion()
                            btnNuevoProspecto.visibility=View.GONE
                        }
                    }
                    // A network or conversion failure gets the same handling as a missing body.
                    override fun onFailure(call: Call<RespuestaQueryLeads>, t: Throwable) {
                        Log.e("crmProspectos2",""+t.toString())
                        btnNuevoProspecto.visibility=View.GONE
                        iniciarSesion()
                    }
                }
            )
        }else{
            Log.e("crmProspectos3","ñeñeñeñeñeñe")
            btnNuevoProspecto.visibility=View.GONE
            iniciarSesion()
            Toast.makeText(applicationContext,"Inicia sesión en CRM",Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Maps each CRM record to a Leads. The name is first + " " + last, so "Ana" and "Ruiz" give
     * "Ana Ruiz". A null email becomes the text "null" through the concatenation. A null phone
     * shows "-".
     */
    fun mostrarLeadsCRM(arrayCRM : ArrayList<Records>){
        // A new list is built on each call, replacing the one the previous adapter held.
        arrayLeads = ArrayList()
        val prefs = getSharedPreferences("datosCte", 0)
        val id: String? = prefs.getString("idCliente", null)
        // With zero records the range is 0..-1, so the loop does not run and the list shown is
        // empty.
        for (i in 0..arrayCRM.size-1) {
            val lead = Leads()
            lead.nombre = arrayCRM.get(i).firstName  + " " + arrayCRM.get(i).lastName
            lead.email = "" + arrayCRM.get(i).email
            lead.telefono = "-"
            if (arrayCRM.get(i).phone != null) {
                lead.telefono = arrayCRM.get(i).phone!!
            }
            lead.id = arrayCRM.get(i).id
            if (id.equals(lead.id))
                lead.seleccionado = true
            arrayLeads.add(lead)
        }
        // Same adapter and search wiring as loadListado, applied to the list built from CRM
        // records.
        adapter = AdapterLeads(applicationContext, arrayLeads, this)
        recyclerLeads.layoutManager = LinearLayoutManager(applicationContext)
        recyclerLeads.adapter = adapter
        searchView.setOnQueryTextListener(object : OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                adapter.filter.filter(query)
                return false
            }
            override fun onQueryTextChange(newText: String): Boolean {
                adapter.filter.filter(newText)
                return false
            }
        })
    }
    /**
     * The check is needed because onStart runs on every return to the screen while unregistering
     * happens only in onDestroy. On registering, any sticky MensajeBus is delivered at once.
     */
    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }
    /**
     * Stops the Firestore listener and EventBus delivery. Events keep arriving while the activity
     * is stopped, since unregistering happens only here.
     */
    override fun onDestroy() {
        super.onDestroy()
        registroLeads?.remove()
        EventBus.getDefault().unregister(this)
    }
    /**
     * For advisers, any MensajeBus code reloads the CRM list. For other user types the event is
     * only logged, because the snapshot listener already delivers Firestore changes.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MensajeBus) {
        Log.e("Actualizado o insertado", "o actualizar nomas    " + event.codigo)
        if(tipoUsuario.equals("Asesor")){
            // Shown again for the new query; a query that fails hides it.
            if (!esCotizador) {
                btnNuevoProspecto.visibility = View.VISIBLE
            }
            consultaCRM()
        }
    }
    /**
     * Shows a full-screen, transparent dialog built from the cerrar_sesion layout with its labels
     * replaced. lblSi opens Acceso with configCRM. lblNo or a touch outside only dismisses it.
     */
    private fun iniciarSesion(){
        val alertDialog = Dialog(this, android.R.style.Theme_Dialog)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(R.layout.cerrar_sesion)
        alertDialog.getWindow()!!
            .setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.setCanceledOnTouchOutside(true)
        alertDialog.getWindow()!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        alertDialog.getWindow()!!
            .setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
        alertDialog.getWindow()!!
            .setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // These casts throw if the layout lacks any of the four ids.
        val lblDescargaFin = alertDialog.findViewById<View>(R.id.lblDescargaFin) as TextView
        val lblNo = alertDialog.findViewById<View>(R.id.lblNo) as TextView
        val lblWaze = alertDialog.findViewById<View>(R.id.lblWaze) as TextView
        val lblSi= alertDialog.findViewById<View>(R.id.lblSi) as TextView
        lblDescargaFin.text="Su sesión ha expirado"
        lblWaze.text="¿Renovar sesión?"
        lblNo.setTextColor(Color.RED)
        lblSi.setTextColor(Color.BLUE)
        lblNo.setOnClickListener{ alertDialog.dismiss()}
        lblSi.setOnClickListener{
            val intent = Intent(this, Acceso::class.java)
            intent.putExtra("configCRM", configCRM)
            startActivity(intent)
            alertDialog.dismiss()
        }
        alertDialog.show()
    }
    /**
     * Opens a dialog whose WebView loads configCRM.authorizeUri with response_type=token. It
     * watches each navigation for a URL carrying the token.
     */
    private fun acceso() {
        val alertDialog = Dialog(this, android.R.style.Theme_Dialog)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(R.layout.dialog_acceso)
        alertDialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.setCanceledOnTouchOutside(true)
        alertDialog.getWindow()!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        alertDialog.getWindow()!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        alertDialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        var webViewAcces :WebView = alertDialog.findViewById(R.id.webViewAcces) as WebView
        var imgCerrar : ImageView =alertDialog.findViewById(R.id.imgCerrar)
        imgCerrar.setOnClickListener(){
            alertDialog.dismiss()
        }
        webViewAcces!!.settings.javaScriptEnabled = true
        webViewAcces!!.webViewClient = WebViewClient()
        webViewAcces!!.getSettings().setJavaScriptEnabled(true)
        webViewAcces!!.getSettings().setDomStorageEnabled(true)
        webViewAcces!!.settings.javaScriptEnabled = true;
        webViewAcces!!.settings.domStorageEnabled = true;
        webViewAcces!!.settings.setPluginState(PluginState.ON)
        webViewAcces!!.webChromeClient = WebChromeClient()
        webViewAcces!!.settings.setJavaScriptEnabled(true);
        webViewAcces!!.settings
            .setJavaScriptCanOpenWindowsAutomatically(true);
        webViewAcces!!.getSettings().setJavaScriptEnabled(true);
        webViewAcces!!.getSettings().setBuiltInZoomControls(true);
        webViewAcces!!.getSettings().setAllowFileAccess(true)
        webViewAcces!!.getSettings().setAllowContentAccess(true)
        webViewAcces!!.getSettings().setAllowFileAccessFromFileURLs(true)
        webViewAcces!!.getSettings().setAllowUniversalAccessFromFileURLs(true)
        webViewAcces!!.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                urlNewString: String
            ): Boolean {
                // The token runs from 13 characters past "access_token" (skipping "access_token=")
                // up to the first "&". For "cb#access_token=ab%2Bc&x=1" that gives substring(16,
                // 22) = "ab%2Bc", which decodes to "ab+c". The token is then used to fetch user
                // info, stored, and followed by a fresh CRM query.
                if (urlNewString!!.contains("access_token")) {
                    val acces: String =
                        urlNewString.substring(urlNewString.indexOf("access_token") + 13, urlNewString.indexOf("&"))
                    val access= URLDecoder.decode(acces, "UTF-8")

                    val utilerias = Utilerias()
                    utilerias. obtenerInfoUsuario(access,configCRM, applicationContext)
                    val utilerias2 = Utilerias()
                    utilerias2.guardarAccessToken(access, applicationContext)
                    consultaCRM()
                    if (!esCotizador) {
                        btnNuevoProspecto.visibility = View.VISIBLE
                    }
                    alertDialog.dismiss()
                }
                // Returning false lets the WebView load every URL itself, including the one
                // carrying the token.
                return false
            }
        }
        // Only the first redirect URI is used. The !! throws if configCRM.redirectUris is null.
        val url = configCRM.authorizeUri.toString() + "?response_type=token&client_id=" + configCRM.clientID +
                "&redirect_uri=" + configCRM.redirectUris!!.get(0) + "&state=mystate"
        Log.e("url", "" + url)
        webViewAcces!!.loadUrl(url)
        alertDialog.show()
    }
}
