/*
 * Single-method callback through which a ClusterDetalle is handed to the implementer.
 */
package utilerias

import modelo.ClusterDetalle

interface MyCallbackClusterDetalle {
    fun onCallback(clusterDetalle: ClusterDetalle)
}
