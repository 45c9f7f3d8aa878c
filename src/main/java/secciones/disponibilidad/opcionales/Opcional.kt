/*
 * Holds the display name of an option category, read by Comprimido.setGroupName.
 */
package secciones.disponibilidad.opcionales

class Opcional internal constructor(nombre: String) {
    var opcional: String = ""

    init {
        this.opcional = nombre;
    }
}
