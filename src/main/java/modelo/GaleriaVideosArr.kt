/*
 * Copies one VideoItem into a serializable record, taking its title, order, preview image id, and
 * the video's link and media id.
 */
package modelo

import java.io.Serializable

class GaleriaVideosArr(valor: VideoItem):Serializable {
    val onLineTipo:String?=null
    var idMedia:String?=""
    var onLineLink:String?=null
    var titulo: String? = null
    var path: String = ""
    var mediaVideo:String=""
    var orden:Int=0
    init {
        this.titulo= valor.titulo
        this.orden= valor.orden
        // Without a preview, idMedia keeps its empty-string default.
        if (valor.vistaPrevia!=null){
            this.idMedia=valor.vistaPrevia!!.idMedia
        }
        // Needs videoRef to be non-null; with null, construction throws NullPointerException.
        this.onLineLink=valor.videoRef!!.onLineLink
        this.mediaVideo=valor.videoRef!!.idMedia
    }

}
