/*
 * Serializable per-development option; compararMultiplesUnidades is nullable but defaults to
 * false.
 */
package modelo

import java.io.Serializable

class ConfiguracionDesarrollo : Serializable {
    val compararMultiplesUnidades: Boolean? = false
}
