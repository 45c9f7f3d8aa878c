/*
 * Holds a priced entry with two image references; only selected can change after construction.
 */
package modelo

import java.io.Serializable

class OpcionalItem : Serializable {
    val nombre: String = ""
    val material: ImagenRef? = null
    val imagenRef: ImagenRef? = null
    val precio: Double = 0.0
    var selected: Boolean? = false
}
