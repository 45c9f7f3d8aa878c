/*
 * Closes the held dialog when the view this listener is attached to gets clicked.
 */
package elvovo

import android.app.Dialog
import android.view.View

        internal class DesarrollosMostrarListadoCorporativosDismissListener(private val alertDialog: Dialog ) : View.OnClickListener {

        override fun onClick(v: View) {
        alertDialog.dismiss() }

        }
