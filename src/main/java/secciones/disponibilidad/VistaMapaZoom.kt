/*
 * Shows a floor map: a background image loaded from a file path, panned and pinch-zoomed by touch,
 * with a filled polygon drawn over it for each Mapping entry and coloured by that entry's status.
 * asignaCoordenadas stores the entries and filters, then procesaCoordenadas parses each coordinate
 * string into a Path that already has the current zoom and pan applied. onDraw draws the image
 * under a canvas transform, rebuilds the paths whenever zoom or pan changed since the last build,
 * and then dibujar paints them without the transform. A tap ends in pintar, which hit-tests the
 * paths, stores the chosen index and reports it to the VistaMapaEvent listener.
 */
package secciones.disponibilidad

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.WindowManager

import androidx.core.content.ContextCompat

import java.io.FileInputStream

import modelo.ColorStatus
import modelo.Mapping

import mx.valrofen.R

/**
 * vmes receives the index of a tapped polygon; it is copied into vme, which pintar calls.
 */
class VistaMapaZoom(internal var context: Context, internal var vmes: VistaMapaEvent) : View(context) {
    /**
     * Zoom and pan used for the last path build; onDraw compares them with the live values to
     * decide whether procesaCoordenadas must run again.
     */
    internal var escala_anterior = 0F
    internal var mPosXanterior = 0F
    internal var mPosYanterior = 0F
    var coordenadasOffsetX = 0.0
    var coordenadasOffsetY = 0.0
    /**
     * Horizontal shift in pixels added both to the image translation and to every path x
     * coordinate, so the two stay aligned; asignaCoordenadas overwrites it.
     */
    var margenIzquierdo = 79
    private var vme : VistaMapaEvent? = vmes
    /**
     * File path of the background image, set from d by procesaCoordenadas; while it is null,
     * onDraw skips both the image and the path rebuild.
     */
    var fondo: String? = null
    internal var mapping: ArrayList<Mapping>? = null
    /**
     * One closed polygon per mapping entry, in the same order, so paths[i] and mapeo[i] describe
     * the same unit; dibujar and pintar rely on that pairing.
     */
    internal var paths = ArrayList<Path>()
    /**
     * Colour per status value; when it is empty, dibujar falls back to the fixed Vendido, Apartado
     * and Disponible paints.
     */
    internal var mapStatus: Map<String, ColorStatus> = mutableMapOf()

    internal var d: String? = ""
    internal var contadorcadena = 0
    internal var mapeo: ArrayList<Mapping>? = null
    /**
     * Base factor applied to both the image size and the polygon coordinates, before the pinch
     * zoom.
     */
    internal var escala = 1.0
    private val mScaleDetector= ScaleGestureDetector(this.context,ScaleListener())

    /**
     * Pinch zoom, kept between 0.1 and 10 by ScaleListener; mPosX and mPosY are the pan offset in
     * view pixels, accumulated from drags.
     */
    private var mScaleFactor = 1f
    private var mPosX = 0f
    private var mPosY = 0f

    private var mLastTouchX = 0f
    private var mLastTouchY = 0f
    /**
     * Pointer that drives panning; at -1 no finger is tracked, findPointerIndex returns -1 and
     * ACTION_MOVE does nothing.
     */
    private var mActivePointerId = -1
    var imancho=0
    var imalto=0
    internal var sel = 0


    /**
     * When non-empty and idNivel is null, polygons whose idUnidad matches are highlighted; any
     * touch clears it.
     */
    var idUnidadFiltro = ""

    /**
     * Two paints per status colour (amarillo, rojo, verde): alpha 100 for ordinary polygons and
     * 220 for highlighted ones.
     */
    internal var paintApartadoNormal: Paint
    internal var paintApartadoSelect: Paint
    internal var paintVendido: Paint
    internal var paintVendidoSeleccionado: Paint
    internal var paintNormalDisponible: Paint
    internal var paintSelectDisponible: Paint
    /**
     * When set, this takes priority over the unit filter and the selection: every polygon whose
     * idNivel matches is highlighted.
     */
    var idNivel : String? = null

    init{
        paintApartadoNormal= Paint()
        paintApartadoNormal.color=ContextCompat.getColor(context,R.color.amarillo)
        paintApartadoNormal.alpha=100
        paintApartadoNormal.style=Paint.Style.FILL
        paintApartadoNormal.flags=Paint.ANTI_ALIAS_FLAG

        paintApartadoSelect= Paint()
        paintApartadoSelect.color=ContextCompat.getColor(context,R.color.amarillo)
        paintApartadoSelect.alpha=220
        paintApartadoSelect.style=Paint.Style.FILL
        paintApartadoSelect.flags=Paint.ANTI_ALIAS_FLAG

        paintVendido= Paint()
        paintVendido.color=ContextCompat.getColor(context,R.color.rojo)
        paintVendido.alpha=100
        paintVendido.style=Paint.Style.FILL
        paintVendido.flags=Paint.ANTI_ALIAS_FLAG

        paintVendidoSeleccionado= Paint()
        paintVendidoSeleccionado.color = ContextCompat.getColor(context, R.color.rojo)
        paintVendidoSeleccionado.alpha = 220
        paintVendidoSeleccionado.flags = Paint.ANTI_ALIAS_FLAG
        paintVendidoSeleccionado.style = Paint.Style.FILL

        paintNormalDisponible= Paint()
        paintNormalDisponible.color = ContextCompat.getColor(context, R.color.verde)
        paintNormalDisponible.alpha = 100
        paintNormalDisponible.style = Paint.Style.FILL
        paintNormalDisponible.flags = Paint.ANTI_ALIAS_FLAG

        paintSelectDisponible= Paint()
        paintSelectDisponible.color = ContextCompat.getColor(context, R.color.verde)
        paintSelectDisponible.alpha = 220
        paintSelectDisponible.flags = Paint.ANTI_ALIAS_FLAG
        paintSelectDisponible.style = Paint.Style.FILL

    }
    internal var metrics :android.util.DisplayMetrics?=null

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(0x00000000)
        var d: Drawable? = null
        // The image is decoded from the file on every draw; if decoding fails, d stays null, the
        // computed size is 0 and only the polygons are drawn.
        if (fondo != null) {
            var bitmap: Bitmap?
            try {
                Log.e("FONDOWA", fondo!!)
                var f: FileInputStream?
                f = FileInputStream(fondo)
                bitmap = f.use { BitmapFactory.decodeStream(it) }
                d = BitmapDrawable(bitmap)

            } catch (e: Exception) {
                Log.e("error", ""+e)
            }


            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
             metrics = android.util.DisplayMetrics()
            wm.defaultDisplay.getMetrics(metrics)

            // Image size in pixels is the intrinsic size times escala times screen density; for
            // example, 1000 px wide with escala 1 on density 2 gives imancho 2000.
            imancho = ((((d?.getIntrinsicWidth() ?: 0).toDouble() * escala)) * metrics!!.density).toInt()
            imalto = (   (((d?.getIntrinsicHeight() ?: 0).toDouble() * escala)) * metrics!!.density  ).toInt()
            canvas?.save()
            // Translating before scaling keeps the pan in screen pixels and grows the image from
            // its top-left corner at the panned position.
            canvas?.translate(mPosX + margenIzquierdo , mPosY)
            canvas.scale(mScaleFactor, mScaleFactor)
            d?.setBounds(0, 0, imancho, imalto)
            d?.draw(canvas)

            // Paths have zoom and pan built into their coordinates, so they are rebuilt only when
            // one of these changed; the rebuild's invalidate schedules one more draw, which then
            // finds nothing changed.
            if(escala_anterior !=mScaleFactor || mPosXanterior !=mPosX || mPosYanterior !=mPosY){
                escala_anterior = mScaleFactor
                mPosXanterior = mPosX
                mPosYanterior = mPosY
                procesaCoordenadas()
            }
            // Restored before dibujar because the paths are already in screen coordinates; drawing
            // them under the transform would apply zoom and pan twice.
            canvas?.restore()
        }
        dibujar(canvas)
    }

    /**
     * Entry point for new data: stores the entries, the background path in d, the selected index,
     * the filters, the margin and the status colours, then rebuilds the paths at once.
     */
    fun asignaCoordenadas(mapping: ArrayList<Mapping>, d: String, sel: Int, x: Double, y: Double,idUnidadFiltro:String,margen:Int,idNivel:String?,mapStatus: Map<String, ColorStatus> = mutableMapOf()){
        this.idNivel = idNivel
        Log.e("idNivel", idNivel.toString())
        this.mapping = mapping
        this.d = d
        this.sel = sel
        this.coordenadasOffsetX = x
        this.coordenadasOffsetY = y
        this.idUnidadFiltro = idUnidadFiltro
        this.margenIzquierdo = margen
        this.mapStatus = mapStatus
        procesaCoordenadas()
    }
    fun procesaCoordenadas(){

        // Copies the pending background path and selection into the fields that onDraw and dibujar
        // read; select lives in the companion, so every instance of this view shares it.
        fondo = d
        select = sel




        paths.clear()
        Log.e("escalammm ", " "+escala)

        mapeo = ArrayList<Mapping>()
        // mapeo ends up as the same list as mapping, so index i in paths matches mapeo[i].
        mapeo = mapping
        contadorcadena = 0;

        // values alternate between x and y; the toggle is kept across entries
        var par = true
        while(contadorcadena<mapping!!.size){
            val sc = mapping!![contadorcadena].coordenada
            val coordx = ArrayList<Float>()
            val coordy = ArrayList<Float>()
            // Trailing empty strings are dropped, so a trailing comma is ignored; any value that
            // toFloat cannot parse throws NumberFormatException.
            val valores = sc!!.split("\\,".toRegex()).dropLastWhile{it.isEmpty()}.toTypedArray()
            Log.i("arreglo", sc)
            Log.i("numero de arreglo", contadorcadena.toString())
            valores.forEach{
                // Each value is scaled, then shifted by the pan; for example, "1,2,3,4" with
                // escala 1, zoom 2 and pan (10,5) gives x = 12, 16 and y = 9, 13.
                var cartx = (it.toFloat()*escala*mScaleFactor).toFloat()
                 if (par){



                     coordx.add(cartx+mPosX)

                 }else{

                     coordy.add(cartx+mPosY)
                 }
                par = !par

            }
            crearPath(coordx, coordy)
            contadorcadena++

        }
        invalidate()

    }


    /**
     * Builds a closed polygon with moveTo on the first point, lineTo through the rest, and a final
     * lineTo back to the start. It reads coordx[0] unconditionally and coordy at every x index, so
     * each entry needs at least one x and as many y values as x values. margenIzquierdo is added
     * to x only, matching the image's horizontal translation.
     */
    fun crearPath(coordx: ArrayList<Float>, coordy: ArrayList<Float>){

        val p = Path()
        paths.add(p)
        p.moveTo((coordx[0] + margenIzquierdo).toFloat(), (coordy[0]).toFloat())
        for(i in 1..coordx.size-1){
            p.lineTo((coordx[i]+ margenIzquierdo).toFloat(), (coordy[i]).toFloat())
        }
        p.lineTo((coordx[0] + margenIzquierdo).toFloat(), (coordy[0]).toFloat())

        Log.i("<<<<<<<<<<<<<<<<<<<<<<",">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>")
    }

    companion object {
        /**
         * Selected polygon index shared by all instances; -1 matches no index in dibujar, so
         * nothing is highlighted by selection.
         */
        internal var select : Int = -1
    }
    /**
     * Paints paths[i] by mapeo[i].status. The highlight follows a fixed priority: with idNivel
     * set, a matching idNivel; otherwise, with a non-empty idUnidadFiltro, a matching idUnidad;
     * otherwise only the index equal to select. With paths empty the loop never runs, so mapeo is
     * not read before the first build.
     */
    fun dibujar(canvas : Canvas){
        Log.e("paths.size()",""+paths.size)
        Log.e("paths.size()",""+mapStatus.size)
        Log.e("Event","dibujar sel"+sel+"    "+idUnidadFiltro)
        for (i in 0..paths.size-1){
            if (mapStatus.size > 0){
                // Only the entry whose key equals the status paints the polygon, so a status with
                // no matching key leaves it undrawn; a new Paint is made for every entry of every
                // path.
                for ((key,value) in mapStatus){
                    val paintSelect = Paint()
                    // hexColor must be a string that Color.parseColor accepts, such as #RRGGBB, or
                    // it throws.
                    paintSelect.color = android.graphics.Color.parseColor(value.color!!.hexColor)
                    paintSelect.style =Paint.Style.FILL
                    paintSelect.flags=Paint.ANTI_ALIAS_FLAG
                    Log.e("paintSelect.color", "" + key)
                    if (idNivel != null){
                        Log.e("Dibujar","idNivel")
                        if(mapeo!![i].status == key){
                            if (mapeo!![i].idNivel == idNivel){
                                paintSelect.alpha = 229
                                canvas.drawPath(paths[i], paintSelect)
                            }else{
                                if(value.color!!.alpha != null){
                                    // The colour's alpha is treated as a 0–1 fraction, scaled to
                                    // 0–255 and truncated; for example, 0.3 gives 76, the same
                                    // value used when it is null.
                                    paintSelect.alpha = (value.color!!.alpha!! * 255).toInt()
                                }else{
                                    paintSelect.alpha = 76
                                }
                                canvas.drawPath(paths[i], paintSelect)
                            }
                        }
                    }else if(idUnidadFiltro.length>0){
                        Log.e("Dibujar","idUnidadFiltro")
                        if(mapeo!![i].status == key){
                            if (mapeo!![i].idUnidad == idUnidadFiltro){
                                paintSelect.alpha = 229
                                canvas.drawPath(paths[i], paintSelect)
                            }else{
                                if(value.color!!.alpha != null){
                                    paintSelect.alpha = (value.color!!.alpha!! * 255).toInt()
                                }else{
                                    paintSelect.alpha = 76
                                }
                                canvas.drawPath(paths[i], paintSelect)
                            }
                        }
                    }else{
                        Log.e("Dibujar","else")
                            if     (mapeo!![i].status == key){
                                if(i == select){
                                    paintSelect.alpha = 229
                                    canvas.drawPath(paths[i], paintSelect)
                                }else{
                                    if(value.color!!.alpha != null){
                                        paintSelect.alpha = (value.color!!.alpha!! * 255).toInt()
                                    }else{
                                        paintSelect.alpha = 76
                                    }
                                    canvas.drawPath(paths[i], paintSelect)
                                }
                            }
                    }
                }
            }else{
                // Without mapStatus, only the three fixed status strings are drawn: the 100-alpha
                // paint normally and the 220-alpha paint when highlighted by the same priority;
                // any other status is skipped.
                if (idNivel != null){
                    Log.e("Dibujar","idNivel")
                    if (mapeo!![i].status == "Vendido"){
                        if(mapeo!![i].idNivel == idNivel){
                            canvas.drawPath(paths[i],paintVendidoSeleccionado)
                        }else{
                            canvas.drawPath(paths[i],paintVendido)
                        }
                    }else if (mapeo!![i].status == "Apartado"){
                        if(mapeo!![i].idNivel == idNivel){
                            canvas.drawPath(paths[i],paintApartadoSelect)
                        }else{
                            canvas.drawPath(paths[i],paintApartadoNormal)
                        }
                    }else if (mapeo!![i].status == "Disponible"){
                        if(mapeo!![i].idNivel == idNivel){
                            canvas.drawPath(paths[i],paintSelectDisponible)
                        }else{
                            canvas.drawPath(paths[i],paintNormalDisponible)
                        }
                    }
                }else if (idUnidadFiltro.length > 0){
                    Log.e("Dibujar","idUnidadFiltro")
                    if (mapeo!![i].status == "Vendido"){
                        if(mapeo!![i].idUnidad == idUnidadFiltro){
                            canvas.drawPath(paths[i],paintVendidoSeleccionado)
                        }else{
                            canvas.drawPath(paths[i],paintVendido)
                        }
                    }else if (mapeo!![i].status == "Apartado"){
                        if(mapeo!![i].idUnidad == idUnidadFiltro){
                            canvas.drawPath(paths[i],paintApartadoSelect)
                        }else{
                            canvas.drawPath(paths[i],paintApartadoNormal)
                        }
                    }else if (mapeo!![i].status == "Disponible"){
                        if(mapeo!![i].idUnidad == idUnidadFiltro){
                            canvas.drawPath(paths[i],paintSelectDisponible)
                        }else{
                            canvas.drawPath(paths[i],paintNormalDisponible)
                        }
                    }
                }else{
                    Log.e("Dibujar","else")
                    if (mapeo!![i].status == "Vendido"){
                        if(i==select){
                            canvas.drawPath(paths[i],paintVendidoSeleccionado)
                        }else{
                            canvas.drawPath(paths[i],paintVendido)
                        }
                    }else if (mapeo!![i].status == "Apartado"){
                        if(i==select){
                            canvas.drawPath(paths[i],paintApartadoSelect)
                        }else{
                            canvas.drawPath(paths[i],paintApartadoNormal)
                        }
                    }else if (mapeo!![i].status == "Disponible"){
                        if(i==select){
                            canvas.drawPath(paths[i],paintSelectDisponible)
                        }else{
                        canvas.drawPath(paths[i],paintNormalDisponible)
                        }
                    }
                }
            }
        }
    }
    /**
     * Clears the unit filter on any touch, so afterwards highlighting follows idNivel or the
     * tapped index. Every event goes to the scale detector first, and true is always returned so
     * the view keeps receiving the rest of the gesture.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        idUnidadFiltro = ""
        // Let the ScaleGestureDetector inspect all events.
        mScaleDetector.onTouchEvent(ev)
        when (ev.action and MotionEvent.ACTION_MASK) {

            MotionEvent.ACTION_DOWN -> {
                Log.e("zoom","ACTION_DOWN")
                var     x = ev.x

                var   y = ev.y

                // Starting point for drag deltas; the first finger down becomes the one that pans.
                mLastTouchX = x
                mLastTouchY = y
                mActivePointerId = ev.getPointerId(0)
            }

            MotionEvent.ACTION_MOVE -> {
                Log.e("zoom","ACTION_MOVE")
                val pointerIndex = ev.findPointerIndex(mActivePointerId)
                Log.e("pointerIndex",""+pointerIndex)
                if (pointerIndex>-1){
                    val x = ev.getX(pointerIndex)
                    val y = ev.getY(pointerIndex)

                    // Pans only while no pinch is running; the last position is still updated
                    // below, so the pan does not jump when the pinch ends.
                    if (!mScaleDetector.isInProgress) {
                        val dx = x - mLastTouchX
                        val dy = y - mLastTouchY

                        mPosX += dx
                        mPosY += dy
                        // The redraw sees the new pan in onDraw and rebuilds the paths to follow
                        // it.
                        invalidate()
                    }

                    mLastTouchX = x
                    mLastTouchY = y
                }

            }

            MotionEvent.ACTION_UP -> {

                // Selection runs on every ACTION_UP, including the end of a drag or a pinch, at
                // the last finger's position.
                pintar(true, ev)
                mActivePointerId = -1
                Log.e("zoom","ACTION_UP")
            }

            MotionEvent.ACTION_CANCEL -> {
                Log.e("zoom","ACTION_CANCEL")
                mActivePointerId = -1
            }

            MotionEvent.ACTION_POINTER_UP -> {
                Log.e("zoom","ACTION_POINTER_UP")
                // Kotlin applies and then shr from left to right, which yields the index of the
                // pointer that went up.
                val pointerIndex = ev.action and MotionEvent.ACTION_POINTER_INDEX_MASK shr MotionEvent.ACTION_POINTER_INDEX_SHIFT
                val pointerId = ev.getPointerId(pointerIndex)
                if (pointerId == mActivePointerId) {
                    // If the panning finger lifted, panning moves to another pointer, and deltas
                    // restart from its position so the image does not jump.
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
     * Hit-tests each path's bounding rectangle, not its exact outline, in the same view
     * coordinates the paths were built in. Every path whose rectangle contains the point sets
     * select and sel and is reported to vme, so overlapping rectangles produce several callbacks
     * and the last one wins.
     */
    fun pintar(seleccionar: Boolean, ev: MotionEvent) {

        if(seleccionar){

            var x: Float = ev.getX()
            var y: Float = ev.getY()
            var c = 0
            paths.forEach {

                var rect = RectF()

                it.computeBounds(rect, true)
                if (rect.contains(x, y)) {
                    Log.e("path", "tocado")
                    Log.e("touchx", x.toString())
                    Log.e("touchy", y.toString())
                    select = c
                    sel = c
                    Log.e("Event", "k"+c+" select "+select)
                    vme!!.vistaMapaEvent(c)

                    invalidate()

                }
                c++

            }

        }

    }

    private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Zoom is multiplied by each step's ratio and clamped to 0.1–10; for example, 8
            // followed by a 1.5 step gives 12, which is held at 10. invalidate lets onDraw rebuild
            // the paths at the new zoom.
            mScaleFactor *= detector.scaleFactor
            Log.e("zoom","ScaleListener")

            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f))

            invalidate()
            return true
        }
    }
}
