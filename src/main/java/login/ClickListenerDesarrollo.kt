/*
 * Callback a list row uses to report a tap and its position.
 */
package login

import android.view.View

interface ClickListenerDesarrollo {
    fun onClick(vista: View, position: Int)
}
