/*
 * Serializable pair of level-view flags, both false by default and read-only from outside.
 */
package modelo

import java.io.Serializable

class ConfiguracionVistaNivel : Serializable {
    var mostrarVistaNivel: Boolean = false
        private set
    var seleccionarTodosPorNivel: Boolean = false
        private set
}
