/*
 * Serializable index mapping string keys to Media entries; the map starts null.
 */
package modelo

import java.io.Serializable

class IndiceMedia:Serializable {
    var MediaIndice: Map<String, Media>? = null
}
