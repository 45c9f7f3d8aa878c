/*
 * Builds a quote for one unit. onCreate resolves the cluster, unit, prototype and development,
 * fills the labels, computes totalMeses from the delivery date and lists the payment schemes that
 * apply. resumenOficina then adds the area summary and the configVNA payment form, and both depend
 * on unidad and totalMeses already being set. generarPDF gathers the shown label texts, the typed
 * client data, the advisor, the bank account and the prototype into a CotizacionMRE and hands it
 * to PDFMRE.
 */
package secciones.disponibilidad

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.droidbond.loadingbutton.LoadingButton

import elvovo.Desarrollos

import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import modelo.Asesor
import modelo.ClusterDetalle
import modelo.ConfiguracionVNA
import modelo.CotizacionMRE
import modelo.CuentaBancaria
import modelo.EsquemasResumen
import modelo.ImagenRef
import modelo.InfoDpto
import modelo.Prototipo
import modelo.UnidadDetalle

import mx.valrofen.R

import secciones.DisponibilidadID
import secciones.disponibilidad.cotizacion.AdapterEsquemas
import secciones.disponibilidad.cotizacion.BusquedaProspecto
import secciones.disponibilidad.cotizacion.DiferenciaMes
import secciones.disponibilidad.cotizacion.FuncionesCotizador
import secciones.disponibilidad.cotizacion.PDFMRE
import secciones.disponibilidad.cotizador3.PagosAdicionales
import secciones.disponibilidad.cotizador3.ResumenFormaPago
import secciones.disponibilidad.cotizador3.RresumenUnidad

import utilerias.Utilerias

/**
 * Cotizador de los desarrollos con idCotizador "CotizadorOriginaID": la unidad elegida en
 * disponibilidad, sus esquemas de pago, el cliente (escrito o buscado en el CRM), el asesor, la
 * cuenta bancaria y el PDF de la cotización (PDFMRE), compartido o enviado por correo.
 * Extras: desarrollo (ClusterDetalle), positionUnidad (posición de la unidad por su clave),
 * idDesarrollo y configVNA (esquema de la forma de pago).
 */
class Cotizador : AppCompatActivity() {

    lateinit var lblDesarrollo: TextView
    lateinit var lblNombreTorre: TextView
    lateinit var lblDpto: TextView
    lateinit var lblFechaEntrega: TextView
    lateinit var lblPrecioLista: TextView
    lateinit var lblMensualidades: TextView
    //asesor y cuenta
    lateinit var lblNombreAsesor: TextView
    lateinit var lblCelAsesor: TextView
    lateinit var lblCorreoAsesor: TextView
    lateinit var lblTitular: TextView
    lateinit var lblReferencia: TextView
    lateinit var lblBanco: TextView
    lateinit var lblClabe: TextView
    //cliente
    lateinit var txtNombreCte: EditText
    lateinit var txtTelefonoCte: EditText
    lateinit var txtCorreoCte: EditText
    lateinit var recyclerEsquemas: RecyclerView
    lateinit var btnBuscar: LoadingButton
    lateinit var btnEnviarCorreo: LoadingButton

    lateinit var cluster: ClusterDetalle
    lateinit var unidad: UnidadDetalle
    /**
     * Null when the cluster has no prototype for the unit's idPrototipo; the PDF then leaves the
     * prototype fields at their defaults.
     */
    var proto: Prototipo? = null
    var configVNA: ConfiguracionVNA? = null
    lateinit var adapterX: AdapterEsquemas
    lateinit var asesor: Asesor
    lateinit var cuentaBancaria: CuentaBancaria
    /**
     * Stays 0 when no delivery date is found, which makes the monthly amount read "N/A".
     */
    var totalMeses: Long = 0
    /**
     * Formats amounts as Mexican peso currency; every money label, and the PDF strings taken from
     * those labels, use it.
     */
    val format = NumberFormat.getCurrencyInstance(Locale("es", "MX"))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cotizador)
        lblDesarrollo = findViewById(R.id.lblDesarrollo)
        lblNombreTorre = findViewById(R.id.lblNombreTorre)
        lblDpto = findViewById(R.id.lblDpto)
        lblFechaEntrega = findViewById(R.id.lblFechaEntrega)
        lblPrecioLista = findViewById(R.id.lblPrecioLista)
        lblMensualidades = findViewById(R.id.lblMensualidades)
        lblNombreAsesor = findViewById(R.id.lblNombreAsesor)
        lblCelAsesor = findViewById(R.id.lblCelAsesor)
        lblCorreoAsesor = findViewById(R.id.lblCorreoAsesor)
        lblTitular = findViewById(R.id.lblTitular)
        lblReferencia = findViewById(R.id.lblReferencia)
        lblBanco = findViewById(R.id.lblBanco)
        lblClabe = findViewById(R.id.lblClabe)
        txtNombreCte = findViewById(R.id.txtNombreCte)
        txtTelefonoCte = findViewById(R.id.txtTelefonoCte)
        txtCorreoCte = findViewById(R.id.txtCorreoCte)
        recyclerEsquemas = findViewById(R.id.recyclerEsquemas)
        btnBuscar = findViewById(R.id.btnBuscar)
        btnEnviarCorreo = findViewById(R.id.btnEnviarCorreo)

        // El cluster es obligatorio: sin él no hay unidad que cotizar.
        cluster = intent.getSerializableExtra("desarrollo") as ClusterDetalle
        // A missing extra gives null, and resumenOficina then skips the payment form.
        configVNA = intent.getSerializableExtra("configVNA") as ConfiguracionVNA?
        // DisponibilidadID cuenta positionUnidad sobre las unidades ordenadas por su clave.
        unidad = cluster.unidades!!.entries.sortedWith(compareBy { it.key })[intent.getIntExtra("positionUnidad", 0)].value
        proto = cluster.prototipos?.get(unidad.idPrototipo)
        // A null development leaves the name label empty, gives an empty scheme list and puts a
        // default logo in the PDF.
        val desarrollo = DisponibilidadID.desarrolloDetalleEstatico

        lblDesarrollo.text = desarrollo?.nombre
        lblNombreTorre.text = cluster.nombre
        lblDpto.text = unidad.nombre
        lblPrecioLista.text = format.format(unidad.precio)

        // Fecha de entrega: la de la unidad, si no la del cluster, si no la del desarrollo.
        val entrega = unidad.fechaEntrega ?: cluster.fecha_entrega ?: desarrollo?.fecha_entrega
        if (entrega != null) {
            // Shows the Spanish month name, the literal "de" and the four-digit year.
            lblFechaEntrega.text = SimpleDateFormat("MMMM 'de' yyyy", Locale("es", "MX")).format(entrega)
            // Months from today to delivery, as DiferenciaMes counts them; this runs once, so a
            // quote left open does not update.
            totalMeses = DiferenciaMes().getDiffDates(Date(), entrega, 1)
        }
        lblMensualidades.text = "$totalMeses mensualidades"

        adapterX = AdapterEsquemas(esquemas(desarrollo?.esquemasPago), applicationContext, unidad.precio,
            totalMeses.toInt(), unidad.precio, cluster.engancheCero, cluster.mensualidadesCero)
        recyclerEsquemas.layoutManager = LinearLayoutManager(applicationContext)
        recyclerEsquemas.adapter = adapterX

        val funciones = FuncionesCotizador()
        // mostrarAsesor fills the advisor labels and returns the Asesor used later in the PDF; it
        // runs first so the btnBuscar listener set below replaces the one it installs, since a
        // View keeps only its last click listener.
        asesor = funciones.mostrarAsesor(lblNombreAsesor, lblCorreoAsesor, lblCelAsesor, btnBuscar, applicationContext, this)
        // El cliente se busca entre los prospectos del asesor en el CRM (en lugar del listado de
        // LeadsListado que mostrarAsesor le pone al botón).
        btnBuscar.setOnClickListener {
            BusquedaProspecto().mostrarListado(this, txtNombreCte, txtCorreoCte, txtTelefonoCte, asesor.email, Desarrollos.corporativo?.configCRM)
        }
        cuentaBancaria = funciones.cargarCuentasBancarias(cluster.cuentasBancarias, lblTitular, lblReferencia, lblBanco, lblClabe)

        // Must run after unidad and totalMeses are set, because the payment form uses totalMeses
        // for the monthly amount.
        resumenOficina()

        // true shares the PDF and false sends it by mail; only the mail button is passed to
        // PDFMRE.
        findViewById<LoadingButton>(R.id.btnCompartir).setOnClickListener { generarPDF(true) }
        btnEnviarCorreo.setOnClickListener { generarPDF(false) }
        findViewById<ImageView>(R.id.imgSalir).setOnClickListener { finish() }
    }

    /**
     * Esquemas activos de unidades del desarrollo, en el orden de sus claves: los de un nivel
     * valen para las unidades de ese nivel dentro de su rango de precio; si no, los del cluster;
     * si no, los del desarrollo.
     */
    fun esquemas(esquemasPago: Map<String, EsquemasResumen>?): ArrayList<EsquemasResumen> {
        val lista = ArrayList<EsquemasResumen>()
        // Schemes are skipped when inactive, deleted or typed for something other than units; a
        // null tipo counts as a unit scheme.
        esquemasPago?.entries?.sortedWith(compareBy { it.key })?.forEach { (key, e) ->
            if (!e.activo || e.eliminado || (e.tipo != null && e.tipo != "Unidades")) return@forEach
            val aplica = if (e.idNivel != null) {
                // Example: a scheme for level N1 from 1,000,000 to 2,000,000 applies to an N1 unit
                // priced 2,000,000, since both bounds are inclusive, but not to one priced
                // 2,000,001.
                unidad.idNivel == e.idNivel && unidad.precio >= e.precioDesde && unidad.precio <= e.precioHasta
            } else if (e.idCluster != null) {
                e.idCluster == cluster.id
            } else {
                e.idDesarrollo == cluster.idDesarrollo
            }
            // Only the four percentages are copied into a new EsquemasResumen, so the adapter
            // never holds the map's own objects.
            if (aplica) lista.add(EsquemasResumen(e.descuento, e.diferido, e.enganche, e.escrituracion, false))
        }
        return lista
    }

    /**
     * Resumen de la unidad (áreas BOMA y útil, cajones, costo por m²), sus pagos adicionales y la
     * forma de pago del esquema configVNA del desarrollo.
     */
    fun resumenOficina() {
        // Without metrajes nothing is added, not even the payment form.
        val metrajes = unidad.metrajes ?: return
        // Example: a price of 3,000,000 over an areaBoma of 120 gives 25,000 per m²; an areaBoma
        // of 0 gives 0.0 instead of dividing.
        val costoM2 = if (metrajes.areaBoma > 0) unidad.precio / metrajes.areaBoma else 0.0
        // cajonesEstacionamiento is text; null or non-numeric text becomes 0.0.
        RresumenUnidad(findViewById<LinearLayout>(R.id.incudeUnidad)).agregarResumenUnidad(metrajes.areaBoma,
            metrajes.areaUtil, metrajes.cajonesEstacionamiento?.toDoubleOrNull() ?: 0.0, costoM2)
        PagosAdicionales(findViewById<LinearLayout>(R.id.includePagosAdicionales)).agregarPagosAdicionales(
            metrajes.cuotaMantenimiento, metrajes.fondoEquipamiento, metrajes.fondoGarantia, this, metrajes.areaBoma)

        // Without configVNA the unit summary and the extra payments stay, but the payment form is
        // skipped.
        val vna = configVNA ?: return
        val precio = unidad.precio
        val formaPago = ResumenFormaPago(findViewById<LinearLayout>(R.id.incudeFormaPago))
        // Example: a price of 3,000,000 with a 10% enganche shows a deposit of 300,000.
        formaPago.agregarDeposito("${vna.enganche}%", format.format(precio * vna.enganche / 100))
        val diferido = precio * vna.diferido / 100
        // Example: a 30% diferido of 3,000,000 is 900,000, shown as 37,500 a month over 24 months.
        formaPago.agregarMensualidad("$totalMeses", "${vna.diferido}%",
            if (totalMeses > 0) format.format(diferido / totalMeses) else "N/A", format.format(diferido))
        formaPago.agregarFinales(format.format(precio), format.format(costoM2), "${vna.escrituracion}%",
            format.format(precio * vna.escrituracion / 100))
    }

    /** Arma la cotización con lo que muestra la pantalla y genera su PDF para compartir o enviar. */
    fun generarPDF(compartir: Boolean) {
        val desarrollo = DisponibilidadID.desarrolloDetalleEstatico
        val cot = CotizacionMRE()
        cot.adapterX = adapterX
        cot.logoDesarrollo = desarrollo?.presentacion?.logo ?: ImagenRef()
        cot.imagenCotizacion = desarrollo?.imagenesCotizacion
        // Label texts are reused, so the PDF carries the same formatted name, date and price the
        // screen shows.
        cot.desarrollo = lblDesarrollo.text.toString()
        cot.torre = cluster.nombre
        cot.departamento = unidad.nombre
        cot.fechaEntrega = lblFechaEntrega.text.toString()
        cot.precioLista = lblPrecioLista.text.toString()
        // Client fields are read when the button is pressed, so edits made after a CRM search are
        // what get quoted.
        cot.nombreCte = txtNombreCte.text.toString()
        cot.correoCte = txtCorreoCte.text.toString()
        cot.telCte = txtTelefonoCte.text.toString()
        cot.nombreAsesor = asesor.nombre
        cot.telefonoAsesor = asesor.celular
        cot.correoAsesor = asesor.email
        cot.referencia = cuentaBancaria.referencia
        cot.banco = cuentaBancaria.banco
        cot.clabe = cuentaBancaria.clabe
        cot.titular = cuentaBancaria.titular
        proto?.let {
            cot.imagenProto = it.imagenRef
            cot.nombreProto = it.nombreComercial ?: it.nombre
            // areaTotal is truncated, e.g. 85.7 becomes "85 m²"; without it the text is empty.
            cot.metrosProto = it.metrajes?.areaTotal?.let { m -> "${m.toInt()} m²" } ?: ""
            cot.arrayEspecificaciones = it.metrajes?.arrayListMetrajes ?: ArrayList<InfoDpto>()
        }
        PDFMRE().generarPDF(compartir, applicationContext, this, cot, btnEnviarCorreo)
    }
}
