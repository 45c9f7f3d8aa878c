/*
 * Groups Seccion objects by string key for one idPrototipo.
 */
package modelo

import java.io.Serializable

class Opcionales : Serializable {
    val secciones: Map<String, Seccion>? = null
    val idPrototipo: String = ""
}
