/*
 * Declares one callback that hands an Int index to its implementer.
 */
package secciones.clubOrigina

interface MapeoTouch {
  fun mapeoTouch(index:Int);
}
