/*
 * Shows a floor-plan drawable that the user can pan by dragging and zoom by pinching, with
 * translucent filled polygons drawn on top from coordinate strings. asignaCoordenadas must run
 * before the first draw, because onDraw needs the drawable and procesaCoordenadas needs the list.
 * Touch handling changes mPosX, mPosY and mScaleFactor. onDraw sees the change and rebuilds every
 * polygon in screen coordinates so it follows the image. Lifting a finger hit-tests the polygons
 * and stores the touched index in sel and in the shared select.
 */
package secciones.disponibilidad.planonivel

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.WindowManager

import androidx.core.content.ContextCompat

import mx.valrofen.R

class VistaMapaPlano(context: Context) : View(context) {
    internal var metrics: DisplayMetrics? = null
    /**
     * Set only by asignaCoordenadas; onDraw reads it, so drawing before that call throws.
     */
    lateinit var drawableBitmap: Drawable

    internal var context: Context = context

    internal var paintSelectDisponible = Paint()


    internal var paths = ArrayList<Path>()
    /**
     * Pinch zoom, kept between 0.1 and 10 by ScaleListener; applied both to the canvas and to
     * every polygon coordinate.
     */
    private var mScaleFactor = 1.0f // valor inicial de acercamiento
    private val mScaleDetector: ScaleGestureDetector = ScaleGestureDetector(context, ScaleListener())

    private var mLastTouchX: Float = 0.toFloat()
    private var mLastTouchY: Float = 0.toFloat()
    /**
     * Pan offset in pixels built up from drags; added to the canvas translation and to each
     * polygon point.
     */
    private var mPosX: Float = 0.toFloat()
    private var mPosY: Float = 0.toFloat()

    /**
     * -1 means no pointer is tracked, so ACTION_MOVE does nothing until ACTION_DOWN sets one.
     */
    private var mActivePointerId = -1

    internal var mapping: ArrayList<String>? = null
    /**
     * Size multiplier applied to both the drawable's intrinsic size and the polygon coordinates.
     */
    internal var escala = 1.0

    internal var contadorcadena: Int = 0
    internal var mPosXanterior = 0f
    internal var mPosYanterior = 0f


    internal var mapeo: ArrayList<String>? = null
    internal var sel: Int = 0

    /**
     * Starts at 0, which mScaleFactor can never equal because its minimum is 0.1, so the first
     * onDraw always builds the paths.
     */
    internal var escala_anterior = 0f
    var margenIzquierdo:Int = 0

    init {


        paintSelectDisponible.color = ContextCompat.getColor(context, R.color.mapeo)
        paintSelectDisponible.alpha = 100
        paintSelectDisponible.flags = Paint.ANTI_ALIAS_FLAG
        paintSelectDisponible.style = Paint.Style.FILL


    }


    lateinit var mHandler: Handler


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(0x00000000)
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        metrics = DisplayMetrics()
        display.getMetrics(metrics)
        // Drawable size is intrinsic size times escala times density: 500 wide at escala 1.0 and
        // density 2.0 gives 1000 px, which the canvas scale then multiplies by mScaleFactor.
        val width = drawableBitmap.intrinsicWidth * escala
        val pxWidth = (width * metrics!!.density).toInt()
        val height = drawableBitmap.intrinsicHeight * escala
        val pxHeight = (height * metrics!!.density).toInt()
        canvas.save()
        canvas.translate(mPosX + margenIzquierdo, mPosY)
        canvas.scale(mScaleFactor, mScaleFactor)

        drawableBitmap.setBounds(0, 0, pxWidth, pxHeight)
        drawableBitmap.draw(canvas)


        // Rebuilds only when zoom or pan changed. procesaCoordenadas invalidates, and the next
        // onDraw finds the values equal, so redrawing stops there.
        if (escala_anterior != mScaleFactor ||mPosXanterior != mPosX || mPosYanterior != mPosY) {
            escala_anterior = mScaleFactor
            mPosXanterior = mPosX
            mPosYanterior = mPosY
            procesaCoordenadas()
        }

        // Paths already include pan and zoom, so they are drawn after restore on the plain canvas;
        // inside the transform both would be applied twice.
        canvas.restore()
        dibujar(canvas)

    }


    fun asignaCoordenadas(drawableBitmap: Drawable, sel: Int, mapping: ArrayList<String>, margen: Int) {
        this.mapping = mapping
        this.drawableBitmap = drawableBitmap
        this.sel = sel
        this.margenIzquierdo = margen
        procesaCoordenadas()
    }

    /**
     * Turns each mapping string into one closed path. Values alternate x, y, and each is
     * multiplied by escala and mScaleFactor before the pan is added: "10" with escala 1.0, zoom 2
     * and mPosX 5 gives x 25, before the margin.
     */
    fun procesaCoordenadas() {
        select = sel
        paths.clear()
        Log.e("escalammm ", " " + escala)
        mapeo = ArrayList()
        mapeo = mapping
        contadorcadena = 0
        var par = true


        // A string with no numbers leaves the lists empty and crearPath fails at index 0; a
        // non-numeric value throws NumberFormatException.
        while (contadorcadena < mapping!!.size) {
            val coordenada = mapping!![contadorcadena]
            val coordenadasx = ArrayList<Float>()
            val coordenadasy = ArrayList<Float>()

            val regex = ",".toRegex()
            val arregloCoordenadas = coordenada.split(regex).dropLastWhile { it.isEmpty() }.toTypedArray()
            Log.i("arreglo", coordenada)
            Log.i("numero de arreglo", contadorcadena.toString())


            for (coord in arregloCoordenadas) {
                var cordenadaxo = (coord.toFloat() * escala * mScaleFactor).toFloat()
                if (par)
                // coordenada par
                    coordenadasx.add(cordenadaxo + mPosX)
                else
                // coordenada impar
                    coordenadasy.add(cordenadaxo + mPosY)

                par = !par
            }
            crearPath(coordenadasx, coordenadasy)

            contadorcadena++

        }


        invalidate()

    }

    /**
     * Joins the points in order and returns to the first to close the polygon. Adding
     * margenIzquierdo to every x matches the canvas shift in onDraw; coordy needs at least as many
     * entries as coordx.
     */
    fun crearPath(coordx: ArrayList<Float>, coordy: ArrayList<Float>) {
        val path = Path()
        paths.add(path)
        path.moveTo(coordx[0] + margenIzquierdo, coordy[0])
        for (i in 1 until coordx.size)
            path.lineTo(coordx[i] + margenIzquierdo, coordy[i])
        path.lineTo(coordx[0] + margenIzquierdo, coordy[0])
        Log.i("<<<<<<<<<<<<<<<<<<<<<<", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>")


    }
    fun dibujar(canvas: Canvas) {
        Log.e("paths.size()", "" + paths.size)
        Log.e("Event", "dibujar sel" + sel)
        // Every path is drawn with the same translucent paint.
        for (i in paths.indices) {
            canvas.drawPath(paths[i], paintSelectDisponible)

        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Let the ScaleGestureDetector inspect all events.
        mScaleDetector.onTouchEvent(ev)

        val action = ev.action
        when (action and MotionEvent.ACTION_MASK) {

            // Starts a drag by remembering the first pointer and its position as the reference for
            // ACTION_MOVE deltas.
            MotionEvent.ACTION_DOWN -> {
                val x = ev.x
                val y = ev.y
                mLastTouchX = x
                mLastTouchY = y
                mActivePointerId = ev.getPointerId(0)

            }

            MotionEvent.ACTION_MOVE -> {


                val pointerIndex = ev.findPointerIndex(mActivePointerId)
                Log.e("pointerIndex", "" + pointerIndex)
                // Solo mover si ya tenemos un pointer válido.
                if (pointerIndex > -1) {
                    val x = ev.getX(pointerIndex)
                    val y = ev.getY(pointerIndex)

                    // Solo mover si el ScaleGestureDetector no está in progress.
                    if (!mScaleDetector.isInProgress) {
                        // Calcular la distancia que se ha movido desde el última posición.
                        val dx = x - mLastTouchX
                        val dy = y - mLastTouchY

                        mPosX += dx - 0
                        mPosY += dy - 0
                        invalidate()
                    }

                    mLastTouchX = x
                    mLastTouchY = y

                }

            }

            MotionEvent.ACTION_UP -> {

                // Every final lift, including the end of a drag, hit-tests the touch point.
                pintar(true, ev)
                mActivePointerId = -1

            }

            MotionEvent.ACTION_CANCEL -> mActivePointerId = -1

            MotionEvent.ACTION_POINTER_UP -> {

                // Kotlin evaluates infix calls left to right, so this is (action and mask) shr
                // shift, the index of the lifted pointer.
                val pointerIndex = action and MotionEvent.ACTION_POINTER_INDEX_MASK shr MotionEvent.ACTION_POINTER_INDEX_SHIFT
                val pointerId = ev.getPointerId(pointerIndex)
                if (pointerId == mActivePointerId) {
                    // Este fue nuestro pointer activo arriba.
                    // Seleccionar un nuevo pointer y ajustar.
                    val newPointerIndex = if (pointerIndex == 0) 1 else 0
                    mLastTouchX = ev.getX(newPointerIndex)
                    mLastTouchY = ev.getY(newPointerIndex)
                    mActivePointerId = ev.getPointerId(newPointerIndex)
                }
            }
        }


        return true
    }

    /**
     * Tests the touch point against each path's bounding rectangle, not its outline. When several
     * contain the point, the last one in the list wins because the loop keeps going. Nothing is
     * tested unless par is true.
     */
    fun pintar(par: Boolean, ev: MotionEvent) {

        if (par) {
            val x = ev.x
            val y = ev.y

            var k = 0
            for (path in paths) {

                var rect = RectF()
                path.computeBounds(rect, true)
                if (rect.contains(x, y)) {
                    Log.e("path", "tocado")
                    Log.e("touchx", x.toString())
                    Log.e("touchy", y.toString())

                    select = k
                    sel = k
                    Log.e("Event", "k" + k + " select " + select)
                    invalidate()

                }
                k++
            }
        }


    }


    private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Zoom compounds with each gesture step and is then clamped: 8 × 1.5 = 12 becomes 10.
            mScaleFactor *= detector.scaleFactor


            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f))

            invalidate()
            return true
        }
    }


    companion object {

        /**
         * Lives in the companion, so every instance of the view shares it; procesaCoordenadas and
         * pintar both write it.
         */
        internal var select = -1
    }


}
