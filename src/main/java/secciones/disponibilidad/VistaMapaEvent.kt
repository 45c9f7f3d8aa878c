/*
 * Declares a single callback that receives an integer index.
 */
package secciones.disponibilidad

interface VistaMapaEvent
{
    fun vistaMapaEvent(index: Int)
}
