/*
 * Prospect form that loads two spinners from the corporativo in memory and hands the whole form to
 * FuncionesCRMSalesForce on every button press. Each spinner selection writes its value straight
 * into FuncionesCRMSalesForce's shared fields, so those fields, not this activity, carry the
 * chosen medium and development into the CRM call. cargarMediosContacto and cargarDesarrollos run
 * before the buttons get their listeners, because consultaCRM receives the lists they build and
 * uses their indices to select spinner rows.
 */
package registro

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner

import androidx.appcompat.app.AppCompatActivity

import crm.FuncionesCRMSalesForce

import elvovo.Desarrollos

import modelo.ConfigCRM
import modelo.DesarrolloResumen
import modelo.MediosContacto

import mx.valrofen.R

/**
 * Value of FuncionesCRMSalesForce's desarrollo and contacto before anything is chosen; it is also
 * the first entry of both spinners, so choosing it sends the same values as choosing nothing.
 */
private const val SIN_SELECCION = "Sin selección"

/**
 * New / edit prospect form, started by LeadsListado with the extra configCRM. "Buscar" fills the
 * form from the CRM lead with the typed e-mail; "Guardar" inserts the lead, or asks to update it
 * when the e-mail already exists (FuncionesCRMSalesForce.consultaCRM). After a save the CRM
 * functions post a sticky MensajeBus and finish this activity.
 */
class Registro : AppCompatActivity() {
    /**
     * All views are looked up in onCreate before any listener is attached, so these lateinit
     * fields are set whenever a handler reads them.
     */
    lateinit var txtNombre: EditText
    lateinit var txtApellidos: EditText
    lateinit var txtEmail: EditText
    lateinit var txtTelefono: EditText
    lateinit var txtCelular: EditText
    lateinit var txtNotas: EditText
    lateinit var spinnerMedioContacto: Spinner
    lateinit var spinnerDesarrollo: Spinner
    /**
     * Replaced in onCreate by the extra; this default only covers the time before that.
     */
    var configCRM = ConfigCRM()
    /**
     * Both lists are in spinner order, index for index, because consultaCRM selects spinner
     * positions by their index in these lists.
     */
    var arrayMediosContacto = ArrayList<MediosContacto>()
    var arrayDesarrollos = ArrayList<DesarrolloResumen>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registro)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // Resizing the window keeps the lower fields and buttons reachable while the keyboard is
        // open.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        txtNombre = findViewById(R.id.txtNombre)
        txtApellidos = findViewById(R.id.txtApellidos)
        txtEmail = findViewById(R.id.txtEmail)
        txtTelefono = findViewById(R.id.txtTelefono)
        txtCelular = findViewById(R.id.txtCelular)
        txtNotas = findViewById(R.id.txtNotas)
        spinnerMedioContacto = findViewById(R.id.spinnerMedioContacto)
        spinnerDesarrollo = findViewById(R.id.spinnerDesarrollo)
        val imgCerrar = findViewById<ImageView>(R.id.imgCerrar)
        val btnBuscar = findViewById<Button>(R.id.btnBuscar)
        val btnGuardar = findViewById<Button>(R.id.btnGuardar)

        // LeadsListado always sends it; non-"Asesor" users get its default, empty ConfigCRM.
        configCRM = intent.getSerializableExtra("configCRM") as ConfigCRM

        // Loading the spinners before the buttons are wired ensures the lists passed to
        // consultaCRM are already filled.
        cargarMediosContacto()
        cargarDesarrollos()

        imgCerrar.setOnClickListener {
            finish()
        }
        btnBuscar.setOnClickListener {
            consultaCRM(false)
        }
        btnGuardar.setOnClickListener {
            consultaCRM(true)
        }
    }

    /**
     * Contact media of the corporativo in memory (Desarrollos.corporativo), by nombre, after the
     * "Sin selección" entry. The chosen nombre is what the CRM receives as Medio_de_Contacto__c.
     */
    private fun cargarMediosContacto() {
        // Starting from a new list keeps a repeated call from duplicating entries.
        arrayMediosContacto = ArrayList()
        val sinSeleccion = MediosContacto()
        sinSeleccion.nombre = SIN_SELECCION
        arrayMediosContacto.add(sinSeleccion)
        // sortedBy compares nombre as plain strings, so uppercase names sort before lowercase
        // ones; with no corporativo or no media, only the first entry remains.
        Desarrollos.corporativo?.mediosContacto?.values?.sortedBy { it.nombre }?.let {
            arrayMediosContacto.addAll(it)
        }
        // The spinner gets a mapped copy of the names, so later edits to arrayMediosContacto do
        // not reach it; positions still line up because map keeps the order.
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, arrayMediosContacto.map { it.nombre })
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerMedioContacto.adapter = adapter
        spinnerMedioContacto.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // A spinner reports its initial row once it is laid out, so opening the form
                // writes SIN_SELECCION here and overwrites any value left by an earlier form.
                FuncionesCRMSalesForce.contacto = arrayMediosContacto[position].nombre
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * Developments of the corporativo in memory that are shown in the app and not deleted, by
     * orden, after the "Sin selección" entry (whose idCRM is null). The chosen one gives the CRM
     * its idCRM as Desarrollo_de_Interes__c.
     */
    private fun cargarDesarrollos() {
        arrayDesarrollos = ArrayList()
        val sinSeleccion = DesarrolloResumen()
        sinSeleccion.nombreCorto = SIN_SELECCION
        arrayDesarrollos.add(sinSeleccion)
        // Example: two developments in the app with orden 3 and 1, plus one deleted development,
        // give the rows Sin selección, orden 1, orden 3.
        Desarrollos.corporativo?.desarrollos?.values
            ?.filter { it.enApp && !it.eliminado }
            ?.sortedBy { it.orden }
            ?.let { arrayDesarrollos.addAll(it) }
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, arrayDesarrollos.map { it.nombreCorto })
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerDesarrollo.adapter = adapter
        spinnerDesarrollo.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // idCrm and desarrollo are written together, so the shared fields always describe
                // the same row.
                FuncionesCRMSalesForce.idCrm = arrayDesarrollos[position].idCRM
                FuncionesCRMSalesForce.desarrollo = arrayDesarrollos[position].nombreCorto
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * busquedaAlGuardar false only fills the form from the CRM; true inserts the lead when the
     * e-mail is new, or asks whether to update the existing one.
     */
    private fun consultaCRM(busquedaAlGuardar: Boolean) {
        // A new FuncionesCRMSalesForce is made for each press; the activity goes last so the CRM
        // code can finish it, and applicationContext is passed separately.
        FuncionesCRMSalesForce().consultaCRM(
            txtEmail,
            txtNombre,
            txtApellidos,
            txtCelular,
            txtNotas,
            txtTelefono,
            applicationContext,
            spinnerMedioContacto,
            spinnerDesarrollo,
            arrayMediosContacto,
            arrayDesarrollos,
            configCRM,
            busquedaAlGuardar,
            this
        )
    }
}
