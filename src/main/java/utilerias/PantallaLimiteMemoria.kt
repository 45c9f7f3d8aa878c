/*
 * Shows a non-cancelable dialog from the limite_memoria layout, full width and as tall as its
 * content, with two buttons. One opens the system application settings screen and closes the
 * dialog; the other only closes it. Because setCancelable(false) ignores the back key and outside
 * touches, those buttons are the only way out.
 */
package utilerias

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button

import mx.valrofen.R

class PantallaLimiteMemoria {

    fun mostrarPantalla(context: Activity) {
        Log.e("dasdas","asdasd")
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.limite_memoria)

        val btn_aceptar = dialog.findViewById(R.id.btnAceptarLimit) as Button
        val btn_aplicaciones = dialog.findViewById(R.id.btnAplicaciones) as Button
        // Request code 0 is what the activity's onActivityResult receives when the user comes back
        // from the settings screen; the dialog is dismissed right after launching it.
        btn_aplicaciones.setOnClickListener { v: View? ->
            context.startActivityForResult(Intent("android.settings.APPLICATION_SETTINGS"), 0)
            dialog.dismiss()
        }

        btn_aceptar.setOnClickListener { v: View? ->
            dialog.dismiss()
        }
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        dialog.show()

    }

}
