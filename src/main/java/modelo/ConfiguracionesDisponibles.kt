/*
 * Serializable pair of nullable flags that outside code can read but not assign.
 */
package modelo

import java.io.Serializable

class ConfiguracionesDisponibles : Serializable {
    var permiteM2YFt: Boolean? = null
        private set
    var permiteCambiarIdiomaCotizador: Boolean? = null
        private set
}
