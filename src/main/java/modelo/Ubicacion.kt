/*
 * Serializable location record with a name, an address, a keyed Categoria map, Firestore GeoPoint
 * coordinates and two image references.
 */
package modelo

import com.google.firebase.firestore.GeoPoint

import java.io.Serializable

class Ubicacion : Serializable {
    val nombre = ""
    val direccion = ""
    var categorias: Map<String, Categoria>? = null
        private set
    var coordenadas: GeoPoint? = null
        private set
    /**
     * Unlike croquis, logo keeps a public setter, so outside code can replace it.
     */
    var logo: ImagenRef? = null
    var croquis: ImagenRef? = null
        private set
}
