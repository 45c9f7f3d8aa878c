/*
 * Single-method callback that hands an integer index to its implementer.
 */
package secciones.amenidades

interface MapeoAmenidadEvent {
    fun mapeoAmenidadEvent(index: Int)
}
