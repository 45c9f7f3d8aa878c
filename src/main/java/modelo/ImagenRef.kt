/*
 * Serializable pointer to a media entry by idMedia, which is nullable but starts as an empty
 * string.
 */
package modelo

import java.io.Serializable

class ImagenRef : Serializable {
    var idMedia: String? = ""
}
