/*
 * Serializable trio of numeric values, each starting at 0.0 and assignable only inside the class.
 */
package modelo

import java.io.Serializable

class ConfiguracionVNA : Serializable {
    var escrituracion: Double = 0.toDouble()
        private set
    var diferido: Double = 0.toDouble()
        private set
    var enganche: Double = 0.toDouble()
        private set
}
