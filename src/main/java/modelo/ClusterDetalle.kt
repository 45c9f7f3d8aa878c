/*
 * Serializable detailed cluster that extends Cluster with string-keyed maps of facades, levels,
 * prototypes, units, galleries, bank accounts and parking data, plus a delivery date, two Boolean
 * flags and a config. Besides the inherited fields, only fachadas, prototipos, galeriasMini,
 * unidades and opcionalesActivados can be assigned from outside.
 */
package modelo

import java.io.Serializable
import java.util.Date

class ClusterDetalle : Cluster(), Serializable {
    /**
     * These overrides give the subclass its own backing fields; Cluster's init writes nombre and
     * orden through them first, then these initializers reset them to empty and zero.
     */
    override var id: String = ""
    override var nombre: String = ""
    override var orden: Int = 0
    override var enApp: Boolean = false
    override var eliminado: Boolean = false
    override var idDesarrollo: String = ""
    var fachadas: Map<String, Fachada>? = null
    var niveles: Map<String, Nivel>? = null
        private set
    var prototipos: Map<String, Prototipo>? = null
    var cuentasBancarias: Map<String, CuentaBancaria>? = null
        private set
    var idCRM: String? = null
        private set
    var galeriasMini: Map<String, Galeria>? = null
    var unidades: Map<String, UnidadDetalle>? = null
    var fecha_entrega: Date? = null
        private set
    var engancheCero: Boolean = false
        private set
    var mensualidadesCero: Boolean = false
        private set
    var config: ConfigCluster? = null
        private set
    var opcionalesActivados: Boolean = false
    var nivelesTipoMapeo: Map<String, NivelTipoMapeo>? = null
        private set
    var unidadesEstacionamiento: Map<String, UnidadEstacionamientoDetalle>? = null
        private set
    /**
     * Parking levels reuse the Fachada type rather than Nivel.
     */
    var nivelesEstacionamientos: Map<String, Fachada>? = null
        private set
    var prototiposEstacionamiento: Map<String, Prototipo>? = null
        private set
}
