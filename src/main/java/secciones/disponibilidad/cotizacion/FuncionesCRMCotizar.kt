/*
 * Stores one quote for a prospect as a new Firestore document in the current corporate's
 * "Cotizaciones" subcollection, then reports the outcome with a Toast. The field map is built
 * first and then written in one set call. The success and failure callbacks run asynchronously,
 * after registrarProspecto has already returned.
 */
package secciones.disponibilidad.cotizacion

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.droidbond.loadingbutton.LoadingButton
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import utilerias.Utilerias

class FuncionesCRMCotizar {

    //Registrar la cotización del prospecto en Firestore
    fun registrarProspecto(applicationContext: Context, idCliente: String, idUnidad: String,
                           descuentoUnidad: Double, precioLista: Double,
                           idAsesor: String, esquemaPago: String,
                           btnEnviarCRM: LoadingButton, divisa: String) {
        // Keys are written exactly as given, and fechaAlta is filled with the server's time at
        // write rather than the device clock.
        var data = hashMapOf(
            "Candidato__c" to idCliente,
            "Asesor__c" to idAsesor,
            "Producto__c" to idUnidad,
            "Descuento_cantidad__c" to descuentoUnidad,
            "CurrencyIsoCode" to divisa,
            "Precio_en_cotizacion__c" to precioLista,
            "Esquemas_pago_texto__c" to esquemaPago,
            "fechaAlta" to FieldValue.serverTimestamp()
        )

        val db = FirebaseFirestore.getInstance()
        // Calling document() without an id generates a fresh one, so each call adds a separate
        // quote instead of overwriting an earlier one.
        db.collection("Corporativos")
            .document(Utilerias().obtenerCorporativo(applicationContext)).collection("Cotizaciones")
            .document()
            .set(data)
            .addOnSuccessListener {
                Log.e("OKOKOKOKO", "DocumentSnapshot successfully written!")
                Toast.makeText(applicationContext, "Cotización Registrada", Toast.LENGTH_SHORT).show()
            }
            .addOnFailureListener { e ->
                Toast.makeText(applicationContext, "Error al registrar: ${e.toString()}", Toast.LENGTH_SHORT).show()
                // The exception is passed as the third argument so its stack trace is logged along
                // with the message.
                Log.e("okokokokokokok", "Error writing document", e)
            }
    }
}
