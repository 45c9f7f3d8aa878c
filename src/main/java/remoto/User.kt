/*
 * Holds one user's id, email, name and school as parsed fields.
 */
package remoto

data class User(val id: Int, val email: String, val name: String, val school: String)
