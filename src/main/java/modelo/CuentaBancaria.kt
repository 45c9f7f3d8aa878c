/*
 * Serializable bank account data: four strings, each empty by default.
 */
package modelo

import java.io.Serializable

class CuentaBancaria : Serializable {
    var banco: String = ""
    var clabe: String = ""
    var referencia: String = ""
    var titular: String = ""
}
