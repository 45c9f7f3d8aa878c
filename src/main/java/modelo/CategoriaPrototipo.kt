/*
 * Serializable prototype category; id is a read-only val defaulting to empty, and activo can
 * change only inside the class.
 */
package modelo

import java.io.Serializable

class CategoriaPrototipo : Serializable {
    val id: String = ""
    var nombre: String = ""
    var orden = 0
    var activo = false
        private set
    var nombreComercial: String? = null
}
