/*
 * Holds one level: its name, order, image reference, vistas keyed by string, and its active and
 * deleted flags.
 */
package modelo

import java.io.Serializable

class Nivel : Serializable {
    val id: String = ""
    val nombre: String = ""
    val tipoMapeo: String? = null
    val imagenRef: ImagenRef? = null
    val orden: Int = 0
    val vistas: Map<String, Vista>? = null
    val activo: Boolean = false
    val eliminado: Boolean = false
}
