/*
 * Fetches the app's Google Play details page in the background with Jsoup and takes the text of
 * the elements beside the "Current Version" label. doInBackground runs off the main thread and
 * returns that text, or null when loading fails or no label is found. AsyncTask then passes the
 * result to onPostExecute on the main thread, which logs it next to MainActivity.currentVersion.
 */
package utilerias

import android.os.AsyncTask
import android.util.Log

import java.io.IOException

import mx.valrofen.MainActivity

import org.jsoup.Jsoup

class GetVersionCode() : AsyncTask<Void, String, String>() {


    override fun onPostExecute(onlineVersion: String?) {
        super.onPostExecute(onlineVersion)
        if (onlineVersion != null && !onlineVersion.isEmpty()) {
        }
        Log.e("update","Current version "+ MainActivity.currentVersion+"playstore version "+onlineVersion)
    }

    /**
     * The page is requested with a 30-second timeout; a timeout or any other IOException is
     * printed and leaves newVersion null.
     */
    override fun doInBackground(vararg voids: Void): String? {
        var newVersion: String? = null
        try {
            val document = Jsoup.connect("https://play.google.com/store/apps/details?id=mx.valrofen.origina&hl=en")
                    .timeout(30000)
                    .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .referrer("http://www.google.com")
                    .get()
            if (document != null) {
                val element = document.getElementsContainingOwnText("Current Version")
                for (ele in element) {
                    if (ele.siblingElements() != null) {
                        val sibElements = ele.siblingElements()
                        // Keeps the text of the last sibling found
                        for (sibElem in sibElements) {
                            newVersion = sibElem.text()
                        }
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return newVersion
    }

}
