/*
 * Serializable record of an online video's type and link, plus a media id.
 */
package modelo

import java.io.Serializable

class VideoRef : Serializable {
    var onLineTipo: String? = null
        private set
    var onLineLink: String? = null
        private set
    val idMedia = ""
}
