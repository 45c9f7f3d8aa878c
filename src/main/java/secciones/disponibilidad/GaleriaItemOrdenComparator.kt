/*
 * Sorts map entries by GaleriaItem.orden in ascending order, and entries with equal orden compare
 * as 0.
 */
package secciones.disponibilidad

import java.util.Comparator
import modelo.GaleriaItem

class GaleriaItemOrdenComparator<T> : Comparator<T> {
    override fun compare(p0: T, p1: T): Int {
        return compareValues((p0 as Map.Entry<*, GaleriaItem>).value.orden, (p1 as Map.Entry<*, GaleriaItem>).value.orden)
    }
}
