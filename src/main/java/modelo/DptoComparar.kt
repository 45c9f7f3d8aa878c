/*
 * Pairs an id with a name, both set from the constructor and changeable afterwards.
 */
package modelo

class DptoComparar(id: String, nombre: String) {
    var id: String = ""
    var nombre: String = ""

    init {
        this.id = id
        this.nombre = nombre


    }


}
