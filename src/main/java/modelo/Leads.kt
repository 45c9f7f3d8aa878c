/*
 * Plain mutable record of one lead's contact and sales fields; every string starts empty, and the
 * class is Serializable.
 */
package modelo

import java.io.Serializable

class Leads: Serializable {
    var seleccionado = false
    var apellidos: String = ""
    var celular: String = ""
    var nota: String = ""
    var desarrollo: String = ""
    var medioContacto: String = ""
    var email: String = ""
    var nombre: String = ""
    var telefono: String = ""
    var vendedor: String = ""
    var id: String = ""
}
