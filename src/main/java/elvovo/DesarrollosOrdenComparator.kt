/*
 * Orders Map.Entry objects by the orden of their DesarrolloResumen values; any other element type
 * fails the casts.
 */
package elvovo

import java.util.Comparator

import modelo.DesarrolloResumen

class DesarrollosOrdenComparator<T> : Comparator<T> {
            override open fun compare(p0: T, p1: T): Int {
                return compareValues(((p0 as Map.Entry<*, *>).value as DesarrolloResumen).orden, ((p1 as Map.Entry<*, *>).value as DesarrolloResumen).orden)
            }
        }
