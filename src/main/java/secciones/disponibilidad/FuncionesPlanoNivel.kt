/*
 * Draws a building level's floor-plan image inside a given LinearLayout, overlays its units, and
 * reports taps on units through EventBus. mostrarPlano stores the units, coordinates and context
 * in shared fields. It then finds the level image in the local Realm store, or downloads it, and
 * hands the file to colocarFachada. colocarFachada waits for layout, scales and centres the image,
 * fills the status-to-colour map and adds a MapaNivelZoom with this object as its listener. Taps
 * come back through VistaMapaEventNivel, which reads listaDptos, so mostrarPlano must run first.
 */
package secciones.disponibilidad

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout

import elvovo.Desarrollos

import io.realm.Realm

import java.io.File
import java.io.FileInputStream

import modelo.Color
import modelo.ColorStatus
import modelo.Mapping
import modelo.MediaBD
import modelo.NivelTipoMapeo
import modelo.UnidadDetalle

import org.greenrobot.eventbus.EventBus

import secciones.disponibilidad.cotizacion2.MapaNivelZoom
import secciones.disponibilidad.cotizacion2.VistaMapaEventNivel

import utilerias.MyCallback
import utilerias.Utilerias

class FuncionesPlanoNivel : VistaMapaEventNivel{
    /**
     * Called by the MapaNivelZoom built in colocarFachada with the position of the tapped entry in
     * listaDptos; the index is used unchecked, so it must lie within that list.
     */
    override fun VistaMapaEventNivel(index: Int) {
        Log.e("Vista","Nivel wawawa "+index)
        Log.e("Vista","Nivel wawawa "+listaDptos[index].idUnidad)
        Log.e("Vista","Nivel wawawa "+listaDptos[index].idNivel)

        // The event is posted sticky, so a subscriber that registers after the tap still receives
        // the latest one; idUnidad must be non-null or the !! throws.
        val mensajeBus = MensajeBus(222)
        mensajeBus.idUnidad = listaDptos[index].idUnidad!!
        mensajeBus.touchNivel = true
        mensajeBus.idNivel=listaDptos[index].idNivel
        EventBus.getDefault().postSticky(mensajeBus)
    }


    lateinit var vmZoom: MapaNivelZoom                 //LA Vista del Zoom
    lateinit var listaDptos: ArrayList<Mapping>           //La lista de los Departamentos y sus Coordenadas
    lateinit var activity: Activity                     //la Activity donde se llama
    lateinit var context: Context                       //el Context
    lateinit var unidad: UnidadDetalle                   //la Unidad seleccionada

    
    fun mostrarPlano(includePlanoNivel: LinearLayout, nivel: NivelTipoMapeo, context: Context, unidadesNivel: ArrayList<UnidadDetalle>, listaCoordenadas: ArrayList<Mapping>, unidad: UnidadDetalle, desdeComparador: Boolean, activity: Activity){

        this.activity=activity
        this.listaDptos=listaCoordenadas
        this.context=context
        this.unidad=unidad



        includePlanoNivel.visibility = View.VISIBLE
        var imagen : File? = null;

        val imgNivel=nivel.imagenRef

        if (imgNivel!=null){
            Log.e("idMediaNiv",imgNivel.idMedia.toString())
            Log.e("SiImagenNivl","shi imagen")

            // A MediaBD record with the same id means the file is already on the device, so its
            // stored path is used directly.
            val imgRealm= Realm.getDefaultInstance().where(MediaBD::class.java).equalTo("id",imgNivel.idMedia).findFirst()
            if (imgRealm!=null){
                Log.e("imagen",imgRealm!!.nombre+"  "+imgRealm!!.path)
                imagen= File(imgRealm!!.path)

                colocarFachada(imagen, includePlanoNivel, unidadesNivel, desdeComparador)
            }else{

                // La imagen no está en la base local: se descarga y luego se coloca
                val utilPlano=Utilerias()
                // With no local record, readDataOK fetches the media by idMedia and calls back
                // with the file; idMedia must be non-null here.
                utilPlano.readDataOK(object : MyCallback {
                    override fun onCallback(settings: File) {
                        Log.e("onCallback","Imagen descargada "+settings)

                            colocarFachada(settings, includePlanoNivel, unidadesNivel, desdeComparador)

                    }
                }, imgNivel.idMedia!!,context)
            }

        }else{
            Log.e("noImagenNivel","no imagen")

        }


    }

    /**
     * The work runs inside post so it executes after the layout has been measured; before that,
     * height and width can be 0, which would give a zero scale and margin.
     */
    fun colocarFachada(file: File, includePlanoNivel: LinearLayout, unidadesNivel: ArrayList<UnidadDetalle>, desdeComparador: Boolean) {


        var escalaImgMap=0.0
        includePlanoNivel.post(Runnable {

            val height = includePlanoNivel.height

            Log.e("height", "" + height)
            // The image is scaled to the layout height with 1200 as the reference height, so a
            // 600-pixel-high layout gives 0.5.
            escalaImgMap = height / 1200.0
            var fromPath: Drawable?=null
            // If the file cannot be opened, the exception is logged and fromPath stays null, so
            // the old views are still removed below and nothing replaces them.
            try {
                val b = BitmapFactory.decodeStream(FileInputStream(file))
                fromPath = BitmapDrawable(b)

            } catch (e: Exception) {
                Log.e("error", "" + e);
            }

            includePlanoNivel.removeAllViews();
            if (fromPath!=null){

                val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val metrics = DisplayMetrics()
                wm.defaultDisplay.getMetrics(metrics)
                Log.e("recyclerComparador","$" + (fromPath.intrinsicHeight*escalaImgMap*metrics.density).toInt() + "    " + (fromPath.intrinsicWidth*escalaImgMap*metrics.density).toInt() )

                // The left margin centres the scaled image. A 1080-pixel layout gives 540, and a
                // 1000-pixel-wide image at scale 0.5 and density 2 gives 1000/2 = 500, so the
                // margin is 40; a negative result is clamped to 0.
                val widthLayout=includePlanoNivel.width/2
                val widthImg=((fromPath.intrinsicWidth*escalaImgMap*metrics.density).toInt())/2
                Log.e("centerLayout",widthLayout.toString())
                Log.e("centerImage",widthImg.toString())

                var margen=widthLayout-widthImg
                Log.e("margen",margen.toString())

                if (margen<0){
                    margen=0
                }


                Log.e("COLOOOOOR","CS")

                    Desarrollos.corporativo?.let {
                        it.coloresStatus?.let{

                        val listaColor = ArrayList<ColorStatus>(it.values)


                        for (status in listaColor) {
                            val color = status.color;
                            if (color != null) {
                                Log.e("COLOOOOOR", "CS" + color.hexColor);
                                // Colours are keyed by availability; a later status with the same
                                // availability overwrites the earlier colour, and statuses without
                                // a colour are skipped.
                                mapStatus[status.disponibilidad] = color;
                            }
                        }
                    }
                }

                vmZoom = MapaNivelZoom(context, this);
                vmZoom.escala = escalaImgMap
                Log.e("dibujarNivel", "nivellalala")
                vmZoom.asignaCoordenadas(listaDptos, file.toString(),-1,unidad.id,margen,unidadesNivel, desdeComparador,activity,mapStatus)
                includePlanoNivel.addView(vmZoom)


            }

        });

    }

    /**
     * Shared across calls and never cleared here, so entries from an earlier drawing stay unless a
     * status with the same key overwrites them.
     */
    internal var mapStatus: MutableMap<String, Color> = LinkedHashMap()

}
