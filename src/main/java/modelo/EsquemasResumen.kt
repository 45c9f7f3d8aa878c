/*
 * Serializable summary of a payment scheme: enganche, escrituracion, diferido and descuento
 * amounts, scope by development, cluster and level, a price range and an order.
 */
package modelo

import java.io.Serializable

class EsquemasResumen : Serializable {
    val activo: Boolean = false
    val eliminado: Boolean = false
    val idDesarrollo: String = ""
    val idCluster: String? = null
    val idNivel: String? = null
    var enganche: Double = 0.0
    var escrituracion: Double = 0.0
    var diferido: Double = 0.0
    var descuento: Double = 0.0

    constructor()

    /**
     * Parameters come in a different order from the assignments, so callers pass descuento first
     * and escrituracion fourth; only these five fields change, and the rest keep their defaults,
     * for example activo stays false.
     */
    constructor(descuento: Double, diferido: Double, enganche: Double, escrituracion: Double, lineaSuperior: Boolean) : this() {
        this.enganche = enganche
        this.descuento = descuento
        this.diferido = diferido
        this.escrituracion = escrituracion
        this.lineaSuperior = lineaSuperior
    }

    val tipo: String? = null
    val precioDesde: Double = 0.0
    val precioHasta: Double = 0.0
    val orden: Int = 0

    var lineaSuperior: Boolean = false
}
