/*
 * Pairs a name and an image reference with a string-to-string mapeos table.
 */
package modelo

import java.io.Serializable

class NivelTipoMapeo : Serializable {

    val nombre: String = ""

    val mapeos: Map<String, String>? = null

    val imagenRef: ImagenRef? = null

}
