/*
 * Serializable frame-range reference for a media item; outside code can only read its properties.
 */
package modelo

import java.io.Serializable

class MaquetaRef: Serializable {
    var framesTotales = 0
        private set
    var frameInicio = 0
        private set
    val idMedia: String = ""
    val frameNombre: String = ""
}
