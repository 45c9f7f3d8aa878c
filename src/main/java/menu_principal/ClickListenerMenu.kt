/*
 * Callback a menu row uses to report a tap and its position.
 */
package menu_principal

import android.view.View

interface ClickListenerMenu {
    fun onClick(vista: View, position: Int)
}
