/*
 * Expandable group for one category of optional extras, built from a list of ModeloExpandible2
 * children and an Opcional that names it.
 */
package secciones.disponibilidad.opcionales

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

class ModeloExpandible internal constructor(id: String, items: List<ModeloExpandible2>?, tarjeta: Opcional) :
    ExpandableGroup<ModeloExpandible2>(id, items) {
    var wa: String? = null
    var producto: Opcional = tarjeta
    var id: String = id
    /**
     * Alias of producto: both reading and writing it go through the same backing value.
     */
    var tarjeta: Opcional
        get() = producto
        set(producto) {
            this.producto = producto
        }
}
