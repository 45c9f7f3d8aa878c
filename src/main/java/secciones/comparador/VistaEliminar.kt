/*
 * Callback that the comparison adapter calls with a card's position when its close icon is tapped.
 */
package secciones.comparador

interface VistaEliminar{
    fun vistaEliminar(index: Int)
}
