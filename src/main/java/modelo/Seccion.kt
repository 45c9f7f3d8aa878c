/*
 * Serializable section record: a name plus OpcionalItem entries keyed by string.
 */
package modelo

import java.io.Serializable

class Seccion : Serializable {
    val nombre = ""
    var items: Map<String, OpcionalItem>? = null
        private set
}
