/*
 * Tests Acceso's CRM sign-in against the CRM server that CRMPrueba starts: connecting, showing the
 * stored adviser, renewing with another account, signing out, and a token the CRM refuses. The
 * WebView loads nothing here, so each flow fetches the authorize URL itself and replays its
 * redirect into the WebView's client.
 */
package acceso

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import crm.CRMPrueba
import crm.CRMPrueba.app
import mx.valrofen.R
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import secciones.disponibilidad.MensajeBus
import utilerias.Utilerias

@RunWith(RobolectricTestRunner::class)
class AccesoTest {

    @Before
    fun preparar() {
        CRMPrueba.preparar()
    }

    /**
     * Every call builds a new Acceso, which is how the tests see the state that the previous
     * screen saved.
     */
    private fun abrir(): Acceso = Robolectric.buildActivity(Acceso::class.java,
        Intent(app, Acceso::class.java).putExtra("configCRM", CRMPrueba.config)).setup().get()

    /** Under Robolectric the WebView loads nothing: its client gets the redirect the page sends. */
    private fun redirigir(acceso: Acceso, url: String) {
        val web = acceso.findViewById<WebView>(R.id.webViewAcces)
        // Calls the client as the WebView would on navigation, so Acceso's redirect handling runs
        // without any page loading.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, url)
    }

    private fun pagina(acceso: Acceso) = shadowOf(acceso.findViewById<WebView>(R.id.webViewAcces)).lastLoadedUrl

    private fun visible(acceso: Acceso, id: Int) = acceso.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun conectaConElCRMMuestraAlAsesorRenuevaYCierraSesion() {
        var acceso = abrir()
        assertTrue(visible(acceso, R.id.webViewAcces) && !visible(acceso, R.id.linearAccess))
        redirigir(acceso, CRMPrueba.autorizar(pagina(acceso)))
        // The token is stored when the screen closes, but the seller lookup answers later, so it
        // needs esperar.
        assertTrue(acceso.isFinishing)
        assertEquals(CRMPrueba.TOKEN, Utilerias().obtenerAccessToken(app))
        CRMPrueba.esperar { Utilerias().obtenerInfoVendedor(app) == CRMPrueba.VENDEDOR }
        // preparar reset the bus, so this sticky code 3 comes from this sign-in.
        assertEquals(3, EventBus.getDefault().getStickyEvent(MensajeBus::class.java).codigo)

        acceso = abrir()
        assertTrue(visible(acceso, R.id.linearAccess) && !visible(acceso, R.id.webViewAcces))
        assertEquals("Demo Ventas", acceso.findViewById<TextView>(R.id.lblNombreAsesor).text.toString())
        assertEquals("demo@valrofen.example", acceso.findViewById<TextView>(R.id.lblCorreoAsesor).text.toString())

        // "Renovar token" shows the page again; here another adviser signs in on it.
        acceso.findViewById<Button>(R.id.btnRenovarToken).performClick()
        assertTrue(visible(acceso, R.id.webViewAcces))
        // login_hint makes the CRM server sign in the second account, so both the seller name and
        // the token change.
        redirigir(acceso, CRMPrueba.autorizar(pagina(acceso) + "&login_hint=otro@valrofen.example"))
        CRMPrueba.esperar { Utilerias().obtenerInfoVendedorFull(app).name == "Otro Asesor" }
        assertEquals("00Dstub!otroAsesorToken", Utilerias().obtenerAccessToken(app))

        acceso = abrir()
        acceso.findViewById<Button>(R.id.btnCerrarSesion).performClick()
        // Signing out empties both stored values and shows the page again.
        assertEquals("", Utilerias().obtenerAccessToken(app))
        assertEquals("", Utilerias().obtenerInfoVendedor(app))
        assertTrue(visible(acceso, R.id.webViewAcces))
    }

    @Test
    fun unTokenQueElCRMRechazaBorraAlAsesor() {
        CRMPrueba.conectar()
        val acceso = abrir()
        // The fragment carries a token that the CRM server refuses, percent-encoded, with %21 for
        // '!'.
        redirigir(acceso, CRMPrueba.config.redirectUris[0] + "#access_token=00Dstub%21caducado&token_type=Bearer&state=mystate")
        CRMPrueba.esperar { Utilerias().obtenerInfoVendedor(app).isEmpty() }
        // The refused token is still stored as received; only the seller info is cleared.
        assertEquals("00Dstub!caducado", Utilerias().obtenerAccessToken(app))
    }
}
