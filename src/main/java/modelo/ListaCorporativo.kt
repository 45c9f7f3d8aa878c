/*
 * Pairs a name with a selection flag, both copied in from the constructor.
 */
package modelo

class ListaCorporativo constructor(nombre: String, seleccionado: Boolean) {

    var nombre: String = ""
    var seleccionado: Boolean = false

    init {
        this.nombre = nombre
        this.seleccionado = seleccionado
    }
}
