/*
 * Draws a floor plan on a white background as closed polygons, one for each coordinate string.
 * asignaCoordenadas parses the strings into Paths, replacing any previous ones, and calls
 * invalidate. onDraw then strokes every path except the last, which is filled with paintError.
 * escala and margenIzquierdo are applied when the paths are built, so changing them later only
 * affects the next asignaCoordenadas call.
 */
package secciones.disponibilidad.cotizacion

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat

import mx.valrofen.R

class VistaNivel(context: Context,margenIzquierdo:Int) : View(context) {

    internal var context: Context = context
    internal var contadorcadena  = 0
    /**
     * Multiplier applied to every parsed coordinate; set it before calling asignaCoordenadas.
     */
    internal var escala : Double = 1.0

    internal lateinit var mapeo: ArrayList<String>
    internal var paths = arrayListOf<Path>()
    internal var margenIzquierdo: Int = margenIzquierdo
    /**
     * Used only for the last path, which it fills rather than strokes; it has the same colour as
     * paint.
     */
    internal var paintError = Paint().apply {
        color = ContextCompat.getColor(context, R.color.oscuro)
        style = Paint.Style.FILL
        flags = Paint.ANTI_ALIAS_FLAG
    }

    internal var paint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.oscuro)
        isFilterBitmap = true
        isAntiAlias = true
        this.setStrokeWidth(1.toFloat())
        this.style = Paint.Style.STROKE

    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(Color.WHITE)
        dibujar(canvas)
    }




    /**
     * Each string holds comma-separated numbers read alternately as x and y. For example, with
     * escala 1.0 and margenIzquierdo 5, "10,20,30,40" gives xs [10,30] and ys [20,40], which makes
     * a path from (15,20) to (35,40) and back. A non-numeric entry throws NumberFormatException.
     */
    fun asignaCoordenadas(mapping: ArrayList<String>) {
        paths.clear()
        mapeo = ArrayList()
        mapeo = mapping

        contadorcadena = 0
        // la alternancia x/y continúa entre cadenas
        var cord = true
        var coordXX = ArrayList<Float>()
        var coordYY = ArrayList<Float>()

        while (contadorcadena < mapping.size) {

            val cadena = mapping[contadorcadena]
            coordXX = ArrayList()
            coordYY = ArrayList()

            // dropLastWhile strips the empty entry left by a trailing comma, so "10,20," parses as
            // two numbers.
            val coordenadas = cadena.split("\\,".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            Log.e("arreglo",cadena)
            Log.e("numero de arreglo",contadorcadena.toString())
            for (crd in coordenadas) {

                if (cord) {
                    coordXX.add((crd.toFloat()*escala).toFloat())
                } else {
                    coordYY.add((crd.toFloat()*escala).toFloat())
                }
                cord = !cord
            }
            crearPath(coordXX, coordYY)
            contadorcadena += 1
        }
        invalidate()
    }

    /**
     * Needs at least one x and one y, because empty lists throw IndexOutOfBoundsException, as does
     * an x with no matching y. The final lineTo back to the first point closes the outline.
     */
    fun crearPath(coordx: ArrayList<Float>, coordy: ArrayList<Float>) {
        val path = Path()
        paths.add(path)
        path.moveTo(coordx[0]!!+margenIzquierdo, coordy[0]!!)

        var cont = 1
        val tamaño = coordx.size
        while (cont < tamaño) {
            path.lineTo(coordx[cont]!!+margenIzquierdo, coordy[cont]!!)
            cont += 1
        }
        path.lineTo(coordx[0]!!+margenIzquierdo, coordy[0]!!)
    }

    fun dibujar(canvas: Canvas) {
        Log.e("paths.size()",""+paths.size)
        try {
            var contador = 0
            val tamaño = paths.size
            while (contador < tamaño) {
                // Only the path added last is drawn with paintError. An exception while drawing is
                // logged, and the remaining paths for that frame are skipped.
                if (contador == paths.size - 1) {
                    canvas.drawPath(paths[contador], paintError)
                } else {
                    canvas.drawPath(paths[contador], paint)
                }
                contador += 1
            }
        } catch (e1: Exception) {
            Log.e("error_vistamapa", "" + e1)
        }

    }
}
