/*
 * Lets one list mix HeaderModel and ChildModel rows and tell them apart by isHeader.
 */
package secciones.filtro_comparador

import modelo.UnidadDetalle

/**
 * A row of the search list: a tower header or one of its units. sectionPosition() is the index of
 * the row's header in the same list (a header's is its own).
 */
interface Section {
    val isHeader: Boolean
    var unidad: UnidadDetalle
    fun sectionPosition(): Int
}
