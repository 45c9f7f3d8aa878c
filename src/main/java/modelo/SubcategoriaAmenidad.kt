/*
 * Groups a mutable list of Amenidad entries under one mutable title.
 */
package modelo

class SubcategoriaAmenidad(
        var titulo: String,
        var lugares: ArrayList<Amenidad>
)
