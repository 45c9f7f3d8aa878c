/*
 * Declares one callback that receives a UnidadDetalle together with a boolean agregar flag.
 */
package secciones.comparador

import modelo.UnidadDetalle

interface DepartamentoSeleccionado {
    fun departamentoSeleccionado(index:UnidadDetalle,agregar: Boolean)
}
