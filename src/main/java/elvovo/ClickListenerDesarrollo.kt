/*
 * Callback for a tapped row, receiving the view and its position.
 */
package elvovo

import android.view.View

interface ClickListenerDesarrollo {
    fun onClick(vista: View, position: Int)
}
