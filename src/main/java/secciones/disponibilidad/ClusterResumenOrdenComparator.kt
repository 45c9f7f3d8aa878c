/*
 * Orders map entries by the orden of their ClusterResumen values. Any other element type makes the
 * cast throw.
 */
package secciones.disponibilidad

import java.util.Comparator
import modelo.ClusterResumen

class ClusterResumenOrdenComparator<T> : Comparator<T> {
    override fun compare(p0: T, p1: T): Int {
        return compareValues((p0 as Map.Entry<*, ClusterResumen>).value.orden, (p1 as Map.Entry<*, ClusterResumen>).value.orden)
    }
}
