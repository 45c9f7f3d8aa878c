/*
 * Minimal Serializable Unidad that declares only the overridden id, name, status, active, deleted
 * and order fields.
 */
package modelo

import java.io.Serializable

class UnidadResumen : Unidad(), Serializable {
    override var id: String = ""
    override var nombre: String=""
    override var status: String=""
    override var activo: Boolean=false
    override var eliminado: Boolean=false
    override var orden: Int=0
}
