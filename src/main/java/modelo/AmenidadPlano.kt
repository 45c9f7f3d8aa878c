/*
 * Serializable pairing of an amenity id with coordinates, both read-only outside the class.
 */
package modelo

import java.io.Serializable

class AmenidadPlano : Serializable {
    var idAmenidad: String? = null
        private set
    var coordenadas: String? = null
        private set
}
