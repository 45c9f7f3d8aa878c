package modelo

/**
 * A sphere can point to stored media through idMedia or to an online link.
 */
class EsferaRef {
    val idMedia: String? = null
    val onLineLink:String?=null
}
