/*
 * Tap handler that returns DisponibilidadID to its facade listing and then hides the cross that
 * was tapped.
 */
package secciones

import android.view.View
import android.widget.ImageView

/**
 * The close cross of the phone layout, shown over the search list or a unit picked from it: goes
 * back to the facade and hides itself.
 */
class ImgTachaClickListener(private val imgTacha: ImageView, private val disponibilidadID: DisponibilidadID) : View.OnClickListener {

    override fun onClick(v: View?) {
        disponibilidadID.fachadaListado()
        imgTacha.visibility = View.GONE
    }
}
