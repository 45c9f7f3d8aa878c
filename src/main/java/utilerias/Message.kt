/*
 * Shows a dialog that fills the screen over a transparent window, with the title, message and
 * button text filled into the mensaje layout. The soft keyboard is kept hidden. The dialog stays
 * cancelable, so the back key closes it as well as the button.
 */
package utilerias

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import mx.valrofen.R

class Message {

    fun alerta(activity: Activity, titulo: String, mensaje: String, textBtn: String) {
        val dialog = Dialog(activity, android.R.style.Theme_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.mensaje)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        dialog.setCanceledOnTouchOutside(true)

        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        val lblTitulo = dialog.findViewById(R.id.lblTitulo) as TextView
        val lblMensaje = dialog.findViewById(R.id.lblMensaje) as TextView
        // The button is a TextView with id lblAceptar; tapping it only dismisses the dialog and
        // passes no result back to the caller.
        val btnAceptar = dialog.findViewById(R.id.lblAceptar) as TextView
        lblTitulo.text = titulo
        lblMensaje.text = mensaje
        btnAceptar.text = textBtn

        btnAceptar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
            }
        })

        dialog.show()
    }


}
