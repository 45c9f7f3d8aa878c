/*
 * Draws a parking-space map as a custom View: an optional background image loaded from a file
 * path, with one filled polygon per Mapping entry on top. asignaCoordenadas stores the entries and
 * settings, then procesaCoordenadas turns each entry's comma-separated coordinate string into a
 * closed Path in paths. onDraw paints the background and then calls dibujar, which colors each
 * path by the entry at the same index in mapeo, so paths and mapeo must stay index-aligned.
 */
package secciones.estacuinamiento

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.WindowManager

import androidx.core.content.ContextCompat

import java.io.FileInputStream

import modelo.Mapping

import mx.valrofen.R

class MapeoEstacionamientoPDF(context: Context) : View(context) {
    internal var context: Context
    /**
     * Multiplies every raw coordinate and the background size; with escala 1.0 a coordinate of 10
     * stays 10 before offsets.
     */
    internal var escala = 1.0
    internal var d: String? = ""
    internal var metrics: DisplayMetrics? = null
    /**
     * Zoom and pan are fixed at 1, 0 and 0, so they leave coordinates and the canvas transform
     * unchanged.
     */
    private val mScaleFactor = 1f
    private val mPosX = 0f
    private val mPosY = 0f
    /**
     * One closed Path per entry of mapping, cleared and rebuilt on each procesaCoordenadas call.
     */
    internal var paths = ArrayList<Path>()
    internal var mapping: ArrayList<Mapping>? = null
    internal var contadorcadena: Int = 0
    internal lateinit var paintApartadoNormal: Paint
    internal lateinit var paintApartadoSelect: Paint
    internal lateinit var paintVendido: Paint
    internal lateinit var paintVendidoSeleccionado: Paint
    internal lateinit var paintNormalDisponible: Paint
    internal lateinit var paintSelectDisponible: Paint

    var coordenadasOffsetX = 0.0
    var coordenadasOffsetY = 0.0
    internal var mapeo: ArrayList<Mapping>? = null

    /**
     * Last zoom and pan seen by onDraw; escala_anterior starts at 0 while mScaleFactor is 1, so
     * the first draw with a background always differs and reprocesses coordinates once.
     */
    internal var escala_anterior: Float = 0.toFloat()
    internal var mPosXanterior: Float = 0.toFloat()
    internal var mPosYanterior: Float = 0.toFloat()
    var imancho: Int = 0
    var imalto: Int = 0
    /**
     * Horizontal shift in pixels applied to the background and to every path x coordinate;
     * asignaCoordenadas replaces it.
     */
    var margenIzquierdo = 79
    /**
     * File path of the background image; procesaCoordenadas copies it from d.
     */
    var fondo: String? = null
    /**
     * Unit id whose space is drawn with alpha 220 instead of 100.
     */
    var estacionamientoSeleccionado: String? = ""

    /**
     * Six fill paints: yellow, red and green, each as a faint alpha 100 version and a selected
     * alpha 220 version.
     */
    init {
        this.context = context
        this.paintApartadoNormal = Paint()
        this.paintApartadoNormal.color = ContextCompat.getColor(this.context, R.color.amarillo)
        this.paintApartadoNormal.alpha = 100
        this.paintApartadoNormal.style = Paint.Style.FILL
        this.paintApartadoNormal.flags = Paint.ANTI_ALIAS_FLAG

        this.paintApartadoSelect = Paint()
        this.paintApartadoSelect.color = ContextCompat.getColor(this.context, R.color.amarillo)
        this.paintApartadoSelect.alpha = 220
        this.paintApartadoSelect.style = Paint.Style.FILL
        this.paintApartadoSelect.flags = Paint.ANTI_ALIAS_FLAG

        this.paintVendido = Paint()
        this.paintVendido.color = ContextCompat.getColor(this.context, R.color.rojo)
        this.paintVendido.alpha = 100
        this.paintVendido.style = Paint.Style.FILL
        this.paintVendido.flags = Paint.ANTI_ALIAS_FLAG

        this.paintVendidoSeleccionado = Paint()
        this.paintVendidoSeleccionado.color = ContextCompat.getColor(this.context, R.color.rojo)
        this.paintVendidoSeleccionado.alpha = 220
        this.paintVendidoSeleccionado.flags = Paint.ANTI_ALIAS_FLAG
        this.paintVendidoSeleccionado.style = Paint.Style.FILL

        this.paintNormalDisponible = Paint()
        this.paintNormalDisponible.color = ContextCompat.getColor(this.context, R.color.verde)
        this.paintNormalDisponible.alpha = 100
        this.paintNormalDisponible.style = Paint.Style.FILL
        this.paintNormalDisponible.flags = Paint.ANTI_ALIAS_FLAG
        this.paintSelectDisponible = Paint()
        this.paintSelectDisponible.color = ContextCompat.getColor(this.context, R.color.verde)
        this.paintSelectDisponible.alpha = 220
        this.paintSelectDisponible.flags = Paint.ANTI_ALIAS_FLAG
        this.paintSelectDisponible.style = Paint.Style.FILL
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(Color.TRANSPARENT)
        var imagen: Drawable? = null

        if (fondo != null) {
            val bm: Bitmap
            try {
                Log.e("FONDOWA", fondo!!)
                // use closes the stream even if decoding throws; any failure is only logged and
                // leaves imagen null.
                bm = FileInputStream(fondo!!).use { BitmapFactory.decodeStream(it) }
                imagen = BitmapDrawable(bm)
            } catch (e: Exception) {
                Log.e("error", "" + e)
            }
            // Without a readable background only the spaces are drawn.
            if (imagen == null) {
                dibujar(canvas)
                return
            }

            // Screen density scales the image, so a 400 px wide image at escala 1.0 and density
            // 2.0 gets imancho 800.
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            metrics = DisplayMetrics()
            wm.defaultDisplay.getMetrics(metrics)

            imancho = (escala * imagen!!.intrinsicWidth * metrics!!.density).toInt()
            imalto = (escala * imagen.intrinsicHeight * metrics!!.density).toInt()

            canvas.save()
            // This transform applies only to the image; it is restored before dibujar, whose paths
            // carry their own margin offset.
            canvas.translate(mPosX + margenIzquierdo, mPosY)
            canvas.scale(mScaleFactor, mScaleFactor)
            imagen.setBounds(0, 0, imancho, imalto)
            imagen.draw(canvas)
            // procesaCoordenadas calls invalidate, so it runs here only when zoom or pan differ
            // from the last values.
            if (escala_anterior != mScaleFactor || mPosXanterior != mPosX || mPosYanterior != mPosY) {
                escala_anterior = mScaleFactor
                mPosXanterior = mPosX
                mPosYanterior = mPosY
                procesaCoordenadas()
            }
            canvas.restore()
        }
        // Spaces are drawn last so they sit over the background.
        dibujar(canvas)
    }

    /**
     * Entry point for new data; d becomes the background file path and margen the horizontal
     * shift. Paths are rebuilt at once, so mapping entries must each carry a coordinate string.
     */
    fun asignaCoordenadas(mapping: ArrayList<Mapping>,
                          d: String, x: Double, y: Double, margen: Int, estacionamientoSeleccionado: String?) {
        this.mapping = mapping
        this.d = d
        coordenadasOffsetX = x
        coordenadasOffsetY = y
        this.estacionamientoSeleccionado = estacionamientoSeleccionado
        this.margenIzquierdo = margen
        procesaCoordenadas()
    }

    /**
     * Precondition: mapping is set, or the !! on its size throws. mapeo ends up referencing the
     * same list, which is what dibujar reads.
     */
    fun procesaCoordenadas() {

        this.fondo = d
        paths.clear()
        Log.e("escalammm ", " " + escala)
        mapeo = ArrayList()
        mapeo = mapping
        contadorcadena = 0
        // los valores de la cadena se alternan entre x e y
        var x_y = true
        while (contadorcadena < mapping!!.size) {

            val cadena = mapping!![contadorcadena].coordenada!!
            val coordx: ArrayList<Float>
            val coordy: ArrayList<Float>
            coordx = ArrayList()
            coordy = ArrayList()
            // Trailing empty pieces are dropped, so "10,20,30,40," yields four numbers; a
            // non-numeric piece makes toFloat throw.
            val arregloc = cadena.split("\\,".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            Log.e("arregloc", "$cadena ---  $contadorcadena  ---  $arregloc")
            for (numero in arregloc) {
                // With escala 1.0, "10,20,30,40" gives coordx [10, 30] and coordy [20, 40].
                var num = (numero.toFloat() * escala * mScaleFactor).toFloat()

                if (x_y) {
                    num += mPosX
                    coordx.add(num)
                } else {
                    num += mPosY
                    coordy.add(num)
                }
                x_y = !x_y
            }

            crearPath(coordx, coordy)
            contadorcadena++
        }
        invalidate()

    }

    /**
     * Needs at least one x and one y value, or the index 0 access throws. Each path is appended in
     * call order, matching the mapping order.
     */
    fun crearPath(coordx: ArrayList<Float>, coordy: ArrayList<Float>) {
        val p = Path()
        paths.add(p)
        p.moveTo(coordx[0] + margenIzquierdo, coordy[0])
        for (i in 1 until coordx.size) {
            p.lineTo(coordx[i] + margenIzquierdo, coordy[i])
        }
        // Returning to the first point closes the polygon, so three points give a triangle.
        p.lineTo(coordx[0] + margenIzquierdo, coordy[0])
        Log.i("<<<<<<<<<<<<<<<<<<<<<<", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>")
    }

    /**
     * Status "Vendido" picks red, "Apartado" yellow and anything else green; an idUnidad equal to
     * estacionamientoSeleccionado picks the alpha 220 paint. mapeo must have at least as many
     * entries as paths.
     */
    fun dibujar(canvas: Canvas) {
        Log.e("paths.size()", "" + paths.size)
        for (i in paths.indices) {
            if (mapeo!![i].status == "Vendido") {
                if (mapeo!![i].idUnidad == estacionamientoSeleccionado) {
                    canvas.drawPath(paths[i], paintVendidoSeleccionado)
                } else {
                    canvas.drawPath(paths[i], paintVendido)
                }
            } else if (mapeo!![i].status == "Apartado") {
                if (mapeo!![i].idUnidad == estacionamientoSeleccionado) {
                    canvas.drawPath(paths[i], paintApartadoSelect)
                } else {
                    canvas.drawPath(paths[i], paintApartadoNormal)
                }
            } else {

                if (mapeo!![i].idUnidad == estacionamientoSeleccionado) {
                    canvas.drawPath(paths[i], paintSelectDisponible)
                } else {
                    canvas.drawPath(paths[i], paintNormalDisponible)
                }
            }
            Log.e("lalalaelleledwe", "" + mapeo!![i].marcar)
            // Marked entries get an extra green alpha 220 layer over their status color, whatever
            // their status.
            if (mapeo!![i].marcar) {
                canvas.drawPath(paths[i], paintSelectDisponible)
                Log.e("unidadIDx", "SI se cumple")
            } else {
                Log.e("unidadIDx", "NO se cumple")
            }
        }
    }

}
