/*
 * Shows every video of the current desarrollo in a two-column grid. onCreateView binds the
 * recycler and calls actualizar with desarrollo.videos. actualizar flattens the items of every
 * gallery into GaleriaVideosArr entries, sorts them by orden and installs a new AdapterVideoGrid.
 */
package secciones

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import menu_principal.FragmentDesarrollo
import modelo.GaleriaVideos
import modelo.GaleriaVideosArr
import mx.valrofen.R
import secciones.video_grid.AdapterVideoGrid

/*
Fragment que muestra los videos del desarrollo en una cuadrícula
*/
class VideoGridID : FragmentDesarrollo() {

    lateinit var arrVistaPrevia: ArrayList<GaleriaVideosArr>
    var adapter: AdapterVideoGrid? = null
    lateinit var recyclerVideos: RecyclerView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_video_grid_id, container, false)

        recyclerVideos = root.findViewById<RecyclerView>(R.id.recyclerVideos)

        actualizar(desarrollo.videos)

        return root
    }

    /**
     * The videos argument only decides whether anything happens; the entries come from
     * desarrollo.videos, and a gallery with null items adds nothing. arrVistaPrevia is rebuilt on
     * each call, so repeated calls do not accumulate entries.
     */
    fun actualizar(videos: Map<String, GaleriaVideos>?) {
        videos?.let { it ->
            arrVistaPrevia = ArrayList()
            Log.e("lalala", "${desarrollo.id}")
            desarrollo.videos?.let { videos ->
                for ((keyMedia, media) in videos) {
                    media.items?.let {
                        for ((keyVPrevia, vPrevia) in it) {
                            // An item with no vistaPrevia logs null here.
                            Log.e("Video", "valor ${vPrevia.vistaPrevia?.idMedia}    ${vPrevia.titulo}${vPrevia.orden}")
                            arrVistaPrevia.add(GaleriaVideosArr(vPrevia))
                        }
                    }
                }
                // The list is sorted as a copy. The second key is the same orden, and since
                // sortedWith is stable, entries with equal orden keep their insertion order.
                val porNombre = ArrayList(arrVistaPrevia).sortedWith(compareBy<GaleriaVideosArr> { it.orden }.thenBy { it.orden })
                adapter = AdapterVideoGrid(porNombre, context!!)
                recyclerVideos.layoutManager = GridLayoutManager(activity, 2)
                recyclerVideos.adapter = adapter
            }
        } ?: run {
            Log.e("Presentación", "presentación es null")
        }
    }

}
