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
     * differs from the installed one and is obligatoria, the user is told to update.
     */
    fun obtenerVersionApp(context: Context, activity: Activity) {
        FirebaseFirestore.getInstance().collection("VersionesApps").document(context.packageName).get()
            .addOnSuccessListener { snapshot ->
                val versiones = snapshot.toObject(VersionesApps::class.java) ?: return@addOnSuccessListener
                val versionActual = context.packageManager.getPackageInfo(context.packageName, 0).versionName
                Log.e("versionApp", "$versionActual ${versiones.ultimaVersion}")
                if (versiones.obligatoria && versiones.ultimaVersion != null && versiones.ultimaVersion != versionActual) {
                    Message().alerta(activity, "Actualización", "Existe una nueva versión de la aplicación, actualízala para continuar", "Aceptar")
                }
            }
    }
}
