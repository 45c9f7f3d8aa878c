package modelo

/**
 * Unlike the other model classes, Asesor is not Serializable, so it cannot be passed wherever a
 * Serializable is required.
 */
class Asesor {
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
