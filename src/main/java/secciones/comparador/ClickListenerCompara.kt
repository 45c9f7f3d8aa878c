/*
 * Callback that ViewHolder.onClick calls with the tapped view and its adapter position.
 */
package secciones.comparador

import android.view.View

interface ClickListenerCompara {
    fun onClick(vista: View, position: Int)
}
