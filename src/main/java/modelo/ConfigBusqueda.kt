/*
 * Serializable search filter: an optional bedroom count and status, plus price and total-area
 * ranges whose bounds all start at 0.0.
 */
package modelo

import java.io.Serializable

class ConfigBusqueda : Serializable {
    var recamaras: Int? = null
    var status: Int? = null
    var precioMinimo: Double = 0.toDouble()
    var precioMaximo: Double = 0.toDouble()
    var areaTotalMinima: Double = 0.toDouble()
    var areaTotalMaxima: Double = 0.toDouble()
}
