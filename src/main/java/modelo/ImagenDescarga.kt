/*
 * Mutable record for a downloaded image, with signature, development id, status flags, name, path,
 * type and cache; unlike its neighbors it is not Serializable.
 */
package modelo

class ImagenDescarga {
    var firma: String = ""
    var idDesarrollo: String = ""
    var activo: Boolean = false
    var eliminado: Boolean = false
    var nombre: String = ""
    var path: String = ""
    var tipo: String = ""
    var cache: String = ""

}
