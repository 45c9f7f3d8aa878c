package secciones

import android.graphics.Typeface
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.viewpagerindicator.CirclePageIndicator
import java.io.File
import menu_principal.FragmentDesarrollo
import modelo.CategoriaPrototipo
import modelo.ClusterDetalle
import modelo.ClusterResumen
import modelo.ColorStatus
import modelo.ConfiguracionesDisponibles
import modelo.DesarrolloDetalle
import modelo.Fachada
import modelo.GaleriaImagenes
import modelo.ImagenRef
import modelo.Mapping
import modelo.Nivel
import modelo.NivelTipoMapeo
import modelo.Prototipo
import modelo.UnidadCotizar
import modelo.UnidadDetalle
import modelo.UnidadEstacionamientoDetalle
import modelo.Vista
import secciones.comparador.BuscarDpto
import secciones.comparador.DepartamentoSeleccionado
import secciones.disponibilidad.VistaMapaEvent
import secciones.disponibilidad.VistaMapaZoom
import secciones.estacuinamiento.PagerEstacionamiento
import secciones.estacuinamiento.PagerNivel
import secciones.estacuinamiento.PagerPrototipo
import secciones.filtro_comparador.SectionAdapter

/**
 * Implements VistaMapaEvent and DepartamentoSeleccionado, so map and comparator callbacks can
 * arrive here as well as through the fragment lifecycle.
 */
class DisponibilidadID : FragmentDesarrollo(), VistaMapaEvent, DepartamentoSeleccionado {

    /**
     * Each lateinit view or pager below must be assigned before first use; an early read throws
     * instead of returning null.
     */
    lateinit var pagerNiv: PagerNivel
    lateinit var pagerProt: PagerPrototipo
    lateinit var pagerCl: PagerEstacionamiento

    lateinit var linearContainer : LinearLayout

    lateinit var vmZoom: VistaMapaZoom

    lateinit var buscarDpto: BuscarDpto

    lateinit var btnConfiguracionesDisponibles: ImageView

    //local
    private var rutaPlanoNivel: String? = null
    private var coordenadasUnidad: String? = null

    //Cluster - Nivel - Unidad - Protipotipo
    var touchNivel: Boolean = false
    private var idNivel: String? = null

    lateinit var imgListarPrototipos : ImageView
    lateinit var  lblDisponibilidad : TextView

    private lateinit var pagerFachada : ViewPager
    lateinit var imgNextFachada: ImageView
    lateinit var imgBackFachada: ImageView

    /**
     * Unlike the lateinit views, these pagers are nullable, so callers must handle null instead of
     * relying on an exception.
     */
    private var pagerCluster : ViewPager? = null
    lateinit var imgNextCluster: ImageView
    lateinit var imgBackCluster: ImageView
    lateinit var adapter: SectionAdapter

    private var pagerProto : ViewPager? = null

    private var scrollView: ScrollView? = null

    lateinit var arrCategoriaPrototipos: List<Prototipo>
    lateinit var arrayCategoriasSinRepetirOrdenados1: List<CategoriaPrototipo>

    private var arriba:Vista? = null
    private var abajo:Vista? = null
    private var derecha:Vista? = null
    private var izquierda:Vista? = null

    private var imgTacha: ImageView? = null

    private var anchoFachada : Int = 0

    lateinit var arrVistas: ArrayList<Vista>

    lateinit var arrPrototipo: ArrayList<GaleriaImagenes>

    lateinit var arrayCoordenadas : ArrayList<Mapping>

    var numeroFachadas: Int = 0
    var fachadaSeleccionada1 : Int = 0

    var desdeListado: Boolean = false

    private var lineas: Int = 0

    private var linearPagePrototipos: LinearLayout? = null

    private var filtroXcategoria: Boolean = false

    var prototipoSeleccionado: Int = 0
    internal var screenHeigh: Double = 0.toDouble()

    var fontBold: Typeface? = null

    internal var escalaImgMap: Double = 0.toDouble()

    var prototipoSeleccionadoUnidad: Prototipo? = null

    var imagenFachada = File("")

    var arrayProtoCombo = ArrayList<Prototipo>()

    lateinit var arrayFachadas: ArrayList<Fachada>

    lateinit var arrayCluster: ArrayList<ClusterResumen>

    lateinit var arrayPrototipo: ArrayList<Prototipo>

    private var fondoCombos: String? = null

    lateinit var ll : LinearLayout

    lateinit var btnOpcionales: Button
    lateinit var btnEstacionamiento: Button
    lateinit var btnImagenes: Button
    lateinit var btnCotizar: Button
    lateinit var btnPlanoNivel: Button

    lateinit var relaFach: RelativeLayout
    lateinit var relativeDatosDpto: RelativeLayout

    lateinit var imgNextProto : ImageView
    lateinit var imgBackProto : ImageView
    lateinit var imgBuscar : ImageView

    lateinit var indicator: CirclePageIndicator
    lateinit var include_filtro: LinearLayout

    var includePlanoNivel: LinearLayout? = null
    private lateinit var configuracionesDisponibles: ConfiguracionesDisponibles

    lateinit var layoutInfoDpto : LinearLayout
    lateinit var layoutInfoStatus : LinearLayout

    lateinit var lblDepartamento : TextView
    lateinit var lblNombreProto : TextView
    lateinit var lblPrecioDpto : TextView

    private var tp: NivelTipoMapeo? = null

    private var imagenNivel: ImagenRef? = null

    /**
     * A mutable map the fragment fills itself, keyed by String; unidades below is read-only and
     * may be null.
     */
    var unidadesAmostrar2: MutableMap<String, UnidadDetalle> = mutableMapOf()

    /**
     * Null is a distinct state from an empty map, so code reading this must check for null first.
     */
    var unidades: Map<String, UnidadDetalle>? = null

    private lateinit var nivel: Nivel

    var arrayListDepartamentos = ArrayList<UnidadDetalle>()

    private var clusterID : String = ""
    private var galeriaMiniID : String = ""
    private var idUnidadFiltro : String = ""
    private var positionUnidad: Int = 0
    private var positionCluster: Int = 0
    private var unidadID : String = ""

    //checkBoxComparar
    lateinit var checkBoxComparar : CheckBox
    private var desdeComparador: Boolean = false
    lateinit var lblUnidadesComparar : TextView

    var clusterSeleccionado: Int = 0

    var unidadSeleccionada: UnidadDetalle? = null

    /**
     * Starts as an empty list rather than lateinit, so it can be read safely before anything is
     * loaded.
     */
    private var arrayEstacionamiento = ArrayList<UnidadEstacionamientoDetalle>()

    private var idsEstacionamientos : String = ""

    private var margenFiltro: Boolean = false

    lateinit var lblAreaInterior:TextView
    lateinit var lblCaracteristicas:TextView

    /**
     * Keyed by String; looking up a key that was never added returns null rather than a default
     * ColorStatus.
     */
    private var mapStatus = mutableMapOf<String, ColorStatus>()

    /**
     * Everything in this companion object belongs to the class, not to one fragment, so a value
     * set by one DisponibilidadID instance is seen by every later instance until it is
     * overwritten.
     */
    companion object {

        // Reading this before any assignment throws UninitializedPropertyAccessException, and
        // because it is shared, the value may come from a different fragment instance.
        lateinit var clusterDetalleSeleccionado : ClusterDetalle

        private var desarrolloDetalleEstatico : DesarrolloDetalle? = null

        // A ViewPager kept here outlives the fragment that created it, so it can still point at a
        // view from a destroyed layout.
        private var mPager: ViewPager? = null

        // This one list is shared by all instances, so entries added by one fragment stay visible
        // to the next.
        private var listaUnidades = ArrayList<UnidadCotizar>()

    }

}
