/*
 * Opens a development's MenuPrincipal on the tablet through PantallaDesarrollo and walks its side
 * menu: the presentation, the two sphere views, an orientation section and the row that closes the
 * screen. Each section is a fragment in frameLayout, read back through seccion. The presentation
 * text follows the development's document, so rewriting that file and waiting one poll updates the
 * label.
 */
package menu_principal

import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import mx.valrofen.DatosPrueba
import mx.valrofen.PantallaDesarrollo
import mx.valrofen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import secciones.EsferasID
import secciones.ProyectoID
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xlarge-land")
class MenuPrincipalTest {
    lateinit var datos: File

    @Before
    fun preparar() {
        datos = DatosPrueba.preparar()
    }

    /**
     * Returns the fragment currently in frameLayout, or null when there is none.
     */
    private fun seccion(pantalla: MenuPrincipal) = pantalla.supportFragmentManager.findFragmentById(R.id.frameLayout)

    @Test
    fun abreLaPresentacionYPasaDeUnaSeccionAOtra() {
        val pantalla = PantallaDesarrollo.abrir(MenuPrincipal::class.java, "torreNorte")
        val menu = pantalla.findViewById<RecyclerView>(R.id.recyclerMenu)
        // The menu has 13 rows: position 0 closes the screen, and the others switch sections.
        assertEquals(13, menu.adapter!!.itemCount)
        assertTrue(seccion(pantalla) is ProyectoID)
        val texto = pantalla.findViewById<TextView>(R.id.lblPresentacion)
        assertEquals("Departamentos de 2 y 3 recámaras desde \$2,100,000 MXN.\nEntrega en 2026.", texto.text.toString())

        // Rows 11 and 12 both show EsferasID, told apart by the matterport argument. When it is
        // true, the WebView loads the development's Matterport address.
        PantallaDesarrollo.tocar(menu, 11)
        val esferas = seccion(pantalla) as EsferasID
        assertEquals(false, esferas.arguments!!.getBoolean("matterport"))
        PantallaDesarrollo.tocar(menu, 12)
        assertTrue(seccion(pantalla)!!.arguments!!.getBoolean("matterport"))
        assertEquals("https://matterport.example/show/?m=torreNorte",
            shadowOf(pantalla.findViewById<WebView>(R.id.webEsferas)).lastLoadedUrl)

        PantallaDesarrollo.tocar(menu, 1)
        // Row 1 passes orientacion "V" to its fragment.
        assertEquals("V", seccion(pantalla)!!.arguments!!.getString("orientacion"))
        val documento = File(datos, "firestore/Corporativos/Shared/Desarrollos/torreNorte.json")
        // Editing the file while the screen is open reaches the listener on its next poll, which
        // PantallaDesarrollo.esperar allows.
        documento.writeText(documento.readText().replace("Entrega en 2026.", "Entrega inmediata."))
        PantallaDesarrollo.esperar()
        assertTrue(pantalla.findViewById<TextView>(R.id.lblPresentacion).text.endsWith("Entrega inmediata."))

        PantallaDesarrollo.tocar(menu, 0)
        // Row 0 finishes the activity.
        assertTrue(pantalla.isFinishing)
    }
}
