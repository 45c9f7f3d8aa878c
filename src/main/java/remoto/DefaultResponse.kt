/*
 * Holds a reply made of an error flag and a message text.
 */
package remoto

data class DefaultResponse(val error: Boolean, val message: String)
