/*
 * Holds a URL string and a flag marking it as external; both fields are mutable.
 */
package modelo

import java.io.Serializable

class NosotrosUrl : Serializable {
    var url: String = ""
    var esUrlExterna: Boolean = false
}
