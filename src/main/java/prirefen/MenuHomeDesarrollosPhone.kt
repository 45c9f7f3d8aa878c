/*
 * Runs the phone home screen: a side drawer with five options, a container that holds the
 * developments list fragment, and downloads of developments by a background service whose progress
 * comes back as broadcasts. onCreate builds the screen, offers any pending downloads, fills the
 * drawer, loads the list fragment, starts a live listener on the stored corporate document and
 * reads the user profile. The descargando flag links the download buttons to ProgressReceiver: it
 * is set when the service starts and cleared at 100 percent or when memory runs out. Picking
 * another corporate runs mostrarListadoCorporativos, then obtenerRol, then abrirApp, which
 * restarts the listener and reloads the fragment.
 */
package prirefen

import acceso.Acceso

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson

import elvovo.AdapterDesarrollos
import elvovo.Desarrollos
import elvovo.VistaDesarrollo

import descarga.DescargaBackground

import io.realm.Realm

import java.io.Serializable

import login.AdapterCoroprativo
import elvovo.ClickListenerDesarrollo
import login.Login

import menu_principal.ClickListenerMenu

import modelo.Corporativo
import modelo.Desarrollo
import modelo.DesarrolloDetalle
import modelo.ListaCorporativo
import modelo.MediaBD
import modelo.Menu
import modelo.Usuario

import mx.valrofen.R

import nosotros.Nosotros

import registro.LeadsListado

import remoto.Servicios

import utilerias.DescargaMenu
import utilerias.Message
import utilerias.PantallaLimiteMemoria
import utilerias.Utilerias

public class MenuHomeDesarrollosPhone : AppCompatActivity(), VistaDesarrollo {
    lateinit var toolbar: Toolbar
    lateinit var drawerToggle: ActionBarDrawerToggle
    lateinit var drawerLayout: DrawerLayout
    lateinit var linearDrawer: LinearLayout
    /**
     * Filled only by the snapshot listener in consultaCorporativo. It stays null until the first
     * snapshot arrives, and options 0 to 2 of selectMenu check it before they act.
     */
    var corporativo: Corporativo? = null


    /**
     * Despite its name this is an ImageView. consultaCorporativo loads the corporate logo into it
     * through colocarImagen.
     */
    lateinit var lblNombre: ImageView

    /**
     * Both are rebuilt each time mostrarListadoDesarrollos opens its dialog with a non-null list
     * of developments.
     */
    var layoutManager: RecyclerView.LayoutManager? = null
    var adapter: AdapterDesarrollos? = null

    var desarrollo: DesarrolloDetalle? = null

    lateinit var recyclerDesarrollos: RecyclerView
    /**
     * Rebuilt on every opening of the download dialog. The positions that the adapter reports
     * index into this list.
     */
    lateinit var arrDesarrollos: ArrayList<Desarrollo>

    /**
     * Ids chosen for download. vistaDesarrollo toggles entries in it. The Cancel button empties
     * it, and so does the Download button right after it is turned into JSON.
     */
    var arrayDesarrollosDescarga = arrayListOf<String>()
    /**
     * Built by crearMenu. The success callback of obtenerCorporativos calls notifyDataSetChanged
     * on it, so crearMenu has to run before that callback fires.
     */
    lateinit var adapterMenuCajon: AdapterMenuOpciones
    lateinit var barProgreso: ProgressBar

    /**
     * True from the moment a DescargaBackground service is started here until ProgressReceiver
     * sees progress 100 or the out-of-memory action. While it is true, the download icon shows a
     * toast instead of opening the picker.
     */
    var descargando = false
    lateinit var linearDescarga : LinearLayout

    /**
     * Role for the current corporate, set in abrirApp from perfil.roles and passed to the list
     * fragment.
     */
    var rolok = ""

    /**
     * Its order fixes the positions used by selectMenu. obtenerCorporativos toggles activo on
     * index 1 (ACCESO) and index 3 (Cambiar Corporativo).
     */
    var menu = arrayListOf<Menu>()

    lateinit var usuarioActual: Usuario

    /**
     * Created and registered on the first onResume only. The isInitialized check there stops a
     * second registration.
     */
    internal lateinit var rcv: MenuHomeDesarrollosPhone.ProgressReceiver
    internal lateinit var filter: IntentFilter

    /**
     * Handle of the live corporate listener, kept so that it can be removed in onDestroy and
     * before consultaCorporativo registers a new one.
     */
    private var registroCorporativo: ListenerRegistration? = null

    /**
     * The unregister is wrapped in try/catch because onDestroy can run when rcv was never
     * registered. The failure is only logged.
     */
    override fun onDestroy() {
        super.onDestroy()
        registroCorporativo?.remove()
        try {
            unregisterReceiver(rcv)
        } catch (e: Exception) {
            Log.e("Error", "unregister " + e.toString())


        }
    }

    /**
     * The receiver and filter are built on the first resume and stay registered until onDestroy,
     * so broadcasts sent while the activity is paused still arrive.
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
        // The fullscreen flag is set before setContentView, so the first layout pass already runs
        // without the status bar.
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.activity_desarrollos_phone)


        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(R.drawable.menu)
        supportActionBar!!.setTitle("")

        drawerLayout = findViewById(R.id.drawerLayout)

        lblNombre = findViewById(R.id.lblNombre)
        // proporcionar instancia de autenticacion
        var auth: FirebaseAuth = FirebaseAuth.getInstance()
        // The !! throws when no user is signed in, so this screen expects Login to have run first.
        val user: FirebaseUser = auth.currentUser!!
        var utilerias = Utilerias()
        utilerias.cerrarSesion(user.uid, this)

        var imgDesarrollosDownload = findViewById<ImageView>(R.id.imgDesarrollosDownload)

        // While a download is running, a second one cannot start from here. The user gets a toast
        // instead.
        imgDesarrollosDownload.setOnClickListener {
            if (!descargando) {
                mostrarListadoDesarrollos(this@MenuHomeDesarrollosPhone, this@MenuHomeDesarrollosPhone.applicationContext)
            } else {
                Toast.makeText(
                    applicationContext,
                    "Espera a que termine la descarga actual",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        // This runs before barProgreso is looked up. That works because barProgreso is only read
        // inside the dialog's click listener, and a click can only come after onCreate has
        // returned.
        this.cargarDesarrollosNODescargados()
        linearDrawer = findViewById<LinearLayout>(R.id.linearDrawer)

        barProgreso = findViewById<ProgressBar>(R.id.barProgreso)
        // The bar stays hidden until a download starts. ProgressReceiver hides it again when the
        // download ends.
        barProgreso.setVisibility(View.GONE)

        barProgreso.progressDrawable.setColorFilter(
            Color.BLUE, android.graphics.PorterDuff.Mode.SRC_IN
        )


        // Each entry starts active. obtenerCorporativos may later turn off ACCESO and Cambiar
        // Corporativo.
        menu.add(Menu("NOSOTROS", true))
        menu.add(Menu("ACCESO", true))
        menu.add(Menu("PROSPECTOS", true))
        menu.add(Menu("Cambiar Corporativo", true))
        menu.add(Menu("Cerrar sesión", true))
        linearDescarga = findViewById<LinearLayout>(R.id.linearDescarga)
        var lblAceptar = findViewById<TextView>(R.id.lblAceptar)
        // lblAceptar closes the completion banner that ProgressReceiver shows once progress
        // reaches 100.
        lblAceptar.setOnClickListener {
           linearDescarga.setVisibility(View.GONE)
        }
        linearDescarga.setVisibility(View.GONE)

        // Must come before obtenerCorporativos, because its callback notifies adapterMenuCajon. It
        // also sets drawerToggle, which onOptionsItemSelected reads.
        crearMenu(menu)


        // consultaCorporativo does nothing when no corporate is stored. With false,
        // obtenerCorporativos only adjusts the drawer items and never opens the picker.
        consultaCorporativo()
        obtenerCorporativos(false)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toggle handles the navigation icon tap that opens the drawer. Other items fall
        // through to the default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item)
    }

    /**
     * The positions follow the order of the menu list built in onCreate: 0 NOSOTROS, 1 ACCESO, 2
     * PROSPECTOS, 3 Cambiar Corporativo, 4 Cerrar sesión. Options 0 to 2 do nothing until
     * corporativo has loaded. Option 3 opens the corporate picker, option 4 the logout confirmation.
     */
    private fun selectMenu(position: Int) {
        Log.e("selectMenu", position.toString())
        when (position) {
            0 -> {
                if (corporativo != null) {
                    // A null nosotrosUrl does nothing at all. An empty url shows an alert instead
                    // of opening Nosotros.
                    if (this.corporativo!!.nosotrosUrl != null) {
                        if (this.corporativo!!.nosotrosUrl!!.url.isEmpty()) {
                            Message().alerta(this, "Error", "No existe contenido", "Aceptar")
                        } else {
                            startActivity(
                                Intent(
                                    this,
                                    Nosotros::class.java
                                )
                                    .putExtra("nosotros", this.corporativo!!.nosotrosUrl!!.url)
                                    .putExtra(
                                        "esUrlExterna",
                                        this.corporativo!!.nosotrosUrl!!.esUrlExterna
                                    )
                            )
                        }
                    }

                }
            }

            // The corporate configCRM goes to Acceso as a Serializable extra.
            1 -> if (corporativo != null) startActivity(
                Intent(this, Acceso::class.java)
                    .putExtra("configCRM", corporativo!!.configCRM as Serializable)
            )
            2 -> {
                // Both values load asynchronously. A tap before either has arrived is ignored.
                if (corporativo != null && ::usuarioActual.isInitialized) {
                    val i_crm = Intent(this, LeadsListado::class.java)
                    startActivity(
                        i_crm.putExtra(
                            "tipoUsuario",
                            usuarioActual!!.tipo
                        ).putExtra("configCRM", corporativo!!.configCRM as Serializable)
                    )
                }
            }
            3 -> {
                // With true, the profile is read again and the picker opens only if the user has
                // two or more corporates.
                obtenerCorporativos(true)
            }
            4 -> {
                cerrarSesion()
            }

        }


    }

    /**
     * Loads the user profile from Usuarios/<uid>. It enables item 1 (ACCESO) only for tipo
     * "Asesor". With mostrarLista true, it opens the corporate picker only when there are two or
     * more corporates. With mostrarLista false, it disables item 3 (Cambiar Corporativo) when
     * exactly one corporate exists. usuarioActual stays uninitialized until this succeeds, so menu
     * option 2 does nothing if it is tapped first.
     */
    fun obtenerCorporativos(mostrarLista: Boolean) {
        val auth = FirebaseAuth.getInstance()
        val user = auth.currentUser


        val db = FirebaseFirestore.getInstance()
        val docRef: DocumentReference = db.collection("Usuarios").document(user!!.uid)
        // Only the success path is handled. If the read fails, the menu and usuarioActual stay
        // unchanged.
        docRef.get().addOnSuccessListener { document ->
            val perfil = document.toObject(Usuario::class.java)
            Log.e("User:id", "consulta dentro")

            if (perfil != null) {
                usuarioActual = perfil
                Log.e("perfil", usuarioActual.nombre + " " + usuarioActual.tipo)
                var utilerias = Utilerias()


                // The profile type is also saved through Utilerias, so other screens can read it.
                utilerias.guardarTipoUsuario(usuarioActual.tipo, applicationContext)

                // The match is exact and case-sensitive. Any other tipo, such as "asesor",
                // disables ACCESO.
                if (usuarioActual.tipo.equals("Asesor")) {
                    menu.get(1).activo = true

                } else {
                    menu.get(1).activo = false

                }
                // The drawer is redrawn right away so that the new activo state of ACCESO shows.
                adapterMenuCajon.notifyDataSetChanged()
                if (usuarioActual.corporativos != null) {
                    Log.e("sizze de corp", usuarioActual.corporativos!!.size.toString())
                    if (mostrarLista) {
                        if (usuarioActual.corporativos!!.size > 1) {
                            mostrarListadoCorporativos(
                                usuarioActual.corporativos!!,
                                usuarioActual
                            )
                        }
                    } else {

                        if (usuarioActual.corporativos!!.size == 1) {
                            menu.get(3).activo = false

                            adapterMenuCajon.notifyDataSetChanged()

                        } else {
                            menu.get(3).activo = true

                            adapterMenuCajon.notifyDataSetChanged()
                        }
                    }
                } else {
                    Log.e("sin_perfil", "Perfil null")
                }
            } else {
                Log.e("sin_perfil", "Perfil null")

            }


        }


    }

    /**
     * Shows a full-screen picker that lists the keys of the user's corporate map, leaving out the
     * one stored now; the Boolean values are ignored. For example, with keys A, B and C while B is
     * stored, the rows are A and C. Tapping a row marks only that row and enables Select. Select
     * saves that name with guardarCorporativo, closes the dialog and calls obtenerRol to load the
     * role for the new corporate. Cancel or a touch outside closes it without saving anything.
     */
    fun mostrarListadoCorporativos(corporativo: Map<String, Boolean>, perfil: Usuario) {
        val alertDialog: Dialog = Dialog(this, android.R.style.Theme_Dialog)

        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(R.layout.lista_corporativos)
        val window = alertDialog.window
        window!!.setBackgroundDrawable(ColorDrawable(0))

        alertDialog.setCanceledOnTouchOutside(true)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        window.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        window.setBackgroundDrawable(ColorDrawable(0))

        val btnSeleccionar = alertDialog.findViewById<TextView>(R.id.btnSeleccionar)
        val btnCancelar = alertDialog.findViewById<TextView>(R.id.btnCancelar)

        val recyclerComparativos = alertDialog.findViewById<RecyclerView>(R.id.recyclerComparativos)

        btnCancelar.setOnClickListener { alertDialog.dismiss() }

        // corp is shared by the row listener and the Select button. It stays empty until a row is
        // tapped, which is why Select starts out disabled.
        var corp = ""
        btnSeleccionar.setEnabled(false)
        btnSeleccionar.setOnClickListener {
            Log.e("giardar", corp)
            var utilerias = Utilerias()
            utilerias.guardarCorporativo(corp, applicationContext);
            alertDialog.dismiss()
            obtenerRol()

        }
        var list = arrayListOf<ListaCorporativo>()
        val entrySet: Set<*> = corporativo.entries
        val it: Iterator<*> = entrySet.iterator()

        while (it.hasNext()) {
            val entry: Map.Entry<*, *> = it.next() as Map.Entry<*, *>
            var ubo = entry.key as String

            var s = entry.value as Boolean
            // The stored corporate is read again for each entry, and only the other corporates
            // become rows.
            if (ubo != Utilerias().obtenerCorporativo(
                    applicationContext
                )
            ) {
                list.add(ListaCorporativo(ubo, false))
            }


        }

        var adapterCoroprativo: AdapterCoroprativo? = null
        var linearLayoutManager = LinearLayoutManager(applicationContext)
        adapterCoroprativo = AdapterCoroprativo(
            applicationContext,
            list,
            object : ClickListenerDesarrollo {
                override fun onClick(vista: View, posicion: Int) {
                    Log.e(
                        "onClick",
                        posicion.toString() + "   " + list[posicion].nombre
                    )
                    // Rows are matched by name. Map keys are unique, so exactly one row ends up
                    // selected.
                    for (i in 0 until list.size) {
                        if (list[posicion].nombre == list[i].nombre) {
                            list[i].seleccionado = true
                        } else {
                            list[i].seleccionado = false
                        }
                    }

                    // adapterCoroprativo is assigned before the dialog is shown, so it is set
                    // whenever a row can be tapped.
                    adapterCoroprativo!!.notifyDataSetChanged()
                    btnSeleccionar.setEnabled(true)
                    corp = list[posicion].nombre

                }
            }

        )
        recyclerComparativos.layoutManager = linearLayoutManager
        recyclerComparativos.adapter = adapterCoroprativo
        alertDialog.show()
    }


    /**
     * Reads the profile again and passes it to abrirApp only when it lists corporates. The local
     * usuarioActual shadows the field, so the field is not updated here.
     */
    fun obtenerRol() {
        val auth = FirebaseAuth.getInstance()
        val user = auth.currentUser


        val db = FirebaseFirestore.getInstance()
        val docRef: DocumentReference = db.collection("Usuarios").document(user!!.uid)
        docRef.get().addOnSuccessListener { document ->
            var usuarioActual = document.toObject(Usuario::class.java)
            Log.e("User:id", "consulta dentro")

            if (usuarioActual != null) {
                Log.e("perfil", usuarioActual.nombre + " " + usuarioActual.rol)
                if (usuarioActual.corporativos != null) {
                    Log.e("sizze de corp", usuarioActual.corporativos!!.size.toString())
                    abrirApp(usuarioActual)

                } else {
                    Log.e("sin_perfil", "Perfil null")
                }

            } else {
                Log.e("sin_perfil", "Perfil null")
            }
        }
    }


    /**
     * commit writes the advisor data synchronously before the role is looked up. The role is read
     * from perfil.roles under the corporate that the picker just saved. When an entry exists, the
     * role is stored, the listener is moved to the new corporate, and the list fragment is
     * replaced. When there is no entry, the fragment and the listener stay as they were.
     */
    private fun abrirApp(perfil: Usuario) {

        if (perfil.infoAsesor != null) {
            var sharedAsesor = getSharedPreferences("infoAsesor", Context.MODE_PRIVATE)
            var editorAsesor = sharedAsesor.edit()
            editorAsesor.putString("callcenter", perfil.infoAsesor!!.callcenter)
            editorAsesor.putString("nombre", perfil.infoAsesor!!.nombre)
            editorAsesor.putString("email", perfil.infoAsesor!!.email)
            editorAsesor.putString("id", perfil.infoAsesor!!.id)
            editorAsesor.putString("celular", perfil.infoAsesor!!.celular)
            editorAsesor.commit()

        }

        if (perfil.roles != null) {
            val entrySet: Set<*> = perfil.roles!!.entries
            val it: Iterator<*> = entrySet.iterator()

            // This loop only logs each corporate and role pair.
            while (it.hasNext()) {
                val entry: Map.Entry<*, *> = it.next() as Map.Entry<*, *>
                var ubo = entry.key as String

                var s = entry.value as String
                Log.e("roles", ubo + " " + s)

            }

            var corp = perfil.roles!!.get(Utilerias().obtenerCorporativo(applicationContext))
            if (corp != null) {
                Log.e("corporol", corp)
                rolok = corp

                Utilerias().guardarRol(corp, applicationContext)
                // obtenerCorporativo now returns the newly saved id, so this call removes the old
                // listener and watches the new corporate document.
                consultaCorporativo()
                supportFragmentManager
                    .beginTransaction()
                    .replace(
                        R.id.container,
                        ListaDesarrollosPhone.entrar(rolok, this!!)
                    )
                    .commit()
            }


        }

    }

    /**
     * Builds the drawer toggle and the drawer list. A tap on a row runs selectMenu with its
     * position and then closes the drawer. It also puts the first list fragment in the container,
     * using the rol extra of the intent that started this activity; getStringExtra gives null when
     * that extra is missing.
     */
    fun crearMenu(menu: ArrayList<Menu>) {

        drawerToggle = object : ActionBarDrawerToggle(
            this@MenuHomeDesarrollosPhone,
            drawerLayout,
            R.string.open,
            R.string.close
        ) {
        };

        var listaCajon: RecyclerView? = findViewById<RecyclerView>(R.id.listaCajon)
        adapterMenuCajon = AdapterMenuOpciones(menu, object : ClickListenerMenu {
            override fun onClick(vista: View, posicion: Int) {


                selectMenu(posicion)
                drawerLayout.closeDrawer(linearDrawer)


            }
        },
            applicationContext!!
        )

        // The adapter is attached only if the layout contains listaCajon.
        if (listaCajon != null) {
            listaCajon!!.layoutManager = LinearLayoutManager(applicationContext)
        }
        if (listaCajon != null) {
            listaCajon!!.adapter = adapterMenuCajon
        }

        Log.e("intentintent", intent.getStringExtra("rol").toString())
        supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.container,
                ListaDesarrollosPhone.entrar(intent.getStringExtra("rol"), this!!)
            )
            .commit()
    }

    /**
     * Opens a non-cancelable dialog that lists the developments of Desarrollos.corporativo. Each
     * one must have enApp set and eliminado clear, and the list is sorted by orden: orders 3, 1
     * and 2 show as 1, 2, 3. The selection builds up in arrayDesarrollosDescarga. Download sets
     * descargando, shows the bar at 0 and starts DescargaBackground with the ids as a JSON array.
     * If Desarrollos.corporativo or its map is null, the dialog opens with no list.
     */
    fun mostrarListadoDesarrollos(activity: Activity, applicationContext: Context) {
        val alertDialog: Dialog = Dialog(activity)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setCancelable(false)
        alertDialog.setContentView(R.layout.lista_desarrollos)


        // set the custom dialog components - text, image and button
        val btnDescargar = alertDialog
            .findViewById<Button>(R.id.btnDescargar)
        val btnCancelar = alertDialog
            .findViewById<Button>(R.id.btnCancelar)



        recyclerDesarrollos = alertDialog
            .findViewById<RecyclerView>(R.id.recyclerDesarrollos)!!


        // Clearing here stops a cancelled selection from carrying over into the next opening of
        // the dialog.
        btnCancelar.setOnClickListener {
            arrayDesarrollosDescarga.clear()
            alertDialog.dismiss()
        }

        //un clic para descargar
        btnDescargar.setOnClickListener {
            alertDialog.dismiss()
            descargando = true
            barProgreso.setProgress(0)
            barProgreso.setVisibility(View.VISIBLE)


            //START SERVIVIO
            val intent = Intent(this, DescargaBackground::class.java)
            // The JSON string is built before the list is cleared, so clearing it on the next line
            // does not change the extra that was already put in.
            intent.putExtra("json", Gson().toJson(arrayDesarrollosDescarga))
            arrayDesarrollosDescarga.clear()
            startService(intent)
        }
        // Ids of developments already stored on the device. They are used below to mark rows as
        // downloaded.
        var lista = Utilerias().cargarDesarrollosGuardados(
            activity
        )



        arrDesarrollos = arrayListOf<Desarrollo>()
        if (Desarrollos.corporativo != null) {
            if (Desarrollos.corporativo!!.desarrollos != null) {
                Desarrollos.corporativo!!.desarrollos!!.entries.sortedBy { it.value.orden }.forEach {
                    if (it.value.enApp && !it.value.eliminado) {
                        // Si ya está entre los desarrollos guardados, se marca como descargado
                        for (i in 0 until lista!!.size) {
                            if (it.value.id == lista[i]) {
                                // The flag is set on the Desarrollo held in the corporate's map,
                                // so it stays on that object after the dialog closes.
                                it.value.descargado = true

                                break
                            }
                        }
                        arrDesarrollos!!.add(it.value)
                    }
                }
                layoutManager = LinearLayoutManager(activity)



                // Row clicks only log here. The third argument passes this activity as the
                // VistaDesarrollo, whose vistaDesarrollo fills arrayDesarrollosDescarga.
                adapter = AdapterDesarrollos(
                    arrDesarrollos!!,
                    object : elvovo.ClickListenerDesarrollo {


                        override fun onClick(vista: View, posicion: Int) {
                            Log.e(
                                "onClick",
                                posicion.toString() + "   " + arrDesarrollos!![posicion].nombreCorto
                            )
                        }
                    },
                    this
                )
                recyclerDesarrollos.layoutManager = layoutManager
                recyclerDesarrollos.adapter = adapter
            }
        }
        val window = alertDialog.window
        window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        window.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        window.setBackgroundDrawable(ColorDrawable(0))
        alertDialog.show()
    }


    // Alterna el desarrollo en la lista de descarga: lo quita si ya estaba, si no lo agrega
    override fun vistaDesarrollo(index: String) {

        // Despite its name, agregado becomes true when the id was found and removed. For example,
        // with [a, b], the call b leaves [a], and then the call c gives [a, c].
        var agregado = false
        for (i in 0 until arrayDesarrollosDescarga.size) {
            if (arrayDesarrollosDescarga[i] == index) {
                // The loop breaks right after removeAt, so the shifted indices are never read.
                arrayDesarrollosDescarga.removeAt(i)

                agregado = true
                break
            }
        }

        if (!agregado) {
            arrayDesarrollosDescarga.add(index)
        }

        for (i in 0 until arrayDesarrollosDescarga.size) {
            Log.e("escarga", arrayDesarrollosDescarga[i])
        }


    }

    /**
     * Reads a JSON array of ids from the desarrollosNoDescargados preferences under desarrollos. A
     * missing key only logs. An empty array shows nothing. Any other array opens mostrarPantalla
     * with those ids.
     */
    private fun cargarDesarrollosNODescargados() {
        var sharedGeneral =
            this.applicationContext.getSharedPreferences(
                "desarrollosNoDescargados",
                Context.MODE_PRIVATE
            )

        val gson = Gson()

        var json = sharedGeneral.getString("desarrollos", null)
        if (json != null) {
            Log.e("desanogua", json.toString())
            var desarrolloListaId: Array<String> = gson.fromJson(json, Array<String>::class.java)
            var n = desarrolloListaId.toList()
            for (i in 0 until n.size) {
                Log.e("desanogua", n.get(i))


            }

            if (n.size > 0) {
                mostrarPantalla(this, n)
            }

        } else {
            Log.e("esnul6", "achis ñeñe")
        }
    }


    /**
     * Tells the user how many developments are pending and offers to download them. The download
     * button starts DescargaBackground with the same ids, just as the download picker does. Accept
     * only closes the dialog. This method never removes the ids from the preferences.
     */
    fun mostrarPantalla(context: Activity, n: List<String>) {
        Log.e("dasdas", "asdasd")
        val dialogBuilder = Dialog(context!!)
        dialogBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogBuilder.setCancelable(false)
        dialogBuilder.setContentView(R.layout.desarrollo_no_descargado)

        // set the custom dialog components - text, image and button
        val btnAceptar = dialogBuilder
            .findViewById<Button>(R.id.btnAceptarLimit)
        val btnAplicaciones = dialogBuilder
            .findViewById<Button>(R.id.btnAplicaciones)
        val lblx =
            dialogBuilder.findViewById<TextView>(R.id.lblDescargar)

        // With three pending ids, the text begins "Existen 3 desarrollos pendientes por
        // descargar."
        lblx!!.setText("Existen ${n.size} desarrollos pendientes por descargar. \n" + " ¿Deseas descargarlos ahora?")

        btnAplicaciones.setOnClickListener {

            dialogBuilder.dismiss()
            descargando = true
            barProgreso.setProgress(0)
            barProgreso.setVisibility(View.VISIBLE)


            //START SERVIVIO
            val intent = Intent(this, DescargaBackground::class.java)

            intent.putExtra("json", Gson().toJson(n))
            startService(intent)
        }

        btnAceptar.setOnClickListener { dialogBuilder.dismiss() }

        val window = dialogBuilder.getWindow()
        window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        window.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        window.setBackgroundDrawable(ColorDrawable(0))
        dialogBuilder.show()
    }

    /**
     * Opens a full-screen confirmation that closes on a touch outside or on No.
     */
    private fun cerrarSesion() {


        val alertDialog: Dialog = Dialog(this, android.R.style.Theme_Dialog)

        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(R.layout.cerrar_sesion)
        val window = alertDialog.window
        window!!.setBackgroundDrawable(ColorDrawable(0))

        alertDialog.setCanceledOnTouchOutside(true)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        window.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        window.setBackgroundDrawable(ColorDrawable(0))

        val no = alertDialog.findViewById<TextView>(R.id.lblNo)
        val si = alertDialog.findViewById<TextView>(R.id.lblSi)

        no.setOnClickListener { alertDialog.dismiss() }

        // This clears the client data through borrarDatosCte, signs the user out and opens Login. finish removes this
        // screen from the back stack, so Back does not return to it.
        si.setOnClickListener {
            var utilerias = Utilerias()
            utilerias.borrarDatosCte(applicationContext)
            FirebaseAuth.getInstance().signOut()
            startActivity(
                Intent(
                    this@MenuHomeDesarrollosPhone,
                    Login::class.java
                )
            )
            finish()
            alertDialog.dismiss()
        }
        alertDialog.show()
    }


    override fun onStop() {
        super.onStop()
    }


    /**
     * This does nothing when no corporate is stored. Otherwise it keeps a live listener, so every
     * change to the corporate document repeats all of these steps: service URLs, assets download,
     * logo, and search config. Each call to this method replaces the previous listener.
     */
    fun consultaCorporativo() {
        val utilerias = Utilerias()
        Log.e("vamo_consulta", "__lalala " + utilerias.obtenerCorporativo(applicationContext!!))
        // An empty stored id means no corporate has been chosen yet, so no listener is registered.
        if (utilerias.obtenerCorporativo(applicationContext!!).isNotEmpty()) {
            FirebaseApp.initializeApp(this!!.applicationContext!!)
            val db = FirebaseFirestore.getInstance()
            val docRef = db.collection("Corporativos")
                .document(utilerias.obtenerCorporativo(applicationContext!!))

            // The old registration is removed first, so at most one document is watched at a time.
            registroCorporativo?.remove()
            registroCorporativo = docRef.addSnapshotListener { snapshot, e ->
                if (e != null) {
                    Log.e("", "Listen faiasdled!", e)
                    return@addSnapshotListener
                }
                // A snapshot without data, such as a document that does not exist, is skipped and
                // changes nothing.
                if (snapshot != null && snapshot.getData() != null) {
                    corporativo = snapshot.toObject(Corporativo::class.java)
                    if (corporativo != null) {
                        if (corporativo!!.configEmailServices != null) {
                            Log.e("urlRoot", corporativo!!.configEmailServices!!.urlRoot.toString())
                            // Servicios holds these URLs for other code, and they are overwritten
                            // on every snapshot that carries configEmailServices.
                            Servicios.urlRoot = corporativo!!.configEmailServices!!.urlRoot
                            Servicios.urlPDFs = corporativo!!.configEmailServices!!.urlPDFs
                        }

                        Log.e("mostrarLogoDesarrollos",corporativo!!.mostrarLogoDesarrollos.toString())
                        if (corporativo!!.assets != null) {
                            if (corporativo!!.assets!!.paquete != null) {
                                Log.e("paquete",  corporativo!!.assets!!.paquete!!.idMedia.toString())
                                // Realm.init runs before getDefaultInstance, because the default
                                // instance needs an initialized Realm.
                                Realm.init(this.applicationContext)
                                var medio: MediaBD? =
                                    Realm.getDefaultInstance().where(MediaBD::class.java)
                                        .equalTo("id", corporativo!!.assets!!.paquete!!.idMedia)
                                        .findFirst()

                                // The assets download is requested again on each snapshot that has
                                // a package. Its idMedia is passed on.
                                var des = DescargaMenu()
                                des.descargaAssets(
                                    corporativo!!.assets!!.paquete!!.idMedia,
                                    applicationContext
                                )
                            }
                        }

                        if (corporativo!!.imagen != null) {
                            if (corporativo!!.imagen!!.imagenLogo != null) {
                                utilerias.colocarImagen(
                                    corporativo!!.imagen!!.imagenLogo,
                                    lblNombre,
                                    applicationContext
                                )
                            } else {
                                Log.e("null", "imagen")
                            }
                        } else {
                            Log.e("null", "imagen")
                        }

                        if (corporativo!!.configBusqueda != null) {

                            val sharedPreferences = getSharedPreferences("configBusqueda", Context.MODE_PRIVATE)
                            val editor = sharedPreferences.edit()
                            // Each numeric limit is stored as a Long under its own key in
                            // configBusqueda.
                            editor.putLong("areaTotalMaxima", corporativo!!.configBusqueda!!.areaTotalMaxima.toLong())
                            editor.putLong("areaTotalMinima", corporativo!!.configBusqueda!!.areaTotalMinima.toLong())
                            editor.putLong("precioMaximo", corporativo!!.configBusqueda!!.precioMaximo.toLong())
                            editor.putLong("precioMinimo", corporativo!!.configBusqueda!!.precioMinimo.toLong())
                            // recamaras and status are optional. When one of them is missing from
                            // a new snapshot, the value stored earlier under that key stays,
                            // because the editor is not cleared first.
                            if (corporativo!!.configBusqueda!!.recamaras != null) {
                                editor.putInt("recamaras", corporativo!!.configBusqueda!!.recamaras!!.toInt())
                            }
                            if (corporativo!!.configBusqueda!!.status != null) {
                                editor.putInt("status", corporativo!!.configBusqueda!!.status!!.toInt())
                            }
                            editor.putLong("precioMinimo", corporativo!!.configBusqueda!!.precioMinimo.toLong())
                            editor.commit()
                            Log.e("Guardado", "Shared")
                            Log.e("sharedPreference", ""+ sharedPreferences.getLong("areaTotalMaxima", 0))
                        }else{
                            // With no configBusqueda in the document, every stored search setting
                            // is removed.
                            getSharedPreferences("configBusqueda", Context.MODE_PRIVATE).edit().clear().commit()
                        }
                        Log.e("rolok_change", rolok)
                    } else {
                        Log.e("Corporativo", "Nullll")
                    }

                }
            }
        }
    }

    /**
     * An inner class, so it can reach the activity's bar, banner and descargando flag. Progress
     * 100 ends a download: it hides the bar, shows the banner and clears the flag. ACTION_FIN only
     * logs. The out-of-memory action shows PantallaLimiteMemoria, hides the bar and clears the
     * flag without showing the banner.
     */
    inner class ProgressReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == DescargaBackground.ACTION_PROGRESO) {
                // A missing progreso extra counts as 0.
                val progreso = intent.getIntExtra("progreso", 0)
                Log.e("Hola", "Hola")
                barProgreso.setProgress(progreso)

                if(progreso==100){
                    barProgreso.setVisibility(View.GONE)
                    linearDescarga.setVisibility(View.VISIBLE)
                    descargando = false
                }
                Log.e("progresito", progreso.toString())
            } else if (intent.action == DescargaBackground.ACTION_FIN) {
                Log.e("ACTION_FIN","ACTION_FIN")
            }else if (intent.action == DescargaBackground.ACTION_SIN_MEMORIA) {
                Log.e("ACTION_SIN_MEMORIAxD","descargo ACTION_SIN_MEMORIA")
                val limite = PantallaLimiteMemoria()
                limite.mostrarPantalla(this@MenuHomeDesarrollosPhone)
                barProgreso.setVisibility(View.GONE)
                descargando = false
            }


        }
    }

}
