/*
 * Keeps a level ViewPager and its back and next arrow ImageViews in step. The index lives in
 * nivelSeleccionado. Each step method keeps it within 0..sizeNivel, moves the pager, then
 * recomputes arrow visibility. actualizarNivel lets a caller push in an index obtained elsewhere
 * so the arrows match the page.
 */
package secciones.estacuinamiento

import android.view.View
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

class PagerNivel(clusterSeleccionado: Int,sizeCluster: Int, pagerCluster: ViewPager, imgBackCluster: ImageView,imgNextCluster: ImageView){
    var nivelSeleccionado = clusterSeleccionado
    var sizeNivel = sizeCluster
    var pagerNivel = pagerCluster
    var imgNextNivel = imgNextCluster
    var imgBackNivel = imgBackCluster

    fun actualizarNivel(nivel: Int){
        nivelSeleccionado = nivel
        actualizaBotonesNivel()
    }

    fun actualizaBotonesNivel(){
        // Arrows use INVISIBLE rather than GONE, so they keep their space in the layout.
        if (nivelSeleccionado == 0) {
            imgBackNivel.visibility = View.INVISIBLE
        } else {
            imgBackNivel.visibility = View.VISIBLE
        }

        if (nivelSeleccionado == sizeNivel) {
            imgNextNivel.visibility = View.INVISIBLE
        } else {
            imgNextNivel.visibility = View.VISIBLE
        }
    }

    public fun lanzarDerechaNivel(){
        // The arrows are refreshed even when the step is refused at the end.
        if(nivelSeleccionado < sizeNivel) {
            nivelSeleccionado = nivelSeleccionado+1
            pagerNivel.setCurrentItem(nivelSeleccionado)
        }
        actualizaBotonesNivel()
    }

    public fun lanzarIzquierdaNivel(){
        if(nivelSeleccionado > 0) {
            nivelSeleccionado = nivelSeleccionado-1
            pagerNivel.setCurrentItem(nivelSeleccionado)
        }
        actualizaBotonesNivel()
    }

}
