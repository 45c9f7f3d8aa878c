/*
 * Shows one development record from Firestore, named by the "idDesarrollo" intent extra, inside a
 * screen with a navigation drawer. onCreate sets up the toolbar and views, then registers a
 * snapshot listener. The first snapshot with data builds the drawer through crearMenu; later
 * snapshots are passed to the fragment on screen. crearMenu picks and decorates the menu entries,
 * looks up an optional media record in Realm and hands off to adapterMenu, which sorts the
 * entries, builds the adapter and shows the entry at index 1. A tapped entry creates a fragment
 * class by name and swaps it into the container through addFragment, and the listener is removed
 * in onDestroy.
 */
package cajon

import android.app.Dialog
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.creageek.segmentedbutton.SegmentedButton
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import elvovo.Desarrollos
import io.realm.Realm
import menu_principal.AdapterMenu
import menu_principal.ClickListenerMenu
import menu_principal.FragmentDesarrollo
import modelo.ConfiguracionesDisponibles
import modelo.DesarrolloDetalle
import modelo.MediaBD
import modelo.MenuItem23
import mx.valrofen.R
import org.greenrobot.eventbus.EventBus
import secciones.disponibilidad.MensajeBus
import utilerias.Utilerias

class CajonActivity : AppCompatActivity(){

    lateinit var toolbar: Toolbar
    lateinit var drawerLayout: DrawerLayout
    lateinit var drawerToggle: ActionBarDrawerToggle
    lateinit var lblNombre: ImageView
    lateinit var lblTitulo: TextView
    lateinit var linearDrawer: LinearLayout
    lateinit var adapter: AdapterMenu
    lateinit var imgAbrirListado: ImageView
    lateinit var imgConfiguracion: ImageView

    /**
     * Holds the fragment last passed to addFragment, so later snapshots can push updated data into
     * whatever section is showing.
     */
    var fragmentDesarrollo: FragmentDesarrollo? = null
    var desarrollo: DesarrolloDetalle? = null

    companion object{
        /**
         * Lives in the companion, so it is shared by every instance and outlives this activity. It
         * starts at 1, the index adapterMenu shows first, and each tap on a position above 0
         * overwrites it.
         */
        var itemSeleccionado = 1
    }

    /**
     * Copied from the development when the availability section is opened. The settings dialog
     * reads it to decide whether to show and wire the language choice.
     */
    var configuracionesDisponibles: ConfiguracionesDisponibles? = null

    /**
     * Kept so onDestroy can detach the Firestore listener.
     */
    private var registroDesarrollo: ListenerRegistration? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val utilerias = Utilerias()
        // Both branches inflate the same layout; only the locked orientation differs, landscape on
        // tablets and portrait otherwise.
        if(utilerias.isTabletDevice(applicationContext)){
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            setContentView(R.layout.cajon_activity)
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            setContentView(R.layout.cajon_activity)
        }

        toolbar = findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar!!.setTitle("")
        toolbar.setNavigationIcon(R.drawable.menu)
        drawerLayout = findViewById(R.id.drawerLayout) as DrawerLayout
        lblTitulo = findViewById(R.id.lblTitulo) as TextView
        linearDrawer = findViewById(R.id.linearDrawer) as LinearLayout
        imgAbrirListado = findViewById(R.id.imgAbrirListado) as ImageView
        imgConfiguracion = findViewById(R.id.imgConfiguracion) as ImageView
        // Both toolbar icons start hidden; the drawer click handler shows them only while the
        // availability section is active.
        imgAbrirListado.visibility = View.GONE
        imgConfiguracion.visibility = View.GONE


        lblNombre = findViewById(R.id.lblNombre) as ImageView
        // Posts a sticky MensajeBus with code 111, so a subscriber that registers later on the
        // default bus still receives the last such event.
        imgAbrirListado.setOnClickListener {
            EventBus.getDefault().postSticky(MensajeBus(111))
        }

        // Used as the Firestore document id and also written into the id of each DesarrolloDetalle
        // parsed from a snapshot.
        val idDesarrollo = intent.getStringExtra("idDesarrollo")

        val db = FirebaseFirestore.getInstance()
        val docRef = db.collection("Corporativos")
                .document(Utilerias().obtenerCorporativo(applicationContext))
                .collection("Desarrollos")
                .document(idDesarrollo)
        // Fires once with the current document and again on every change until the registration is
        // removed.
        registroDesarrollo = docRef.addSnapshotListener(object : EventListener<DocumentSnapshot> {
            override fun onEvent(snapshot: DocumentSnapshot?, e: FirebaseFirestoreException?) {
                if (e != null) {
                    Log.e("", "Listen failed!", e)
                    return
                }
                // Snapshots whose data is null are ignored. The first snapshot with data builds
                // the menu; each later one only refreshes the current fragment.
                if (snapshot!!.data != null) {
                    if (desarrollo == null) {
                        desarrollo = snapshot.toObject(DesarrolloDetalle::class.java)
                        desarrollo!!.id = idDesarrollo
                        crearMenu()
                    } else {
                        desarrollo = snapshot.toObject(DesarrolloDetalle::class.java)
                        if (desarrollo != null) {
                            desarrollo!!.id = idDesarrollo
                            // Relies on the first snapshot having gone through crearMenu and
                            // adapterMenu, which added the default fragment and set this field.
                            fragmentDesarrollo!!.actualizaDesarrollo(desarrollo!!)
                        } else {
                            Log.e("Error ", "Desarrollo NO encontrado")
                        }
                    }
                }
            }
        })


        // Builds the settings dialog each time the icon is tapped. It reads the saved language
        // from the "Configuracion" preferences, with "es" as the default, and writes only when
        // Aceptar is pressed.
        imgConfiguracion.setOnClickListener {
            val idioma = getSharedPreferences("Configuracion", Context.MODE_PRIVATE)
            val editor = idioma.edit()

            // Captured by both the segment listener and the accept button, so the choice is held
            // here until the dialog is closed.
            var idiomaSelect = idioma.getString("idioma","es")

            val alert = Dialog(this)
            alert.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // With cancel disabled, Aceptar is the only way to close the dialog, and it always
            // saves idiomaSelect, which keeps the stored value if nothing was switched.
            alert.setCancelable(false)
            alert.setContentView(R.layout.alert_configuracion)
            alert.window?.decorView?.setBackgroundResource(android.R.color.transparent)


            val layoutIdioma = alert.findViewById(R.id.alert_config_lyt_idioma) as LinearLayout

            val lblTitulo = alert.findViewById(R.id.alert_config_lblTitulo) as TextView
            val lblIdioma = alert.findViewById(R.id.alert_config_lblidioma) as TextView
            val segmentedIdioma = alert.findViewById(R.id.alert_config_idioma) as SegmentedButton
            val btnIdiomaUno = alert.findViewById(R.id.alert_config_idioma_uno) as RadioButton
            val btnIdiomaDos = alert.findViewById(R.id.alert_config_idioma_dos) as RadioButton

            val btnAceptar = alert.findViewById(R.id.alert_config_aceptar) as TextView




            //Fonts
            val regular = Typeface.createFromAsset(assets, "fonts/raleway_regular.ttf")


            //Apply
            lblTitulo.typeface = regular
            lblIdioma.typeface = regular
            btnIdiomaUno.typeface = regular
            btnIdiomaDos.typeface = regular
            btnAceptar.typeface = regular

            // Runs only when configuracionesDisponibles has been set by opening the availability
            // section. Otherwise nothing is preselected and no listener is attached. A null
            // permiteCambiarIdiomaCotizador counts as false.
            configuracionesDisponibles?.apply {
                if(permiteCambiarIdiomaCotizador != null && permiteCambiarIdiomaCotizador!!) layoutIdioma.visibility = View.VISIBLE

                if(idioma.getString("idioma","es") == "es"){
                    segmentedIdioma.check(btnIdiomaUno.id)
                }else{
                    segmentedIdioma.check(btnIdiomaDos.id)
                }

                segmentedIdioma.onSegmentChecked { _, segment ->
                    Log.d("creageek:segmented", "Segment ${segment.text} checked")
                    // Matches the segment's displayed text literally: "Español" gives "es" and any
                    // other segment gives "en".
                    if(segment.text == "Español") idiomaSelect = "es"
                    else idiomaSelect = "en"
                }
            }




            btnAceptar.setOnClickListener {
                editor.putString("idioma",idiomaSelect).apply()
                alert.dismiss()
            }
            alert.show()

        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Lets the toggle handle the toolbar's navigation tap; any other item falls through to the
        // default handling.
        if (::drawerToggle.isInitialized && drawerToggle.onOptionsItemSelected(item)) return true
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Detaches before super so no later snapshot reaches destroyed views or fragments; nulling
        // the field makes a second removal a no-op.
        registroDesarrollo?.remove()
        registroDesarrollo = null
        super.onDestroy()
    }


    /**
     * Called from the first snapshot with data and needs desarrollo to be non-null. It also gets
     * drawerLayout and lblNombre from onCreate.
     */
    fun crearMenu() {

        // drawerToggle is created here, not in onCreate, so onOptionsItemSelected checks that it
        // is initialized in case a menu item arrives before the first snapshot.
        drawerToggle = object : ActionBarDrawerToggle(this, drawerLayout, R.string.open, R.string.close) {}


        val recyclerMenu = findViewById(R.id.listaCajon) as RecyclerView

        val arrayMenuEnv: ArrayList<MenuItem23> = ArrayList<MenuItem23>()

        // The logo goes into lblNombre only when the corporate record has both imagen and
        // imagenLogo; otherwise the missing piece is only logged.
        Desarrollos.corporativo?.apply {
            
            imagen?.apply { 
                imagenLogo?.apply {
                    Log.e("imagenFondo.imagenLogo", "${imagenLogo.idMedia}")
                    Utilerias().colocarImagen(imagenLogo,lblNombre, applicationContext)
                } ?: kotlin.run { Integer.valueOf(Log.e("null","imagen")) }
            } ?: kotlin.run { Integer.valueOf(Log.e("null","imagen")) }

        }




        // Each active entry becomes a MenuItem23, except the amenities section. Its icono key is
        // looked up in the corporate assets menu map to set the icon name and, when there is a
        // color, its hex value.
        desarrollo!!.menu?.forEach { (key, menu) ->
            run {
                if (menu.activo) {

                    // The amenities section is left out of the drawer
                    if (!menu.storyboardID.equals("MREAmenidadesID")) {
                        Log.e("titulin", "${menu.icono}  ${menu.storyboardID}")
                        val menuItem = MenuItem23(menu)

                        menu.icono?.apply {
                            Desarrollos.corporativo?.assets?.menu?.get(this)?.apply {
                                Log.e("nombre_icon", "${this.icono}")
                                Log.e("nombre_icon", "${this.nombre}")
                                menuItem.nombreIcon = this.icono
                                this.color?.apply {
                                    menuItem.colorIcon = this.hexColor
                                }
                            }
                        }

                        arrayMenuEnv.add(menuItem)
                    }
                }
            }
        }

        // Realm.init must run before getDefaultInstance. The record whose id matches the package
        // idMedia is passed on, and it can be null when none matches. If Desarrollos.corporativo
        // is null, no branch runs and adapterMenu is never called.
        Desarrollos.corporativo?.apply {
            assets?.apply {
                paquete?.apply {
                    Log.e("paquete", "heyyy ${this.idMedia}")
                    Realm.init(applicationContext)
                    val bd = Realm.getDefaultInstance().where(MediaBD::class.java)
                            .equalTo("id", this.idMedia).findFirst()
                    adapterMenu(arrayMenuEnv,bd,recyclerMenu)
                } ?: kotlin.run {
                    Log.e("paquete", "heyyy na")
                    adapterMenu(arrayMenuEnv,null,recyclerMenu)
                }
            } ?: kotlin.run {
                Log.e("paquete", "heyyy ñe")
                adapterMenu(arrayMenuEnv,null,recyclerMenu)
            }
        }

    }

    fun adapterMenu(arrayMenu: ArrayList<MenuItem23>, file: MediaBD?, recyclerMenu: RecyclerView) {


        // Sorted by posicion in ascending order. sortedWith is stable, so entries with equal
        // positions keep the order in which they came from the menu map.
        val sortedList = arrayMenu.sortedWith(compareBy<MenuItem23> { it.posicion }.thenBy { it.posicion })

        val menu = object : ClickListenerMenu {


            override fun onClick(vista: View, position: Int) {
                // Position 0 is not a section: tapping it finishes the activity. Any other tap
                // records the index, redraws the list and closes the drawer before loading the
                // section.
                if (position > 0) {
                    itemSeleccionado = position
                    adapter.notifyDataSetChanged()
                    drawerLayout.closeDrawer(linearDrawer)

                    // Rewrites the entry in place, so both ids load the same fragment class and
                    // both show the availability icons on this and later taps.
                    if (sortedList.get(position).storyboardID.equals("DisponibilidadHRZID", false)) sortedList.get(position).storyboardID = "DisponibilidadID"

                    if (sortedList.get(position).storyboardID.equals("DisponibilidadID", false)) {
                        imgAbrirListado.visibility = View.VISIBLE

                        // Inside the inner apply, this is the development's configuration, so the
                        // qualified this is needed to store it on the activity.
                        desarrollo?.apply {
                            configuracionesDisponibles?.apply {
                                imgConfiguracion.visibility = View.VISIBLE
                                this@CajonActivity.configuracionesDisponibles = this
                            }
                        }

                    } else {
                        imgAbrirListado.visibility = View.GONE
                        imgConfiguracion.visibility = View.GONE
                    }

                    Log.e("secciones", "secciones.${sortedList.get(position).storyboardID}")

                    // The storyboard ID names a fragment class in the secciones package
                    val fragmento = Class.forName("secciones.${sortedList.get(position).storyboardID}").newInstance() as FragmentDesarrollo

                    // Every fragment gets the current development, which must already be loaded.
                    fragmento.desarrollo = desarrollo!!
                    lblTitulo.text = sortedList.get(position).titulo

                    // For EsferasID entries the matterport bundle replaces this one, so their
                    // galeriaKey is not passed on. The flag is true only when the title is exactly
                    // "Matterport".
                    sortedList.get(position).galeriaKey?.apply {
                        val bundle = Bundle()
                        bundle.putString("galeriaKey", this)
                        fragmento.setArguments(bundle)
                    }

                    if (sortedList.get(position).storyboardID.equals("EsferasID", false)) {

                        if(sortedList.get(position).titulo == "Matterport"){
                            val bundle = Bundle()
                            bundle.putBoolean("matterport", true)
                            fragmento.setArguments(bundle)
                        } else{
                            val bundle = Bundle()
                            bundle.putBoolean("matterport", false)
                            fragmento.setArguments(bundle)
                        }

                    }
                    addFragment(fragmento)

                } else {
                    finish()
                }
            }
        }
        adapter = AdapterMenu(file, sortedList, menu, applicationContext)


        // Shows index 1 at start, the same value itemSeleccionado starts with. With fewer than two
        // entries, get(1) throws IndexOutOfBoundsException.
        lblTitulo.text = sortedList.get(1).titulo
        val fragmento = Class.forName("secciones.${sortedList.get(1).storyboardID}").newInstance() as FragmentDesarrollo
        fragmento.desarrollo = desarrollo!!
        addFragment(fragmento)
        recyclerMenu.layoutManager = LinearLayoutManager(applicationContext)
        recyclerMenu.adapter = adapter
    }

    /**
     * Records the fragment for later snapshot updates, then replaces the container's contents,
     * tagged with the fragment's simple class name. commit() schedules the change rather than
     * running it at once.
     */
    private fun addFragment(fragment: FragmentDesarrollo) {
        Log.e("addFragment", "addFragment")
        fragmentDesarrollo = fragment
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment as Fragment,fragment::class.java.simpleName).commit()
    }

}
