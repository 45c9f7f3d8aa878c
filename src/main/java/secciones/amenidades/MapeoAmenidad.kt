/*
 * A custom Android View that draws a background image decoded from a file path and overlays one
 * filled polygon per Mapping entry, colored by the entry's status and brightened when selected.
 * asignaCoordenadas stores the entries and settings, then procesaCoordenadas turns each
 * comma-separated coordinate string into a closed Path that already includes the current zoom and
 * pan. onDraw draws the translated and scaled image, rebuilds the paths whenever zoom or pan
 * changed since the last rebuild, then dibujar fills them. One finger pans, a pinch zooms through
 * ScaleListener, and lifting a finger runs pintar, which hit-tests the paths and reports the
 * touched index to the event listener. procesaCoordenadas dereferences mapping with !!, so
 * asignaCoordenadas must run before it does.
 */
package secciones.amenidades

import android.content.Context
import android.graphics.Canvas
import android.graphics.BitmapFactory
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

class MapeoAmenidad(internal var context: Context, internal var vmes: MapeoAmenidadEvent) : View(context) {

    /**
     * Current pinch zoom, starting at 1 and kept between 0.1 and 10 by ScaleListener.
     */
    private var mScaleFactor: Float = 0.toFloat()
    /**
     * Id of the pointer that drives panning, or -1 while no finger is down.
     */
    private var mActivePointerId: Int = 0
    private var mLastTouchX: Float = 0.toFloat()
    private var mLastTouchY: Float = 0.toFloat()
    /**
     * Accumulated pan offset in pixels, applied both to the image translation and to every polygon
     * coordinate.
     */
    private var mPosX: Float = 0.toFloat()
    private var mPosY: Float = 0.toFloat()
    /**
     * Zoom and pan at the last path rebuild; onDraw compares them with the live values, and since
     * escala_anterior starts at 0 while mScaleFactor starts at 1, the first draw with a background
     * always rebuilds.
     */
    internal var mPosXanterior: Float = 0.toFloat()
    internal var mPosYanterior: Float = 0.toFloat()
    internal var escala_anterior: Float = 0.toFloat()

    /**
     * One closed Path per mapping entry in the same order, so index k here, in mapeo and in the
     * value sent to the listener all refer to the same entry.
     */
    internal var paths: ArrayList<Path>
    internal var escala = 1.0
    /**
     * Background file path given to asignaCoordenadas and copied into fondo by procesaCoordenadas.
     */
    internal var d: String? = ""
    internal var sel = -1
    /**
     * When non-empty, dibujar highlights entries whose idUnidad equals it instead of the entry at
     * the selected index; every touch clears it.
     */
    lateinit var idUnidadFiltro: String
    private var vme: MapeoAmenidadEvent?=null
    var fondo: String? = null

    internal var mapping: ArrayList<Mapping>? = null
    var coordenadasOffsetX = 0.0
    var coordenadasOffsetY = 0.0
    /**
     * After procesaCoordenadas this points to the same list as mapping, and dibujar reads statuses
     * and ids from it.
     */
    internal var mapeo: ArrayList<Mapping>? = null
    /**
     * Background size in pixels, computed in onDraw as intrinsic size times escala times screen
     * density.
     */
    var imancho: Int = 0
    var imalto: Int = 0

    internal var metrics: DisplayMetrics? = null
    internal var contadorcadena: Int = 0
    /**
     * Horizontal offset added both to the image translation and to every path x coordinate.
     */
    var margenIzquierdo = 79

    private val mScaleDetector: ScaleGestureDetector
    internal lateinit var paintApartadoNormal: Paint
    internal lateinit var paintApartadoSelect: Paint
    internal lateinit var paintVendido: Paint
    internal lateinit var paintVendidoSeleccionado: Paint
    internal lateinit var paintNormalDisponible: Paint
    internal lateinit var paintSelectDisponible: Paint
    internal lateinit var paintNormalAmenidad: Paint
    internal lateinit var paintSelectAmenidad: Paint
    /**
     * Canvas of the current onDraw call handed to dibujar, so it is only meaningful during that
     * draw.
     */
    lateinit var canvasG: Canvas

    /**
     * Each status gets a pair of paints with the same color, alpha 100 for normal and 220 for
     * selected.
     */
    init {
        mScaleFactor = 1f
        mActivePointerId = -1
        this.paths = ArrayList()
        this.escala = 1.0
        this.d = ""
        this.sel = -1
        this.idUnidadFiltro = ""
        this.margenIzquierdo = 79

        vme = vmes

        mScaleDetector = ScaleGestureDetector(context, ScaleListener())

        paintApartadoNormal = Paint()
        paintApartadoNormal.color = ContextCompat.getColor(context, R.color.amarillo)
        paintApartadoNormal.alpha = 100
        paintApartadoNormal.style = Paint.Style.FILL
        paintApartadoNormal.flags = Paint.ANTI_ALIAS_FLAG

        paintApartadoSelect = Paint()
        paintApartadoSelect.color = ContextCompat.getColor(context, R.color.amarillo)
        paintApartadoSelect.alpha = 220
        paintApartadoSelect.style = Paint.Style.FILL
        paintApartadoSelect.flags = Paint.ANTI_ALIAS_FLAG

        paintVendido = Paint()
        paintVendido.color = ContextCompat.getColor(context, R.color.rojo)
        paintVendido.alpha = 100
        paintVendido.style = Paint.Style.FILL
        paintVendido.flags = Paint.ANTI_ALIAS_FLAG

        paintVendidoSeleccionado = Paint()
        paintVendidoSeleccionado.color = ContextCompat.getColor(context, R.color.rojo)
        paintVendidoSeleccionado.alpha = 220
        paintVendidoSeleccionado.flags = Paint.ANTI_ALIAS_FLAG
        paintVendidoSeleccionado.style = Paint.Style.FILL

        paintNormalDisponible = Paint()
        paintNormalDisponible.color = ContextCompat.getColor(context, R.color.verde)
        paintNormalDisponible.alpha = 100
        paintNormalDisponible.style = Paint.Style.FILL
        paintNormalDisponible.flags = Paint.ANTI_ALIAS_FLAG

        paintSelectDisponible = Paint()
        paintSelectDisponible.color = ContextCompat.getColor(context, R.color.verde)
        paintSelectDisponible.alpha = 220
        paintSelectDisponible.flags = Paint.ANTI_ALIAS_FLAG
        paintSelectDisponible.style = Paint.Style.FILL

        paintNormalAmenidad = Paint()
        paintNormalAmenidad.color = ContextCompat.getColor(context, R.color.verdeOscuro)
        paintNormalAmenidad.alpha = 100
        paintNormalAmenidad.style = Paint.Style.FILL
        paintNormalAmenidad.flags = Paint.ANTI_ALIAS_FLAG

        paintSelectAmenidad = Paint()
        paintSelectAmenidad.color = ContextCompat.getColor(context, R.color.verdeOscuro)
        paintSelectAmenidad.alpha = 220
        paintSelectAmenidad.flags = Paint.ANTI_ALIAS_FLAG
        paintSelectAmenidad.style = Paint.Style.FILL
    }

    /**
     * Draws the background under a temporary pan and zoom transform, then the polygons in plain
     * view coordinates, because their points already include pan and zoom.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(Color.TRANSPARENT)
        if (fondo != null) {
            var d: Drawable? = null
            try {
                Log.e("FONDOWA", fondo)
                val mImagePath = fondo
                // The background file is opened and decoded again on every draw; if that fails, d
                // stays null and the background is skipped.
                val fis = FileInputStream(mImagePath)
                val bm = fis.use { BitmapFactory.decodeStream(it) }
                d = BitmapDrawable(bm)
            } catch (e: Exception) {

                Log.e("error", "" + e)
            }
            // Without a decoded image only the polygons are drawn, and the pan and zoom check
            // below is not reached, so paths are not rebuilt on this branch.
            if (d == null) {
                this.canvasG = canvas
                dibujar()
                return
            }

            val WM = context
                    .getSystemService(Context.WINDOW_SERVICE) as WindowManager
            metrics = DisplayMetrics()
            val display = WM.defaultDisplay
            display.getMetrics(metrics)

            // For example, a 1000 pixel wide image with escala 1.0 on a density 2.0 screen gets
            // imancho 2000 before the canvas zoom is applied.
            imancho = (d!!.intrinsicWidth * escala * metrics!!.density).toInt()
            imalto = (d.intrinsicHeight * escala * metrics!!.density).toInt()

            // save and restore confine the translate and scale to the image, so dibujar later
            // draws on an untransformed canvas.
            canvas.save()

            canvas.translate(mPosX + margenIzquierdo, mPosY)
            canvas.scale(mScaleFactor, mScaleFactor)
            d.setBounds(0, 0, imancho, imalto)
            d.draw(canvas)

            // procesaCoordenadas ends with invalidate, so one more draw follows; by then the
            // stored values match and no further rebuild happens.
            if (escala_anterior != mScaleFactor
                    || mPosXanterior != mPosX
                    || mPosYanterior != mPosY
                    ) {
                //Procesamos nuevamente las coordenadas .
                escala_anterior = mScaleFactor
                mPosXanterior = mPosX
                mPosYanterior = mPosY
                procesaCoordenadas()

            }
            canvas.restore()
        }
        this.canvasG = canvas
        dibujar()
    }

    /**
     * Replaces the entries, background path, selected index, filter and left margin, then rebuilds
     * the paths at once with the current zoom and pan.
     */
    fun asignaCoordenadas(mapping: ArrayList<Mapping>, d: String, sel: Int, x: Double, y: Double, idUnidadFiltro: String, margen: Int) {


        this.mapping = mapping
        this.d = d
        this.sel = sel
        coordenadasOffsetX = x
        coordenadasOffsetY = y
        this.idUnidadFiltro = idUnidadFiltro
        this.margenIzquierdo = margen
        procesaCoordenadas()

    }

    /**
     * Numbers in each coordenada alternate x and y; for "10,20,30,40,50,60" at zoom 2, mPosX 5 and
     * mPosY 0 this gives x 25, 65, 105 and y 40, 80, 120, and crearPath then adds margenIzquierdo
     * to each x.
     */
    fun procesaCoordenadas() {
        this.fondo = this.d
        // Copies the index into the companion select, which dibujar uses when no filter is set.
        select = sel
        // Clearing first keeps paths the same length as mapping and in the same order.
        paths.clear()
        mapeo = ArrayList()
        mapeo = mapping

        this.contadorcadena = 0
        // alterna entre x e y; no se reinicia entre polígonos
        var boolean = true
        while ((this.contadorcadena < this.mapping!!.size)) {

            var coordenada = this.mapping!![this.contadorcadena].coordenada
            var coordx = ArrayList<Float>()
            var coordy = ArrayList<Float>()
            // dropLastWhile discards trailing empty pieces such as one left by a final comma; any
            // other non-numeric piece makes toFloat throw NumberFormatException.
            val separado = coordenada!!.split("\\,".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()


            Log.i("arreglo", coordenada)
            Log.i("numero de arreglo", "" + this.contadorcadena)

            for (u in separado) { //LLENAR ARREGLOS
                val u = (u.toFloat() * escala * mScaleFactor).toFloat()
                if (boolean) {
                    coordx.add(u + mPosX)
                } else {
                    coordy.add(u + mPosY)
                }
                boolean = !boolean
            }
            //TRAZADO DE POLILINEAS
            crearPath(coordx, coordy)
            this.contadorcadena++
        }//FIN WHILE CAMBIO DE POLI
        invalidate()

    }

    /**
     * Builds an outline from the first point through the rest and back to the first; empty lists
     * throw at coordx[0], and a coordy shorter than coordx throws inside the loop.
     */
    fun crearPath(coordx: ArrayList<Float>, coordy: ArrayList<Float>) {
        val pathX = Path()
        paths.add(pathX)
        pathX.moveTo(coordx[0] + margenIzquierdo, coordy[0])
        for (i in 1 until coordx.size) {

            pathX.lineTo(coordx[i] + margenIzquierdo, coordy[i])
        }
        pathX.lineTo(coordx[0] + margenIzquierdo, coordy[0])

        Log.i("<<<<<<<<<<<<<<<<<<<<<<", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>")

    }

    /**
     * Fills every path with the paint chosen by its entry's status and selection state; a status
     * other than the four handled leaves that path undrawn.
     */
    fun dibujar() {
        idUnidadFiltro = idUnidadFiltro
        Log.e("paths.size()", "" + this.paths.size)
        Log.e("Event", "dibujar sel" + this.sel + "    " + idUnidadFiltro)

        for (k in this.paths.indices) { //AQUI SE COLOREAN

            // A non-empty filter selects by idUnidad, so several entries can be highlighted at
            // once if they share that id.
            if (idUnidadFiltro.length > 0) {

                Log.e("idUnidad", mapeo!![k].idUnidad.toString() + " " + idUnidadFiltro)

                if (mapeo!![k].status == "Vendido") {
                    if (mapeo!![k].idUnidad == idUnidadFiltro) {
                        canvasG!!.drawPath(this.paths.get(k), paintVendidoSeleccionado)
                    } else {
                        canvasG!!.drawPath(this.paths.get(k), paintVendido)
                    }
                } else if (mapeo!![k].status == "Apartado") {
                    if (mapeo!![k].idUnidad == idUnidadFiltro) {
                        canvasG!!.drawPath(this.paths[k], paintApartadoSelect)
                    } else {
                        canvasG!!.drawPath(this.paths[k], paintApartadoNormal)
                    }
                } else if (mapeo!![k].status == "Disponible") {
                    if (mapeo!![k].idUnidad == idUnidadFiltro) {
                        canvasG!!.drawPath(this.paths.get(k), paintSelectDisponible)
                    } else {
                        canvasG!!.drawPath(this.paths.get(k), paintNormalDisponible)
                    }
                } else if (mapeo!![k].status == "Amenidad") {
                    if (mapeo!![k].idUnidad == idUnidadFiltro) {
                        canvasG!!.drawPath(this.paths.get(k), paintSelectAmenidad)
                    } else {
                        canvasG!!.drawPath(this.paths.get(k), paintNormalAmenidad)
                    }
                }


            } else {

                // Without a filter, only the path whose index equals the companion select is
                // highlighted.
                if (mapeo!![k].status == "Vendido") {
                    if (k == select) {
                        canvasG!!.drawPath(this.paths.get(k), paintVendidoSeleccionado)
                    } else {
                        canvasG!!.drawPath(this.paths.get(k), paintVendido)
                    }
                } else if (mapeo!![k].status == "Apartado") {
                    if (k == select) {
                        canvasG!!.drawPath(this.paths[k], paintApartadoSelect)
                    } else {
                        canvasG!!.drawPath(this.paths[k], paintApartadoNormal)
                    }
                } else if (mapeo!![k].status == "Disponible") {
                    if (k == select) {
                        canvasG!!.drawPath(this.paths.get(k), paintSelectDisponible)
                    } else {
                        canvasG!!.drawPath(this.paths.get(k), paintNormalDisponible)
                    }
                } else if (mapeo!![k].status == "Amenidad") {
                    if (k == select) {
                        canvasG!!.drawPath(this.paths.get(k), paintSelectAmenidad)
                    } else {
                        canvasG!!.drawPath(this.paths.get(k), paintNormalAmenidad)
                    }
                }
            }

        }
    }

    /**
     * Clearing the filter on every event means that once the user touches the view, highlighting
     * switches to index selection.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {


        //         Let the ScaleGestureDetector inspect all events.
        idUnidadFiltro = ""
        // The scale detector sees every event so it can follow pinches alongside the pan logic
        // below.
        mScaleDetector.onTouchEvent(ev)

        val action = ev.action
        when (action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                Log.e("zoom", "ACTION_DOWN")
                val x = ev.x
                val y = ev.y
                mLastTouchX = x
                mLastTouchY = y
                mActivePointerId = ev.getPointerId(0)
            }

            MotionEvent.ACTION_MOVE -> {
                Log.e("zoom", "ACTION_MOVE")

                // findPointerIndex returns -1 when the tracked pointer is not in this event, which
                // skips the move.
                val pointerIndex = ev.findPointerIndex(mActivePointerId)
                Log.e("pointerIndex", "" + pointerIndex)
                if (pointerIndex > -1) {
                    val x = ev.getX(pointerIndex)
                    val y = ev.getY(pointerIndex)

                    // Solo mover si el ``ScaleGestureDetector`` no está en curso.
                    if (!mScaleDetector.isInProgress) {
                        val dx = x - mLastTouchX
                        val dy = y - mLastTouchY

                        // For example, a finger moving from x 100 to x 130 adds 30 to mPosX; the
                        // next onDraw sees the change and rebuilds the paths.
                        mPosX += dx
                        mPosY += dy

                        invalidate()
                    }
                    mLastTouchX = x
                    mLastTouchY = y
                }
            }

            // Every final lift runs the hit test, including the end of a drag, so releasing over a
            // polygon after panning also selects it.
            MotionEvent.ACTION_UP -> {
                pintar(true, ev)
                mActivePointerId = -1
                Log.e("zoom", "ACTION_UP")
            }

            MotionEvent.ACTION_CANCEL -> {
                Log.e("zoom", "ACTION_CANCEL")
                mActivePointerId = -1
            }

            MotionEvent.ACTION_POINTER_UP -> {
                Log.e("zoom", "ACTION_POINTER_UP")
                // Extracts the index of the pointer that went up from the action bits.
                val pointerIndex = action and MotionEvent.ACTION_POINTER_INDEX_MASK shr MotionEvent.ACTION_POINTER_INDEX_SHIFT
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

        // Returning true claims the whole gesture so later move and up events keep arriving.
        return true
    }

    /**
     * Tests the touch point against each path's bounding rectangle, not its exact outline; when
     * rectangles overlap, every hit is reported to the listener in order and the last one stays
     * selected.
     */
    fun pintar(seleccionar: Boolean, ev: MotionEvent) {


        var k = 0
        if (seleccionar) {
            val x = ev.x
            val y = ev.y
            for (recorr in paths) {
                val r = RectF()
                recorr.computeBounds(r, true)
                if (r.contains(x, y)) {
                    Log.e("path", "tocado")
                    Log.e("touchx", x.toString())
                    Log.e("touchy", y.toString())
                    select = k
                    sel = k
                    Log.e("Event", "k" + k + " select " + select)
                    vme!!.mapeoAmenidadEvent(k)

                    invalidate()
                }
                k++
            }
        }
    }

    /**
     * Each scale step multiplies the zoom, e.g. 1.0 times 1.5 gives 1.5, while a result of 12
     * would be cut to 10.
     */
    private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            mScaleFactor *= detector.scaleFactor
            Log.e("zoom", "ScaleListener")

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f))

            invalidate()
            return true
        }
    }

    companion object {
        /**
         * Shared by every instance of this view and written by procesaCoordenadas and pintar, so
         * two maps on screen share one selected index.
         */
        internal var select = -1
    }
}
