/*
 * Shows in a RecyclerView the developments a role may open, and starts CajonActivity with the
 * chosen development's id. The companion's entrar builds the fragment, stores the activity and
 * role, and calls consultaRoles, which listens to that role's document in Firestore. Each snapshot
 * becomes a Roles, and its desarrollos map goes to mostrarListado. That method fetches the
 * corporate's developments through Utilerias and filters them by the map. The listener is kept in
 * registroRoles until onDestroy, and recyclerDesarrollos is touched only after the isAdded and
 * view check.
 */
package prirefen

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cajon.CajonActivity
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import modelo.DesarrolloResumen
import modelo.Roles
import mx.valrofen.R
import utilerias.CallBackCorporativo
import utilerias.Utilerias

class ListaDesarrollosPhone: Fragment() {

    /**
     * Set only by entrar. When it is null, consultaRoles just logs and mostrarListado does
     * nothing.
     */
    var context: Activity? = null

    lateinit var recyclerDesarrollos: RecyclerView
    /**
     * Stays empty unless entrar receives a non-null role.
     */
    var rol = ""
    private var registroRoles: ListenerRegistration? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_lista_desarrollos_phone, container, false)
        recyclerDesarrollos = view.findViewById(R.id.recyclerDesarrollos) as RecyclerView
        return view
    }

    override fun onDestroy() {
        // Removing the registration stops further snapshot callbacks, and nulling it makes a
        // repeated call do nothing.
        registroRoles?.remove()
        registroRoles = null
        super.onDestroy()
    }


    /**
     * An empty role returns at once with no listener. The listener is removed in onDestroy; until
     * then every change to the role document builds the list again.
     */
    fun consultaRoles(rol: String) {
        if(rol.isEmpty())
            return
        context?.let{
            // Listens to Corporativos/{corporate id}/Roles/{rol}, where Utilerias derives the
            // corporate id from the stored activity.
            registroRoles = FirebaseFirestore.getInstance()
                .collection("Corporativos").document(Utilerias().obtenerCorporativo(it))
                .collection("Roles").document(rol).addSnapshotListener(object : EventListener<DocumentSnapshot> {
                    override fun onEvent(snapshot: DocumentSnapshot?,
                                         e: FirebaseFirestoreException?) {
                        // An error is logged, and this event ends without touching the list.
                        if (e != null) {
                            Log.e("","Listen failed!", e)
                            return
                        }
                        // A missing document has null data and is ignored, so the list keeps
                        // whatever it showed before.
                        if (snapshot != null && snapshot.data != null) {
                            snapshot.let {
                                // A failed conversion or a Roles without desarrollos only logs and
                                // leaves the list unchanged.
                                val roles : Roles? = it.toObject(Roles::class.java)
                                roles?.let {
                                    Log.e("roles",it.nombre.toString())
                                    it.desarrollos?.let {
                                        // Each permission entry is logged before the map is passed
                                        // on whole.
                                        for (entry: Map.Entry<String, Boolean> in it.entries) { Log.e("Roles_Desarr", entry.key.toString() + " - " + entry.value.toString())
                                        }
                                        mostrarListado(it)
                                    } ?: kotlin.run {
                                        Log.e("Corporativo", "Nullll")
                                    }
                                } ?: kotlin.run {
                                    Log.e("Corporativo", "Nullll")
                                }
                            }
                        }
                    }
                })
        } ?: kotlin.run {
            Log.e("null", "activity null")
        }
    }

    /**
     * Keeps only developments whose id is mapped to true in desarrolloPermiso. A key mapped to
     * false or a missing key is filtered out.
     */
    fun mostrarListado(desarrolloPermiso: Map<String, Boolean>){
        context?.let {
            Utilerias().consultarCorporativo(it, object : CallBackCorporativo
            {
                override fun onCallback(desarrollos: ArrayList<DesarrolloResumen>)
                {

                    Log.e("desarrollos", desarrollos.size.toString())
                    val arrayDesarrollo: ArrayList<DesarrolloResumen> = arrayListOf()

                    // For developments with ids A, B and C and a map {A: true, B: false}, only A
                    // is kept, in the order of desarrollos.
                    for (i in 0 until desarrollos.size)
                    {
                        if (desarrolloPermiso[desarrollos[i].id] == true) {
                            arrayDesarrollo.add(desarrollos[i])
                        }
                    }
                    // The click handler indexes the filtered arrayDesarrollo, so position 0 is the
                    // first permitted development, not the first one in desarrollos.
                    val adaptadorDesarrollo = AdapterDesarrollosPhone(arrayDesarrollo, object: ClickListenerMenu1
                    {
                        override fun onClick(posicion: Int)
                        {
                            // Uses the fragment's activity, not the stored context, as the
                            // Intent's source.
                            startActivity(
                                Intent(
                                    activity,
                                    CajonActivity::class.java
                                ).putExtra("idDesarrollo",arrayDesarrollo[posicion].id))
                        }
                    },it)
                    // Layout manager and adapter are replaced on every callback. A callback that
                    // arrives while the fragment has no view is skipped.
                    if (!isAdded || view == null) return
                    recyclerDesarrollos.layoutManager = LinearLayoutManager(activity)
                    recyclerDesarrollos.adapter = adaptadorDesarrollo
                }
            })
        }
    }

    companion object{
        /**
         * A null rol_ returns a fragment with no context and no listener, so it never loads a
         * list.
         */
        @JvmStatic fun entrar (rol_: String?, applicationContext: Activity): ListaDesarrollosPhone {
            val login = ListaDesarrollosPhone()
            rol_?.let {
                login.context = applicationContext
                login.rol = it
                Log.e("Rolex",login.rol.toString())
                // Runs before the fragment is attached or has a view.
                login.consultaRoles(login.rol)
            }
            return login
        }
    }

}
