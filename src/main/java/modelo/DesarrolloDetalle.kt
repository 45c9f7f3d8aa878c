/*
 * Holds the full description of one development as a serializable record. It covers identity and
 * order, currency, quotation images, display settings and location, plus string-keyed maps for
 * menus, galleries, videos, clusters, prototypes, options, plans, colors, payment schemes and
 * advisors. Most members are read-only with defaults, so a constructed instance carries only those
 * defaults. Only id, nombreCorto, nombre, orden, menu and galerias can be reassigned in code.
 */
package modelo

import java.io.Serializable
import java.util.Date

class DesarrolloDetalle : Serializable {
    var id: String = ""
    var nombreCorto: String = ""
    var nombre: String = ""
    /**
     * Read-only with default MXN; nothing in this class changes it.
     */
    val divisa: String = "MXN"
    var orden: Int = 0
    val configuracion: ConfiguracionDesarrollo? = null
    val imagenesCotizacion: ImagenCotizacion? = null
    val imagenCotizacion: ImagenRef? = null
    val idCotizador: String = ""
    val imagenFooter: ImagenRef? = null
    val tipologia: String = ""
    val matterport: String? = null
    val fecha_entrega: Date? = null
    val dolares: Boolean? = false
    /**
     * Initialized from dolares, declared just above, so it starts as false; if the two lines
     * swapped, it would read the field before its initializer ran and get null.
     */
    val tieneFachada: Boolean? = this.dolares
    /**
     * Chains from tieneFachada the same way, so it also starts as false and depends on the
     * declaration order above.
     */
    val mostrarProtosPrincipales: Boolean? = this.tieneFachada
    val configVistaNivel: ConfiguracionVistaNivel? = null
    val configVNA: ConfiguracionVNA? = null
    val ubicacion: Ubicacion? = null
    val esconderUbicacionNivelCotizador: Boolean = false
    val tipo: String? = null
    val configuracionesDisponibles: ConfiguracionesDisponibles? = null
    var menu: Map<String, MenuItem>? = null
    var galerias: Map<String, Galeria>? = null
    val videos: Map<String, GaleriaVideos>? = null
    val esferas: EsferaRef? = null

    val maqueta: MaquetaRef? = null
    val clusters: Map<String, ClusterResumen>? = null
    val prototipos: Map<String, Prototipo>? = null
    val amenidades: Amenidades? = null
    val opcionales: Map<String, Opcionales>? = null
    val planosMRE: Map<String, PlanosMRE>? = null
    val amenidadesMRE: AmenidadesMRE? = null
    val colores: Map<String, Map<String, String>>? = null
    val coloresStatus: Map<String, ColorStatus>? = null
    val presentacion: Presentacion? = null
    val esquemasPago: Map<String, EsquemasResumen>? = null
    val asesores : Map<String,Asesor>? = null

}
