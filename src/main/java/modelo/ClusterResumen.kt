package modelo

import java.io.Serializable

/**
 * ClusterResumen adds to Cluster its place in the search list, and is Serializable.
 */
class ClusterResumen : Cluster(), Serializable {
    // Place of the tower in the search list of the availability section.
    var oSinFachada: Int = 0
}
