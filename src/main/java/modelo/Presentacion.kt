/*
 * Holds display data: a description, several image references, a color, a button, and the lowest
 * available price for each string key.
 */
package modelo

import java.io.Serializable

class Presentacion : Serializable {
    val descripcion: String = ""
    val presentacion: ImagenRef? = null
    val precioMasBajoDisponible: Map<String, Double>? = null
    val brochure: ImagenRef? = null
    val fondo: ImagenRef? = null
    val logo: ImagenRef? = null
    val colorFondo: Color? = null
    val boton: Boton? = null
}
