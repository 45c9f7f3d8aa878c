/*
 * Runs an OAuth implicit-grant sign-in inside a full-screen landscape WebView and keeps the
 * resulting access token. It reads a ConfigCRM from the launching intent, builds the authorize URL
 * from it and loads that URL. When the page redirects to the configured redirect URI with an
 * access_token, the token is stored, a user-info request is started with it, and the activity
 * closes. If a token is already stored, a panel with the seller's name and email is shown instead
 * of the WebView, and its buttons switch back to the login page.
 */
package acceso

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import crm.RespuestaInfoUsuario
import java.net.URLDecoder
import java.net.URLEncoder
import modelo.ConfigCRM
import mx.valrofen.R
import org.greenrobot.eventbus.EventBus
import remoto.WS
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import secciones.disponibilidad.MensajeBus
import utilerias.Utilerias

/**
 * The activity shows either linearAccess or webViewAcces, never both, and every click handler and
 * the startup check toggles the pair together.
 */
class Acceso : Activity() {
    lateinit var linearAccess: LinearLayout
    lateinit var webViewAcces: WebView

    /**
     * Assigned at the end of onCreate and read only in onResume; the Activity lifecycle runs
     * onCreate first, so the lateinit read does not fail.
     */
    lateinit var intent2: Intent

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        setContentView(R.layout.activity_acceso)

        val btnCerrarSesion = findViewById<Button>(R.id.btnCerrarSesion)
        val btnRenovarToken = findViewById<Button>(R.id.btnRenovarToken)
        val lblNombreAsesor = findViewById<TextView>(R.id.lblNombreAsesor)
        val lblCorreoAsesor = findViewById<TextView>(R.id.lblCorreoAsesor)
        val lblBienvenido = findViewById<TextView>(R.id.lblBienvenido)
        linearAccess = findViewById<LinearLayout>(R.id.linearAccess)

        // Signing out deletes the stored token and user info, then shows the WebView, which
        // already holds the authorize page loaded further down in onCreate.
        btnCerrarSesion.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val utilerias = Utilerias()
                        utilerias.borrarToken(applicationContext)

                        val utilerias1 = Utilerias()
                        utilerias1.infoUsuarioBorrar(applicationContext)

                        webViewAcces.setVisibility(View.VISIBLE)
                        linearAccess.setVisibility(View.GONE)
                    }

                }
        )

        val utilerias = Utilerias()
        // The seller info is read from local storage, so on a first launch the labels show
        // whatever the storage helper returns for a missing user.
        val datosUsuario = utilerias.obtenerInfoVendedorFull(applicationContext)


        lblNombreAsesor.text = datosUsuario.name
        lblCorreoAsesor.text = datosUsuario.email

        //Asignamos el tipo de font
        val typeface: Typeface = Typeface.createFromAsset(assets, "fonts/raleway_regular.ttf")
        lblNombreAsesor.typeface = typeface
        lblCorreoAsesor.typeface = typeface
        btnRenovarToken.typeface = typeface
        btnCerrarSesion.typeface = typeface
        lblBienvenido.typeface = typeface


        // The cast fails if the launching intent carries no "configCRM" extra, and redirectUris
        // must hold at least one entry, since index 0 is used below.
        val datosRecuperados = intent.getSerializableExtra("configCRM") as ConfigCRM

        webViewAcces = findViewById<WebView>(R.id.webViewAcces)

        btnRenovarToken.setOnClickListener(
                object : View.OnClickListener{
                    override fun onClick(v: View?) {

                        webViewAcces.setVisibility(View.VISIBLE)
                        linearAccess.setVisibility(View.GONE)
                    }

                }
        )

        val utilerias2 = Utilerias()
        // A non-empty stored token means the user is already signed in, so the account panel is
        // shown. An empty token shows the login page.
        if (utilerias2.obtenerAccessToken(applicationContext).isNotEmpty()){
            webViewAcces.setVisibility(View.GONE)
            linearAccess.setVisibility(View.VISIBLE)
        } else{
            webViewAcces.setVisibility(View.VISIBLE)
            linearAccess.setVisibility(View.GONE)
        }


        val imgCerrar = findViewById<ImageView>(R.id.imgCerrar)

        imgCerrar.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        finish()
                    }
                }
        )


        webViewAcces.settings.javaScriptEnabled = true

        webViewAcces.webViewClient = WebViewClient()




        webViewAcces.settings.javaScriptEnabled = true
        webViewAcces.settings.domStorageEnabled = true
        webViewAcces.settings.javaScriptEnabled = true
        webViewAcces.settings.domStorageEnabled = true


        webViewAcces.settings.setPluginState(WebSettings.PluginState.ON)
        webViewAcces.webChromeClient = WebChromeClient()


        //Forzamos a que el WebView abra las ventanas modales
        webViewAcces.getSettings().setJavaScriptEnabled(true)
        webViewAcces.getSettings().setJavaScriptCanOpenWindowsAutomatically(true)
        webViewAcces.getSettings().setJavaScriptEnabled(true)
        webViewAcces.getSettings().setBuiltInZoomControls(true)
        webViewAcces.getSettings().setAllowFileAccess(true)
        webViewAcces.getSettings().setAllowContentAccess(true)
        webViewAcces.getSettings().setAllowFileAccessFromFileURLs(false)
        webViewAcces.getSettings().setAllowUniversalAccessFromFileURLs(false)

        webViewAcces.clearCache(true)

        // This client replaces the plain WebViewClient set earlier, so it is the one that watches
        // every navigation for the redirect.
        webViewAcces.setWebViewClient(object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Both checks are needed: the URL must contain access_token, and its scheme, host,
                // port and path must match the first redirect URI. A token appearing in any other
                // page's URL is ignored.
                if (url.contains("access_token") &&
                        esRedireccion(url, datosRecuperados.redirectUris[0].toString())) {
                    // El token termina en el siguiente "&" o al final de la URL
                    val inicio = url.indexOf("access_token") + 13
                    var fin = url.indexOf("&", inicio)
                    if (fin == -1) fin = url.length
                    val data = url.substring(inicio, fin)
                    val stop = URLEncoder.encode(data, "utf-8")
                    // The token is percent-decoded before use. For the example above, stop_a is
                    // "a+b". URLDecoder would also turn a literal '+' into a space.
                    val stop_a = URLDecoder.decode(data, "UTF-8")

                    // The request is only enqueued here. Its callback runs after finish(), so it
                    // uses applicationContext, which outlives this activity.
                    obtenerInfoUsuario(stop_a, datosRecuperados)

                    val utilerias = Utilerias()
                    utilerias.guardarAccessToken(stop_a, applicationContext)
                    finish()
                }
                // Returning false lets the WebView keep loading every URL, including the redirect
                // that carried the token.
                return false
            }
        })

        val data= "1,Diego Maradona,Footballer,Argentina".split(",")
        for (dat in data){
            Log.e("data", dat)
        }

        val authorizeUri_v = datosRecuperados.authorizeUri
        val clientID_v = datosRecuperados.clientID
        val redirectUri_v = datosRecuperados.redirectUris[0]

        // Values are concatenated as they are, so authorizeUri, clientID and the redirect URI must
        // already be URL-safe. response_type=token asks the server to return the token in the
        // redirect URL instead of a code.
        val urlEnvio = authorizeUri_v +"?response_type=token&client_id="+clientID_v+"&redirect_uri="+redirectUri_v+"&state=mystate"

        Log.e("authorizeUri", authorizeUri_v.toString())
        Log.e("clientID", clientID_v.toString())
        Log.e("redirectUris", redirectUri_v.toString())

        Log.e("url", urlEnvio)

        webViewAcces.loadUrl(urlEnvio)


        intent2 = Intent(Intent.ACTION_VIEW, Uri.parse(urlEnvio))
    }



    /**
     * Only logs the query parameters of the URI built in onCreate; it does not feed anything back
     * into the sign-in flow.
     */
    override fun onResume() {
        super.onResume()
        val uri = intent2.data
        if (uri != null) {
            val code = uri.getQueryParameter("code")
            Log.e("onResume", "acces_token    " +uri.getQueryParameter("acces_token"))
            Log.e("onResume", "code     " + code)
            Log.e("onResume", "Diferente Null")
        } else {
            Log.e("onResume", " Null")
        }

    }

    private fun esRedireccion(url: String, redirectUri: String): Boolean {
        val destino = Uri.parse(url)
        val esperado = Uri.parse(redirectUri)
        return destino.scheme.equals(esperado.scheme, ignoreCase = true) &&
                destino.host.equals(esperado.host, ignoreCase = true) &&
                destino.port == esperado.port &&
                destino.path.orEmpty().trimEnd('/') == esperado.path.orEmpty().trimEnd('/')
    }

    /**
     * The token travels as a Bearer header in the map passed to ws.datosUsuario together with
     * datosRecuperados.infoSeller. The outcome is reported only through stored data and the event
     * bus.
     */
    fun obtenerInfoUsuario(token: String, datosRecuperados: ConfigCRM) {
        var retrofit: Retrofit?
        var urlPeticiones = ""
        urlPeticiones = "https://google.com"

        retrofit = Retrofit.Builder()
                .baseUrl(urlPeticiones)
                .addConverterFactory(GsonConverterFactory.create())
                .build()

        val ws: WS = retrofit!!.create(WS::class.java)

        val parametrosEnviar = mutableMapOf<String, String>()
        parametrosEnviar["Content-Type"] = "application/json"
        parametrosEnviar["Authorization"] = "Bearer $token"

        val call: Call<RespuestaInfoUsuario> =
                ws.datosUsuario(parametrosEnviar, datosRecuperados.infoSeller)
        call.enqueue(object : Callback<RespuestaInfoUsuario?> {
            override fun onResponse(
                    call: Call<RespuestaInfoUsuario?>?,
                    response: Response<RespuestaInfoUsuario?>
            ) {

                val rspSolicitud: RespuestaInfoUsuario? = response.body()

                // Retrofit returns a null body for non-2xx responses as well as empty ones, so any
                // unsuccessful status ends in the branch that clears the seller data.
                if (rspSolicitud != null) {
                    Log.e(
                            "infoUsuario",
                            "lalalalalla   " + response.code() + "      " + rspSolicitud.user_id + "  " +
                            rspSolicitud.user_id + "  "
                    )

                    val utilerias = Utilerias()
                    // Stores the seller id together with the full response, which is where later
                    // screens read the signed-in user's info.
                    utilerias.guardarIdVendedor(rspSolicitud.user_id, applicationContext, rspSolicitud)
                    // Posted once the seller is stored, so the leads list loads this seller's leads.
                    // Sticky so a subscriber that registers after this activity closes still
                    // receives the message.
                    EventBus.getDefault().postSticky(MensajeBus(3))
                } else {
                    Log.e("crmProspectos", "ñeñeñeñeñeñe")
                    val utilerias = Utilerias()
                    utilerias.borrarDatosVendedor(applicationContext)
                    //Cerrar sesion
                }
            }

            // Network or conversion errors clear the stored seller data just as a null body does,
            // but the saved access token is left in place.
            override fun onFailure(call: Call<RespuestaInfoUsuario?>?, t: Throwable) {
                Log.e("crmProspectos", "" + t.toString())
                val utilerias = Utilerias()
                utilerias.borrarDatosVendedor(applicationContext)
                //Cerrar sesion

            }
        })
    }
}
