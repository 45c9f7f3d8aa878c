/*
 * Drives the amenities plan of MREAmenidadesID with synthetic touches on its zoom view. It checks
 * which place is highlighted in the list, the photo shown and the filter id, and it draws the view
 * into a bitmap to check how the areas are shaded. The section is opened fresh before each test.
 * The helpers convert plan-image pixels to view pixels with the same 0.8 scale and left margin for
 * both touching and reading back.
 */
package secciones

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import mx.valrofen.DatosPrueba
import mx.valrofen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MREAmenidadesIDTest {
    lateinit var amenidades: MREAmenidadesID

    @Before
    fun abrir() {
        DatosPrueba.preparar()
        amenidades = Seccion.abrir("MREAmenidadesID").second as MREAmenidadesID
        Seccion.dibujar()
    }

    /**
     * Name labels of the current place rows; a highlighted place shows black text.
     */
    private fun nombres() = Seccion.filas(amenidades.recyclerLugares).map { it.findViewById<TextView>(R.id.item_amenidadmre_lugar_nombre) }

    /** Taps the plan at a point given in the plan image's pixels (the view draws it at 0.8). */
    private fun tocar(x: Int, y: Int) {
        val vista = amenidades.vmZoom
        // Example: plan point (120, 125) becomes view point (96 + margenIzquierdo, 100).
        val vx = x * 0.8f + vista.margenIzquierdo
        val ahora = SystemClock.uptimeMillis()
        // A down and an up at one spot, 50 ms apart, make a tap; drawing afterwards lets the
        // selection reach the list.
        vista.dispatchTouchEvent(MotionEvent.obtain(ahora, ahora, MotionEvent.ACTION_DOWN, vx, y * 0.8f, 0))
        vista.dispatchTouchEvent(MotionEvent.obtain(ahora, ahora + 50, MotionEvent.ACTION_UP, vx, y * 0.8f, 0))
        Seccion.dibujar()
    }

    @Test
    fun tocarUnAreaOUnaAmenidadLaResaltaYMuestraSuFoto() {
        assertEquals(listOf("Nivel amenidades", "Azotea"), Seccion.filas(amenidades.recyclerPlanos).map { it.findViewById<TextView>(R.id.item_plano_nombre).text.toString() })
        assertEquals(listOf("Alberca", "Gimnasio", "Salón de fiestas"), nombres().map { it.text.toString() })
        assertEquals(amenidades.vmZoom, amenidades.imgPlano.getChildAt(0))

        tocar(120, 125)
        assertEquals(listOf(false, false, true), nombres().map { it.currentTextColor == Color.BLACK })
        assertEquals(Color.rgb(255, 112, 67), Seccion.foto(amenidades.imgAmenidad).getPixel(0, 0))

        Seccion.filas(amenidades.recyclerLugares)[0].performClick()
        Seccion.dibujar()
        assertEquals(listOf(true, false, false), nombres().map { it.currentTextColor == Color.BLACK })
        assertEquals("alberca", amenidades.vmZoom.idUnidadFiltro)

        // Choosing the second plan replaces the place list with that plan's places.
        Seccion.filas(amenidades.recyclerPlanos)[1].performClick()
        Seccion.dibujar()
        assertEquals(listOf("Terraza"), nombres().map { it.text.toString() })
    }

    @Test
    fun soloUnToqueDentroDeUnAreaLaEligeYLaPintaMasOscura() {
        // A point outside every area selects nothing.
        tocar(110, 80)
        assertTrue(nombres().none { it.currentTextColor == Color.BLACK })
        tocar(170, 45)
        assertEquals(listOf(false, true, false), nombres().map { it.currentTextColor == Color.BLACK })

        val vista = amenidades.vmZoom
        val imagen = Bitmap.createBitmap(vista.width, vista.height, Bitmap.Config.ARGB_8888)
        vista.draw(Canvas(imagen))
        // Maps plan coordinates to view pixels the same way tocar does and reads the red channel.
        fun rojo(x: Int, y: Int) = Color.red(imagen.getPixel((x * 0.8f + vista.margenIzquierdo).toInt(), (y * 0.8f).toInt()))
        // The chosen area is darkest, another area is mid-range, and a point outside any area
        // stays light.
        assertTrue(rojo(170, 45) < 100)
        assertTrue(rojo(60, 45) in 100..200)
        assertTrue(rojo(110, 80) > 200)
    }
}
