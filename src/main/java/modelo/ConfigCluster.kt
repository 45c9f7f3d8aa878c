/*
 * Serializable cluster options: prototype categories keyed by string, an activation flag and an
 * edit flag, all read-only from outside.
 */
package modelo

import java.io.Serializable

class ConfigCluster : Serializable {
    var categoriasPrototipos: Map<String, CategoriaPrototipo>? = null
        private set
    var categoriasPrototiposActivos: Boolean? = null
        private set
    var editarPrototipo: Boolean = false
        private set
}
