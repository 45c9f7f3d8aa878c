/*
 * Checks the location section, opened through Seccion in the menu. It covers the map settings and
 * camera, one marker per place plus the development, the address, the category list and the info
 * window of a place. Tapping a category filters the markers, and tapping it again restores them.
 * The directions dialog launches either a navigation app or its store page, depending on what the
 * package manager reports as installed. A tablet test checks the grid list and that the sketch
 * opens full screen.
 */
package secciones

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import modelo.Lugar
import mx.valrofen.DatosPrueba
import mx.valrofen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import teldafen.ZoomImage

@RunWith(RobolectricTestRunner::class)
class UbicacionIDTest {
    lateinit var menu: menu_principal.MenuPrincipal
    lateinit var ubicacion: UbicacionID

    @Before
    fun abrir() {
        DatosPrueba.preparar()
        val (m, f) = Seccion.abrir("UbicacionID")
        menu = m
        ubicacion = f as UbicacionID
    }

    /**
     * Marker names in map order, read from the Lugar each marker carries as its tag.
     */
    private fun nombres() = ubicacion.gmap.markers.map { (it.tag as Lugar).nombre }

    /**
     * Lays the list out again on each call, so the row reflects the latest selection.
     */
    private fun categoria(posicion: Int): View = Seccion.filas(ubicacion.recyclerMenu)[posicion]

    @Test
    fun muestraElMapaConElDesarrolloSusLugaresYLaVentanaDeCadaUno() {
        val mapa = ubicacion.gmap
        assertTrue(mapa.uiSettings.isZoomControlsEnabled)
        val vistaMapa = menu.findViewById<LinearLayout>(R.id.map)
        // The map view's first child is a text that states the camera position and zoom.
        assertTrue((vistaMapa.getChildAt(0) as TextView).text.contains("centre 19.489, -99.129 zoom 15.0"))
        // Unfiltered, the development's own marker comes last.
        assertEquals(listOf("Colegio del Valle", "Secundaria 45", "Parque Lindavista", "Hospital Norte", "Torre Norte"), nombres())
        assertEquals("Av. de los Insurgentes Norte 1000, Lindavista, CDMX", menu.findViewById<TextView>(R.id.lblDireccion).text.toString())
        assertEquals("\u00B7 Escuelas", (categoria(0).findViewById<TextView>(R.id.lblCategoriaUbicacion)).text.toString())

        mapa.markers[2].showInfoWindow()
        // Pending work runs before the window's views are read, since the place image is checked
        // right after.
        DatosPrueba.procesar()
        assertEquals("Parque Lindavista", vistaMapa.findViewById<TextView>(R.id.lblTitulo).text.toString())
        assertEquals("Calle Riobamba 50", vistaMapa.findViewById<TextView>(R.id.lblDireccionLugar).text.toString())
        assertNotNull(vistaMapa.findViewById<ImageView>(R.id.imgLugar).drawable)
    }

    @Test
    fun unaCategoriaDejaSoloSusLugaresYTocarlaOtraVezLosMuestraTodos() {
        categoria(1).performClick()
        // Filtered, the development comes first, then the category's places.
        assertEquals(listOf("Torre Norte", "Parque Lindavista"), nombres())
        assertEquals(Color.BLACK, categoria(1).findViewById<TextView>(R.id.lblCategoriaUbicacion).currentTextColor)
        categoria(0).performClick()
        assertEquals(listOf("Torre Norte", "Colegio del Valle", "Secundaria 45"), nombres())
        // Tapping the chosen category again shows all five places and gives its label back its
        // unselected colour.
        categoria(0).performClick()
        assertEquals(5, nombres().size)
        assertEquals(Color.parseColor("#212121"), categoria(0).findViewById<TextView>(R.id.lblCategoriaUbicacion).currentTextColor)
    }

    /**
     * Opens the directions dialog, picks an option by its view id and returns the activity the
     * menu started.
     */
    private fun comoLlegar(opcion: Int): Intent {
        menu.findViewById<Button>(R.id.btnComoLlegar).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(opcion).performClick()
        return shadowOf(menu).nextStartedActivity
    }

    /**
     * Registers a package with a launcher activity so the shadow package manager reports it as
     * installed.
     */
    private fun instalar(paquete: String) {
        val pm = shadowOf(menu.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = paquete; applicationInfo = ApplicationInfo().apply { packageName = paquete } })
        val actividad = ComponentName(paquete, "$paquete.Inicio")
        pm.addActivityIfNotPresent(actividad)
        pm.addIntentFilterForActivity(actividad, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    @Test
    fun comoLlegarAbreWazeOGoogleMapsONavegaASuTienda() {
        // With neither app installed, each option opens that app's store page.
        assertEquals(Uri.parse("market://details?id=com.waze"), comoLlegar(R.id.lblWaze).data)
        assertEquals(Uri.parse("market://details?id=com.google.android.apps.maps"), comoLlegar(R.id.lblMaps).data)

        instalar("com.waze")
        instalar("com.google.android.apps.maps")
        // Once the apps are installed, each option starts navigation to the development's
        // coordinates instead.
        assertEquals(Uri.parse("waze://?ll=19.489,-99.129&navigate=yes"), comoLlegar(R.id.lblWaze).data)
        val maps = comoLlegar(R.id.lblMaps)
        assertEquals(Intent.ACTION_VIEW, maps.action)
        assertEquals(Uri.parse("google.navigation:q=19.489,-99.129"), maps.data)
        // The maps intent names its package explicitly.
        assertEquals("com.google.android.apps.maps", maps.component!!.packageName)
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    fun enTabletaElCroquisSeAbreEnPantallaCompleta() {
        assertTrue(ubicacion.recyclerMenu.layoutManager is GridLayoutManager)
        val croquis = menu.findViewById<ImageView>(R.id.imgCroquis)
        // Waits for the sketch image to load before tapping it.
        Seccion.foto(croquis)
        croquis.performClick()
        val zoom = shadowOf(menu).nextStartedActivity
        assertEquals(ZoomImage::class.java.name, zoom.component!!.className)
        // The zoom screen gets a media key here, not the file path the gallery sends as ruta.
        assertEquals("ubicacionCroquisTorreNorte", zoom.getStringExtra("ruta_media"))
    }
}
