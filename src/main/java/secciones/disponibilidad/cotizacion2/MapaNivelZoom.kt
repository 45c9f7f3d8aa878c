/*
 * Shows a floor-plan image read from a file, lets the user pan it by dragging and zoom it by
 * pinching, and draws a filled polygon over it for each unit, coloured by status.
 * asignaCoordenadas stores the mapping list and display settings. procesaCoordenadas then turns
 * each mapping's comma-separated coordinates into a closed Path using the current zoom and pan.
 * onDraw decodes and draws the image under the same pan and zoom, rebuilds the paths when either
 * has changed, and calls dibujar to fill them. Touch input updates mPosX, mPosY and mScaleFactor,
 * and lifting a finger runs pintar, which reports the touched path index to vmes. dibujar reads
 * the lateinit activity, so asignaCoordenadas must run before the first draw.
 */
package secciones.disponibilidad.cotizacion2

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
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

import modelo.Color
import modelo.Mapping
import modelo.UnidadDetalle

import mx.valrofen.R

import utilerias.Utilerias

class MapaNivelZoom(context: Context, vmes: VistaMapaEventNivel) : View(context) {
    internal var context: Context = context
    internal var vmes: VistaMapaEventNivel = vmes
    internal var metrics: DisplayMetrics? = null

    /**
     * Each status has two paints of the same colour: alpha 100 for ordinary units and alpha 220
     * for the highlighted one. They are used only when mapStatus is empty.
     */
    internal var paintApartadoNormal = Paint().apply {
        color = ContextCompat.getColor(context, R.color.amarillo)
        alpha = 100
        style = Paint.Style.FILL
        flags = Paint.ANTI_ALIAS_FLAG
    }

    internal var paintApartadoSelect = Paint().apply {
        color = ContextCompat.getColor(context, R.color.amarillo)
        alpha = 220
        style = Paint.Style.FILL
        flags = Paint.ANTI_ALIAS_FLAG
    }
    internal var paintVendido = Paint().apply {
        color = ContextCompat.getColor(context, R.color.rojo)
        alpha = 100
        style = Paint.Style.FILL
        flags = Paint.ANTI_ALIAS_FLAG
    }

    internal var paintVendidoSeleccionado = Paint().apply {
        color = ContextCompat.getColor(context, R.color.rojo)
        alpha = 220
        flags = Paint.ANTI_ALIAS_FLAG
        style = Paint.Style.FILL
    }

    internal var paintNormalDisponible = Paint().apply {
        color = ContextCompat.getColor(context, R.color.verde)
        alpha = 100
        style = Paint.Style.FILL
        flags = Paint.ANTI_ALIAS_FLAG
    }
    internal var paintSelectDisponible = Paint().apply {
        color = ContextCompat.getColor(context, R.color.verde)
        alpha = 220
        flags = Paint.ANTI_ALIAS_FLAG
        style = Paint.Style.FILL
    }

    /**
     * Loop index of procesaCoordenadas, kept as a field and reset to 0 at the start of each
     * rebuild.
     */
    internal var contadorcadena = 0
    var desdeComparador = false

    lateinit var unidadesNivel: ArrayList<UnidadDetalle>
    /**
     * Zoom and pan values the paths were last built for. escala_anterior starts at 0 while
     * mScaleFactor starts at 1, so the first onDraw that has an image always rebuilds the paths.
     */
    internal var escala_anterior: Float = 0.toFloat()
    /**
     * Image size in pixels, computed in onDraw as escala times intrinsic size times display
     * density.
     */
    var imalto: Int = 0
    var imancho: Int = 0
    private var mLastTouchX: Float = 0.toFloat()
    private var mLastTouchY: Float = 0.toFloat()
    /**
     * Pan offset built up from drag deltas. It is applied both to the canvas translation for the
     * image and directly to every path point.
     */
    private var mPosX: Float = 0.toFloat()
    internal var mPosXanterior: Float = 0.toFloat()
    private var mPosY: Float = 0.toFloat()
    internal var mPosYanterior: Float = 0.toFloat()
    /**
     * procesaCoordenadas points mapeo at the same list as mapping. dibujar indexes it in step with
     * paths, so index k in both lists refers to the same unit.
     */
    internal var mapeo: ArrayList<Mapping>? = null
    internal var mapping: ArrayList<Mapping>? = null

    internal var sel = 0
    internal var paths = ArrayList<Path>()
    /**
     * Maps a status name to its fill colour. When it is non-empty, dibujar uses these colours
     * instead of the fixed three-status palette.
     */
    internal var mapStatus: Map<String, Color> = LinkedHashMap()

    /**
     * Fixed here at 1.0; multiplies both the image size and every coordinate.
     */
    internal var escala = 1.0
    /**
     * File path of the floor image. When it is null, only the polygons are drawn.
     */
    internal var pathNivel: String? = ""
    var idUnidadFiltro = ""
    /**
     * Horizontal pixel offset added both to the image translation and to every path x coordinate.
     */
    var margenIzquierdo = 79

    /**
     * Same object as vmes; receives the index of a tapped polygon.
     */
    private var vme: VistaMapaEventNivel? = vmes

    /**
     * Pinch zoom factor, kept between 0.1 and 10 by ScaleListener.
     */
    private var mScaleFactor = 1f

    /**
     * Holds -1 when no pointer is being tracked.
     */
    private var mActivePointerId = -1
    private val mScaleDetector = ScaleGestureDetector(context, ScaleListener())

    lateinit var activity: Activity

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(android.graphics.Color.TRANSPARENT)

        if (pathNivel != null) {
            var drawable: Drawable? = null

            // The image is decoded from the file on every draw. If opening or decoding throws,
            // drawable stays null and only the polygons are drawn.
            try {
                val drawableIn = FileInputStream(pathNivel!!).use { BitmapFactory.decodeStream(it) }
                drawable = BitmapDrawable(drawableIn)
            } catch (e: Exception) {
                Log.e("error", "$e")
            }
            if (drawable == null) {
                dibujar(canvas)
                return
            }

            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            metrics = DisplayMetrics()
            wm.defaultDisplay.getMetrics(metrics)
            // Example: escala 1.0, intrinsic width 500 and density 2.0 give imancho = 1000.
            val cuanto = escala * drawable!!.intrinsicWidth
            val dps = (cuanto * metrics!!.density).toInt()
            imancho = dps
            val cuanto2 = escala * drawable.intrinsicHeight
            val dps2 = (cuanto2 * metrics!!.density).toInt()
            imalto = dps2

            // The image is drawn inside save/restore because canvas translate and scale apply to
            // it alone. The paths already have zoom and pan folded into their coordinates, so they
            // are drawn after restore.
            canvas.save()
            canvas.translate(mPosX + margenIzquierdo, mPosY)
            canvas.scale(mScaleFactor, mScaleFactor)
            drawable.setBounds(0, 0, imancho, imalto)
            drawable.draw(canvas)

            // procesaCoordenadas ends with invalidate(). The next onDraw finds the stored values
            // equal to the current ones and skips the rebuild, so this does not redraw endlessly.
            if ((escala_anterior != mScaleFactor) || (mPosXanterior != mPosX) || (mPosYanterior != mPosY)) {
                escala_anterior = mScaleFactor
                mPosXanterior = mPosX
                mPosYanterior = mPosY
                procesaCoordenadas()
            }
            canvas.restore()
        }
        dibujar(canvas)
    }

    /**
     * mapStatus defaults to an empty map, which selects the fixed palette. The paths are built at
     * once using whatever zoom and pan the view already has.
     */
    fun asignaCoordenadas(mapping: ArrayList<Mapping>, pathNivel: String, sel: Int, idUnidadFiltro: String, margen: Int, unidadesNivel: ArrayList<UnidadDetalle>, desdeComparador: Boolean, activity: Activity, mapStatus: Map<String, Color> = LinkedHashMap()) {
        this.activity= activity
        this.desdeComparador = desdeComparador
        this.mapping = mapping
        this.pathNivel = pathNivel
        this.sel = sel
        this.unidadesNivel = unidadesNivel
        this.idUnidadFiltro = idUnidadFiltro
        this.margenIzquierdo = margen
        this.mapStatus = mapStatus
        procesaCoordenadas()
    }

    /**
     * Copies sel into the shared select, so every rebuild, including one caused by zooming or
     * panning, restores the index the caller passed in.
     */
    fun procesaCoordenadas() {
        select = sel
        paths.clear()

        Log.e("escalammm ", " $escala")
        this.mapeo = ArrayList<Mapping>()
        this.mapeo = this.mapping

        contadorcadena = 0
        // la alternancia x/y continúa de un mapeo al siguiente
        var cuentax = true
        while (contadorcadena < this.mapping!!.size) {
            val puntos = mapping!![contadorcadena].coordenada

            val coordx = ArrayList<Float>()
            val coordy = ArrayList<Float>()

            // Splits on commas and drops trailing empty tokens, so "1,2,3,4," gives four numbers.
            // parseFloat throws on any non-numeric or empty inner token.
            val coordenadas = puntos!!.split("\\,".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            Log.i("arreglo", puntos)
            Log.i("numero de arreglo", "$contadorcadena")

            for (texto in coordenadas) {
                // Example: with escala 1, mScaleFactor 2 and mPosX 10, the token "5" at an x
                // position becomes 1*5*2+10 = 20. The margin is added later in crearPath.
                val puntoc = (escala * java.lang.Float.parseFloat(texto) * mScaleFactor).toFloat()
                if (cuentax) {
                    coordx.add(puntoc + mPosX)
                    cuentax = false
                } else {
                    coordy.add(puntoc + mPosY)
                    cuentax = true
                }
            }
            // crearPath needs at least one x value and at least as many y values as x values,
            // since it indexes coordx[0] and coordy[i].
            crearPath(coordx, coordy)

            contadorcadena = contadorcadena + 1
        }
        invalidate()
    }

    /**
     * The path is added to paths before it is filled in, which keeps its index equal to the
     * mapping index. The final lineTo back to the first point closes the polygon.
     */
    fun crearPath(coordx: ArrayList<Float>, coordy: ArrayList<Float>) {
        val path = Path()
        paths.add(path)
        path.moveTo(coordx[0] + margenIzquierdo, coordy[0])
        for (i in 1 until coordx.size) {
            path.lineTo(coordx[i] + margenIzquierdo, coordy[i])
        }
        path.lineTo(coordx[0] + margenIzquierdo, coordy[0])
        Log.e("<<<<<<<<<<<<<<<<<<<<<<", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>")
    }

    /**
     * Reads the comparison list through Utilerias on every draw and fills each path according to
     * one of three modes, checked in this order: comparison, then idUnidadFiltro, then the tapped
     * index select.
     */
    fun dibujar(canvas: Canvas) {
        Log.e("paths.size()", "" + paths.size)
        Log.e("Event", "dibujar sel" + sel+"    "+idUnidadFiltro)

        var ids="";
        val utilerias= Utilerias();
        val resultDptos = utilerias.agregarOEliminarDptosComparador(null, this.activity, "")
        if (resultDptos.size - 1 >= 0) {
            for (i in 0..resultDptos.size - 1) {
                Log.e("Los_Ids_A_map",""+resultDptos[i].id+" - "+resultDptos[i].nombre)
                // Ids are joined with trailing spaces, so for ids 5 and 9 the split below gives
                // ["5", "9", ""].
                ids+=resultDptos[i].id.toString()+" ";
            }
        }
        Log.e("ids",ids)
        val idsComparador = ids.split(" ")

        for (k in paths.indices) {

            // Every mapStatus entry is checked for every path, and only the entry whose key equals
            // the status exactly (case-sensitive) draws. Other alphas come from Color.alpha as a
            // fraction, or 0.3 when it is null: 0.5 gives 127 and the default gives 76.
            if(mapStatus.size>0){
                for ((key, value) in mapStatus) {

                    var swap=value
                    var paintSelect: Paint? = Paint();

                    paintSelect?.color = android.graphics.Color.parseColor(value.hexColor)
                    paintSelect?.style = Paint.Style.FILL
                    paintSelect?.flags = Paint.ANTI_ALIAS_FLAG

                    Log.e("paintSelect.color", "" + key)

                    // Comparison mode applies only when desdeComparador is true and the list is
                    // not empty. A unit is highlighted when its idUnidad text is among the listed
                    // ids.
                    if (desdeComparador && resultDptos.count()>0) {
                        if (mapeo!![k].status.equals(key,false)) {
                            if (idsComparador.contains(mapeo!![k].idUnidad.toString())) {

                                paintSelect?.alpha = 255
                                canvas.drawPath(paths[k], paintSelect!!)

                            } else {

                                if(swap.alpha!=null){
                                    paintSelect?.alpha= (255 * swap.alpha!!).toInt()
                                }else{
                                    paintSelect?.alpha= (255 * 0.3).toInt()
                                }

                                canvas.drawPath(paths[k], paintSelect!!)
                            }
                        }
                    } else if ((idUnidadFiltro.length > 0)) {
                        if (mapeo!![k].status.equals(key,false)) {
                            if (mapeo!![k].idUnidad.equals(idUnidadFiltro,false) && !desdeComparador) {
                                paintSelect?.alpha = 255
                                canvas.drawPath(paths[k], paintSelect!!)
                            } else {
                                if(swap.alpha!=null){
                                    paintSelect?.alpha= (255 * swap.alpha!!).toInt()
                                }else{
                                    paintSelect?.alpha= (255 * 0.3).toInt()
                                }
                                canvas.drawPath(paths[k], paintSelect!!);
                            }
                        }
                    } else {
                        if (mapeo!![k].status.equals(key,false)) {
                            if (k == select) {
                                paintSelect?.alpha = 255
                                canvas.drawPath(paths[k], paintSelect!!)
                            } else {
                                if(swap.alpha!=null){
                                    paintSelect?.alpha= (255 * swap.alpha!!).toInt()
                                }else{
                                    paintSelect?.alpha= (255 * 0.3).toInt()
                                }
                                canvas.drawPath(paths[k], paintSelect!!)
                            }
                        }

                    }
                }
            }else{
                // Only the statuses "Vendido", "Apartado" and "Disponible" are drawn by the fixed
                // palette; a path with any other status stays unfilled.
                if (desdeComparador && resultDptos.count()>0) {
                    if (mapeo!![k].status.equals("Vendido",false)) {
                        if (idsComparador.contains(mapeo!![k].idUnidad.toString())) {
                            Log.e("vendido", "11111")
                            canvas.drawPath(paths[k], paintVendidoSeleccionado)
                        } else {
                            canvas.drawPath(paths[k], paintVendido)
                        }
                    } else if (mapeo!![k].status.equals("Apartado",false)) {
                        if (idsComparador.contains(mapeo!![k].idUnidad.toString())) {
                            canvas.drawPath(paths[k], paintApartadoSelect)
                        } else {
                            canvas.drawPath(paths[k], paintApartadoNormal)
                        }
                    } else if (mapeo!![k].status.equals("Disponible",false)) {
                        if (idsComparador.contains(mapeo!![k].idUnidad.toString())) {
                            canvas.drawPath(paths[k], paintSelectDisponible)
                        } else {
                            canvas.drawPath(paths[k], paintNormalDisponible)
                        }
                    }
                } else if ((idUnidadFiltro.length > 0)) {
                    if (mapeo!![k].status.equals("Vendido",false)) {
                        if (mapeo!![k].idUnidad.equals(idUnidadFiltro,false) && !desdeComparador) {
                            Log.e("vendido", "2222")
                            canvas.drawPath(paths[k], paintVendidoSeleccionado)
                        } else {
                            canvas.drawPath(paths[k], paintVendido)
                        }
                    } else if (mapeo!![k].status.equals("Apartado",false)) {
                        if (mapeo!![k].idUnidad.equals(idUnidadFiltro,false) && !desdeComparador) {
                            canvas.drawPath(paths[k], paintApartadoSelect)
                        } else {
                            canvas.drawPath(paths[k], paintApartadoNormal)
                        }
                    } else if (mapeo!![k].status.equals("Disponible",false)) {
                        if (mapeo!![k].idUnidad.equals(idUnidadFiltro,false) && !desdeComparador) {
                            canvas.drawPath(paths[k], paintSelectDisponible)
                        } else {
                            canvas.drawPath(paths[k], paintNormalDisponible)
                        }
                    }
                } else {
                    if (mapeo!![k].status.equals("Vendido",false)) {
                        if (k == select) {
                            Log.e("vendido", "3333")
                            canvas.drawPath(paths[k], paintVendidoSeleccionado)
                        } else {
                            canvas.drawPath(paths[k], paintVendido)
                        }
                    } else if (mapeo!![k].status.equals("Apartado",false)) {
                        if (k == select) {
                            canvas.drawPath(paths[k], paintApartadoSelect)
                        } else {
                            canvas.drawPath(paths[k], paintApartadoNormal)
                        }
                    } else if (mapeo!![k].status.equals("Disponible",false)) {
                        if (k == select) {
                            canvas.drawPath(paths[k], paintSelectDisponible)
                        } else {
                            canvas.drawPath(paths[k], paintNormalDisponible)
                        }
                    }
                }
            }
        }
    }

    /**
     * Every touch clears idUnidadFiltro, so from then on dibujar highlights by select. The scale
     * detector sees each event before the pan logic does.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        idUnidadFiltro = ""

        mScaleDetector.onTouchEvent(ev)

        when (ev.action and MotionEvent.ACTION_MASK) {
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
                // findPointerIndex returns -1 when the tracked pointer is no longer in the event;
                // the move is then ignored.
                val pointerIndex = ev.findPointerIndex(mActivePointerId)
                Log.e("pointerIndex", "" + pointerIndex)
                if (pointerIndex > -1) {
                    val x = ev.getX(pointerIndex)
                    val y = ev.getY(pointerIndex)
                    // Panning is paused during a pinch, but the last position is still updated, so
                    // the image does not jump when the pinch ends.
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

            // A lift after a drag also runs the hit test, at the point where the finger left the
            // screen.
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
                // Gets the index of the pointer going up. If it was the tracked one, tracking
                // moves to whichever of the first two pointers remains.
                val pointerIndex = ev.action and MotionEvent.ACTION_POINTER_INDEX_MASK shr MotionEvent.ACTION_POINTER_INDEX_SHIFT
                val pointerId = ev.getPointerId(pointerIndex)
                if (pointerId == mActivePointerId) {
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
     * Tests the touch point against each path's bounding rectangle, not the polygon outline. When
     * rectangles overlap, vme is called once for every match, and the last match becomes select
     * and sel.
     */
    fun pintar(seleccionar: Boolean, ev: MotionEvent) {
        if (seleccionar) {
            val touchx = ev.x
            val touchy = ev.y
            var k = 0
            for (path in paths) {
                val bf = RectF()
                path.computeBounds(bf, true)
                if (bf.contains(touchx, touchy)) {
                    Log.e("path", "tocado")
                    Log.e("touchx", "" + touchx)
                    Log.e("touchy", "" + touchy)
                    select = k
                    sel = k
                    Log.e("Event", "k" + k + " select " + select)
                    vme!!.VistaMapaEventNivel(k)
                    this.invalidate()
                }
                k++
            }
        }
    }

    /**
     * Multiplies the zoom by each step's factor and then clamps it. For example, 8 × 1.5 = 12 is
     * clamped to 10.
     */
    private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            mScaleFactor *= detector.scaleFactor

            Log.e("zoom", "ScaleListener")
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f))
            invalidate()
            return true
        }
    }

    companion object {
        /**
         * Lives in the companion object, so it is shared by every instance of this view. -1 means
         * nothing is selected.
         */
        internal var select = -1
    }

}
