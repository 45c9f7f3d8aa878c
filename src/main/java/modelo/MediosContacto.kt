/*
 * A contact channel: a read-only id plus a mutable name.
 */
package modelo

class MediosContacto {
    val id: String = ""
    var nombre: String = ""
}
