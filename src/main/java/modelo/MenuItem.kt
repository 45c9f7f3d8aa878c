/*
 * Serializable menu definition whose title, icon, storyboard id, position, active flag and gallery
 * key are all read-only from outside the class.
 */
package modelo

import java.io.Serializable

class MenuItem: Serializable{
    val titulo: String = ""
    val icono: String = ""
    val storyboardID: String = ""
    var posicion: Int = 0
        private set
    var activo: Boolean = false
        private set
    var galeriaKey: String? = null
        private set
}
