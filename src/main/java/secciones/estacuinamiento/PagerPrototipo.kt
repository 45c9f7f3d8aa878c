/*
 * Pairs a prototype ViewPager with back and next arrow ImageViews, sharing one index in
 * prototipoSeleccionado. lanzarDerechaProto and lanzarIzquierdaProto move the index by one within
 * 0..sizePrototipo and push it to the pager. actualizarPrototipo only records an index set from
 * outside. All three finish by calling actualizaBotonesPrototipo, so arrow visibility always
 * reflects the current index.
 */
package secciones.estacuinamiento

import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

class PagerPrototipo(prototipoSeleccionado: Int, sizePrototipo: Int, pagerPrototipo: ViewPager, imgBackProto: ImageView, imgNextProto: ImageView){
    var prototipoSeleccionado = prototipoSeleccionado
    var sizePrototipo = sizePrototipo
    var pagerPrototipo = pagerPrototipo
    var imgNextProto = imgNextProto
    var imgBackProto = imgBackProto

    fun actualizarPrototipo(prototipoSeleccionado: Int){
        this.prototipoSeleccionado = prototipoSeleccionado
        actualizaBotonesPrototipo()
    }

    public fun lanzarDerechaProto() {
        // Example: with sizePrototipo 3 and index 3 the pager is left alone, but the arrows are
        // still refreshed.
        if(prototipoSeleccionado < sizePrototipo) {
            prototipoSeleccionado = prototipoSeleccionado+1
            pagerPrototipo.setCurrentItem(prototipoSeleccionado)
        }
        actualizaBotonesPrototipo()
    }

    public fun lanzarIzquierdaProto() {
        if(prototipoSeleccionado > 0) {
            prototipoSeleccionado = prototipoSeleccionado - 1
            pagerPrototipo.setCurrentItem(prototipoSeleccionado)
        }
        actualizaBotonesPrototipo()
    }

    fun actualizaBotonesPrototipo(){
        if (prototipoSeleccionado == 0) {
            imgBackProto.visibility = View.INVISIBLE
        } else {
            imgBackProto.visibility = View.VISIBLE
        }
        Log.e("lala","$prototipoSeleccionado   $sizePrototipo")
        // The next arrow is hidden only when the index equals sizePrototipo exactly.
        if (prototipoSeleccionado  == sizePrototipo) {
            imgNextProto.visibility  = View.INVISIBLE
        } else {
            imgNextProto.visibility = View.VISIBLE
        }
    }

}
