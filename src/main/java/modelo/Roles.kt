/*
 * Holds a role name and a map from desarrollo keys to boolean flags.
 */
package modelo

class Roles {
    val nombre = ""
    var desarrollos: Map<String, Boolean>? = null
        private set
}
