/*
 * Serializable button style made of four nullable colors, each assignable only inside the class.
 */
package modelo

import java.io.Serializable

class Boton : Serializable {
    var colorBoton: Color? = null
        private set
    var colorLetra: Color? = null
        private set
    var colorContorno: Color? = null
        private set
    var colorDosBoton: Color? = null
        private set
}
