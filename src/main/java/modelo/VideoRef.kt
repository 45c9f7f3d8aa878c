package modelo

/**
 * Fields start null, and idMedia is a val fixed at empty, so callers must handle unset links.
 */
class VideoRef {
    var onLineTipo: String? = null
        private set
    var onLineLink: String? = null
        private set
    val idMedia = ""
}
