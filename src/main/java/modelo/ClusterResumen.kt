package modelo

import java.io.Serializable

/**
 * ClusterResumen adds nothing to Cluster except being Serializable.
 */
class ClusterResumen : Cluster(), Serializable
