/*
 * Dismisses its dialog on any click of the view it listens to.
 */
package elvovo

import android.app.Dialog
import android.view.View

        internal class DesarrollosMostrarPantallaClickListener(private val dialog: Dialog ) : View.OnClickListener {

        override fun onClick(v: View) {
        dialog.dismiss() }

        }
