/*
 * Opens the ClubOriginaID section through Seccion.abrir and checks its plans, categories and
 * places, including colours drawn on the plan bitmap. Native graphics mode makes Robolectric draw
 * real pixels, so getPixel reads what the point markers painted. Seccion.dibujar redraws after
 * clicks, and Seccion.filas returns a RecyclerView's current rows, which are fetched again after
 * each redraw. A tapped place opens ClubOriginaDetalle, whose gallery image opens ZoomImage with a
 * file path.
 */
package secciones

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import mx.valrofen.DatosPrueba
import mx.valrofen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import secciones.clubOrigina.ClubOriginaDetalle
import teldafen.ZoomImage

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ClubOriginaIDTest {
    lateinit var menu: menu_principal.MenuPrincipal
    lateinit var club: ClubOriginaID

    @Before
    fun abrir() {
        DatosPrueba.preparar()
        // Seccion.abrir returns the hosting MenuPrincipal and the section's fragment.
        val (m, f) = Seccion.abrir("ClubOriginaID")
        menu = m
        club = f as ClubOriginaID
        Seccion.dibujar()
    }

    private fun texto(fila: View, id: Int) = fila.findViewById<TextView>(id).text.toString()
    /**
     * imgPlano holds a BitmapDrawable whose bitmap carries the drawn points.
     */
    private fun plano(): Bitmap = (club.imgPlano.drawable as BitmapDrawable).bitmap

    @Test
    fun muestraLosPlanosConSusPuntosYCadaCategoriaSusLugaresConSuDetalle() {
        val planos = Seccion.filas(club.recyclerPlantas)
        assertEquals(listOf("Planta baja", "Roof garden"), planos.map { texto(it, R.id.item_plano_nombre) })
        // The arrow marks the selected plan, which is the first one at start.
        assertEquals(listOf(View.VISIBLE, View.GONE), planos.map { it.findViewById<View>(R.id.item_plano_flecha).visibility })
        // Before any category is chosen, the plan shows each point in its own colour.
        assertEquals(Color.parseColor("#1565C0"), plano().getPixel(50, 68))
        assertEquals(Color.parseColor("#C62828"), plano().getPixel(170, 158))

        val chips = Seccion.filas(club.recyclerCategorias)
        assertEquals(listOf("Deportivas", "Sociales"), chips.map { texto(it, R.id.item_categoria_nombre) })
        chips[0].performClick()
        Seccion.dibujar()
        val chip = Seccion.filas(club.recyclerCategorias)[0]
        // The chosen chip takes #1565C0, the colour of the point at (50, 68), with white text,
        // while the point at (170, 158) turns #F5F5F0.
        assertEquals(Color.parseColor("#1565C0"), (chip.findViewById<View>(R.id.item_categoria_view).background as GradientDrawable).color!!.defaultColor)
        assertEquals(Color.WHITE, chip.findViewById<TextView>(R.id.item_categoria_nombre).currentTextColor)
        assertEquals(Color.parseColor("#F5F5F0"), plano().getPixel(170, 158))

        val secciones = Seccion.filas(club.recyclerSubcategoria)
        assertEquals(listOf("Acuáticas", "Bajo techo"), secciones.map { texto(it, R.id.item_subcategoria_titulo) })
        // Each subcategory row nests its own RecyclerView of places; Acuáticas holds only Alberca.
        val alberca = Seccion.filas(secciones[0].findViewById<RecyclerView>(R.id.item_subcategoria_lugares)).single()
        assertEquals(listOf("1", "Alberca", "120m²"), listOf(R.id.item_amenidad_id, R.id.item_amenidad_nombre, R.id.item_amenidad_tamanio).map { texto(alberca, it) })

        alberca.performClick()
        val intent = shadowOf(menu).nextStartedActivity
        assertEquals(ClubOriginaDetalle::class.java.name, intent.component!!.className)
        val detalle = Robolectric.buildActivity(ClubOriginaDetalle::class.java, intent).setup().get()
        assertEquals("Alberca", detalle.findViewById<TextView>(R.id.item_amenidad_detalle_nombre).text.toString())
        assertEquals("120m²", detalle.findViewById<TextView>(R.id.item_amenidad_detalle_tamanio).text.toString())
        assertEquals("Alberca semiolímpica techada con carril de nado", detalle.findViewById<TextView>(R.id.item_amenidad_detalle_descripcion).text.toString())
        // Gallery images load through pending work, so that work is run before the rows are read.
        DatosPrueba.procesar()
        val galeria = Seccion.filas(detalle.findViewById(R.id.item_amenidad_detalle_recycler))
        assertEquals(Color.rgb(3, 169, 244), Seccion.foto(galeria.single().findViewById(R.id.item_amenidad_detalle_imagen)).getPixel(0, 0))
        galeria.single().performClick()
        // ZoomImage is started on the application context, so its intent is read from the
        // application's shadow, not the menu's.
        val zoom = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ZoomImage::class.java.name, zoom.component!!.className)
        assertTrue(java.io.File(zoom.getStringExtra("ruta")!!).exists())
    }

    @Test
    fun elegirOtroPlanoLoMarcaYMuestraSusLugares() {
        Seccion.filas(club.recyclerCategorias)[1].performClick()
        // Choosing Sociales and then Roof garden moves the arrow and leaves one section, Terraza,
        // with Asadores.
        Seccion.filas(club.recyclerPlantas)[1].performClick()
        Seccion.dibujar()
        assertEquals(listOf(View.GONE, View.VISIBLE), Seccion.filas(club.recyclerPlantas).map { it.findViewById<View>(R.id.item_plano_flecha).visibility })
        val seccion = Seccion.filas(club.recyclerSubcategoria).single()
        assertEquals("Terraza", texto(seccion, R.id.item_subcategoria_titulo))
        assertEquals("Asadores", texto(Seccion.filas(seccion.findViewById(R.id.item_subcategoria_lugares)).single(), R.id.item_amenidad_nombre))
        // On the second plan the place point is red, and (50, 68), blue on the first plan, now
        // reads #E8F5E9.
        assertEquals(Color.parseColor("#C62828"), plano().getPixel(100, 118))
        assertEquals(Color.parseColor("#E8F5E9"), plano().getPixel(50, 68))
    }

    @Test
    fun cadaPuntoLlevaEnBlancoElNumeroDelLugar() {
        for ((x, y) in listOf(50 to 50, 120 to 50, 170 to 140)) {
            // Counts white pixels in a box 25 wide (x - 12..x + 12) and 21 high (y - 20..y)
            // reaching up from each point's centre. For (50, 50) that is columns 38..62 and rows
            // 30..50, 525 pixels, and more than 5 must be white.
            val blancos = (x - 12..x + 12).sumOf { i -> (y - 20..y).count { j -> plano().getPixel(i, j) == Color.WHITE } }
            assertTrue(blancos > 5)
        }
    }
}
