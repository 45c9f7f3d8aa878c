/*
 * Serializable gallery with an optional name, a type string and string-keyed items; only items is
 * reassignable.
 */
package modelo

import java.io.Serializable

class Galeria : Serializable {
    val nombre: String? = null
    val tipo: String = ""
    var items: Map<String, GaleriaItem>? = null

}
