/*
 * Sends a file as a multipart attachment, together with subject, message and recipient text parts,
 * through the API service from ConfiguracionRetrofit. enviarCorreo2 builds the parts and sends
 * them asynchronously; the outcome is shown with a toast, and the optional button's loading state
 * is cleared in both callbacks.
 */
package secciones.disponibilidad.cotizacion

import android.content.Context
import android.util.Log
import android.widget.Toast

import androidx.annotation.NonNull

import com.droidbond.loadingbutton.LoadingButton

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import remoto.ConfiguracionRetrofit
import remoto.Respuesta

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EnviarCotizacionCorreo {

    /**
     * The same media type is used for the file part and for each text part.
     */
    val MULTIPART_FORM_DATA = "multipart/form-data"

    @NonNull
   private fun prepareFilePart(partName: String, fileUri: File) : MultipartBody.Part {
        val file = fileUri

        // Parsing any Media type file
       val requestBody = RequestBody.create(MediaType.parse(MULTIPART_FORM_DATA), file)

       val fileToUpload = MultipartBody.Part.createFormData(partName, file.name, requestBody)

        return fileToUpload
    }

    @NonNull
    private fun createPartFromString(descriptionString: String) : RequestBody {
        return RequestBody.create(MediaType.parse(MULTIPART_FORM_DATA), descriptionString);
    }

    /**
     * Sends the file under the part name "attachment"; boton may be null, and then only the toast
     * reports the result.
     */
    fun enviarCorreo2(fileUri : File, txtCorreo : String, asunto : String, mensaje : String, boton : LoadingButton?, applicationContext : Context){
        Log.e("file", fileUri.absolutePath )
        val  client = ConfiguracionRetrofit().getApiService()
        val file = prepareFilePart("attachment", fileUri)
        val email = createPartFromString(txtCorreo)
        val subj = createPartFromString(asunto)
        val desc = createPartFromString(mensaje)
        // The map keys become the part names the endpoint reads: asunto, mensaje and correo.
        val map = java.util.HashMap<String, RequestBody>()
        map.put("asunto", subj)
        map.put("mensaje", desc)
        map.put("correo", email)

        val call = client
                .updateCustomerDetail(map, file)

            call.enqueue(object : Callback<Respuesta?> {
                // Only a successful HTTP status counts as success here. Only a network
                // or conversion failure reaches onFailure.
                override fun onResponse(call: Call<Respuesta?>, response: Response<Respuesta?>) {
                    Log.e("Ok", "ok")
                    // Loading is cleared before the status check, so the button recovers whether
                    // the send succeeded or not.
                    boton?.hideLoading()
                    if (response.isSuccessful) {
                        Toast.makeText(applicationContext, "Correo enviado satisfactoriamente", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(applicationContext, "Ocurrió un error al enviar el correo", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onFailure(call: Call<Respuesta?>, t: Throwable) {
                    Log.e("fail", "fail$t")
                    boton?.hideLoading()
                    Toast.makeText(applicationContext, "Ocurrió un error al enviar el correo", Toast.LENGTH_SHORT).show()
                }
            })
    }

}
