/*
 * Serializable pair of a unit id and a coordinates string, both exposed read-only.
 */
package modelo

import java.io.Serializable

class Mapeo : Serializable {
    val idUnidad: String = ""
    val coordenadas : String = ""
}
