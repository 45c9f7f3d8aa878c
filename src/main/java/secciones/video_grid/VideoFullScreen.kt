/*
 * All input comes from the starting intent's extras. A local MediaBD record wins over onLineLink,
 * so a downloaded video plays even when a link is also passed. Playback starts at once in
 * onCreate, and the MediaController gives pause and seek controls.
 */
package secciones.video_grid

import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.MediaController
import android.widget.TextView
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity

import io.realm.Realm

import java.io.File

import modelo.MediaBD

import mx.valrofen.R

/**
 * Plays one video full screen: the downloaded file of mediaVideo when there is one, else the
 * onLineLink, with its titulo.
 */
class VideoFullScreen : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_full_screen)

        val videoView = findViewById<VideoView>(R.id.videoView)
        findViewById<TextView>(R.id.lblTitulo).text = intent.getStringExtra("titulo")
        findViewById<ImageView>(R.id.imgCerrar).setOnClickListener { finish() }

        val mediaVideo = intent.getStringExtra("mediaVideo")
        val archivo = Realm.getDefaultInstance().where(MediaBD::class.java).equalTo("id", mediaVideo ?: "").findFirst()
        val uri = if (archivo != null) Uri.fromFile(File(archivo.path)) else intent.getStringExtra("onLineLink")?.let { Uri.parse(it) }

        videoView.setMediaController(MediaController(this))
        videoView.setVideoURI(uri)
        videoView.start()
    }
}
