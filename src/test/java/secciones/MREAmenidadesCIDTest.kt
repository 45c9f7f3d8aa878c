/*
 * Robolectric tests for the MREAmenidadesCID section. Each test prepares sample data with
 * DatosPrueba, opens the section through Seccion, draws it, and then reads back the plan list,
 * pixels of the plan bitmap, the category chips and the nested subcategory lists. Native graphics
 * mode lets the plan image's pixels be sampled. The first test follows a chip tap, then a place
 * tap, through to the started detail activity. The second test rewrites the sample development's
 * JSON on disk before the section is opened.
 */
package secciones

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import java.io.File
import mx.valrofen.DatosPrueba
import mx.valrofen.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import secciones.clubOrigina.ClubOriginaDetalle

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MREAmenidadesCIDTest {
    /**
     * Reads the text of the TextView with the given id inside a row; a missing id fails the test
     * on a null dereference.
     */
    private fun texto(fila: View, id: Int) = fila.findViewById<TextView>(id).text.toString()

    @Test
    fun muestraLosPlanosActivosSusPuntosSinNumeroYLosLugaresDeCadaCategoria() {
        DatosPrueba.preparar()
        // The pair gives the hosting activity, used at the end to catch the started detail screen,
        // and the section fragment.
        val (menu, f) = Seccion.abrir("MREAmenidadesCID")
        val amenidades = f as MREAmenidadesCID
        // Rows are read only after Seccion.dibujar, and it is called again after each click so the
        // lists match the new state.
        Seccion.dibujar()
        val planos = Seccion.filas(amenidades.recyclerPlantas)
        assertEquals(listOf("Nivel amenidades", "Azotea"), planos.map { texto(it, R.id.item_plano_nombre) })
        val plano = (amenidades.imgPlano.drawable as BitmapDrawable).bitmap
        // Marker colours are checked at fixed bitmap coordinates: blue at (120, 88) and red at
        // (30, 170).
        assertEquals(Color.parseColor("#1565C0"), plano.getPixel(120, 88))
        assertEquals(Color.parseColor("#C62828"), plano.getPixel(30, 170))
        // Scans a 25 by 21 block (x 108..132, y 50..70, 525 pixels) above the blue marker and
        // requires that none of its pixels are pure white.
        assertEquals(0, (108..132).sumOf { x -> (50..70).count { y -> plano.getPixel(x, y) == Color.WHITE } })

        val chips = Seccion.filas(amenidades.recyclerCategorias)
        assertEquals(listOf("Deportivas", "Sociales"), chips.map { texto(it, R.id.item_categoria_nombre) })
        // Selecting the first chip ("Deportivas") fills the subcategory list that is read next.
        chips[0].performClick()
        Seccion.dibujar()
        val secciones = Seccion.filas(amenidades.recyclerSubcategoria)
        assertEquals(listOf("Acuáticas", "Bajo techo"), secciones.map { texto(it, R.id.item_subcategoria_titulo) })
        // single() also requires that "Bajo techo" lists exactly one place.
        val gimnasio = Seccion.filas(secciones[1].findViewById<RecyclerView>(R.id.item_subcategoria_lugares)).single()
        assertEquals(listOf("", "Gimnasio", "80m²"), listOf(R.id.item_amenidad_id, R.id.item_amenidad_nombre, R.id.item_amenidad_tamanio).map { texto(gimnasio, it) })
        // The pixel that was red before the chip was selected now reads as the off-white #F5F5F0.
        assertEquals(Color.parseColor("#F5F5F0"), (amenidades.imgPlano.drawable as BitmapDrawable).bitmap.getPixel(30, 170))

        gimnasio.performClick()
        // The detail intent is taken from the hosting activity, and its extras carry the place's
        // id and characteristics.
        val detalle = shadowOf(menu).nextStartedActivity
        assertEquals(ClubOriginaDetalle::class.java.name, detalle.component!!.className)
        assertEquals("gimnasio", detalle.getStringExtra("id"))
        assertEquals("Equipo de cardio y pesas", detalle.getStringExtra("caracteristicas"))
    }

    @Test
    fun unLugarSinCategoriaListadaOSinCoordenadasNoQuitaLosPuntosDeLosDemas() {
        val archivo = File(DatosPrueba.preparar(), "firestore/Corporativos/Shared/Desarrollos/torreNorte.json")
        val json = JsonParser.parseString(archivo.readText()).asJsonObject
        // Adds an amenity whose only category, "spa", is not one of the listed chips.
        json.getAsJsonObject("amenidadesMRE").getAsJsonObject("listaAmenidades").add("vestidor",
            JsonParser.parseString("""{"id":"vestidor","nombre":"Vestidor","categoria":{"spa":true}}"""))
        json.getAsJsonObject("planosMRE").getAsJsonObject("nivelAmenidades").getAsJsonObject("lugares").add("p5",
            JsonParser.parseString("""{"idAmenidad":"vestidor","coordenadas":"60,40"}"""))
        // Adds a place with an empty coordinates string next to p5, which points at the new
        // amenity.
        json.getAsJsonObject("planosMRE").getAsJsonObject("nivelAmenidades").getAsJsonObject("lugares").add("p6",
            JsonParser.parseString("""{"idAmenidad":"terraza","coordenadas":""}"""))
        archivo.writeText(json.toString())
        val amenidades = Seccion.abrir("MREAmenidadesCID").second as MREAmenidadesCID
        Seccion.dibujar()
        val plano = (amenidades.imgPlano.drawable as BitmapDrawable).bitmap
        // Both original markers still have their colours despite the two added places.
        assertEquals(Color.parseColor("#1565C0"), plano.getPixel(120, 88))
        assertEquals(Color.parseColor("#C62828"), plano.getPixel(30, 170))
    }
}
