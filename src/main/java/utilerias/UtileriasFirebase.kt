/*
 * Reads one Firestore document per installed package and compares its version with the installed
 * versionName. The comparison runs inside the asynchronous success listener, so obtenerVersionApp
 * returns before any alert can appear.
 */
package utilerias

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.firebase.firestore.FirebaseFirestore
import modelo.VersionesApps

/**
 * Firestore look-ups that are not tied to a corporativo.
 */
class UtileriasFirebase {

    /**
     * Reads the published versions of this app (VersionesApps/{packageName}); when the newest one
     * is newer than the installed one and is obligatoria, the user is told to update.
     */
    fun obtenerVersionApp(context: Context, activity: Activity) {
        // Only success is handled: a failed read, or a missing document for which toObject gives
        // null, shows nothing.
        FirebaseFirestore.getInstance().collection("VersionesApps").document(context.packageName).get()
            .addOnSuccessListener { snapshot ->
                val versiones = snapshot.toObject(VersionesApps::class.java) ?: return@addOnSuccessListener
                val ultimaVersion = versiones.ultimaVersion
                val versionActual = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
                Log.e("versionApp", "$versionActual $ultimaVersion")
                if (versiones.obligatoria && ultimaVersion != null && esMasNueva(ultimaVersion, versionActual)) {
                    Message().alerta(activity, "Actualización", "Existe una nueva versión de la aplicación, actualízala para continuar", "Aceptar")
                }
            }
    }

    /** Compares dotted versions number by number: "1.0.13" and "1.1" are newer than "1.0.12". */
    private fun esMasNueva(version: String, actual: String): Boolean {
        // Parts that are not whole numbers count as 0: "1.0-beta" splits into "1" and "0-beta" and
        // is read as [1, 0].
        val nueva = version.split(".").map { it.toIntOrNull() ?: 0 }
        val instalada = actual.split(".").map { it.toIntOrNull() ?: 0 }
        // The shorter list is padded with zeros, so "1.0" equals "1.0.0". The first part that
        // differs decides: with "1.1" against "1.0.12", the second part gives 1 - 0, so "1.1" is
        // newer.
        for (i in 0 until maxOf(nueva.size, instalada.size)) {
            val diferencia = nueva.getOrElse(i) { 0 } - instalada.getOrElse(i) { 0 }
            if (diferencia != 0) return diferencia > 0
        }
        return false
    }
}
