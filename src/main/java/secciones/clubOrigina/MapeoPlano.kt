/*
 * Draws a drawable plan that the user can pan with one finger and pinch-zoom between 0.1x and 10x,
 * with regions drawn over it in a translucent fill. asignaCoordenadas must run before the first
 * draw: it stores the drawable and a list of comma-separated coordinate strings, and onDraw
 * dereferences the drawable with !!. Whenever onDraw sees the zoom or pan change,
 * procesaCoordenadas re-projects every coordinate through escala, the zoom factor and the pan
 * offset and passes the x and y lists to crearPath, and dibujar fills whatever paths holds. When a
 * finger lifts, pintar stores the index of a touched path in sel and in the shared select.
 */
package secciones.clubOrigina

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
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

class MapeoPlano(internal var context: Context, internal var vmes: MapeoTouch) : View(context) {
    internal var d: Drawable? = null
    lateinit var mHandler: Handler
    /**
     * Index of the selected region for this view. The companion's select is shared by every
     * MapeoPlano and is updated together with it.
     */
    internal var sel: Int = 0
    internal var paintSelectDisponible: Paint = Paint()
    private var mLastTouchX: Float = 0f
    private var mLastTouchY: Float = 0f
    private var mPosX: Float = 0f
    private var mPosY: Float = 0f
    /**
     * mPosYanterior, mPosXanterior and escala_anterior hold the pan and zoom last passed to
     * procesaCoordenadas; onDraw compares against them.
     */
    internal var mPosYanterior: Float = 0f
    internal var mPosXanterior: Float = 0f
    private var mScaleFactor = 1f
    private val mScaleDetector: ScaleGestureDetector
    /**
     * -1 means no pointer is being tracked.
     */
    private var mActivePointerId = -1
    internal var mapping: ArrayList<String>? = null
    internal var paths = ArrayList<Path>()
    /**
     * Base multiplier applied both to the drawable's size and to every mapped coordinate.
     */
    internal var escala: Double = 1.0
    internal var mapeo: ArrayList<String>? = null
    internal var contadorcadena: Int = 0
    /**
     * This 200 px shift goes only into the canvas translation in onDraw; it is never added to the
     * mapped coordinates.
     */
    val margenIzquierdo: Int = 200
    internal var escala_anterior: Float = 0f
    internal var metrics: DisplayMetrics? = null
    private var vme:MapeoTouch = vmes

    companion object {
        internal var select: Int = -1
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(Color.TRANSPARENT)
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        metrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(metrics)
        // For example, an intrinsic width of 500 × escala 1.0 × density 2.0 gives 1000 px, before
        // the canvas zoom is applied.
        val width = (d!!.intrinsicWidth * escala * metrics!!.density).toInt()
        val height = (d!!.intrinsicHeight * escala * metrics!!.density).toInt()
        canvas.save()
        canvas.translate(this.mPosX + this.margenIzquierdo, this.mPosY)
        canvas.scale(mScaleFactor, mScaleFactor)
        d!!.setBounds(0, 0, width, height)
        d!!.draw(canvas)
        // procesaCoordenadas calls invalidate, so it runs only when the zoom or offset differs
        // from the last pass; otherwise every draw would request another.
        if (this.escala_anterior != this.mScaleFactor || this.mPosXanterior != this.mPosX || this.mPosYanterior != this.mPosY) {
            this.escala_anterior = this.mScaleFactor
            this.mPosXanterior = this.mPosX
            this.mPosYanterior = this.mPosY
            procesaCoordenadas()
        }
        canvas.restore()
        // Drawn after restore, so paths use untransformed view coordinates; the pan and zoom are
        // already built into their points.
        dibujar(canvas)
    }

    init {
        mScaleDetector = ScaleGestureDetector(context, ScaleListener())
        paintSelectDisponible!!.color = ContextCompat.getColor(context, R.color.amarillo)
        // Setting alpha after the color replaces the colour's alpha with 100 of 255, which makes
        // the fill translucent.
        paintSelectDisponible!!.alpha = 100
        paintSelectDisponible!!.flags = Paint.ANTI_ALIAS_FLAG
        paintSelectDisponible!!.style = Paint.Style.FILL
    }

    fun asignaCoordenadas(d: Drawable, sel: Int, mapping: ArrayList<String>) {
        this.mapping = mapping
        this.d = d
        this.sel = sel
        this.procesaCoordenadas()
    }

    fun procesaCoordenadas() {
        Log.e("Event", "sel $sel")
        select = sel
        paths.clear()
        Log.e("escalammm ", " " + escala)
        mapeo = ArrayList()
        mapeo = this.mapping
        contadorcadena = 0
        // Alternates between x and y values, carried over from one string to the next
        var esX = true
        while (contadorcadena < mapping!!.size) {
            var cadena: String = mapping!![contadorcadena]
            val x = ArrayList<Float>()
            val y = ArrayList<Float>()
            // Trailing empty pieces are dropped, so "10,20," gives two values. Any other piece
            // that is not a number makes toFloat throw NumberFormatException.
            val cord = cadena.split("\\,".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            Log.i("arreglo", cadena)
            Log.i("numero de arreglo", contadorcadena.toString())

            for (b in cord.indices) {
                // With escala 1, mScaleFactor 2, mPosX 5 and mPosY 0, "10,20,30" gives x 25, y 40,
                // x 65. esX then ends false, so the next string starts with a y value.
                var cordenada = (cord[b].toFloat() * escala * mScaleFactor).toFloat()
                if (esX) {
                    x.add(cordenada + mPosX)
                } else {
                    y.add(cordenada + mPosY)
                }
                esX = !esX
            }

            crearPath(x, y)
            contadorcadena++
        }
        invalidate()
    }

    fun dibujar(canvas: Canvas) {
        Log.e("paths.size()", "" + paths.size)
        Log.e("Event", "dibujar sel$sel")
        for (k in paths.indices) {
            canvas.drawPath(paths[k], paintSelectDisponible!!)
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // The detector sees every event first, so isInProgress is current when a move is handled.
        mScaleDetector.onTouchEvent(ev)
        when (ev.action and MotionEvent.ACTION_MASK) {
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
                // findPointerIndex returns -1 when the tracked pointer is not in this event, and
                // such moves are ignored.
                if (pointerIndex > -1) {
                    val x = ev.getX(pointerIndex)
                    val y = ev.getY(pointerIndex)
                    // Pans only while no pinch is running. The last touch is still updated either
                    // way, so the plan does not jump when the pinch ends.
                    if (!mScaleDetector.isInProgress) {
                        val dx = x - mLastTouchX
                        val dy = y - mLastTouchY
                        mPosX += dx
                        mPosY += dy

                        invalidate()
                    }

                    mLastTouchX = x
                    mLastTouchY = y
                }
            }

            MotionEvent.ACTION_UP -> {
                // The hit test uses ev.x and ev.y, which belong to pointer index 0.
                pintar(true, ev)
                mActivePointerId = -1

            }

            MotionEvent.ACTION_CANCEL -> mActivePointerId = -1

            MotionEvent.ACTION_POINTER_UP -> {

                // The infix and and shr group left to right: the action is masked first, then
                // shifted to get the pointer index.
                val pointerIndex = ev.action and MotionEvent.ACTION_POINTER_INDEX_MASK shr MotionEvent.ACTION_POINTER_INDEX_SHIFT
                val pointerId = ev.getPointerId(pointerIndex)
                if (pointerId == mActivePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    val newPointerIndex = if (pointerIndex == 0) 1 else 0
                    mLastTouchX = ev.getX(newPointerIndex)
                    mLastTouchY = ev.getY(newPointerIndex)
                    mActivePointerId = ev.getPointerId(newPointerIndex)
                }
            }
        }
        // Returning true keeps this view receiving the rest of the gesture's events.
        return true
    }

    fun pintar(seleccionar: Boolean, ev: MotionEvent) {
        if (seleccionar) {
            val touchx = ev.x
            val touchy = ev.y
            var k = 0
            for (path in paths) {
                val region = RectF()
                path.computeBounds(region, true)
                // Tests the path's bounding rectangle rather than its exact shape. The loop does
                // not stop at a match, so the last containing path wins.
                if (region.contains(touchx, touchy)) {
                    Log.e("path", "tocado")
                    Log.e("touchx", touchx.toString())
                    Log.e("touchy", touchy.toString())
                    select = k
                    sel = k
                    Log.e("Event", "k$k select $select")
                    invalidate()
                }
                k++
            }
        }

    }

    fun crearPath(coordx: ArrayList<Float>, coordy: ArrayList<Float>) {
        // No paths are built from the coordinates.
    }

    private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // For example, a factor of 8 pinched by 1.5 gives 12, which is clamped to 10.
            mScaleFactor *= detector.scaleFactor
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f))

            invalidate()
            return true
        }
    }
}
