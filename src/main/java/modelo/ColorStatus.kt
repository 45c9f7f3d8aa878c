/*
 * Serializable per-status display settings: availability text, quote and price-visibility flags,
 * an optional Color, and a nullable flag defaulting to false.
 */
package modelo

import java.io.Serializable

class ColorStatus : Serializable {
    val disponibilidad: String = ""

    val esCotizable: Boolean = true

    val esPrecioVisible: Boolean = true

    var color: Color? = null
        private set
    val opcionalesActivados: Boolean? = false
}
