/*
 * Serializable amenity record whose subcategory and category are maps of keys to Boolean flags;
 * from outside the class, only isSeleccionado and coordenadas can be assigned.
 */
package modelo

import java.io.Serializable

class AmenidadMRE : Serializable {
    val id: String = ""
    val nombre: String = ""
    val caracteristicas: String = ""
    var subcategoria: Map<String, Boolean>? = null
        private set
    var categoria: Map<String, Boolean>? = null
        private set
    var galeria: Galeria? = null
        private set
    var terreno: String? = null
        private set
    val idDesarrollo: String = ""
    var isSeleccionado = false
    var eliminado = false
        private set
    var coordenadas: String = ""
}
