/*
 * Holds a plan entry whose AmenidadPlano map and image are fixed. Only isSeleccionado can change,
 * and activo defaults to true.
 */
package modelo

import java.io.Serializable

class PlanosMRE : Serializable {

    val id: String = ""
    val nombre: String = ""
    var isSeleccionado: Boolean = false
    val lugares: Map<String, AmenidadPlano>? = null
    val plano: ImagenRef? = null
    val activo: Boolean = true
    val eliminado: Boolean = false
    val orden=0

}
