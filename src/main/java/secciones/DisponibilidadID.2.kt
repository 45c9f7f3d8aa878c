package secciones

import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import menu_principal.FragmentDesarrollo
import modelo.ColorStatus
import modelo.ConfiguracionesDisponibles
import modelo.ImagenRef
import modelo.Nivel
import modelo.NivelTipoMapeo
import modelo.UnidadEstacionamientoDetalle
import modelo.Vista
import secciones.comparador.BuscarDpto
import secciones.comparador.DepartamentoSeleccionado
import secciones.disponibilidad.VistaMapaEvent

/**
 * Holds view references and state for this fragment; it also receives VistaMapaEvent and
 * DepartamentoSeleccionado callbacks.
 */
class DisponibilidadID : FragmentDesarrollo(), VistaMapaEvent, DepartamentoSeleccionado {

    /**
     * Every lateinit view below throws UninitializedPropertyAccessException if read before it is
     * assigned.
     */
    lateinit var imgBuscar: ImageView
    lateinit var lblUnidadesComparar: TextView
    var tp: NivelTipoMapeo? = null
    var lineas = 0
    lateinit var btnOpcionales: Button
    lateinit var btnEstacionamiento: Button
    lateinit var checkBoxComparar: CheckBox
    lateinit var btnImagenes: Button
    lateinit var relaFach: RelativeLayout
    lateinit var imgNextFachada:ImageView
    lateinit var imgBackFachada:ImageView
    lateinit var imgNextProto: ImageView
    lateinit var imgNextCluster: ImageView
    lateinit var imgBackProto: ImageView
    lateinit var imgBackCluster: ImageView
    var scrollView: ScrollView? = null
    var linearPagePrototipos: LinearLayout? = null
    lateinit var lblCaracteristicas: TextView

    // IDS
    var clusterID: String? = ""
    /**
     * Unlike the nullable IDs around it, unidadID can never be null, so callers may read it
     * without a null check.
     */
    var unidadID: String = ""
    var galeriaMiniID: String? = ""
    var idNivel: String? = null

    var desdeComparador: Boolean = false
    var coordenadasUnidad: String? = null

    lateinit var buscarDpto: BuscarDpto

    var nivel:Nivel? = null
    var positionCluster = 0
    var positionUnidad =0

    var anchoFachada: Int = 0

    var margenFiltro: Boolean = false

    /**
     * The four Vista fields stay null until assigned, so readers must handle each one missing
     * separately.
     */
    var arriba: Vista? = null
    var derecha: Vista? = null
    var abajo: Vista? = null
    var izquierda: Vista? = null
    var rutaPlanoNivel: String? = null

    var configuracionesDisponibles: ConfiguracionesDisponibles? = null
    lateinit var btnConfiguracionesDisponibles: ImageView
    var imgTacha: ImageView? = null
    lateinit var relativeDatosDpto: RelativeLayout
    var fondoCombos: String? = null
    lateinit var include_filtro: LinearLayout
    var imagenNivel: ImagenRef? = null

    var idUnidadFiltro: String = ""

    /**
     * Starts as an empty list rather than null, so it can be iterated before anything is added.
     */
    var arrayEstacionamiento: ArrayList<UnidadEstacionamientoDetalle> = arrayListOf()
    var idsEstacionamientos: String = ""

    /**
     * Internal, so it is reachable only from within this module.
     */
    internal var mapStatus:MutableMap<String, ColorStatus> = mutableMapOf()
}
