/*
 * Pairs an error flag and a message with a User record in one reply.
 */
package remoto

data class LoginResponse(val error: Boolean, val message: String, val user: User)
