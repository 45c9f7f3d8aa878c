/*
 * Builds the parking map for one level inside a LinearLayout. It decodes the level image file and
 * pairs each level mapping with the selected cluster's unit, looked up by idUnidad, to collect
 * coordinates and status. It then adds a MapeoEstacionamientoPDF view built from them. Mappings
 * without a matching unit are skipped. On non-tablet devices the container height is recomputed
 * from the image height; tablets keep the layout's own height.
 */
package secciones.estacuinamiento

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.util.Log
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout

import androidx.fragment.app.FragmentActivity

import java.io.File
import java.io.FileInputStream

import modelo.ClusterDetalle
import modelo.Fachada
import modelo.Mapping

import utilerias.Utilerias

class UtilsEstacionamiento{

    fun colocarImagenNivelPDF(
        file: File,
        linearLayout: LinearLayout,
        height: Int,
        arrayNivelEst: ArrayList<Fachada>,
        nivelSeleccionado: Int,
        clusterDetalleSeleccionado: ClusterDetalle,
        activity: FragmentActivity?,
        context: Context?,
        screenHeigh: Double,
        id: String
    ) {

        var drawable: Drawable? = null
        // Initial scale is height / 1700.0, so a height of 850 gives 0.5; non-tablet devices
        // replace it further down.
        var scale: Double = height/1700.0

        // An exception only logs; drawable then stays null and no map view is added.
        try {
            val bmp =
                BitmapFactory.decodeStream(FileInputStream(file))

            drawable = BitmapDrawable(bmp)


        } catch (e: Exception) {
            Log.e("error", "" + e)
        }

        // Cleared before the drawable check, so an earlier map disappears even if the new image
        // fails to load.
        linearLayout.removeAllViews()

        val arrayCoordenadas = ArrayList<Mapping>()

        Log.e("mapeos123",nivelSeleccionado.toString())

        // nivelSeleccionado must be a valid index into arrayNivelEst, and that level's mapeos must
        // be non-null, or this throws.
        val mapeos = arrayNivelEst.get(nivelSeleccionado).mapeos
        Log.e("mapeos123",mapeos!!.size.toString())

        // Only each entry's value is used; the key is ignored.
        for ((_, value) in mapeos) {
            val unidadesEstacionamientoDetalle = clusterDetalleSeleccionado.unidadesEstacionamiento

            if( unidadesEstacionamientoDetalle != null){
                Log.e("mapeos",unidadesEstacionamientoDetalle.size.toString())
                Log.e("mapeos",value.idUnidad.toString())

                val detalle = unidadesEstacionamientoDetalle[value.idUnidad]

                if(detalle != null){
                    // Coordinates and unit id come from the level mapping, and status comes from
                    // the cluster's unit detail.
                    arrayCoordenadas.add(Mapping(value.coordenadas,value.idUnidad,detalle.status,"") )
                }else{
                    Log.e("mapeos","null 2")}
            }else{
                Log.e("mapeos","null 1")}
        }

        if(drawable!=null) {

            // activity and context must be non-null once an image has loaded.
            val wm = activity!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val metricsD = DisplayMetrics()
            wm.defaultDisplay.getMetrics(metricsD)
            val utilerias = Utilerias()

            if(!utilerias.isTabletDevice(context!!)) {
                val wm = activity!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val metricsD = DisplayMetrics()
                wm.defaultDisplay.getMetrics(metricsD)
                scale = screenHeigh/4015.0
                val params: ViewGroup.LayoutParams = linearLayout.layoutParams
                Log.e("avers", "" + drawable.intrinsicHeight.toDouble() + "  "+scale+"   "+metricsD.density.toDouble())
                // Example: intrinsicHeight 2000 with screenHeigh 4015 gives scale 1.0; with
                // density 2.0 the height becomes 4000 px.
                params.height = (drawable!!.intrinsicHeight * scale * metricsD.density.toDouble()).toInt()

            Log.e("params.height", "" + params.height)
            linearLayout!!.layoutParams = params


            }

            Log.e("escalaImgMap", "" + scale)
            val mapeoEstacionamientoPDF = MapeoEstacionamientoPDF(activity)
            // The view's escala is set to a fixed 0.79, independent of the scale computed above.
            mapeoEstacionamientoPDF.escala = 0.79
            Log.e("arrayCoordenadas",""+arrayCoordenadas.size)
            // Passes the image file path as a string, three zero arguments and the caller's id.
            mapeoEstacionamientoPDF.asignaCoordenadas(arrayCoordenadas, file.toString(), 0.0, 0.0,0, id)


            linearLayout.addView(mapeoEstacionamientoPDF)
        }

    }
}
