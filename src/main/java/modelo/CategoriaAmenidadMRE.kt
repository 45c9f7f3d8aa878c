/*
 * Serializable amenity category whose fields are all public and mutable, holding its subcategories
 * in a string-keyed map.
 */
package modelo

import java.io.Serializable

class CategoriaAmenidadMRE : Serializable {
    var id: String = ""
    var nombre: String = ""
    var orden = 0
    var subcategorias: Map<String, SubcategoriaAmenidadMRE>? = null
    var color: ColorPersonalizado? = null
    var isSeleccionado = false
}
