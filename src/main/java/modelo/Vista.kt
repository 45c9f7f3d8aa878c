/*
 * Serializable view entry with a writable key, a name, an active flag and an image reference.
 */
package modelo

import java.io.Serializable

class Vista : Serializable {
    var key = ""
    val nombre = ""
    var activo = false
        private set
    var imagenRef: ImagenRef? = null
        private set
}
