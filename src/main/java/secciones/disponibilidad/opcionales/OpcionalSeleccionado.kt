/*
 * Holds one selected optional's name, price, id string, group and image view, copied into mutable
 * properties when it is constructed.
 */
package secciones.disponibilidad.opcionales

import android.widget.ImageView

class OpcionalSeleccionado(nombre: String, precio: Double, randomId: String, grupo: Int, imagenMaterial: ImageView) {
    var opcional = ""
    var precio = 0.0
    var randomId = ""
    var grupo = 0
    /**
     * Set in init, so it is initialized once construction finishes.
     */
    lateinit var imagenMaterial: ImageView

    init {
        opcional = nombre
        this.precio = precio
        this.randomId = randomId
        this.grupo = grupo
        this.imagenMaterial = imagenMaterial
    }


}
