/*
 * Serializable holder for a hex color string and an optional alpha value.
 */
package modelo

import java.io.Serializable

class Color : Serializable {
    var hexColor: String = ""
    var alpha: Float? = null
}
