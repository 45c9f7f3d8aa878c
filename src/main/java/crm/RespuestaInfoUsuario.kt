/*
 * Holds a user's id, name and email, each empty by default.
 */
package crm

class RespuestaInfoUsuario {
    var user_id: String = ""
    var name: String = ""
    var email: String = ""
}
