/*
 * Serializable color with a read-only hex default and an alpha that outside code cannot assign.
 */
package modelo

import java.io.Serializable

class ColorPersonalizado : Serializable {
    val hexColor: String = "#000000"

    var alpha: Float? = null
        private set
}
