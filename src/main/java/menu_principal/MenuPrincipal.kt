/*
 * Shows a full-screen, landscape screen for one development, whose id arrives as the
 * "idDesarrollo" intent extra. onCreate listens to that development's Firestore document. The
 * first snapshot with data becomes a DesarrolloDetalle held in desarrollo and is used once by
 * crearMenu to build the side menu; later snapshots only refresh the fragment on screen. crearMenu
 * keeps the active menu entries, adds icon names and colours from Desarrollos.corporativo, and
 * looks up an optional MediaBD in Realm. adapterMenu then sorts the items, opens the second one,
 * and swaps in section fragments that it loads by class name from the secciones package.
 */
package menu_principal

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException

import elvovo.Desarrollos

import io.realm.Realm

import modelo.DesarrolloDetalle
import modelo.MediaBD
import modelo.MenuItem23

import mx.valrofen.R

import utilerias.Utilerias
import utilerias.Variables

class MenuPrincipal : AppCompatActivity() {

    /**
     * Root layout; its background takes the form colour only when Utilerias provides one.
     */
    lateinit var fragmenmenu1: RelativeLayout
    /**
     * Null until the first snapshot with data arrives, so onEvent uses its null state to tell the
     * first load from an update.
     */
    var desarrollo: DesarrolloDetalle? = null
    /**
     * Assigned only by adapterMenu, and only when there are at least two menu items; the click
     * listener needs it set before it can refresh the list.
     */
    lateinit var adapter: AdapterMenu
    var fragmentDesarrollo: FragmentDesarrollo? = null
    /**
     * Holds "V" or "H", is copied into Variables.orientacion, and is passed to sections as the
     * "orientacion" argument.
     */
    var orientacion = "V"
    var cambio = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        setContentView(R.layout.activity_menu_principal)

        fragmenmenu1 = findViewById(R.id.fragmenmenu1)!!

        val colores = Utilerias().colores()
        colores?.colorForma?.let { itColor ->
            fragmenmenu1.setBackgroundColor(Color.parseColor(itColor.hexColor))
        }

        // The extra is required: if it is missing, this line throws before any listener is
        // registered.
        val idDesarrolloActivity = intent.getStringExtra("idDesarrollo")!!

        val db = FirebaseFirestore.getInstance()
        // Reads the document at Corporativos/{corporativo}/Desarrollos/{id}; the listener fires
        // once with the current state and again on every change.
        db.collection("Corporativos")
            .document(Utilerias().obtenerCorporativo(applicationContext))
            .collection("Desarrollos")
            .document(idDesarrolloActivity)
            .addSnapshotListener(object : EventListener<DocumentSnapshot?> {
                override fun onEvent(
                    snapshot: DocumentSnapshot?,
                    e: FirebaseFirestoreException?
                ) {
                    // On error the snapshot is not read, so the screen keeps what it last showed.
                    if (e != null) {
                        Log.e("".toString(), "Listen failed!", e)
                        return
                    }

                    // Firestore returns null data for a document that does not exist, and then
                    // nothing changes.
                    if (snapshot!!.data != null) {
                        // Only the first snapshot with data builds the menu, so later changes to
                        // menu entries do not rebuild it.
                        if (desarrollo == null) {
                            desarrollo = snapshot.toObject(
                                DesarrolloDetalle::class.java
                            )!!
                            desarrollo?.let {
                                it.id = idDesarrolloActivity
                                crearMenu()
                            }
                        } else {
                            // Later snapshots replace desarrollo with fresh data, and the
                            // requested id is set on it again.
                            desarrollo = snapshot.toObject(
                                DesarrolloDetalle::class.java
                            )
                            desarrollo?.let {
                                it.id = idDesarrolloActivity

                                // fragmentDesarrollo is set by addFragment when the menu is first
                                // built; it stays null if no fragment was added, and then the
                                // update is skipped.
                                fragmentDesarrollo?.actualizaDesarrollo(desarrollo!!)
                            } ?: run {
                                Log.e("Error ", "Desarrollo NO encontrado")
                            }

                        }

                    }
                }


            })


    }

    /**
     * Needs desarrollo to be set first; if desarrollo or its menu is null, the list stays empty
     * and only the package lookup below runs.
     */
    fun crearMenu() {

        val rvMenu = findViewById<RecyclerView>(R.id.recyclerMenu)

        val arrayMenuItem = arrayListOf<MenuItem23>()

        desarrollo?.let {
            it.menu?.let {
                for ((key, value) in it) {
                    // Only entries whose activo flag is true become items; their order is fixed
                    // later by posicion.
                    if (value.activo) {
                        val item = MenuItem23(value)
                        // The entry's icono is a key into the corporate menu assets; when the key
                        // matches, the asset's icon name and colour are copied onto the item, and
                        // otherwise the item is added without them.
                        value.icono?.let { itKey ->

                            Desarrollos.corporativo?.assets?.menu?.get(itKey)?.let {
                                Log.e("nombre_icon","${it.icono}")
                                Log.e("nombre_icon","${it.nombre}")
                                item.nombreIcon = it.icono


                                it.color?.let {
                                    item.colorIcon = it.hexColor
                                }
                            }

                        }

                        arrayMenuItem.add(item)
                    }
                }
            }

        }

        // If Desarrollos.corporativo is null, neither branch runs, so no adapter or first section
        // is created.
        Desarrollos.corporativo?.let { corporativo ->
            corporativo.assets?.paquete?.let { paqueteId ->
                Log.e("paquete", "${paqueteId.idMedia}")
                // Realm is initialised before getDefaultInstance; the first MediaBD whose id
                // equals the package's idMedia, or null, is passed to the adapter.
                Realm.init(applicationContext)
                val file = Realm.getDefaultInstance().where(
                    MediaBD::class.java
                ).equalTo("id", paqueteId.idMedia).findFirst()

                adapterMenu(arrayMenuItem, file, rvMenu)

            } ?: run {
                adapterMenu(arrayMenuItem, null, rvMenu)
            }
        }

    }


    fun adapterMenu(arrayMenu: ArrayList<MenuItem23>, file: MediaBD?, recyclerMenu: RecyclerView) {

        // The sort is stable and ascending by posicion, so items with posicion 2, 0, 1 end up
        // ordered 0, 1, 2.
        val arrayOrdenado = arrayMenu.sortedWith(compareBy(
            { it.posicion },
            { it.posicion }
        ))

        // With fewer than two items nothing is shown, because index 0 is the close entry and index
        // 1 is the default section.
        if (arrayOrdenado.size > 1) {
            arrayOrdenado[1].seleccionado = true

            val onClickMenu = object : ClickListenerMenu {
                override fun onClick(vista: View, position: Int) {
                    // Position 0 closes the menu; any other opens its section
                    if (position > 0) {

                        (0..arrayOrdenado.size - 1).forEach {
                            arrayOrdenado[it].seleccionado = position == it
                        }

                        // True when any menu item, not just the tapped one, is the horizontal
                        // availability screen; in that case every section opens with "H".
                        val ocultan = arrayOrdenado.any {
                                it.storyboardID.equals("DisponibilidadHRZID")
                        }

                        adapter.notifyDataSetChanged()

                        val id: String

                        // The horizontal availability entry loads the class DisponibilidadID with
                        // orientation "H".
                        if (arrayOrdenado[position].storyboardID.equals("DisponibilidadHRZID")) {
                            orientacion = "H"
                            Variables.orientacion = "H"
                            id = "DisponibilidadID"

                        } else {

                            if (ocultan) {
                                orientacion = "H"
                                Variables.orientacion = "H"
                            } else {
                                orientacion = "V"
                                Variables.orientacion = "V"
                            }

                            id = arrayOrdenado[position].storyboardID!!
                        }

                        Log.e(
                            "orientacion",
                            " $orientacion ----- ${arrayOrdenado[position].storyboardID}"
                        )

                        // storyboardID must name a class in secciones that has a no-argument
                        // constructor and is a FragmentDesarrollo; otherwise this line throws.
                        val fragment =
                            Class.forName("secciones.$id").newInstance() as FragmentDesarrollo
                        fragment.desarrollo = desarrollo!!

                        // Each branch assigns a new Bundle, so only one of these reaches the
                        // fragment: galeriaKey if it is present, otherwise orientacion.
                        arrayOrdenado[position].galeriaKey?.let { id ->
                            val args = Bundle()
                            args.putString("galeriaKey", id)
                            fragment.arguments = args
                        } ?: run {

                            val args = Bundle()

                            args.putString("orientacion", orientacion)
                            fragment.arguments = args
                        }

                        // For EsferasID the arguments are replaced again, so the fragment gets
                        // only the matterport flag, which is true when the title is exactly
                        // "Matterport".
                        if (arrayOrdenado[position].storyboardID.equals("EsferasID")) {
                            if (arrayOrdenado[position].titulo == "Matterport") {
                                val args = Bundle()
                                args.putBoolean("matterport", true)
                                fragment.arguments = args
                            } else {
                                val args = Bundle()
                                args.putBoolean("matterport", false)
                                fragment.arguments = args
                            }

                        }


                        addFragment(fragment)

                    } else {
                        finish()
                    }

                }
            }

            adapter = AdapterMenu(file, arrayOrdenado, onClickMenu, applicationContext)
            // The default section opens with no arguments, before the menu is attached to the
            // list.
            val fragment =
                Class.forName("secciones.${arrayOrdenado[1].storyboardID}").newInstance() as FragmentDesarrollo
            fragment.desarrollo = desarrollo!!

            addFragment(fragment)

            recyclerMenu.layoutManager = LinearLayoutManager(applicationContext)
            recyclerMenu.adapter = adapter

        }

    }

    /**
     * Replaces the content of frameLayout and tags it with the class's simple name; the commit
     * runs asynchronously. Storing the fragment in fragmentDesarrollo lets onEvent forward later
     * updates to whichever section was added last.
     */
    private fun addFragment(fragment: FragmentDesarrollo) {
        fragmentDesarrollo = fragment
        supportFragmentManager.beginTransaction()
            .replace(R.id.frameLayout, fragment, fragment.javaClass.simpleName)
            .commit()
    }
}
