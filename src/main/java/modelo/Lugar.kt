/*
 * Describes a place by an optional geographic point, an optional thumbnail reference, an address
 * and a name, all set from the constructor.
 */
package modelo

import com.google.firebase.firestore.GeoPoint
import java.io.Serializable

class Lugar constructor(
    coordenadas: GeoPoint?,
    miniatura: ImagenRef?,
    direccion: String,
    nombre: String): Serializable {
    var coordenadas: GeoPoint? = null
    var miniatura: ImagenRef? = null
    var direccion: String = ""
    var nombre: String = ""
    init {
        this.coordenadas = coordenadas
        this.miniatura = miniatura
        this.direccion = direccion
        this.nombre = nombre
    }

    /**
     * The no-argument constructor gives null coordinates and thumbnail and empty strings, which
     * Firestore's object mapping requires for deserialization.
     */
    constructor() : this(null, null, "", "")
}
