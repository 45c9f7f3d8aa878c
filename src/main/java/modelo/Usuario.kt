/*
 * User record with names, id, role, type and info, plus maps of corporativos and roles, a
 * favourite corporativo and an optional Asesor.
 */
package modelo

class Usuario {
    var info: InfoUsuario? = null
        private set
    val apellidos = ""
    val id = ""
    val nombre = ""
    val rol = ""
    /**
     * tipo is a val fixed at "Broker", while every other string val here starts empty.
     */
    val tipo = "Broker"
    var corporativos: Map<String, Boolean>? = null
        private set
    var corporativoFavorito: String? = null
        private set
    var roles: Map<String, String>? = null
        private set
    var infoAsesor: Asesor? = null
        private set
}
