/*
 * Serializable parking-unit record with identity strings, length and width, a price, and links to
 * a related unit, a currency, a CRM id and a level.
 */
package modelo

import java.io.Serializable

class UnidadEstacionamientoDetalle: Serializable {
    /**
     * These vals are set to empty strings, and this class has no constructor parameters to change
     * them.
     */
    val id = ""
    val nombre = ""
    val status = ""
    val idDesarrollo =""
    val idCluster = ""
    val idPrototipo = ""
    val tipo = ""
    /**
     * The remaining fields expose only getters, and their private setters keep them at false, 0,
     * 0.0 or null unless this class assigns them.
     */
    var eliminado = false
        private set
    var activo = false
        private set
    var orden = 0
        private set
    var dimensionLargo = 0.0
        private set
    var dimensionAncho = 0.0
        private set
    var precio = 0.0
        private set
    var idUnidadRelacionada: String? = null
        private set
    var divisa: String? = null
        private set
    var idCRM: String? = null
        private set

    var idNivel: String? = null
        private set
}
