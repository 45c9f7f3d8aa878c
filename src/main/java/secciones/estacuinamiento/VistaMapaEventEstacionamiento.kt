/*
 * Single-method callback that receives an Int index from a parking map event.
 */
package secciones.estacuinamiento

interface VistaMapaEventEstacionamiento {
    fun vistaMapaEventEstacionamiento(index: Int)
}
