/*
 * Builds a ViewPager of video previews from every gallery of the development and plays the chosen
 * video in a VideoView. Previews call back through SlideVistaPrevia.delegate into reproducirVideo,
 * which shows the title and plays either a downloaded file or the online link. actualizaDesarrollo
 * rebuilds the pager for a new development.
 */
package secciones

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.VideoView
import androidx.viewpager.widget.ViewPager
import java.io.File
import menu_principal.FragmentDesarrollo
import modelo.DesarrolloDetalle
import modelo.GaleriaVideos
import modelo.GaleriaVideosArr
import modelo.MediaBD
import mx.valrofen.R
import secciones.video.SlideVistaPrevia

/*
Fragment que muestra los videos del desarrollo en un carrusel de vistas previas y reproduce el
video elegido
*/
class VideoID : FragmentDesarrollo() {

    lateinit var pagerVideos: ViewPager
    lateinit var videoView: VideoView
    lateinit var lblTitulo: TextView

    companion object {
        // SlideVistaPrevia se registra aquí al crearse
        var contextQuote: Context? = null
        var delegate: SlideVistaPrevia? = null
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_video_id, container, false)
        pagerVideos = root.findViewById(R.id.pagerVideos)
        videoView = root.findViewById(R.id.videoView)
        lblTitulo = root.findViewById(R.id.lblTitulo)

        // El botón de reproducir de cada vista previa llama a reproducirVideo de este fragment
        SlideVistaPrevia.delegate = this
        // The delegate set just above is a single static reference, so only the most recently
        // created VideoID receives play requests.
        actualizar(desarrollo.videos)

        return root
    }

    override fun actualizaDesarrollo(desarrolloDetalle: DesarrolloDetalle) {
        // Needs onCreateView to have run first, because actualizar uses the lateinit pagerVideos.
        this.desarrollo = desarrolloDetalle
        actualizar(desarrolloDetalle.videos)
    }

    fun actualizar(videos: Map<String, GaleriaVideos>?) {
        val arrVistaPrevia = ArrayList<GaleriaVideosArr>()
        // Items from all galleries are merged into one list; a null map or gallery adds nothing.
        videos?.values?.forEach { galeria ->
            galeria.items?.values?.forEach { arrVistaPrevia.add(GaleriaVideosArr(it)) }
        }
        // Items are ordered by orden across galleries, e.g. items with orden 2, 1 and 3 from two
        // galleries show as 1, 2, 3.
        pagerVideos.adapter = SlideVistaPrevia(context!!, arrVistaPrevia.sortedBy { it.orden })
    }

    /**
     * Reproduce el archivo descargado del video; sin él, el enlace en línea.
     */
    fun reproducirVideo(mediaVideo: MediaBD?, video: GaleriaVideosArr) {
        lblTitulo.text = video.titulo
        val uri = if (mediaVideo != null) Uri.fromFile(File(mediaVideo.path)) else video.onLineLink?.let { Uri.parse(it) }
        videoView.setVideoURI(uri)
        videoView.start()
    }
}
