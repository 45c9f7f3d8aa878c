/*
 * Builds the body of a Google Maps marker info window. getInfoWindow returns null, so the map
 * keeps its default frame and asks getInfoContents for the contents. That layout is inflated
 * through the context cast to Activity. When the marker's tag is a Lugar, the window shows its
 * name and address, plus a thumbnail image file found by media id in the default Realm, if there
 * is one.
 */
package secciones.ubicacion

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

import io.realm.Realm

import java.io.File

import modelo.Lugar
import modelo.MediaBD

import mx.valrofen.R

class InformacionMarker(ubicacionID: Context) : GoogleMap.InfoWindowAdapter {
    var context: Context

    init {
        context = ubicacionID
    }

    override fun getInfoWindow(marker: Marker?): View? {
        return null
    }

    override fun getInfoContents(marker: Marker?): View {


        // Requires the constructor Context to be an Activity; any other Context makes this cast
        // throw ClassCastException.
        val v = (context as Activity).layoutInflater.inflate(R.layout.informacion_marker, null)
        val lblinfotitulo = v.findViewById(R.id.lblTitulo) as TextView
        val lbldir = v.findViewById(R.id.lblDireccionLugar) as TextView
        val imgLugar = v.findViewById(R.id.imgLugar) as ImageView
        if (marker!!.tag != null) {

            // A non-null tag that is not a Lugar makes this cast throw, while markers with no tag
            // skip straight to returning the unfilled layout.
            val posmarker = marker.tag as Lugar?
            if (posmarker != null) {

                lbldir.text = posmarker.direccion
                lblinfotitulo.text = posmarker.nombre

                val idminiatura = posmarker.miniatura?.idMedia
                if (idminiatura != null) {

                    // Finds the MediaBD row whose id equals the thumbnail's idMedia; the bitmap is
                    // decoded from its stored path only if that file exists on disk.
                    val media: MediaBD? = Realm.getDefaultInstance().where(MediaBD::class.java).equalTo("id", idminiatura).findFirst()
                    if (media != null) {
                        val imgFile = File(media.path!!)
                        Log.e("wa", "" + imgFile)
                        if (imgFile.exists()) {
                            val myBitmap = BitmapFactory.decodeFile(imgFile.absolutePath)
                            Log.e("si_eciste", imgFile.toString())
                            imgLugar.setImageBitmap(myBitmap)
                        } else {
                            Log.e("no_eciste", media.toString())
                        }
                    }
                }

            } else {

                lbldir.text = "Mi Ubicaci\u00f3n"


                lbldir.text = ""


            }

        }
        return v
    }


}
