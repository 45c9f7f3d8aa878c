package modelo

import java.io.Serializable

class Prototipo : Serializable {
    val id: String = ""
    var nombre: String = ""
    var idCategoria: String? = null
    var nombreCluster: String = ""
    var ordenCluster: Int = 0
    var nombreComercial: String? = null
    /**
     * Both maps use only their keys as a set of ids; the Boolean values hold flags.
     */
    val clusters: Map<String, Boolean>? = null
    val caracteristicas: Caracteristicas? = null
    val imagenes: Galeria? = null
    val imagenRef: ImagenRef? = null
    var variantes: Map<String, Boolean>? = null
    /**
     * Null when there are no measurements, so check for null before building lists.
     */
    val metrajes: Metrajes? = null
    val activo: Boolean = false
    val orden: Int = 0
}
