/*
 * Screen that shows content from the "nosotros" intent extra in one of two modes, chosen by the
 * boolean "esUrlExterna" extra. When that flag is true, the extra is loaded as a page in a
 * JavaScript-enabled WebView, and a progress spinner is hidden once the page finishes. Otherwise
 * the extra is loaded as an image into imgNosotros with Picasso, and the WebView is hidden.
 * Orientation is locked to landscape on tablets and to portrait on phones. The close icon finishes
 * the activity.
 */
package nosotros

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView

import androidx.appcompat.app.AppCompatActivity

import com.squareup.picasso.Picasso

import mx.valrofen.R

import utilerias.Utilerias

class Nosotros : AppCompatActivity() {
    lateinit var imgNosotros: ImageView
    lateinit var webView: WebView
    lateinit var progressBar: ProgressBar
    lateinit var ImgPlaceHolder: ImageView
    lateinit var scroll: ScrollView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        val utilerias = Utilerias()
        if (utilerias.isTabletDevice(applicationContext)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(R.layout.nosotros)
        val cerrar = findViewById<ImageView>(R.id.imgCerrar)
        imgNosotros = findViewById<ImageView>(R.id.imgNosotros)
        cerrar.setOnClickListener { finish() }
        progressBar = findViewById<ProgressBar>(R.id.progressBar)
        webView = findViewById<WebView>(R.id.wb)
        ImgPlaceHolder = findViewById<ImageView>(R.id.ImgPlaceHolder)
        scroll = findViewById<ScrollView>(R.id.scroll)
        // The default is false, so an intent without this extra takes the image branch.
        val esUrlExterna = intent.getBooleanExtra("esUrlExterna", false)
        if (esUrlExterna) {
            imgNosotros.visibility = View.GONE
            ImgPlaceHolder.visibility = View.GONE
            // The spinner stays visible in this branch and is hidden only by onPageFinished below.
            scroll.visibility = View.GONE
            // Muestra la animación mientras se carga el contenido
            progressBar.indeterminateDrawable.setColorFilter(
                Color.BLACK,
                PorterDuff.Mode.MULTIPLY
            )

            // Configuración adicional del WebView
            val webSettings = webView.settings
            webSettings.javaScriptEnabled = true
            webSettings.builtInZoomControls = true

            // Carga la URL en el WebView
            webView.loadUrl(intent.getStringExtra("nosotros")!!)

            Log.e("boolean", esUrlExterna.toString())
            // Establece un WebViewClient para manejar aperturas de contenido en el mismo WebView
            webView.webViewClient = object : WebViewClient() {
                // Returning false lets the WebView load every link itself instead of handing it to
                // another app.
                public override fun shouldOverrideUrlLoading(
                    view: WebView,
                    url: String
                ): Boolean {
                    // Evita que el contenido se abra en otro navegador
                    return false
                }

                public override fun onPageFinished(view: WebView, url: String) {
                    // Oculta la animación cuando la página termina de cargar
                    progressBar.visibility = View.GONE
                }
            }
        } else {
            // The placeholder and scroll container are shown explicitly, and the spinner and
            // WebView are hidden, whatever the layout's defaults are.
            ImgPlaceHolder.visibility = View.VISIBLE
            scroll.visibility = View.VISIBLE
            progressBar.visibility = View.GONE
            webView.visibility = View.GONE
            Log.e("nosotros", intent.getStringExtra("nosotros").toString())
            // Picasso fetches the image off the main thread and sets it on imgNosotros when it is
            // ready.
            Picasso.get().load(intent.getStringExtra("nosotros")).into(imgNosotros)
        }
    }
}
