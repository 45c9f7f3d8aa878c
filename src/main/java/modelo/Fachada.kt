/*
 * Serializable façade with name, status flags, order, image, string-keyed mapeos and an id; both
 * offsets are nullable yet start at 0.0.
 */
package modelo

import java.io.Serializable

class Fachada : Serializable {

    var nombre: String = ""
    var activo: Boolean = false
    var eliminado: Boolean = false
    var orden: Int = 0
    var imagenRef: ImagenRef? = null
    var mapeos: Map<String, Mapeo>? = null
    var id: String = ""
    var coordenadasOffsetX: Double? = 0.0
    var coordenadasOffsetY: Double? = 0.0
}
