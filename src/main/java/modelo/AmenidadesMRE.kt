/*
 * Serializable holder of amenities and amenity categories, each a string-keyed map, both read-only
 * outside the class.
 */
package modelo

import java.io.Serializable

class AmenidadesMRE : Serializable {
    var listaAmenidades: Map<String, AmenidadMRE>? = null
        private set
    var categorias: Map<String, CategoriaAmenidadMRE>? = null
        private set
}
