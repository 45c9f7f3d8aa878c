/*
 * Serializable gallery entry with title, category, image reference, a quotation-display flag and
 * order, all read-only with defaults.
 */
package modelo

import java.io.Serializable

class GaleriaItem : Serializable {
    val titulo: String? = null
    val categoria: String? = null
    val imagenRef: ImagenRef? = null
    val mostrarEnCotizador: Boolean = false
    val orden: Int = 0
}
