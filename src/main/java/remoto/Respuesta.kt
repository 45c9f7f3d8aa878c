/*
 * Holds a reply of a numeric status and a message string.
 */
package remoto

data class Respuesta (val status:Int,  val msg:String)
