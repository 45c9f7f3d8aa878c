/*
 * Serializable amenity category with a name, optional color, selection flag and sort order; only
 * the flag can be assigned from outside.
 */
package modelo

import java.io.Serializable

class CategoriaAmenidad : Serializable {
    val nombre: String = ""
    var color: ColorPersonalizado? = null
        private set
    var isSeleccionado = false
    var orden = 0
        private set
}
