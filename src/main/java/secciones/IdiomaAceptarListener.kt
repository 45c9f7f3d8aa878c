/*
 * Commits the language held in the shared Ref to preferences, then closes the dialog.
 */
package secciones

import android.app.Dialog
import android.content.SharedPreferences
import android.view.View

import kotlin.jvm.internal.Ref

/**
 * Accept of the settings dialog: saves the chosen language as "idioma" and closes the dialog.
 */
class IdiomaAceptarListener(private val editor: SharedPreferences.Editor, private val idioma: Ref.ObjectRef<String?>, private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.putString("idioma", idioma.element).apply()
        dialog.dismiss()
    }
}
