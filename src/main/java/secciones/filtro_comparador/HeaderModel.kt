/*
 * Tower header row: isHeader is always true, header holds its title (also settable through
 * setheader), and section is returned unchanged.
 */
package secciones.filtro_comparador

import modelo.UnidadDetalle

class HeaderModel(private val section: Int) : Section {

    var header = ""
    override val isHeader = true
    override lateinit var unidad: UnidadDetalle

    fun setheader(header: String) {
        this.header = header
    }

    override fun sectionPosition(): Int {
        return section
    }
}
