/*
 * Orders map entries that hold ClusterResumen values by the value's orden, smallest first; any
 * element that is not a map entry fails the cast.
 */
package secciones.comparador

import modelo.ClusterResumen

class ComparadorOrdenClusterInicio<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val orden1  = (o1 as Map.Entry<String, ClusterResumen>).value.orden
        val orden2 = (o2 as Map.Entry<String, ClusterResumen>).value.orden
        return compareValues(orden1, orden2)
    }
}
