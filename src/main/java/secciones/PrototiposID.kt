/*
 * Builds the list the prototype screen shows: the current desarrollo's clusters in orden order,
 * each as a header row followed by the prototypes assigned to it, also in orden order. All the
 * work happens once in onCreateView. A flat ArrayList of Prototipo and a map of every prototype by
 * key are handed to AdapterProtoRecycler. Header and spacer rows are plain Prototipo objects,
 * marked by nombre "Header" and by an empty nombre. On a tablet the list is laid out in a
 * two-column grid and spacers keep each header on a row of its own; otherwise it is a single
 * column.
 */
package secciones

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import menu_principal.FragmentDesarrollo
import modelo.ListaProto
import modelo.Prototipo
import mx.valrofen.R
import secciones.prototipos.AdapterProtoRecycler
import utilerias.Utilerias

/**
 * Fragmento que muestra el listado de prototipos y clusters de un proyecto de la app.
 * En esta pantalla se le muestra al usuario un listado por clusters y dentro de cada cluster
 * muestra los prototipos que contiene.
 */
class PrototiposID : FragmentDesarrollo() {

    /**
     * Método en el que se inicializan las conexiones entre vistas y se agrega la lógica del fragmento
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_prototipos_id, container, false)
        val recyclerPrototipos = root.findViewById<RecyclerView>(R.id.recyclerPrototipos)
        val arrProtoRecycler = ArrayList<Prototipo>()
        // Keyed by the prototype's map key. Every prototype is put here while scanning, whether or
        // not it matches a cluster, and a prototype seen again under a later cluster just
        // overwrites its own entry.
        val mapProtos = HashMap<String, Prototipo>()

        val clusters = desarrollo.clusters
        // With no clusters, or with no prototypes below, the adapter and layout manager are never
        // set and the recycler stays empty.
        if (clusters != null) {
            val utilerias = Utilerias()
            val tabletDevice = utilerias.isTabletDevice(context!!)
            val clustersBach = clusters.entries.sortedBy { it.value.orden }
            val prototipos =desarrollo.prototipos
            if (prototipos != null) {
                val protosBach = prototipos.entries.sortedBy { it.value.orden }
                for ((keyCluster, cluster) in clustersBach) {
                    val idCluster = cluster.id
                    val listaProto=ListaProto()
                    listaProto.nombre = cluster.nombre

                    // En tableta (2 columnas) se rellena para que el encabezado empiece en una fila nueva
                    if (arrProtoRecycler.size % 2 != 0 && tabletDevice) {
                        val espacios = Prototipo()
                        espacios.nombre = ""
                        arrProtoRecycler.add(espacios)
                    }

                    val headerCluster = Prototipo()
                    headerCluster.nombreCluster = cluster.nombre
                    headerCluster.nombre = "Header"
                    arrProtoRecycler.add(headerCluster)

                    // En tableta el encabezado ocupa la fila completa
                    if (tabletDevice) {
                        val espacios = Prototipo()
                        espacios.nombre = ""
                        arrProtoRecycler.add(espacios)
                    }
                    // Each cluster rescans all prototypes, so a prototype listed under several
                    // clusters appears once under each of them.
                    for ((keyProto, proto) in protosBach) {
                        mapProtos[keyProto] = proto
                        val clustersPrototipo = proto.clusters
                        if (clustersPrototipo != null) {
                            for ((keyClusterPrototipo, clusterPrototipo) in clustersPrototipo) {
                                // Membership is tested by looking up idCluster in the prototype's
                                // own clusters map, whatever the loop entry is. On a hit the
                                // prototype is handled once, and the break ends the scan of that
                                // map.
                                if (clustersPrototipo[idCluster] != null) {
                                    // If mostrarProtosPrincipales is null or false, every member
                                    // is added. If it is true, only prototypes whose
                                    // caracteristicas.principal is true are kept, and a null
                                    // caracteristicas or principal leaves the prototype out.
                                    desarrollo.mostrarProtosPrincipales?.let { mostrarPrincipales ->
                                        if (mostrarPrincipales) {
                                            proto.caracteristicas?.principal?.let { principal ->
                                                if (principal) {
                                                    proto.nombreCluster = cluster.nombre
                                                    arrProtoRecycler.add(proto)
                                                    listaProto.prototipo.add(proto)
                                                }
                                            }
                                        } else {
                                            proto.nombreCluster = cluster.nombre
                                            arrProtoRecycler.add(proto)
                                            listaProto.prototipo.add(proto)
                                        }
                                    } ?: run {
                                        proto.nombreCluster = cluster.nombre
                                        arrProtoRecycler.add(proto)
                                        listaProto.prototipo.add(proto)
                                    }
                                    break
                                }
                            }
                        }
                    }
                }
                // context!! throws if the fragment is not attached when the view is created.
                val adProtoRecycler = AdapterProtoRecycler(arrProtoRecycler, context!!, mapProtos)
                if (tabletDevice){
                    recyclerPrototipos.layoutManager = GridLayoutManager(activity, 2)
                }else{
                    recyclerPrototipos.layoutManager = LinearLayoutManager(activity)
                }
                Log.e("protosAgregar", arrProtoRecycler.size.toString())
                for (index in 0..arrProtoRecycler.size - 1) {
                    Log.e("protosAgregar", "${arrProtoRecycler[index].nombreCluster} ${arrProtoRecycler[index].nombre}")
                }
                recyclerPrototipos.adapter = adProtoRecycler
            }
        }
        return root
    }

}
