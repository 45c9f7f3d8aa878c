/*
 * Serializable group of AmenidadMRE entries with an id and a name, which can be built empty or
 * fully filled.
 */
package modelo

import java.io.Serializable

class SubcategoriaAmenidadMRE : Serializable {
    var id: String =
        ""
    var nombre: String =
        ""
    var lugares: ArrayList<AmenidadMRE>? = null

    /**
     * The no-argument constructor leaves id and nombre empty and lugares null, so callers must
     * handle a null list.
     */
    constructor()

    constructor(id: String, nombre: String, lugares: ArrayList<AmenidadMRE>) {
        this.id = id
        this.nombre = nombre
        this.lugares = lugares
    }
}
