/*
 * Declares the HTTP endpoints that ConfiguracionRetrofit turns into a working client through
 * getApiService. Fixed paths such as "email/" resolve against the base URL. Methods taking @Url
 * get their address per call instead, so one client can reach other hosts. Form and multipart
 * calls decode into Respuesta, and JSON calls with header maps decode into the crm reply types.
 * Each method returns a Call that sends nothing until it is executed or enqueued.
 */
package remoto

import com.google.gson.JsonObject

import crm.RespuestRegistroLead
import crm.RespuestaInfoUsuario
import crm.RespuestaObtenerLeads
import crm.RespuestaQueryLeads

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Url

interface WS {

    /**
     * Sends a single form field named correo; the Kotlin parameter name numcte never reaches the
     * request.
     */
    @FormUrlEncoded
    @POST("email/")
    fun get_Login(
        @Field("correo") numcte: String
    ): Call<Respuesta>

    /**
     * Posts the JsonObject as the body and adds each map entry as a header, to whatever address
     * url gives.
     */
    @POST
    fun postRawJSON(@Body locationPost: JsonObject, @HeaderMap headers: Map<String, String>, @Url url: String): Call<RespuestRegistroLead>

    /**
     * Every map entry becomes a named part, and pdf is added as one more part.
     */
    @Multipart
    @POST("email/email_url.php")
    fun enviarCroquis(
        @PartMap data: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part pdf: MultipartBody.Part
    ): Call<Respuesta>

    /**
     * Retrofit leaves out a null file part, so the request may carry only the map parts.
     */
    @Multipart
    @POST("email/")
    fun uploadFileWithPartMap(
        @PartMap data: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part file: MultipartBody.Part?
    ): Call<Respuesta>

    @FormUrlEncoded
    @POST("email/test.php")
    fun enviarVideo(
        @Field("asunto") asunto : String,
        @Field("mensaje") mensaje : String,
        @Field("correo") correo : String,
        @Field("imagen_header") imagen_header : String,
        @Field("url_footer") url_footer : String,
        @Field("nombre_asesor") nombre_asesor : String,
        @Field("telefono_asesor") telefono_asesor : String,
        @Field("email_asesor") email_asesor : String
    ): Call<Respuesta>

    /**
     * With encoded = true, id goes into the path unescaped, so "a/b.php" keeps its slash and
     * becomes a nested path.
     */
    @Multipart
    @POST("{id}")
    fun updatePost(
        @Path(value = "id", encoded = true) id:String,
        @PartMap data: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part file: MultipartBody.Part?
    ): Call<Respuesta>

    @Multipart
    @POST("email/")
    fun updateCustomerDetail(
        @PartMap data: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part file: MultipartBody.Part?
    ): Call<Respuesta>

    /**
     * A null accessToken leaves the Authorization header out entirely.
     */
    @Multipart
    @POST("email/")
    fun upload(
        @Header("Authorization") accessToken:String?,
        @PartMap data: Map<String, @JvmSuppressWildcards RequestBody>
    ): Call<Respuesta>

    /**
     * Sends a PATCH with the same body, header and address shape as postRawJSON.
     */
    @PATCH
    fun updateGist(@Body gist: JsonObject, @HeaderMap headers: Map<String, String>, @Url url: String): Call<RespuestRegistroLead>

    //DatosUsuario
    @GET
    fun datosUsuario(@HeaderMap data: Map<String, String>, @Url str: String): Call<RespuestaInfoUsuario>

    /**
     * The full query address comes from str and is not built from the base URL.
     */
    @GET
    fun queryLeads(@HeaderMap data: Map<String, String>, @Url str: String): Call<RespuestaQueryLeads>

    @GET("sobjects/Lead")
    fun obtenerLeads(@HeaderMap data: Map<String, String>): Call<RespuestaObtenerLeads>
}
