/*
 * Serializable reference to a sphere by media id with an optional online link, both starting null.
 */
package modelo

import java.io.Serializable

class EsferaRef : Serializable {
    val idMedia: String? = null
    val onLineLink:String?=null
}
