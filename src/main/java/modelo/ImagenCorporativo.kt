/*
 * Serializable set of three optional corporate images: header, logo and home background.
 */
package modelo

import java.io.Serializable

class ImagenCorporativo : Serializable {
    val imagenHeader: ImagenRef? = null
    val imagenLogo: ImagenRef? = null
    val fondoHome: ImagenRef? = null
}
