/*
 * Checks the prototypes list on tablet and phone layouts and the detail screen it opens. Each test
 * taps a button in a row, takes the intent that the fragment's activity started, and builds
 * PrototipoDetalle from that intent to read its labels, plan buttons and variant list. Building
 * the detail again from the same intent shows whether the name choice lasts beyond one screen.
 */
package secciones

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import mx.valrofen.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import secciones.prototipos.CompartirPrototipo
import secciones.prototipos.PrototipoDetalle

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xlarge-land")
class PrototiposIDTest {

    @Before
    fun preparar() {
        SeccionSuelta.preparar()
    }

    private fun texto(vista: View, id: Int) = vista.findViewById<TextView>(id).text.toString()

    /**
     * Rows of the prototypes list for every adapter position, so header rows are returned too.
     */
    private fun filas(prototipos: PrototiposID) = SeccionSuelta.filas(prototipos.view!!.findViewById(R.id.recyclerPrototipos))

    /**
     * Each call builds a new detail activity, so any state it reads back must come from outside
     * that instance.
     */
    private fun detalle(intent: android.content.Intent) = Robolectric.buildActivity(PrototipoDetalle::class.java, intent).setup().get()

    @Test
    fun listaLosPrincipalesPorClusterYVerAbreSuDetalleConVariantes() {
        val prototipos = SeccionSuelta.abrir<PrototiposID>("PrototiposID")
        val filas = filas(prototipos)
        // A card shows the prototype's name, any other row its cluster header ("" for a blank)
        assertEquals(listOf("Torre A", "", "Alba", "", "Torre B", "", "Alba", "Tipo B"), filas.map {
            if (it.findViewById<View>(R.id.linearProtos1).visibility == View.VISIBLE) texto(it, R.id.nombreProto) else texto(it, R.id.lblCluster)
        })

        // Row 2 is the Alba card of the first cluster.
        filas[2].findViewById<Button>(R.id.btnVerProto).performClick()
        val intent = shadowOf(prototipos.activity).nextStartedActivity
        assertEquals(PrototipoDetalle::class.java.name, intent.component!!.className)

        val pantalla = detalle(intent)
        assertEquals("Alba", texto(pantalla.window.decorView, R.id.lblNombreProto))
        // The total area comes first, then a blank line, then one line per part, each ending in a
        // newline.
        assertEquals("Área Total 85.5 m²\n\nÁrea Interior 80.0 m²\nBalcón 5.5 m²\n", texto(pantalla.window.decorView, R.id.lblMetraje))
        val botones = pantalla.findViewById<LinearLayout>(R.id.layoutBotones)
        assertEquals(listOf("Planta", "Fachada"), (0 until botones.childCount).map { (botones.getChildAt(it) as TextView).text.toString() })

        pantalla.findViewById<Button>(R.id.btnVariantes).performClick()
        val variantes = SeccionSuelta.filas(pantalla.findViewById<RecyclerView>(R.id.recyclerVariantes))
        assertEquals(listOf("Alba", "Alba Plus"), variantes.map { texto(it, R.id.lblVariante) })
        // Picking a variant retitles the screen and rebuilds the plan buttons in the same layout,
        // which now holds one.
        variantes[1].performClick()
        assertEquals("Alba Plus", texto(pantalla.window.decorView, R.id.lblNombreProto))
        assertEquals(1, botones.childCount)
    }

    @Test
    fun elNombreAlternaEntreComercialYNormalYSeRecuerda() {
        val prototipos = SeccionSuelta.abrir<PrototiposID>("PrototiposID")
        filas(prototipos)[2].findViewById<Button>(R.id.btnVerProto).performClick()
        val intent = shadowOf(prototipos.activity).nextStartedActivity

        val nombre = detalle(intent).findViewById<TextView>(R.id.lblNombreProto)
        // Tapping the name switches between the commercial name and the normal name.
        nombre.performClick()
        assertEquals("Tipo A", nombre.text.toString())
        // A new detail built from the same intent shows the choice made on the previous one.
        val otraVez = detalle(intent).findViewById<TextView>(R.id.lblNombreProto)
        assertEquals("Tipo A", otraVez.text.toString())
        otraVez.performClick()
        assertEquals("Alba", otraVez.text.toString())
        assertEquals("Alba", detalle(intent).findViewById<TextView>(R.id.lblNombreProto).text.toString())
    }

    /**
     * This method's own qualifiers override the class's tablet ones for this test.
     */
    @Test
    @Config(qualifiers = "normal-port")
    fun enTelefonoLaListaEsDeUnaColumnaYCompartirAbreLaHoja() {
        val prototipos = SeccionSuelta.abrir<PrototiposID>("PrototiposID")
        val filas = filas(prototipos)
        // The phone list has 5 rows, against 8 on the tablet.
        assertEquals(5, filas.size)
        filas[4].findViewById<Button>(R.id.btnCompartir).performClick()
        val intent = shadowOf(prototipos.activity).nextStartedActivity
        assertEquals(CompartirPrototipo::class.java.name, intent.component!!.className)
        // The share screen gets the prototype's name as the extra nombre.
        assertEquals("Tipo B", intent.getStringExtra("nombre"))
    }
}
