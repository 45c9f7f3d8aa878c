/*
 * Holds an entry with an id, name, image reference and order, plus active and deleted flags.
 */
package modelo

import java.io.Serializable

class Nivelesestacionamientos : Serializable {
    val id: String? = ""
    val nombre: String? = ""
    val imagenRef: ImagenRef? = null
    val activo:Boolean=false
    val orden:Int=0
    val eliminado:Boolean=false
}
