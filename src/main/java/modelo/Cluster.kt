/*
 * Serializable base shared by ClusterDetalle and ClusterResumen; subclasses may override its open
 * fields, while numeroFachadas can be assigned only inside this class.
 */
package modelo

import java.io.Serializable

abstract class Cluster : Serializable {
    open var id: String = ""
    open var nombre: String = ""
    open var orden: Int = 0
    open var enApp: Boolean = false
    open var eliminado: Boolean = false
    var numeroFachadas: Int = 0
        private set
    open var idDesarrollo: String = ""

    init {
        nombre = ""
        orden = 0
    }
}
