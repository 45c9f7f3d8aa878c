/*
 * Serializable set of three optional quotation images: building, cover and footer.
 */
package modelo

import java.io.Serializable

class ImagenCotizacion : Serializable {
    val imagenEdificio: ImagenRef? = null
    val imagenPortada: ImagenRef? = null
    val imagenFooter: ImagenRef? = null
}
