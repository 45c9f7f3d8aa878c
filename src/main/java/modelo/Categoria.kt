/*
 * Serializable named category of places keyed by string; init runs before either constructor's
 * body, so nombre starts empty.
 */
package modelo

import java.io.Serializable

class Categoria : Serializable {
    var nombre: String
    var lugares: Map<String, Lugar>? = null

    constructor()
    constructor(names: String, lugares: Map<String, Lugar>) {
        this.nombre = ""
        this.nombre = names
        this.lugares = lugares
    }

    init {
        nombre = ""
    }
}
