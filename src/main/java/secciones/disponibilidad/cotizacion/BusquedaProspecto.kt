/*
 * Shows a full-screen dialog listing the current seller's CRM leads, lets the user pick one, and
 * copies that lead's name, phone and email into the caller's EditTexts. mostrarListado builds the
 * dialog, then calls consultaCRM, which fetches leads asynchronously; on a response,
 * mostrarLeadsCRM turns the records into Leads rows and builds an adapter with this object as its
 * listener. Taps come back through onContactSelected, which records the choice in leads and flags
 * the matching row. recyclerLeads must be assigned before the response arrives, and adapter exists
 * only after a response.
 */
package secciones.disponibilidad.cotizacion

import android.app.Dialog
import android.app.SearchManager
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import crm.Records
import crm.RespuestaQueryLeads

import modelo.ConfigCRM
import modelo.Leads

import mx.valrofen.R

import org.greenrobot.eventbus.EventBus

import registro.AdapterLeads

import remoto.WS

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import secciones.disponibilidad.MensajeBus

import utilerias.Utilerias

/**
 * Serves as the adapter's selection listener, so the adapter built in mostrarLeadsCRM reports row
 * taps back to onContactSelected.
 */
class BusquedaProspecto : AdapterLeads.ContactsAdapterListener {

    /**
     * Last tapped lead; while it is null the select button does nothing.
     */
    var leads : Leads?=null
    /**
     * The same list instance is handed to the adapter, so flag changes made here show after
     * notifyDataSetChanged.
     */
    lateinit var arrayLeads : ArrayList<Leads>
    lateinit var adapter: AdapterLeads
    /**
     * Assigned in mostrarListado before consultaCRM runs, because the asynchronous response fills
     * it through mostrarLeadsCRM.
     */
    lateinit var recyclerLeads : RecyclerView

    fun mostrarListado(applicationContext : Context, txtNombreCte: EditText,txtEmail: EditText, txtTelefonoCte: EditText, asesorMail: String, configCRM : ConfigCRM?){
        val dialog = Dialog(applicationContext, android.R.style.Theme_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.activity_leads_listado)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(true)
        // Keeps the soft keyboard closed when the dialog opens, even with the search field
        // present.
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val imgCerrar = dialog.findViewById<ImageView>(R.id.imgCerrar)
        val btnSeleccionar = dialog.findViewById<Button>(R.id.btnSeleccionar)
        val btnNuevoProspecto = dialog.findViewById<Button>(R.id.btnNuevoProspecto)
        btnNuevoProspecto.visibility = View.GONE
        // The shared layout hides the select button; only this picker shows it.
        btnSeleccionar.visibility = View.VISIBLE
        recyclerLeads = dialog.findViewById(R.id.recyclerLeads) as RecyclerView
        arrayLeads = ArrayList()

        imgCerrar.setOnClickListener{
            dialog.dismiss()
        }
        val searchManager = applicationContext.getSystemService(Context.SEARCH_SERVICE) as SearchManager

        val  searchView = dialog.findViewById<SearchView>(R.id.searchView)
        // Without this the SearchView caps its width and does not span the dialog.
        searchView!!.maxWidth = Integer.MAX_VALUE
        searchView.setOnClickListener { view ->
            searchView.isIconified = false
        }

        // configCRM must be non-null here, because `!!` throws NullPointerException otherwise; the
        // list fills later, when the request returns.
        consultaCRM(applicationContext, configCRM!!)

        btnNuevoProspecto.setOnClickListener(View.OnClickListener {
            dialog.dismiss()
        })

        // Only acts once a row has been tapped: it posts the lead id, fills the three fields and
        // closes the dialog.
        btnSeleccionar.setOnClickListener{

            leads?.let {
                val mensajeBus = MensajeBus(1)
                mensajeBus.idCliente = (it.id)
                // A sticky post keeps the last MensajeBus, so subscribers that register after the
                // dialog closes still receive the chosen id.
                EventBus.getDefault().postSticky(mensajeBus)
                txtNombreCte.setText(it.nombre)
                txtTelefonoCte.setText(it.telefono)
                txtEmail.setText(it.email)
                dialog.dismiss()
            }
        }

        dialog.show()

    }

    /**
     * Stores the tapped lead and marks every row whose id equals its id, clearing all others; for
     * example, with ids a, b, c, tapping b leaves false, true, false. A null contact is only
     * logged, and any earlier selection is kept.
     */
    override fun onContactSelected(contact: Leads?) {
            contact?.let { result ->
                leads = result
                Log.e("leads", "${result.id}")
                Log.e("leads", "${result.nombre}")
                (0..(arrayLeads.size-1)).forEach { i ->
                    if (arrayLeads[i].id == result.id) {
                        arrayLeads[i].seleccionado = true
                    } else {
                        arrayLeads[i].seleccionado = false
                    }
                }
                adapter.notifyDataSetChanged()
            } ?: run {
               Log.e("leads", "es null achus")
            }
    }

    /**
     * Needs both a stored access token and seller id; if either is empty it only shows a login
     * toast and sends no request.
     */
    fun consultaCRM(applicationContext : Context, configCRM : ConfigCRM){
        val tokenCRM = Utilerias().obtenerAccessToken(applicationContext)
        val ownerIDCRM = Utilerias().obtenerInfoVendedor(applicationContext)

        if (tokenCRM.isNotEmpty() && ownerIDCRM.isNotEmpty()) {
            val retrofit = Retrofit.Builder()
                    .baseUrl("https://google.com")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            val api = retrofit.create(WS::class.java)
            val header = LinkedHashMap<String, String>()

            header.put("Content-Type", "application/json")
            header.put("Authorization", "Bearer $tokenCRM")

            // The filter is appended as text, so a queryLead of "SELECT+Id+FROM+Lead" and owner
            // 005X becomes "SELECT+Id+FROM+Lead+where+OwnerId='005X'". Retrofit on Android runs
            // these callbacks on the main thread, which lets them touch the views.
            api.queryLeads(header, configCRM.queryLead+"+where+OwnerId='"+ownerIDCRM+"'")
                    .enqueue(object : Callback<RespuestaQueryLeads> {
                        override fun onResponse(
                                call: Call<RespuestaQueryLeads>,
                                response: Response<RespuestaQueryLeads>
                        ) {
                            // A null body, as on a non-2xx status, is only logged, and the list
                            // stays empty.
                            response.body()?.let { result ->
                                Log.e("crmProspectos", "lalalalalla   ${response.code()}      ${result.totalSize}")
                                mostrarLeadsCRM(result.records, applicationContext)
                            } ?: run {
                                Log.e("crmProspectos", "ñeñeñeñeñeñe")
                            }
                        }

                        // A network or parsing failure is only logged; the dialog stays open with
                        // no rows.
                        override fun onFailure(call: Call<RespuestaQueryLeads>, t: Throwable) {
                            Log.e("crmProspectos", "$t")
                        }
                    })
            }else{
                Toast.makeText(applicationContext, "Inicia sesión en CRM", Toast.LENGTH_SHORT).show()
            }
    }
        /**
         * Rebuilds the rows from scratch on each call. The string templates turn a null field into
         * the text "null", so a record with no first name shows as "null Pérez".
         */
        fun mostrarLeadsCRM(arrayCRM : ArrayList<Records>, applicationContext: Context){
            arrayLeads = ArrayList()
            (0..arrayCRM.size-1).forEach { i ->
                Log.e("prospectos", "${arrayCRM[i].id} --- ${arrayCRM[i].email} --- ${arrayCRM[i].phone}")
               val leads = Leads()

                leads.nombre = "${arrayCRM[i].firstName} ${arrayCRM[i].lastName}"
                leads.email="${arrayCRM[i].email}"
                leads.telefono="${arrayCRM[i].phone}"
                leads.id = arrayCRM[i].id
                arrayLeads.add(leads)
            }

            // Each response creates a new adapter, which replaces any previous one on the
            // RecyclerView.
            adapter = AdapterLeads(applicationContext, arrayLeads, this)
            recyclerLeads.layoutManager = LinearLayoutManager(applicationContext)
            recyclerLeads.adapter = adapter
        }
}
