package secciones

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import io.realm.Realm
import menu_principal.FragmentDesarrollo
import modelo.MediaBD
import mx.valrofen.R
import utilerias.MyCallback
import utilerias.Utilerias
import java.io.File

/*
Fragment que muestra el recorrido virtual del desarrollo: la liga de Matterport cuando el menú
lo pide (argumento "matterport"), si no las esferas (liga en línea o media descargada)
*/
class EsferasID : FragmentDesarrollo() {

    lateinit var webEsferas: WebView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_esferas_id, container, false)

        webEsferas = root.findViewById(R.id.webEsferas)
        webEsferas.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        webEsferas.webViewClient = WebViewClient()

        // A missing argument reads as false, so the esferas path is the default.
        if (arguments?.getBoolean("matterport") == true) {
            desarrollo.matterport?.let { webEsferas.loadUrl(it) }
        } else {
            desarrollo.esferas?.let { esfera ->
                esfera.onLineLink?.let { webEsferas.loadUrl(it) } ?: esfera.idMedia?.let { idMedia ->
                    // Primero la media guardada en Realm; si no está, se descarga
                    Realm.init(context!!)
                    // Realm.init must run before getDefaultInstance; the lookup takes the first
                    // MediaBD with this id.
                    val bd = Realm.getDefaultInstance().where(MediaBD::class.java).equalTo("id", idMedia).findFirst()
                    // A record whose file is gone from disk is treated like a missing one and
                    // downloaded again.
                    if (bd != null && File(bd.path).exists()) {
                        webEsferas.loadUrl("file://" + bd.path)
                    } else {
                        Utilerias().readDataOK(object : MyCallback {
                            override fun onCallback(file: File) {
                                webEsferas.loadUrl("file://" + file.path)
                            }
                        }, idMedia, context!!)
                    }
                }
            } ?: Log.e("esferas", "El desarrollo no tiene esferas")
        }

        return root
    }
}
