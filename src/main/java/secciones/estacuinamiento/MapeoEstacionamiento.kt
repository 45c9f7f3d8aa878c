/*
 * Draws a background image loaded from a file path and, over it, one filled polygon for each
 * Mapping, coloured by its status, and lets the user pan, pinch-zoom and tap the polygons. Callers
 * pass data in through asignaCoordenadas, which stores it and calls procesaCoordenadas to turn
 * each Mapping's comma-separated coordinate string into a closed Path. onDraw paints the
 * background under the current pan and zoom, rebuilds the paths when either has changed since the
 * last draw, then lets dibujar fill them. Touch handling moves mPosX/mPosY, the scale detector
 * changes mScaleFactor, and lifting the finger tests the touch point against each path's bounds,
 * storing the hit index in select and reporting it through vme.
 */
package secciones.estacuinamiento

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.util.Log
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.WindowManager

import androidx.core.content.ContextCompat

import java.io.FileInputStream

import modelo.Mapping

import mx.valrofen.R

class MapeoEstacionamiento(internal var context: Context, internal var vmes: VistaMapaEventEstacionamiento) : View(context)
{
    /**
     * Path to the background image file, which onDraw opens and decodes on every draw;
     * procesaCoordenadas overwrites it with d.
     */
    var fondo: String? = null
    private var mPosX: Float = 0.toFloat()
    private var mPosY: Float = 0.toFloat()
    /**
     * Pan and zoom seen at the last rebuild; onDraw compares them with the current values to
     * decide whether the paths must be rebuilt.
     */
    internal var mPosXanterior: Float = 0.toFloat()
    internal var mPosYanterior: Float = 0.toFloat()
    private var mLastTouchX: Float = 0.toFloat()
    private var mLastTouchY: Float = 0.toFloat()
    private var vme: VistaMapaEventEstacionamiento? = null
    internal var escala_anterior = 0f
    private var mScaleFactor = 1f
    /**
     * Base multiplier applied both to the background's size and to every coordinate before the
     * pinch factor.
     */
    internal var escala : Double = 1.0
    var imancho: Int = 0
    var imalto: Int = 0
    internal var metrics: DisplayMetrics? = null
    internal var contadorcadena: Int = 0
    /**
     * Horizontal pixel offset added to the background translation and to every path x, so image
     * and polygons shift together.
     */
    var margenIzquierdo = 79
    var unidadID : String? = null
    /**
     * After procesaCoordenadas this refers to the same list as mapping, and its indexes line up
     * with paths, which dibujar relies on to pick each polygon's colour.
     */
    internal var mapeo : ArrayList<Mapping>? = null
    internal var mapping : ArrayList<Mapping>? = null
    var coordenadasOffsetX = 0.0
    var coordenadasOffsetY = 0.0
    internal var d: String? = ""
    internal var sel = 0
    companion object{
        /**
         * Index of the selected polygon, or -1 for none; it is held in the companion object, so
         * every instance of this view shares it.
         */
        internal var select : Int = -1
    }

    private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // The detector reports the change since its previous event, so multiplying accumulates
            // the total zoom over the gesture.
            mScaleFactor *= detector.scaleFactor
            Log.e("zoom", "ScaleListener")
            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f))
            invalidate()
            return true
        }
    }

    private val mScaleDetector: ScaleGestureDetector = ScaleGestureDetector(this.context, ScaleListener())
    private var mActivePointerId = MotionEvent.INVALID_POINTER_ID
    internal var paths = ArrayList<Path>()
    internal var paintApartadoNormal = Paint()
    internal var paintApartadoSelect = Paint()
    internal var paintVendidoSeleccionado = Paint()
    internal var paintVendido = Paint()
    internal var paintNormalDisponible = Paint()
    internal var paintSelectDisponible = Paint()
    /**
     * While true, dibujar also overlays every Mapping whose marcar is set; the first tap on a
     * polygon turns it off.
     */
    var dejarMarcado = true

    init
    {
        // vme is the callback that pintar notifies with the index of a tapped polygon.
        this.vme = vmes

        paintApartadoNormal.color = ContextCompat.getColor(context, R.color.amarillo)
        // Each status gets two paints of the same colour: alpha 100 for normal and 220 for
        // selected, so the selected polygon looks more solid.
        paintApartadoNormal.alpha = 100
        paintApartadoNormal.style = Paint.Style.FILL
        paintApartadoNormal.flags = Paint.ANTI_ALIAS_FLAG

        paintApartadoSelect.color = ContextCompat.getColor(context, R.color.amarillo)
        paintApartadoSelect.alpha = 220
        paintApartadoSelect.style = Paint.Style.FILL
        paintApartadoSelect.flags = Paint.ANTI_ALIAS_FLAG

        paintVendido.color = ContextCompat.getColor(context, R.color.rojo)
        paintVendido.alpha = 100
        paintVendido.style = Paint.Style.FILL
        paintVendido.flags = Paint.ANTI_ALIAS_FLAG

        paintVendidoSeleccionado.color = ContextCompat.getColor(context, R.color.rojo)
        paintVendidoSeleccionado.alpha = 220
        paintVendidoSeleccionado.flags = Paint.ANTI_ALIAS_FLAG
        paintVendidoSeleccionado.style = Paint.Style.FILL

        paintNormalDisponible.color = ContextCompat.getColor(context, R.color.verde)
        paintNormalDisponible.alpha = 100
        paintNormalDisponible.style = Paint.Style.FILL
        paintNormalDisponible.flags = Paint.ANTI_ALIAS_FLAG

        paintSelectDisponible.color = ContextCompat.getColor(context, R.color.verde)
        paintSelectDisponible.alpha = 220
        paintSelectDisponible.flags = Paint.ANTI_ALIAS_FLAG
        paintSelectDisponible.style = Paint.Style.FILL
    }

    override fun onDraw(canvas: Canvas)
    {
        super.onDraw(canvas)
        canvas.drawColor(Color.TRANSPARENT)
        if(fondo !=null)
        {
            var dr: Drawable? = null
            try
            {
                Log.e("FONDOWA", fondo!!)
                // use closes the stream even when decoding throws; any failure is only logged and
                // leaves dr null.
                val bitmap = FileInputStream(fondo).use { src -> BitmapFactory.decodeStream(src) }
                dr = BitmapDrawable(bitmap)
            } catch (e: Exception)
            {
                Log.e("error", e.toString() + "")
            }
            if (dr == null)
            {
                dibujar(canvas)
                return
            }
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            metrics = DisplayMetrics()
            wm.defaultDisplay.getMetrics(metrics)
            // dr is not null here, because a failed read of the background file returned early
            // above.
            imancho = (dr!!.intrinsicWidth * escala * metrics!!.density).toInt()
            imalto = (dr.intrinsicHeight * escala * metrics!!.density).toInt()

            canvas.save()

            // Translate then scale, so the pan is in screen pixels and the zoom applies about the
            // translated origin.
            canvas.translate(mPosX + margenIzquierdo, mPosY)
            canvas.scale(mScaleFactor, mScaleFactor)

            dr.setBounds(0, 0, imancho, imalto)
            dr.draw(canvas)

            // Rebuilding the paths changes no pan or zoom value, so the invalidate it triggers
            // does not rebuild again on the next draw.
            if (escala_anterior != mScaleFactor || mPosXanterior != mPosX || mPosYanterior != mPosY)
            {
                escala_anterior = mScaleFactor
                mPosXanterior = mPosX
                mPosYanterior = mPosY
                procesaCoordenadas()
            }
            canvas.restore()
        }
        // Polygons are drawn outside save/restore because their coordinates already include pan
        // and zoom from procesaCoordenadas.
        dibujar(canvas)
    }

    /**
     * Entry point for new data; it must run before any draw, because procesaCoordenadas and
     * dibujar dereference mapping and mapeo with !!.
     */
    fun asignaCoordenadas(mapping: ArrayList<Mapping>, d: String, sel : Int, x: Double, y: Double, margen: Int, unidadID: String?)
    {
        this.mapping = mapping
        this.d = d
        this.sel = sel
        coordenadasOffsetX = x
        coordenadasOffsetY = y
        this.unidadID = unidadID
        margenIzquierdo = margen

        // Builds the paths right away instead of waiting for onDraw to see a change in pan or
        // zoom.
        procesaCoordenadas()
    }

    fun procesaCoordenadas()
    {
        // d becomes the background path here, so it is read on the next draw.
        fondo = d
        select = sel
        paths.clear()
        Log.e("escalammm ", " " + escala)
        // The new empty list is replaced at once by the same list as mapping.
        mapeo = ArrayList()
        mapeo = mapping
        contadorcadena = 0

        // Coordinates alternate x, y, x, y...
        var esPar = true
        // Each Mapping yields exactly one Path, added in list order, which keeps paths aligned
        // with mapeo by index.
        while (contadorcadena < mapping!!.size)
        {
            val coordenada = mapping!![contadorcadena].coordenada
            var coordX = ArrayList<Float>()
            var coordY = ArrayList<Float>()

            val sep = ","
            // dropLastWhile removes empty pieces left by a trailing comma, so "10,20," parses like
            // "10,20"; any other non-numeric piece makes toFloat throw.
            val cadena = coordenada!!.split(sep.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            for (coordenadaCorta in cadena)
            {

                val cor = coordenadaCorta.toFloat()
                // Example: "10,20,30,40" with escala 1.0, mScaleFactor 2 and mPosX 5, mPosY 0
                // gives x values 25 and 65 and y values 40 and 80; crearPath then adds
                // margenIzquierdo.
                val coordenadaEscalada = (cor * escala * mScaleFactor).toFloat()

                if (esPar)
                    coordX.add(coordenadaEscalada + mPosX)
                else
                    coordY.add(coordenadaEscalada + mPosY)
                esPar = !esPar
            }
            crearPath(coordX, coordY)
            contadorcadena++
        }

        invalidate()
    }

    /**
     * Each x pairs with the y at the same index; the lists need at least one element each, or the
     * first index throws.
     */
    fun crearPath(coordx: ArrayList<Float>, coordy: ArrayList<Float>)
    {
        val path = Path()
        paths.add(path)

        path.moveTo(coordx[0] + margenIzquierdo.toFloat(), coordy[0])

        for (i in 1 until coordx.size) {
            path.lineTo(coordx[i] + margenIzquierdo.toFloat(), coordy[i])

        }

        // Ending on the first point draws the closing edge, so the outline is complete even
        // without Path.close.
        path.lineTo(coordx[0] + margenIzquierdo.toFloat(), coordy[0])

        Log.i("<<<<<<<<<<<<<<<<<<<<<<", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>")
    }

    fun dibujar(canvas: Canvas)
    {
        Log.e("paths.size()", paths.size.toString() + "")
        // Loops over paths and indexes mapeo with the same k, so mapeo must have at least as many
        // entries as paths.
        for (k in 0 until paths.size)
        {
            // "Vendido" is drawn red, "Apartado" yellow and any other status green, each with its
            // stronger paint when k equals select.
            if(mapeo!![k].status.equals("Vendido")) {
                if (k == select) {
                    canvas.drawPath(paths[k], paintVendidoSeleccionado)
                }
                else {
                    canvas.drawPath(paths[k], paintVendido)
                }
            }
            else if(mapeo!![k].status.equals("Apartado")){
                if (k == select) {
                    canvas.drawPath(paths[k], paintApartadoSelect)
                }
                else{
                    canvas.drawPath(paths[k], paintApartadoNormal)
                }
            }
            else{
                if (k == select) {
                    canvas.drawPath(paths[k], paintSelectDisponible)
                }
                else{
                    canvas.drawPath(paths[k], paintNormalDisponible)
                }
            }
            if(dejarMarcado) {
                if (mapeo!![k].marcar) {
                    // The marked overlay uses the selected green paint, so it stacks on top of the
                    // status fill.
                    canvas.drawPath(paths[k], paintSelectDisponible)
                    Log.e("unidadID", "SI se cumple")
                } else {
                    Log.e("unidadID", "NO se cumple")
                }
            }
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Let the ScaleGestureDetector inspect all events.
        mScaleDetector.onTouchEvent(ev)
        // Masking drops the pointer index that the platform packs into multi-pointer actions,
        // leaving only the action type.
        val action = ev.action
        when (action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                Log.e("zoom", "ACTION_DOWN")
                val x = ev.x
                val y = ev.y
                mLastTouchX = x
                mLastTouchY = y
                // Tracks one pointer by id, since its index in the event can change as other
                // fingers go down and up.
                mActivePointerId = ev.getPointerId(0)
            }

            MotionEvent.ACTION_MOVE -> {
                Log.e("zoom", "ACTION_MOVE")
                val pointerIndex = ev.findPointerIndex(mActivePointerId)
                Log.e("pointerIndex", pointerIndex.toString() + "")
                // findPointerIndex returns -1 when the tracked pointer is missing from this event,
                // so the move is ignored.
                if (pointerIndex > -1) {
                    val x = ev.getX(pointerIndex)
                    val y = ev.getY(pointerIndex)

                    // Only move if the ScaleGestureDetector isn't processing a gesture.
                    if (!mScaleDetector.isInProgress) {
                        val dx = x - mLastTouchX
                        val dy = y - mLastTouchY

                        // mPosX and mPosY change here; the redraw then finds a difference and
                        // rebuilds the paths at the new position.
                        mPosX += dx
                        mPosY += dy

                        invalidate()
                    }

                    // The last touch point updates even during a pinch, so panning resumes from
                    // the current finger position without a jump.
                    mLastTouchX = x
                    mLastTouchY = y
                }
            }

            MotionEvent.ACTION_UP -> {
                // A tap is recognised on every lift, including the end of a drag, and tested
                // against the polygons.
                pintar(true, ev)
                mActivePointerId = MotionEvent.INVALID_POINTER_ID
                Log.e("zoom", "ACTION_UP")
            }

            MotionEvent.ACTION_CANCEL -> {
                Log.e("zoom", "ACTION_CANCEL")
                mActivePointerId = MotionEvent.INVALID_POINTER_ID
            }

            MotionEvent.ACTION_POINTER_UP -> {
                Log.e("zoom", "ACTION_POINTER_UP")
                // (action and mask) shr shift, since Kotlin evaluates infix calls left to right,
                // giving the index of the pointer that went up.
                val pointerIndex = action and MotionEvent.ACTION_POINTER_INDEX_MASK shr MotionEvent.ACTION_POINTER_INDEX_SHIFT
                val pointerId = ev.getPointerId(pointerIndex)
                if (pointerId == mActivePointerId) {
                    // When the tracked pointer lifts, tracking moves to the other of the first two
                    // pointers, and the last touch point resets to it so the next move has no
                    // jump.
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

    fun pintar(seleccionar: Boolean, ev: MotionEvent)
    {
        if (seleccionar) {

             val touchX = ev.x
             val touchY = ev.y

            var k = 0

            // Hit-testing uses each path's bounding rectangle, so a touch inside the rectangle but
            // outside the polygon still counts.
            for (path in paths) {

                val controlBounds = RectF()
                path.computeBounds(controlBounds, true)
                if (controlBounds.contains(touchX, touchY)) {
                    Log.e("path", "tocado")
                    Log.e("touchx", touchX.toString())
                    Log.e("touchy", touchY.toString())

                    // If several rectangles contain the point, the callback runs for each, and the
                    // last index in list order stays in select and sel.
                    select = k
                    sel = k
                    Log.e("Event", "k$k select $select")
                    dejarMarcado = false
                    vme!!.vistaMapaEventEstacionamiento(k)
                    invalidate()
                }
                k++
            }
        }
    }
}
