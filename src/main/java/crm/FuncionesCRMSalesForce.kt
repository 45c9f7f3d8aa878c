/*
 * Sends lead data from a registration form to a CRM REST service through Retrofit, deciding
 * between inserting a new lead and updating an existing one. consultaCRM runs first: it queries
 * leads by e-mail and records the outcome in the companion fields (leadEncontrado, idLead).
 * crmRegistro and crmUpdate later read those same fields. When a lookup is part of saving, the
 * query callback itself continues the flow. It either inserts, opens a confirmation dialog that
 * leads to an update, or fills the form with the matching lead. Each request needs a non-empty
 * access token from Utilerias, otherwise only a toast is shown.
 */
package crm

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.google.firebase.auth.FirebaseAuth
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import modelo.ConfigCRM
import modelo.DesarrolloResumen
import modelo.MediosContacto

import mx.valrofen.R

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

import registro.Registro

import remoto.WS

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import secciones.disponibilidad.MensajeBus

import utilerias.Utilerias

class FuncionesCRMSalesForce() {

    /**
     * Process-wide state shared by every instance, including the fresh instance that consultaCRM
     * creates to insert. Values persist between screens until a callback overwrites them.
     */
    companion object {
        /**
         * Set to true by a lookup that matched exactly one lead and false by one that matched
         * none. Read by crmRegistro to pick update over insert, and reset after a successful
         * update.
         */
        var leadEncontrado = false
        /**
         * Id of the lead that crmUpdate appends to the update URL. It is set by the owner-matching
         * loop in consultaCRM or by the confirmation dialog.
         */
        var idLead = ""
        /**
         * Sent as Desarrollo_de_Interes__c in both the insert and update payloads. It is not
         * assigned in this class, so whatever value it holds at call time is sent.
         */
        var idCrm: String? = null
        var desarrollo = "Sin selección"
        var contacto = "Sin selección"
    }

    /**
     * Saves the form as a lead. If the last lookup flagged a match it delegates entirely to
     * crmUpdate; otherwise it POSTs a new lead to insertUpdateLead.insertLead.
     */
    fun crmRegistro(
        txtNombre: EditText,
        txtApellidos: EditText,
        txtEmail: EditText,
        txtTelefono: EditText,
        txtNotas: EditText,
        txtCelular: EditText,
        applicationContext: Context,
        registro: Registro,
        insertUpdateLead: ConfigCRM
    ) {
        // Relies on consultaCRM having run beforehand; with the default false every call inserts.
        if (leadEncontrado) {
            crmUpdate(
                applicationContext,
                txtNombre,
                txtApellidos,
                txtEmail,
                txtTelefono,
                txtNotas,
                txtCelular,
                registro,
                insertUpdateLead
            )
        } else {
            val accessToken = Utilerias().obtenerAccessToken(applicationContext)
            Log.e("_yeltokenes", "esssss")
            val body: MutableMap<String, String> = LinkedHashMap()
            if (accessToken.isNotEmpty()) {
                val fauth = FirebaseAuth.getInstance()
                val user = fauth.currentUser
                user?.let { it.email.toString() }

                val retrofit = Retrofit.Builder()
                    .baseUrl("https://google.com")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                val ws = retrofit.create(WS::class.java)
                // The payload is built with org.json and then reparsed into a Gson JsonObject, the
                // type that ws.postRawJSON takes as its body.
                var data = JsonObject()
                val jsonObject = JSONObject()
                jsonObject.put("FirstName", txtNombre.text.toString())
                jsonObject.put("LastName", txtApellidos.text.toString())
                jsonObject.put("Observaciones__c", txtNotas.text.toString())
                jsonObject.put("Email", txtEmail.text.toString())
                jsonObject.put("Phone", txtTelefono.text.toString())
                jsonObject.put("MobilePhone", txtCelular.text.toString())
                // The fixed fields (Asignar_Asesor__c false, Status New, LeadSource Digital,
                // CurrencyIsoCode MXN) are the same on every insert, whatever the form holds.
                jsonObject.put("Asignar_Asesor__c", false)
                jsonObject.put("Desarrollo_de_Interes__c", idCrm)
                jsonObject.put("Medio_de_Contacto__c", contacto)
                jsonObject.put("Status", "New")
                jsonObject.put("LeadSource", "Digital")
                jsonObject.put("CurrencyIsoCode", "MXN")
                // Company is the first and last names joined by a space, e.g. "Ana" and "López"
                // give "Ana López"; with both fields empty it is a single space.
                jsonObject.put("Company", txtNombre.text.toString() + " " + txtApellidos.text.toString())
                var gson = JsonParser().parse(jsonObject.toString())
                // The cast cannot fail here because a JSONObject's string form always parses to a
                // JSON object.
                data = gson as JsonObject
                Log.e("MY gson.JSON:  ", "AS PARAMETER  $data")
                Log.e("insertUpdateLead_", "$insertUpdateLead")
                // Header map passed to the service call; Authorization carries the bearer token
                // read above.
                body["Content-Type"] = "application/json"
                body["Authorization"] = "Bearer " + accessToken
                val call: Call<RespuestRegistroLead> =
                    ws.postRawJSON(data, body, insertUpdateLead.insertLead)
                // Retrofit runs this callback asynchronously, so the method returns before the
                // lead is stored and the caller cannot see the outcome directly.
                call.enqueue(object : Callback<RespuestRegistroLead> {
                    override fun onResponse(
                        call: Call<RespuestRegistroLead>,
                        response: Response<RespuestRegistroLead>
                    ) {
                        Log.e("crmProspectos", "" + response.raw().toString())
                        Log.e("crmProspectos", "" + response.code())
                        Log.e("crmProspectos", "" + response.message())
                        // Retrofit leaves body() null for non-2xx responses and for empty bodies.
                        // Only a parsed success clears the form, notifies and closes the screen.
                        if (response.body() != null) {
                            Log.e("crmProspectos", "${response.body()?.id}")
                            Log.e("crmProspectos", "${response.body()?.success}")
                            limpiarCampos(
                                txtNombre,
                                txtApellidos,
                                txtEmail,
                                txtTelefono,
                                txtNotas,
                                txtCelular
                            )
                            // Sticky post with code 2 for an insert (crmUpdate uses 1), so a
                            // subscriber that registers after the Registro activity finishes still
                            // receives it.
                            EventBus.getDefault().postSticky(MensajeBus(2))
                            registro.finish()
                        } else {
                            Log.e("Error", "Usuario no insertado")
                        }

                        Log.e("crmProspectos", "lalalalalla")
                    }

                    override fun onFailure(call: Call<RespuestRegistroLead>, t: Throwable) {
                        Log.e("crmProspectos", "" + t.toString())
                    }
                })
            } else {
                Toast.makeText(applicationContext, "Inicia sesión en CRM", Toast.LENGTH_SHORT).show()
            }
        }
    }


    /**
     * Empties all six form fields; called after a successful insert or update.
     */
    fun limpiarCampos(
        txtNombre: EditText,
        txtApellidos: EditText,
        txtEmail: EditText,
        txtTelefono: EditText,
        txtNotas: EditText,
        txtCelular: EditText
    ) {
        txtNombre.setText("")
        txtApellidos.setText("")
        txtEmail.setText("")
        txtTelefono.setText("")
        txtNotas.setText("")
        txtCelular.setText("")
    }

    /**
     * Looks up leads whose EMAIL equals the entered address. With busquedaAlGuardar false it only
     * fills or clears the form. With it true the result continues the save: no match inserts and
     * one match asks to update. Any other count falls through to the same owner-matching fill used
     * when busquedaAlGuardar is false.
     */
    fun consultaCRM(
        txtEmail: EditText,
        txtNombre: EditText,
        txtApellidos: EditText,
        txtCelular: EditText,
        txtNotas: EditText,
        txtTelefono: EditText,
        applicationContext: Context,
        spinnerMedioContacto: Spinner,
        spinnerDesarrollo: Spinner,
        arrayMediosContacto: ArrayList<MediosContacto>,
        desarrolloPermiso: ArrayList<DesarrolloResumen>,
        queryLead: ConfigCRM,
        busquedaAlGuardar: Boolean,
        registro: Registro
    ) {
        val accessToken = Utilerias().obtenerAccessToken(applicationContext)
        // Logs the query with the raw, unescaped e-mail; the request itself uses the escaped value
        // built below.
        Log.e("correo", "${queryLead.queryLead}+WHERE+EMAIL='${txtEmail.text.toString()}'")
        if (accessToken.isNotEmpty()) {
            val retrofit = Retrofit.Builder()
                .baseUrl("https://google.com")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            val ws = retrofit.create(WS::class.java)

            val body: MutableMap<String, String> = LinkedHashMap()
            body["Content-Type"] = "application/json"
            body["Authorization"] = "Bearer " + accessToken

            // escape backslashes and quotes so the e-mail stays inside the query literal
            val email = txtEmail.text.toString().replace("\\", "\\\\").replace("'", "\\'")
            val call: Call<RespuestaQueryLeads> =
                ws.queryLeads(body, "${queryLead.queryLead}+WHERE+EMAIL='$email'")
            call.enqueue(object : Callback<RespuestaQueryLeads> {
                override fun onResponse(
                    call: Call<RespuestaQueryLeads>,
                    response: Response<RespuestaQueryLeads>
                ) {
                    if (response.body() != null) {
                        Log.e(
                            "crmProspectosLupa",
                            "   " + response.code() + "      " + response.body()!!.totalSize
                        )

                        // An exact single match flags the lead as found and no match clears the
                        // flag; a count above 1 leaves it as it was.
                        if (response.body()!!.totalSize == 1) {
                            leadEncontrado = true
                        } else if (response.body()!!.totalSize == 0) {
                            leadEncontrado = false
                        }
                        // Clears every field except the e-mail, so the searched address stays
                        // visible next to the "not found" toast.
                        if (response.body()!!.totalSize == 0 && !busquedaAlGuardar) {
                            Toast.makeText(
                                applicationContext,
                                "No se encontraron Prospectos con el correo de " + txtEmail.text.toString(),
                                Toast.LENGTH_SHORT
                            ).show()
                            txtNombre.setText("")
                            txtApellidos.setText("")
                            txtTelefono.setText("")
                            txtNotas.setText("")
                            txtCelular.setText("")
                        }

                        // Branch order matters. Example: busquedaAlGuardar true with totalSize 2
                        // matches neither save branch, so the else loop runs and fills the form
                        // instead of saving.
                        if (busquedaAlGuardar && response.body()!!.totalSize == 0) {
                            // A new instance is enough because all state lives in the companion.
                            // The same ConfigCRM object is passed as insertUpdateLead, so its
                            // insertLead URL is the POST target.
                            FuncionesCRMSalesForce().crmRegistro(
                                txtNombre,
                                txtApellidos,
                                txtEmail,
                                txtTelefono,
                                txtNotas,
                                txtCelular,
                                applicationContext,
                                registro,
                                queryLead
                            )
                        } else if (busquedaAlGuardar && response.body()!!.totalSize == 1) {
                            // The cast assumes Registro is an Activity, which the Dialog
                            // constructor needs. Only the first record is shown, and totalSize is
                            // 1 on this path.
                            prospectoRegistradoAnteriormente(
                                registro as Activity,
                                response.body()!!.records[0],
                                txtNombre,
                                txtApellidos,
                                txtEmail,
                                txtTelefono,
                                txtNotas,
                                txtCelular,
                                applicationContext,
                                registro,
                                queryLead
                            )
                        } else {
                            // Records are shown only when their ownerId equals the seller id read
                            // from Utilerias. Every record owned by someone else raises its own
                            // toast.
                            val ownerId =
                                Utilerias().obtenerInfoVendedor(applicationContext)
                            var i = 0
                            // With several records owned by the current seller, each one
                            // overwrites the fields and idLead in turn. The last matching record
                            // wins. Example: records [mine A, other B, mine C] fill from C and
                            // show one toast for B.
                            while (i < response.body()!!.records.size) {
                                Log.e(
                                    "crmProspectosOwnerId",
                                    response.body()!!.records[i].ownerId + "  ----   " + ownerId
                                )
                                if (ownerId.equals(response.body()!!.records[i].ownerId)) {
                                    Log.e(
                                        "crmProsMobilePhones",
                                        response.body()!!.records[i].mobilePhone + "  ----  "
                                    )
                                    txtNombre.setText(response.body()!!.records[i].firstName)
                                    txtApellidos.setText(
                                        response.body()!!.records[i].lastName
                                    )
                                    txtTelefono.setText(
                                        response.body()!!.records[i].phone
                                    )
                                    txtNotas.setText(
                                        response.body()!!.records[i].observaciones__c
                                    )
                                    txtCelular.setText(
                                        response.body()!!.records[i].mobilePhone
                                    )
                                    // Storing the id here lets a later crmRegistro call with
                                    // leadEncontrado true update this record via crmUpdate.
                                    idLead =
                                        response.body()!!.records[i].id
                                    // Selects the first contact medium whose nombre equals the
                                    // record's value. With no match the spinner keeps its current
                                    // selection.
                                    for (j in 0 until arrayMediosContacto.size) {
                                        if (arrayMediosContacto.get(j).nombre.equals(
                                                response.body()!!.records[i]
                                                    .medio_de_Contacto__c
                                            )
                                        ) {
                                            spinnerMedioContacto.setSelection(j)
                                            break
                                        }
                                    }
                                    // Same search for the development, comparing idCRM rather than
                                    // a display name.
                                    for (j in 0 until desarrolloPermiso.size) {
                                        if (desarrolloPermiso.get(j).idCRM.equals(
                                                response.body()!!.records[i]
                                                    .desarrollo_de_Interes__c
                                            )
                                        ) {
                                            spinnerDesarrollo.setSelection(
                                                j
                                            )
                                            break
                                        }
                                    }
                                } else {
                                    Toast.makeText(
                                        applicationContext,
                                        "El cliente con correo " + txtEmail.text.toString() + " fue registrado por otro asesor",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                                i++
                            }
                        }

                    } else {
                        // Reached when the response had no parsed body, e.g. any non-2xx status;
                        // the form is left untouched.
                        Log.e("crmProspectos", "ñeñeñeñeñeñe")
                    }
                }

                override fun onFailure(call: Call<RespuestaQueryLeads>, t: Throwable) {
                    Log.e("crmProspectos", "" + t.toString())
                }
            })
        } else {
            Toast.makeText(applicationContext, "Inicia sesión en CRM", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Sends the form as a full update to insertLead + "/" + idLead, e.g. idLead "abc" gives
     * "<insertLead>/abc". The payload is built field for field like the insert payload, so Status
     * is set to New again.
     */
    fun crmUpdate(
        applicationContext: Context,
        txtNombre: EditText,
        txtApellidos: EditText,
        txtEmail: EditText,
        txtTelefono: EditText,
        txtNotas: EditText,
        txtCelular: EditText,
        registro: Registro,
        insertUpdateLead: ConfigCRM
    ) {
        val accessToken = Utilerias().obtenerAccessToken(applicationContext)
        Log.e("update", "esssss")
        if (accessToken.isNotEmpty()) {
            val retrofit = Retrofit.Builder()
                .baseUrl("https://google.com")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            val ws = retrofit.create(WS::class.java)
            var data = JsonObject()
            val jsonObject = JSONObject()
            jsonObject.put("FirstName", txtNombre.text.toString())
            jsonObject.put("LastName", txtApellidos.text.toString())
            jsonObject.put("Observaciones__c", txtNotas.text.toString())
            jsonObject.put("Email", txtEmail.text.toString())
            jsonObject.put("Phone", txtTelefono.text.toString())
            jsonObject.put("MobilePhone", txtCelular.text.toString())
            jsonObject.put("Asignar_Asesor__c", false)
            jsonObject.put("Desarrollo_de_Interes__c", idCrm)
            jsonObject.put("Medio_de_Contacto__c", contacto)
            jsonObject.put("Status", "New")
            jsonObject.put("CurrencyIsoCode", "MXN")
            jsonObject.put("Company", txtNombre.text.toString() + " " + txtApellidos.text.toString())
            jsonObject.put("LeadSource", "Digital")

            var gson = JsonParser().parse(jsonObject.toString())
            data = gson as JsonObject
            // idLead must already be set by consultaCRM or the dialog; with the default empty
            // string the URL ends in a bare slash.
            Log.e("idLead", "AS idLead  $idLead")

            val body: MutableMap<String, String> = LinkedHashMap()
            body["Content-Type"] = "application/json"
            body["Authorization"] = "Bearer " + accessToken

            Log.e("Update_url", "${insertUpdateLead.insertLead}/$idLead")
            val call: Call<RespuestRegistroLead> =
                ws.updateGist(data, body, insertUpdateLead.insertLead + "/" + idLead)
            call.enqueue(object : Callback<RespuestRegistroLead> {
                // This runs for any HTTP response, whatever its status code. Only a successful
                // status clears the form, resets the flag and finishes; otherwise the data stays.
                override fun onResponse(
                    call: Call<RespuestRegistroLead>,
                    response: Response<RespuestRegistroLead>
                ) {

                    Log.e(
                        "crmProspectos",
                        "lalalalalla update  ${response.code()}  ${response.message()}"
                    )
                    if (!response.isSuccessful) {
                        Log.e("Error", "Usuario no actualizado")
                        return
                    }
                    limpiarCampos(
                        txtNombre,
                        txtApellidos,
                        txtEmail,
                        txtTelefono,
                        txtNotas,
                        txtCelular
                    )
                    // Resets the flag so the next save starts as an insert until another lookup
                    // finds a match.
                    leadEncontrado = false
                    // Sticky code 1 distinguishes an update from the insert's code 2 for the
                    // subscriber.
                    EventBus.getDefault().postSticky(MensajeBus(1))
                    registro.finish()
                }

                override fun onFailure(call: Call<RespuestRegistroLead>, t: Throwable) {
                    Log.e("crmProspectos", "" + t.toString())
                }
            })
        } else {
            Toast.makeText(applicationContext, "Inicia sesión en CRM", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Full-screen, transparent confirmation dialog shown when a save-time lookup finds exactly one
     * lead. It names that lead and lets the user update it or cancel.
     */
    private fun prospectoRegistradoAnteriormente(
        context: Activity,
        record: Records,
        txtNombre: EditText,
        txtApellidos: EditText,
        txtEmail: EditText,
        txtTelefono: EditText,
        txtNotas: EditText,
        txtCelular: EditText,
        applicationContext: Context,
        registro: Registro,
        insertLead: ConfigCRM
    ) {

        val dialog = Dialog(
            context,
            android.R.style.Theme_Dialog
        )
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.modificar_lead)
        dialog.window!!.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )
        // Touching outside dismisses like Cancel. leadEncontrado stays true from the lookup, so a
        // later crmRegistro call still updates this lead.
        dialog.setCanceledOnTouchOutside(true)
        dialog.getWindow()!!.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        )
        dialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        dialog.window!!.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )
        // Set before the dialog is shown so that crmUpdate, triggered by Actualizar, targets this
        // record.
        idLead = record.id

        val lblPregunta = dialog.findViewById<TextView>(R.id.lblPregunta)
        val btnCancelar = dialog.findViewById<Button>(R.id.btnCancelar)
        val btnActualizar = dialog.findViewById<Button>(R.id.btnActualizar)

        lblPregunta.setText("El prospecto con correo " + record.email + " corresponde al prospecto de nombre : " + record.firstName + " " + record.lastName)

        btnActualizar.setOnClickListener {
            // The Activity is passed as the context argument for the token lookup and toasts. The
            // dialog is dismissed right after the request is queued, without waiting for its
            // result.
            crmUpdate(
                context,
                txtNombre,
                txtApellidos,
                txtEmail,
                txtTelefono,
                txtNotas,
                txtCelular,
                registro,
                insertLead
            )
            dialog.dismiss()
        }
        btnCancelar.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }
}
