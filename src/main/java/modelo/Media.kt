/*
 * Mutable description of a media item: identity, name, path, signature, owning development and
 * active/deleted flags, all set once from the constructor.
 */
package modelo

class Media constructor(
    activo: Boolean,
    eliminado: Boolean,
    firma: String,
    id: String,
    idDesarrollo: String?,
    nombre: String,
    path: String
){
    var firma: String = ""
    var id: String = ""
    var nombre: String = ""
    var path: String = ""
    var activo: Boolean = false
    var eliminado: Boolean = false
    /**
     * This is the only nullable field, so a media item may carry no development id.
     */
    var idDesarrollo: String? = null

    init {
        this.activo = activo
        this.eliminado = eliminado
        this.firma = firma
        this.id = id
        this.idDesarrollo = idDesarrollo
        this.nombre = nombre
        this.path = path
    }
}
