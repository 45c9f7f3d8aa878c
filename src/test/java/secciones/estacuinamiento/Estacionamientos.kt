/*
 * Helpers the parking tests share. They read the map view's private fields "mapping" and "paths"
 * by reflection, and those two lists are used as parallel, so the path at index i outlines the
 * space at index i. From them the helpers find a space's centre, send a tap there and read the
 * pixel drawn there. The rest reads label texts, pager page names, page counts of a generated PDF,
 * and the fields of an e-mail kept in the outbox.
 */
package secciones.estacuinamiento

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.RectF
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonParser
import modelo.Mapping
import mx.valrofen.R
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** The parking map as a finger and an eye meet it: its spaces, a tap on one, their colours. */
object Estacionamientos {

    /** Lets the tower listener, the level image download and the posted layout work run. */
    fun esperar() = repeat(6) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); Thread.sleep(20) }

    /** The map view (MapeoEstacionamiento) drawn in the screen's map area. */
    fun mapa(raiz: View): View = raiz.findViewById<LinearLayout>(R.id.linearMapeosEstacionamiento).getChildAt(0)

    /**
     * getDeclaredField looks only at the view's own class, so a field that is missing or inherited
     * throws NoSuchFieldException.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> campo(objeto: Any, nombre: String) =
        objeto.javaClass.getDeclaredField(nombre).let { it.isAccessible = true; it.get(objeto) as T }

    private fun mapeos(mapa: View) = campo<ArrayList<Mapping>>(mapa, "mapping")

    /** "space:status" of each space drawn, with "*" when it is marked as the unit's. */
    fun espacios(mapa: View) = mapeos(mapa).map { "${it.idUnidad}:${it.status}" + if (it.marcar) "*" else "" }

    /**
     * If no mapping has this id, indexOfFirst gives -1 and the list access throws. The centre used
     * is the centre of the path's bounding box.
     */
    private fun centro(mapa: View, idUnidad: String): RectF {
        val indice = mapeos(mapa).indexOfFirst { it.idUnidad == idUnidad }
        return RectF().also { campo<ArrayList<Path>>(mapa, "paths")[indice].computeBounds(it, true) }
    }

    /**
     * DOWN and UP go out at the same time and point, so the view sees a tap with no movement;
     * esperar then lets the click handler's posted work run.
     */
    fun tocar(mapa: View, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        for (accion in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            mapa.dispatchTouchEvent(MotionEvent.obtain(t, t, accion, x, y, 0))
        }
        esperar()
    }

    /** Taps the middle of the space, as a finger would. */
    fun tocar(mapa: View, idUnidad: String) = centro(mapa, idUnidad).let { tocar(mapa, it.centerX(), it.centerY()) }

    /** The colour the map shows in the middle of the space. */
    fun color(mapa: View, idUnidad: String): Int {
        // The view must already be laid out, because createBitmap throws on a width or height of
        // zero.
        val imagen = Bitmap.createBitmap(mapa.width, mapa.height, Bitmap.Config.ARGB_8888)
        mapa.draw(Canvas(imagen))
        return centro(mapa, idUnidad).let { imagen.getPixel(it.centerX().toInt(), it.centerY().toInt()) }
    }

    /** Which status colour (verde, amarillo, rojo) tints the pixel over the light plan. */
    fun tono(color: Int) = when {
        // Yellow is tested first because it has both red and green well above blue. For example,
        // rgb(230,200,120) gives 110 > 40 and 80 > 30, so it is "amarillo". A colour of
        // rgb(220,120,110) fails the yellow test on green (10) and is "rojo" through 100 > 30.
        Color.red(color) - Color.blue(color) > 40 && Color.green(color) - Color.blue(color) > 30 -> "amarillo"
        Color.red(color) - Color.green(color) > 30 -> "rojo"
        Color.green(color) - Color.red(color) > 20 -> "verde"
        else -> "sin color"
    }

    /** The names a pager's pages show. */
    fun paginas(pager: ViewPager): List<String> = (0 until pager.adapter!!.count).map {
        (pager.adapter!!.instantiateItem(FrameLayout(pager.context), it) as View).findViewById<TextView>(R.id.lblNombreSlide).text.toString()
    }

    fun texto(raiz: View, id: Int) = raiz.findViewById<TextView>(id).text.toString()

    /** The number of pages of a PDF file and whether they lie in landscape A4. */
    fun paginasPdf(pdf: File): Pair<Int, Boolean> {
        // ISO-8859-1 maps every byte to one char, so binary streams decode without error. Page
        // objects are matched with "[^s]" so the "/Pages" tree node is not counted. 842 by 595
        // points is A4 turned to landscape.
        val texto = pdf.readText(Charsets.ISO_8859_1)
        return Regex("/Type\\s*/Page[^s]").findAll(texto).count() to texto.contains("/MediaBox [0 0 842 595]")
    }

    /** The fields of the n-th message the e-mail stand-in kept. */
    fun correo(datos: File, n: Int = 1): Map<String, String> {
        // Each field is read with asString, so a nested object or array in "campos" would throw.
        val campos = JsonParser.parseString(File(datos, "outbox/$n/mensaje.json").readText()).asJsonObject["campos"].asJsonObject
        return campos.keySet().associateWith { campos[it].asString }
    }
}
