/*
 * Callback interface whose single method has the interface's own name and takes the tapped unit's
 * index.
 */
package secciones.disponibilidad.cotizacion2

/**
 * Told which unit of the level plan (MapaNivelZoom) was tapped, as an index into its mappings.
 */
interface VistaMapaEventNivel {
    fun VistaMapaEventNivel(index: Int)
}
