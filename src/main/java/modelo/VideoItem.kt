/*
 * Serializable read-only record of a video entry: its title, sort order, preview image and video
 * reference.
 */
package modelo

import java.io.Serializable

class VideoItem : Serializable {
    var titulo: String? = null
        private set
    var orden = 0
        private set
    var vistaPrevia: ImagenRef? = null
        private set
    var videoRef: VideoRef? = null
        private set
}
