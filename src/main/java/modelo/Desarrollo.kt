/*
 * Open Serializable development summary whose id and orden subclasses may override, while idCRM
 * stays read-only from outside.
 */
package modelo

import java.io.Serializable

open class Desarrollo : Serializable {
    open var id: String = ""
    var idCRM: String? = null
        private set
    var nombreCorto: String = ""
    var imagenPortada: ImagenRef? = null
    var imagenLogo: ImagenRef? = null
    var descargado: Boolean = false
    var eliminado: Boolean = false
    var enApp: Boolean = false
    open var orden: Int = 0

    /**
     * The body is empty, so calling it has no effect.
     */
    fun displayDetails() {}
}
