/*
 * Picasso callback bound to one marker. When an image load succeeds and that marker's info window
 * is open, showInfoWindow is called again so the window is rebuilt with the loaded image. Errors
 * are only logged.
 */
package secciones.ubicacion

import android.util.Log

import com.google.android.gms.maps.model.Marker
import com.squareup.picasso.Callback

    class MarkerCallback(marker: Marker) : Callback {
        var marker: Marker? = null

        init {
            this.marker = marker
        }

        override fun onSuccess() {
            Log.e("onSuccess", "onSuccess loading thumbnail!")
            if (marker != null && marker!!.isInfoWindowShown) {
                Log.e("onSuccess", "onSuccess 2loading thumbnai2l!")
                marker!!.showInfoWindow()
            }
        }

        override fun onError(e: Exception) {
            Log.e("eeesadf", "Error loading thumbnail!")
        }

    }
