/*
 * Serializable holder of amenity plans keyed by string, readable but not assignable from outside.
 */
package modelo

import java.io.Serializable

class Amenidades : Serializable {
    var planos: Map<String, PlanoAmenidad>? = null
        private set
}
