/*
 * Holds a read-only estatus string whose default is empty.
 */
package modelo

class InfoUsuario {
 val estatus: String = ""
}
