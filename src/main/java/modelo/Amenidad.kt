/*
 * Serializable amenity record whose non-null text fields start empty in init, with subcategoria
 * starting as a single space.
 */
package modelo

import java.io.Serializable

class Amenidad : Serializable {
    var id: String
    var nombre: String
    var terreno: String? = null
    var coordenadas: String
    var galeria: Galeria? = null
    var subcategoria: String
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var categoria: CategoriaAmenidad
    var caracteristicas: String? = null

    init {
        nombre = ""
        subcategoria = " "
        id = ""
        coordenadas = ""
    }
}
