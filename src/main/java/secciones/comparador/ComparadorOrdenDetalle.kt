/*
 * Sorts map entries that hold UnidadDetalle values by the value's orden, ascending; any other
 * element type fails the cast.
 */
package secciones.comparador

import modelo.UnidadDetalle

class ComparadorOrdenDetalle<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val orden1  = (o1 as Map.Entry<String, UnidadDetalle>).value.orden
        val orden2 = (o2 as Map.Entry<String, UnidadDetalle>).value.orden
        return compareValues(orden1, orden2)
    }
}
