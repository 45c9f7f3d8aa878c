/*
 * Each intent's "json" extra is saved under "desarrollos" in the private
 * "desarrollosNoDescargados" preferences, then the same string is passed to DownloadFileFromURL; a
 * null intent does nothing.
 */
package descarga

import android.app.IntentService
import android.content.Context
import android.content.Intent

class DescargaBackground : IntentService("DescargaBackground") {

    companion object {
        public val ACTION_PROGRESO = "PROGRESO"
        public val ACTION_FIN = "FIN"
        public val ACTION_SIN_MEMORIA = "ACTION_SIN_MEMORIA"
    }

    override fun onHandleIntent(intent: Intent?) {
        if (intent != null) {
            val jsonDesarrollos = intent.getStringExtra("json")
            val preferencias2 = getSharedPreferences("desarrollosNoDescargados", Context.MODE_PRIVATE)
            val editor = preferencias2.edit()
            editor.putString("desarrollos", intent.getStringExtra("json"))
            // commit writes synchronously, so the JSON is stored before the download task starts.
            editor!!.commit()
            DownloadFileFromURL( applicationContext ).execute( jsonDesarrollos )
        }
    }
}
