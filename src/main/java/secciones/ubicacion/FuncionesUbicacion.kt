/*
 * Starts external navigation to a latitude and longitude. Each open method first checks whether
 * the target app package is installed. If it is, the method sends a view intent carrying the
 * coordinates; if not, it opens that package's store listing. abrirplayStore tries the market:
 * scheme and falls back to the web store URL when no activity handles it.
 */
package secciones.ubicacion

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

class FuncionesUbicacion {
    fun abrirWaze(activity: Activity, latitude: Double, longitude: Double) {

        if (isPackageExisted("com.waze", activity)) {
            val uri = "waze://?ll=" + latitude + "," + longitude + "&navigate=yes"
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
        } else {

            abrirplayStore(activity, "com.waze")
        }
    }

    fun isPackageExisted(targetPackage: String, context: Context): Boolean {
        val pm = context.packageManager
        // Scans every installed application in turn and returns true on the first exact
        // package-name match.
        for (info in pm.getInstalledApplications(0)) {
            if (info.packageName == targetPackage) {
                return true
            }
        }

        return false
    }

    fun abrirplayStore(context: Context, appPackageName: String) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
        } catch (anfe: ActivityNotFoundException) {
            // Only the market: failure is caught, so if the web URL also has no handler, that
            // exception reaches the caller.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
        }

    }

    fun abrirGoogleMaps(activity: Activity, latitude: Double, longitude: Double) {
        if (isPackageExisted("com.google.android.apps.maps", activity)) {
            Log.e("coord", "" + latitude + " " + longitude)
            val gmmIntentUri = Uri.parse("google.navigation:q=$latitude,$longitude")
            // The package's own launch intent is reused with its action and data replaced, so the
            // navigation URI goes to that app specifically.
            val mapIntent = activity.packageManager.getLaunchIntentForPackage("com.google.android.apps.maps")
            mapIntent!!.action = Intent.ACTION_VIEW
            mapIntent.data = gmmIntentUri
            activity.startActivity(mapIntent)
        } else {

            abrirplayStore(activity, "com.google.android.apps.maps")
        }
    }
}
