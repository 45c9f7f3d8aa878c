package modelo

import java.io.Serializable

/**
 * Serializable like the other model classes, so a DesarrolloDetalle that holds advisers can be
 * serialized.
 */
class Asesor : Serializable {
    val id: String = ""
    var nombre: String
    var callcenter: String
    var celular: String
    var email: String

    init {
        nombre = ""
        callcenter = ""
        celular = ""
        email = ""
    }
}
