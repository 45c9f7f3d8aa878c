/*
 * Serializable video gallery with an optional name, a type string and read-only string-keyed video
 * items.
 */
package modelo

import java.io.Serializable

class GaleriaVideos : Serializable {
    val nombre: String? = null
    val tipo: String = ""
    val items: Map<String, VideoItem>? = null

}
