/*
 * Unit row that is never a header. section points at its tower header. unidadDetalle is a second
 * name for unidad, which must be set before either is read.
 */
package secciones.filtro_comparador

import modelo.UnidadDetalle

class ChildModel(private val section: Int) : Section {

    var child = ""
    override val isHeader = false
    override lateinit var unidad: UnidadDetalle

    var unidadDetalle: UnidadDetalle
        get() = unidad
        set(value) {
            unidad = value
        }

    override fun sectionPosition(): Int {
        return section
    }
}
