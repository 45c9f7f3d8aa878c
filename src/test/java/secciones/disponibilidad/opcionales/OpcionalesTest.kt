/*
 * Robolectric test of the options screen, Opcionales, opened with the "Opcionales" button after
 * tapping unit a101 on torreNorte's facade. abrir() reads the facade view's private mapping and
 * paths fields by reflection. It then sends a down and an up at the centre of the unit's polygon.
 * The test opens the sections and checks one option per section. It follows the total, the image
 * layers over the prototype, and the intent that carries the choice on to Cotizacion2.
 */
package secciones.disponibilidad.opcionales

import android.graphics.Path
import android.graphics.RectF
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import modelo.Mapping
import mx.valrofen.DatosPrueba
import mx.valrofen.PantallaDesarrollo
import mx.valrofen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import secciones.DisponibilidadID
import secciones.SeccionSuelta
import secciones.disponibilidad.VistaMapaZoom

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xlarge-land")
class OpcionalesTest {

    @Suppress("UNCHECKED_CAST")
    private fun <T> campo(objeto: Any, nombre: String) = objeto.javaClass.getDeclaredField(nombre).let { it.isAccessible = true; it.get(objeto) as T }

    /** Availability of torreNorte, unit a101 tapped on the facade, "Opcionales": the screen it starts. */
    private fun abrir(): Opcionales {
        SeccionSuelta.preparar()
        PantallaDesarrollo.corporativo()
        val actividad = SeccionSuelta.abrir<DisponibilidadID>("DisponibilidadID").requireActivity()
        PantallaDesarrollo.esperar()
        val mapa = actividad.findViewById<LinearLayout>(R.id.fachadaLayout).getChildAt(0) as VistaMapaZoom
        // indexOf gives -1 if a101 is not mapped, and the paths lookup then throws
        // IndexOutOfBoundsException.
        val indice = campo<ArrayList<Mapping>>(mapa, "mapping").map { it.idUnidad }.indexOf("a101")
        val limites = RectF().also { campo<ArrayList<Path>>(mapa, "paths")[indice].computeBounds(it, true) }
        val t = SystemClock.uptimeMillis()
        for (accion in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            mapa.dispatchTouchEvent(MotionEvent.obtain(t, t, accion, limites.centerX(), limites.centerY(), 0))
        }
        PantallaDesarrollo.esperar()
        actividad.findViewById<View>(R.id.btnOpcionales).performClick()
        val intent = shadowOf(actividad).nextStartedActivity
        // The screen is built from the captured intent, and queued work is then processed so its
        // sections have loaded.
        return Robolectric.buildActivity(Opcionales::class.java, intent).setup().get().also { DatosPrueba.procesar() }
    }

    /** The rows of the list, laid out, by their text (section name, or option name). */
    private fun fila(lista: RecyclerView, texto: String): View = SeccionSuelta.filas(lista).first {
        (it.findViewById<TextView>(R.id.lblCategoria) ?: it.findViewById(R.id.lblNompreOpcional)).text == texto
    }

    /**
     * Processing after the click lets the list rebuild before the next row is looked up.
     */
    private fun tocar(lista: RecyclerView, texto: String) { fila(lista, texto).performClick(); DatosPrueba.procesar() }

    @Test
    fun unaOpcionPorSeccionConSuPrecioTotalEImagenSobreElPrototipo() {
        val o = abrir()
        val lista = o.findViewById<RecyclerView>(R.id.recyclerOpcionales)
        assertEquals(listOf("Pisos", "Cocina"), SeccionSuelta.filas(lista).map { it.findViewById<TextView>(R.id.lblCategoria).text })
        assertEquals("Norte 101", o.findViewById<TextView>(R.id.lblUnidad).text)
        // A color filter is already set on the prototype image when the screen opens.
        assertTrue(o.findViewById<ImageView>(R.id.imgProto).colorFilter != null)

        // Both section rows are tapped before their options are looked up among the laid-out rows.
        tocar(lista, "Pisos")
        tocar(lista, "Cocina")
        tocar(lista, "Madera")
        tocar(lista, "Cocina blanca")
        // Mármol replaces Madera in Pisos: one choice per section.
        tocar(lista, "Mármol")
        val elegidos = SeccionSuelta.filas(o.findViewById(R.id.recyclerOpcionalesSeleccionados)).map { it.findViewById<TextView>(R.id.lblOpcional).text.toString() }
        assertEquals(listOf("·Cocina blanca - ", "·Mármol - "), elegidos.sorted())
        // 140,000 covers Mármol and Cocina blanca. Unchecking Mármol below leaves 60,000, so
        // Mármol accounts for 80,000.
        assertEquals("$140,000.00", o.findViewById<TextView>(R.id.lblTotalOpcionales).text.toString())
        // The prototype image and one material image over it per choice.
        assertEquals(3, o.findViewById<RelativeLayout>(R.id.relativeLayer).childCount)
        // Unchecking Mármol takes it off the list and the total.
        tocar(lista, "Mármol")
        assertEquals("$60,000.00", o.findViewById<TextView>(R.id.lblTotalOpcionales).text.toString())

        o.findViewById<View>(R.id.btnAgregarOpcionales).performClick()
        val cotizar = shadowOf(o).nextStartedActivity
        assertEquals("secciones.disponibilidad.cotizacion2.Cotizacion2", cotizar.component!!.className)
        assertEquals("torreNorte", cotizar.getStringExtra("idDesarrollo"))
        // positionUnidad carries the chosen unit's position, 0 here; -1 is only the default used
        // when the extra is missing.
        assertEquals(0, cotizar.getIntExtra("positionUnidad", -1))
    }
}
