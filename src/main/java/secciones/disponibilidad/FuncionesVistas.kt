/*
 * Fills a panel with up to four neighbouring views around a unit and shows the unit's floor-plan
 * image. crearVista hides the image and label of each missing direction and makes each present one
 * open its picture full-screen through verImagen. It then stores linearPlanta and loads the plan
 * image from the local Realm store, or downloads it. colocarFachada needs linearPlanta from
 * crearVista; it waits for layout, scales and centres the image, and adds a VistaMapaPlano
 * carrying the unit's coordinates.
 */
package secciones.disponibilidad

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import io.realm.Realm

import java.io.File
import java.io.FileInputStream
import java.io.Serializable

import modelo.ImagenRef
import modelo.MediaBD
import modelo.Vista

import mx.valrofen.R
import mx.valrofen.ZoomImageRef

import secciones.disponibilidad.planonivel.VistaMapaPlano

import utilerias.MyCallback
import utilerias.Utilerias

class FuncionesVistas {

    /**
     * Set by crearVista and read by colocarFachada, including from download callbacks; calling
     * colocarFachada before crearVista throws.
     */
    lateinit var linearPlanta: LinearLayout

    fun crearVista( includeVistas: RelativeLayout, arriba: Vista?, abajo: Vista?, izquierda: Vista?, derecha: Vista?, context: Context, idMedia: String?, coordenadasUnidad: String?){

        val imgArriba: ImageView = includeVistas.findViewById(R.id.imgArriba)
        val imgDerecha: ImageView = includeVistas.findViewById(R.id.imgDerecha)
        val imgIzquierda: ImageView = includeVistas.findViewById(R.id.imgIzquierda)
        val imgAbajo: ImageView = includeVistas.findViewById(R.id.imgAbajo)

        val txtArriba: TextView = includeVistas.findViewById(R.id.lblTextArriba)
        val txtIzquierda: TextView = includeVistas.findViewById(R.id.lblTextIzquierda)
        val txtAbajo: TextView = includeVistas.findViewById(R.id.lblTextAbajo)
        val txtDerecha: TextView = includeVistas.findViewById(R.id.lblTextDerecha)

        linearPlanta=includeVistas.findViewById(R.id.linearPlanta)


        // Each direction follows the same rule: a present view gets its name and a click handler,
        // and an absent one has both image and label set to GONE so they take no space.
        if (arriba!=null){
            txtArriba.text=arriba.nombre
            imgArriba.setOnClickListener {
                verImagen(arriba.imagenRef, context);
            }
        }else{
            imgArriba.visibility=View.GONE
            txtArriba.visibility=View.GONE
        }


        if (abajo!=null){
            imgAbajo.setOnClickListener {
                verImagen(abajo.imagenRef, context);
            }

            txtAbajo.text=abajo.nombre

        }else{
            imgAbajo.visibility=View.GONE
            txtAbajo.visibility=View.GONE
        }

        if (izquierda!=null){

            imgIzquierda.setOnClickListener {
                verImagen(izquierda.imagenRef, context);
            }

            txtIzquierda.text=izquierda.nombre

        }else{
            imgIzquierda.visibility=View.GONE
            txtIzquierda.visibility=View.GONE

        }

        if (derecha!=null){

            txtDerecha.text=derecha.nombre

            imgDerecha.setOnClickListener {
                verImagen(derecha.imagenRef, context);
            }
        }else{
            imgDerecha.visibility=View.GONE
            txtDerecha.visibility=View.GONE

        }

        // With no idMedia the plan area is left as it was.
        if (idMedia!=null){

            // An existing MediaBD record means the file is already local; otherwise readDataOK
            // downloads it and calls back with the file.
            val imgRealm= Realm.getDefaultInstance().where(MediaBD::class.java).equalTo("id",idMedia).findFirst()
            if (imgRealm!=null){
                Log.e("imagen",imgRealm!!.nombre+"  "+imgRealm!!.path)
                colocarFachada(File(imgRealm.path),context,coordenadasUnidad)

            }else{

                // La imagen no está en la base local: se descarga y luego se coloca
                val utilPlano=Utilerias()
                utilPlano.readDataOK(object : MyCallback {
                    override fun onCallback(settings: File) {
                        Log.e("onCallback","Imagen descargada "+settings)

                        colocarFachada(settings,context,coordenadasUnidad)

                    }
                }, idMedia,context)
            }


        }

    }

    private fun verImagen(imagenRef: ImagenRef?, context: Context){

        // Clicks on a view without an image reference or without a media id do nothing.
        if (imagenRef!=null && imagenRef.idMedia!=null){
            val zoomImage= Intent(context, ZoomImageRef::class.java)
            zoomImage.putExtra("imagenRef",imagenRef as Serializable)
            context.startActivity(zoomImage)
        }

    }


    fun colocarFachada(file: File, context: Context, coordenadasUnidad: String?) {


        var escalaImgMap=0.0
        // Posted so that height and width are read after layout; before that they can be 0.
        linearPlanta.post(Runnable {

            val height = linearPlanta.height

            Log.e("height", "" + height)
            // Here 1700 is the reference height, so an 850-pixel layout gives a scale of 0.5.
            escalaImgMap = height / 1700.0
            var fromPath: Drawable?=null
            try {
                val b = BitmapFactory.decodeStream(FileInputStream(file))
                fromPath = BitmapDrawable(b)

            } catch (e: Exception) {
                Log.e("error", "" + e);
            }

            // Old content is removed even when decoding failed, which leaves the area empty.
            linearPlanta.removeAllViews();

            // The plan view receives a list holding zero or one coordinate string, depending on
            // whether the unit has coordinates.
            var coord: ArrayList<String> = ArrayList()
            if (coordenadasUnidad!=null){
                coord.add(coordenadasUnidad)
            }


            if (fromPath!=null){

                val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val metrics = DisplayMetrics()
                wm.defaultDisplay.getMetrics(metrics)
                Log.e("recyclerComparador","$" + (fromPath.intrinsicHeight*escalaImgMap*metrics.density).toInt() + "    " + (fromPath.intrinsicWidth*escalaImgMap*metrics.density).toInt() )

                // Centring works as on the level plan: a 1080-pixel layout and a 1200-pixel image
                // at scale 0.5 and density 1.5 give 540 - 450 = 90, and a negative margin is
                // clamped to 0.
                val widthLayout=linearPlanta.width/2
                val widthImg=((fromPath.intrinsicWidth*escalaImgMap*metrics.density).toInt())/2
                Log.e("centerLayout",widthLayout.toString())
                Log.e("centerImage",widthImg.toString())

                var margen=widthLayout-widthImg
                Log.e("margen",margen.toString())

                if (margen<0){
                    margen=0
                }

                val vmZoom: VistaMapaPlano=VistaMapaPlano(context)

                vmZoom.escala = escalaImgMap
                vmZoom.asignaCoordenadas(fromPath,0,coord,margen)
                linearPlanta.addView(vmZoom)


            }


        });

    }
}
