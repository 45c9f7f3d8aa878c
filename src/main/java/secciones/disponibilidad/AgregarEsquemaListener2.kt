/*
 * Closes the dialog passed to the constructor on any click of its view.
 */
package secciones.disponibilidad

import android.app.Dialog
import android.view.View

internal class AgregarEsquemaListener2(private val alertDialog: Dialog) : View.OnClickListener {
    override fun onClick(p0: View?) {
        alertDialog.dismiss()
    }
}
