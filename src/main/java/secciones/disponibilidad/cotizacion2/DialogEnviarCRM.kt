/*
 * Builds a title-less dialog from dialog_enviar_crm on every call and shows it. Cancel only
 * dismisses it. Accept posts the event first and then dismisses, so the CRM write can start only
 * from that button.
 */
package secciones.disponibilidad.cotizacion2

import android.app.Activity
import android.app.Dialog
import android.view.Window
import android.widget.Button

import mx.valrofen.R

import org.greenrobot.eventbus.EventBus

import secciones.disponibilidad.MensajeBus

/**
 * Asks whether to send the quote to the CRM; on confirmation posts MensajeBus(5), which
 * Cotizacion2 answers by writing the quote (FuncionesCRMCotizar).
 */
class DialogEnviarCRM {

    fun dialogEnviarCRM(activity: Activity) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_enviar_crm)

        dialog.findViewById<Button>(R.id.btnCancelarCRM).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<Button>(R.id.btnAceptarCRM).setOnClickListener {
            EventBus.getDefault().post(MensajeBus(5))
            dialog.dismiss()
        }
        dialog.show()
    }
}
