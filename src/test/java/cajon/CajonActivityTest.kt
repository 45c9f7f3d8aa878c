/*
 * Tests CajonActivity. It opens on the presentation, menu rows switch both the fragment and the
 * title, and row 0 closes the screen. The settings dialog changes the language only where the
 * development allows it. DatosPrueba supplies the sample developments and the Realm data.
 */
package cajon

import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import io.realm.Realm
import modelo.MediaBD
import mx.valrofen.DatosPrueba
import mx.valrofen.PantallaDesarrollo
import mx.valrofen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import secciones.EsferasID
import secciones.ProyectoID

@RunWith(RobolectricTestRunner::class)
class CajonActivityTest {

    @Before
    fun preparar() {
        DatosPrueba.preparar()
        // itemSeleccionado belongs to the class, not the screen, so it is reset here; otherwise an
        // earlier test's choice would decide which section opens.
        CajonActivity.itemSeleccionado = 1
    }

    private fun seccion(pantalla: CajonActivity) = pantalla.supportFragmentManager.findFragmentById(R.id.container)

    @Test
    fun abreLaPresentacionYPasaALasEsferasDelDesarrollo() {
        val pantalla = PantallaDesarrollo.abrir(CajonActivity::class.java, "torreNorte")
        val titulo = pantalla.findViewById<TextView>(R.id.lblTitulo)
        assertEquals("Proyecto", titulo.text.toString())
        assertTrue(seccion(pantalla) is ProyectoID)

        val menu = pantalla.findViewById<RecyclerView>(R.id.listaCajon)
        // Row 11 of the drawer list is Recorrido; the title and the container's fragment change
        // together.
        PantallaDesarrollo.tocar(menu, 11)
        assertEquals("Recorrido", titulo.text.toString())
        assertTrue(seccion(pantalla) is EsferasID)
        // Only after the pending work is processed is the esfera media saved in Realm and the
        // WebView pointed at its local file.
        DatosPrueba.procesar()
        val guardada = Realm.getDefaultInstance().where(MediaBD::class.java).equalTo("id", "torreNorteEsfera").findFirst()!!
        assertEquals("file://" + guardada.path, shadowOf(pantalla.findViewById<WebView>(R.id.webEsferas)).lastLoadedUrl)

        PantallaDesarrollo.tocar(menu, 0)
        // Row 0 closes the screen instead of opening a section.
        assertTrue(pantalla.isFinishing)
    }

    private fun elegirIdioma(idDesarrollo: String, ingles: Boolean): View {
        val pantalla = PantallaDesarrollo.abrir(CajonActivity::class.java, idDesarrollo)
        // What the Disponibilidad entry of the drawer hands the settings dialog
        pantalla.configuracionesDisponibles = pantalla.desarrollo!!.configuracionesDisponibles
        pantalla.findViewById<ImageView>(R.id.imgConfiguracion).performClick()
        val dialogo = ShadowDialog.getLatestDialog()
        if (ingles) dialogo.findViewById<RadioButton>(R.id.alert_config_idioma_dos).performClick()
        val fila = dialogo.findViewById<LinearLayout>(R.id.alert_config_lyt_idioma)
        dialogo.findViewById<TextView>(R.id.alert_config_aceptar).performClick()
        // The language row is returned so callers can check whether the dialog offered it at all.
        return fila
    }

    /**
     * Returns the saved language, or "" when none was saved. Mode 0 is MODE_PRIVATE.
     */
    private fun idioma() = RuntimeEnvironment.getApplication().getSharedPreferences("Configuracion", 0).getString("idioma", "")

    @Test
    fun elIdiomaDelCotizadorSoloSeCambiaSiElDesarrolloLoPermite() {
        assertEquals(View.VISIBLE, elegirIdioma("torreNorte", ingles = true).visibility)
        assertEquals("en", idioma())

        // Saving "es" first lets the next check show that choosing English had no effect.
        RuntimeEnvironment.getApplication().getSharedPreferences("Configuracion", 0).edit().putString("idioma", "es").commit()
        // For this development the row is GONE, yet the English button is still clicked, and the
        // saved value stays "es".
        assertEquals(View.GONE, elegirIdioma("parqueSur", ingles = true).visibility)
        assertEquals("es", idioma())
    }
}
