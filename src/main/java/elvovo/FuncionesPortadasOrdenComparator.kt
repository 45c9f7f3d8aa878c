/*
 * Compares map entries by their DesarrolloResumen value's orden, so FuncionesPortadas can sort
 * developments into cover order.
 */
package elvovo

import java.util.Comparator

import modelo.DesarrolloResumen

class FuncionesPortadasOrdenComparator<T> : Comparator<T> {
            override open fun compare(p0: T, p1: T): Int {
                return compareValues(((p0 as Map.Entry<*, *>).value as DesarrolloResumen).orden, ((p1 as Map.Entry<*, *>).value as DesarrolloResumen).orden)
            }
        }
