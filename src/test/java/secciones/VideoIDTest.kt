/*
 * Robolectric test of the video carousel section. It opens the section and checks that its pager
 * holds two pages. It then plays the second page and expects the main title and video view to
 * switch to that video. Finally it shares the page and reads the link from the chooser's wrapped
 * intent.
 */
package secciones

import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.viewpager.widget.ViewPager
import mx.valrofen.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xlarge-land")
class VideoIDTest {

    @Test
    fun reproduceElVideoElegidoEnElCarruselYCompartirEnviaSuEnlace() {
        SeccionSuelta.preparar()
        val videos = SeccionSuelta.abrir<VideoID>("VideoID")
        val pager = videos.view!!.findViewById<ViewPager>(R.id.pagerVideos)
        assertEquals(2, pager.adapter!!.count)

        // Index 1 is the second of the two pages, the one titled Recorrido.
        val recorrido = SeccionSuelta.pagina(pager, 1)
        assertEquals("Recorrido", recorrido.findViewById<TextView>(R.id.lblTituloVideo).text.toString())
        recorrido.findViewById<ImageView>(R.id.img_play).performClick()
        assertEquals("Recorrido", videos.view!!.findViewById<TextView>(R.id.lblTitulo).text.toString())
        val video = videos.view!!.findViewById<VideoView>(R.id.videoView)
        assertEquals("https://videos.example/torreNorte/recorrido", shadowOf(video).videoURIString)

        recorrido.findViewById<Button>(R.id.btn_compartir).performClick()
        // The started activity is a chooser, so the actual share intent is inside its
        // EXTRA_INTENT.
        val compartir = shadowOf(videos.activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://videos.example/torreNorte/recorrido", compartir.getStringExtra(Intent.EXTRA_TEXT))
    }
}
