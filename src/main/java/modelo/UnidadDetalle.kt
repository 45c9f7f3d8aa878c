/*
 * Detailed unit record that extends Unidad, overriding its identity and state fields and adding
 * prototype, cluster, characteristics, area, price, CRM, level and delivery data. It is
 * Serializable and has only a no-argument constructor, so each field starts at an empty, zero,
 * false or null default until it is assigned.
 */
package modelo

import java.io.Serializable
import java.util.Date

class UnidadDetalle() : Unidad(), Serializable {
    override var id: String = ""
    override var nombre: String = ""
    override var eliminado: Boolean = false
    override var activo: Boolean = false
    override var orden: Int = 0
    override var status: String = ""
    var nombreProto: String = ""
    var idDesarrollo: String = ""
    var idCluster: String = ""
    var tipo: String = ""
    var idPrototipo: String = ""
    var nombreComercial: String? = ""

    var caracteristicas: Caracteristicas? = null
    var metrajes: Metrajes? = null

    /**
     * These flags are nullable although they default to false, so readers must treat null
     * separately from false.
     */
    var sobreescribeCaracteristicas: Boolean? = false
    var sobreescribeMetrajes: Boolean? = false
    var recamaras: Int = 0
    var areaTotal: Double = 0.0
    /**
     * divisa and fechaEntrega have private setters, so code outside this class can only read them.
     */
    var divisa: String? = null
        private set
    //CRM
    var idCRM: String? = null
    var idNivel: String? = null
    var mapeoNivel: String? = null
    var fechaEntrega: Date? = null
        private set
    var precio: Double=0.0
    var header:Int=0
    var marcar:Int=0
}
