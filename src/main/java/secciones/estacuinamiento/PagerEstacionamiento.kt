/*
 * Keeps a ViewPager and its back and next arrow images in step with the selected cluster index,
 * which runs from 0 to sizeCluster inclusive, so sizeCluster acts as the last index.
 */
package secciones.estacuinamiento

import android.view.View
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

class PagerEstacionamiento(var clusterSeleccionado:Int, var sizeCluster:Int, var pagerCluster: ViewPager, var imgBackCluster: ImageView, var imgNextCluster: ImageView) {
    /**
     * Only records the index and refreshes arrows; the pager is not moved.
     */
    fun actualizarCluster(cluster: Int){
        clusterSeleccionado=cluster
        actualizaBotonesCluster()
    }
    fun actualizaBotonesCluster() {
        if (clusterSeleccionado==0)
            imgBackCluster.visibility = View.INVISIBLE
        else
            imgBackCluster.visibility = View.VISIBLE
        if (clusterSeleccionado==sizeCluster)
            imgNextCluster.visibility = View.INVISIBLE
        else
            imgNextCluster.visibility = View.VISIBLE
    }

        /**
         * Stops at sizeCluster; arrows refresh even when the index does not move.
         */
        fun lanzarDerechaCluster() {
            if (clusterSeleccionado < sizeCluster) {

                clusterSeleccionado++
                pagerCluster.currentItem = clusterSeleccionado

            }
            actualizaBotonesCluster()
        }

        fun lanzarIzquierdaCluster() {
            if (clusterSeleccionado > 0) {
                clusterSeleccionado--
                pagerCluster.currentItem = clusterSeleccionado
            }
            actualizaBotonesCluster()
        }
}
