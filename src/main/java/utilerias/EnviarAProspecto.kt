/*
 * Sends an email to a recipient through the app's Retrofit API service, either as a multipart
 * request with a file attached or as a plain call whose HTML body wraps the given message. The two
 * multipart senders turn each text value into a part with createPartFromString and the file into a
 * part with prepareFilePart. They gather the text parts in a map keyed by field name, adding the
 * sender's name, phone and email from the "infoAsesor" preferences. Every request is enqueued, so
 * the method returns at once and the outcome shows later as a Toast from the Retrofit callback.
 */
package utilerias

import android.content.Context
import android.util.Log
import android.widget.Toast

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

class EnviarAProspecto {

    /**
     * Media type given to every part, the plain text fields as well as the file.
     */
    val MULTIPART_FORM_DATA="multipart/form-data"
    
    /**
     * Wraps the file as a form-data part named partName, with the file's own name as the upload
     * filename; OkHttp reads the file only when it writes the request, not here.
     */
    private fun prepareFilePart(partName:String, fileUri:File):MultipartBody.Part{
        val requestFile = RequestBody.create(MediaType.parse(MULTIPART_FORM_DATA),fileUri)

        return MultipartBody.Part.createFormData(partName,fileUri.name,requestFile)
    }

    /**
     * Text values reach the server as form-data parts named by the map key the calling method
     * stores them under.
     */
    private fun createPartFromString(descriptionString:String):RequestBody{
        return RequestBody.create(MediaType.parse(MULTIPART_FORM_DATA),descriptionString)
    }

    /**
     * The existence check only logs, so a missing file still goes into the request. Reading it
     * then fails while the body is written, and onFailure shows the error Toast.
     */
    fun enviarCorreo2(fileUri: File, txtCorreo: String, asunto: String, mensaje: String, boton: LoadingButton?, applicationContext: Context) {
        // Mode 0 is Context.MODE_PRIVATE; the keys nombre, celular and email of this file supply
        // the sender fields in all three methods.
        val sharedPreferences = applicationContext.getSharedPreferences("infoAsesor",0)
        Log.e("pdf_correo",fileUri.toString())
        if(fileUri.exists()){
            Log.e("pdf_correo","Existe "+fileUri.path)
        }else{
            Log.e("pdf_correo","no Existe "+fileUri.path)
        }
        val service = ConfiguracionRetrofit().getApiService()
        val file = prepareFilePart("attachment",fileUri)
        val _correo = createPartFromString(txtCorreo)
        val _asunto = createPartFromString(asunto)
        val _mensaje = createPartFromString(mensaje)
        val _imagen_header = createPartFromString("http://assets.example/body2.jpg")
        val _url_footer = createPartFromString("www.company.example")
        // The non-null default means a missing key sends an empty field instead of throwing at the
        // !!.
        val _nombre_asesor = createPartFromString(sharedPreferences.getString("nombre","")!!)
        val _telefono_asesor = createPartFromString(sharedPreferences.getString("celular","")!!)
        val _email_asesor = createPartFromString(sharedPreferences.getString("email","")!!)

        val parameters= HashMap<String,RequestBody>()
        parameters.put("asunto",_asunto)
        parameters.put("mensaje",_mensaje)
        parameters.put("correo",_correo)
        parameters.put("nombre_asesor",_nombre_asesor)
        parameters.put("email_asesor",_email_asesor)
        parameters.put("telefono_asesor",_telefono_asesor)
        parameters.put("imagen_header",_imagen_header)
        parameters.put("url_footer",_url_footer)


        // The attachment travels as its own part beside the map of text parts. hideLoading is only
        // called from the two callbacks, so boton keeps its loading state until the call completes
        // or fails.
        val call = service.updateCustomerDetail(parameters, file)
        call.enqueue(object : Callback<Respuesta> {
            override fun onFailure(call: Call<Respuesta>, t: Throwable) {
                Log.e("fail","fail" + t)
                boton?.hideLoading()
                Toast.makeText(applicationContext, "Ocurrió un error al enviar el correo", Toast.LENGTH_SHORT).show()
            }

            // Any HTTP response lands here, including error statuses; a refused message (error
            // status, so body() is null) shows the error toast.
            override fun onResponse(call: Call<Respuesta>, response: Response<Respuesta>) {
                val resource = response?.body()
                if (resource != null) {
                    Log.e("Ok", "ok " + resource.msg)
                    Log.e("Ok", "ok " + resource.status)
                }
                boton?.hideLoading()
                Toast.makeText(applicationContext, if (resource != null) "Correo enviado satisfactoriamente" else "Ocurrió un error al enviar el correo", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Sends without an attachment: every value goes to service.enviarVideo as a separate argument
     * rather than as multipart parts, and no button is reset afterwards.
     */
    fun enviarVideo(txtCorreo: String, asunto: String, mensaje: String, applicationContext: Context) {
        val sharedPreferences = applicationContext.getSharedPreferences("infoAsesor",0)
        Log.e("infoAsesor","infoAsesor")

        val _nombre = sharedPreferences.getString("nombre","")!!
        val _celular = sharedPreferences.getString("celular","")!!
        val _email = sharedPreferences.getString("email","")!!
        // mensaje is inserted between <br> tags of a fixed greeting, so the body is sent as HTML
        // and any markup in mensaje is kept as is.
        val _mensaje = "¡Hola! Te comparto la liga de nuestro video de Origina Pedregal:<br>${mensaje} <br>Quedo a tus órdenes para cualquier pregunta o si necesitas más información. Saludos, <br>"
        val service = ConfiguracionRetrofit().getApiService()
        val call = service.enviarVideo(asunto,_mensaje,txtCorreo,"http://assets.example/body2.jpg","www.company.example",_nombre,_celular,_email)
        call.enqueue(object : Callback<Respuesta> {
            // Network errors, and exceptions while building the request or reading the response,
            // land here and only show the error Toast.
            override fun onFailure(call: Call<Respuesta>, t: Throwable) {
                Log.e("fail","fail" + t)
                Toast.makeText(applicationContext, "Ocurrió un error al enviar el correo", Toast.LENGTH_SHORT).show()
            }

            // Shows the success toast only for a successful HTTP status; otherwise the error toast.
            override fun onResponse(call: Call<Respuesta>, response: Response<Respuesta>) {
                Log.e("Ok","ok")
                Toast.makeText(applicationContext, if (response.isSuccessful) "Correo enviado satisfactoriamente" else "Ocurrió un error al enviar el correo", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Same multipart request and sender fields as enviarCorreo2, sent through
     * service.enviarCroquis; it takes no button, and success is judged by the HTTP status rather
     * than by a parsed body.
     */
    fun enviarCroquis(fileUri: File, txtCorreo: String, asunto: String, mensaje: String, applicationContext: Context) {

        Log.e("fileUri", fileUri.path.toString())
        val sharedPreferences = applicationContext.getSharedPreferences("infoAsesor",0)
        val service = ConfiguracionRetrofit().getApiService()
        val file = prepareFilePart("attachment",fileUri)
        val _correo = createPartFromString(txtCorreo)
        val _asunto = createPartFromString(asunto)
        val _mensaje = createPartFromString(mensaje)
        val _imagen_header = createPartFromString("http://assets.example/body2.jpg")
        val _url_footer = createPartFromString("www.company.example")
        val _nombre_asesor = createPartFromString(sharedPreferences.getString("nombre","")!!)
        val _telefono_asesor = createPartFromString(sharedPreferences.getString("celular","")!!)
        val _email_asesor = createPartFromString(sharedPreferences.getString("email","")!!)

        val parameters= HashMap<String,RequestBody>()
        parameters.put("asunto",_asunto)
        parameters.put("mensaje",_mensaje)
        parameters.put("correo",_correo)
        parameters.put("nombre_asesor",_nombre_asesor)
        parameters.put("email_asesor",_email_asesor)
        parameters.put("telefono_asesor",_telefono_asesor)
        parameters.put("imagen_header",_imagen_header)
        parameters.put("url_footer",_url_footer)


        val call = service.enviarCroquis(parameters, file)
        call.enqueue(object : Callback<Respuesta> {
            override fun onFailure(call: Call<Respuesta>, t: Throwable) {
                Log.e("fail","fail" + t)
                Toast.makeText(applicationContext, "Ocurrió un error al enviar el correo", Toast.LENGTH_SHORT).show()
            }

            // isSuccessful is true only for status codes 200 to 299, so a 404, for example, shows
            // the error Toast even though no exception was raised.
            override fun onResponse(call: Call<Respuesta>, response: Response<Respuesta>) {
                Log.e("Ok","ok")
                Toast.makeText(applicationContext, if (response.isSuccessful) "Correo enviado satisfactoriamente" else "Ocurrió un error al enviar el correo", Toast.LENGTH_SHORT).show()
            }
        })
    }

}
