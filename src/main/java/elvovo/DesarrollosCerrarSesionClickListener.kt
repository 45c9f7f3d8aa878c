/*
 * Dismisses the dialog it was given whenever the view it is set on is clicked.
 */
package elvovo

import android.app.Dialog
import android.view.View

        internal class DesarrollosCerrarSesionClickListener(private val alertDialog: Dialog) : View.OnClickListener {

        override fun onClick(v: View) {
        alertDialog.dismiss() }

        }
