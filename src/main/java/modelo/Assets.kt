/*
 * Serializable set of menu and prototype icon maps plus a package media reference, all read-only
 * outside the class.
 */
package modelo

import java.io.Serializable

class Assets : Serializable {
    var menu: Map<String, Icono>? = null
        private set
    var paquete: AssetsRef? = null
        private set
    var prototipo: Map<String, Icono>? = null
        private set
}
