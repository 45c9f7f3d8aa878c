/*
 * Serializable wrapper around a media id, which init sets to an empty string.
 */
package modelo

import java.io.Serializable

class AssetsRef : Serializable {
    var idMedia: String

    init {
        idMedia = ""
    }
}
