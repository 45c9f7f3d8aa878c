/*
 * Mutable holder of a name, an order, a selection flag, a plano image and an Amenidad map keyed by
 * string.
 */
package modelo

import java.io.Serializable

class PlanoAmenidad : Serializable {
    var isSeleccionado = false

    var nombre = ""

    var lugares: MutableMap<String, Amenidad>? = null

    var plano: ImagenRef? = null

    var orden = 0
}
