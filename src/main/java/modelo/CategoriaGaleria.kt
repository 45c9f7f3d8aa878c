/*
 * Gallery category name paired with a mutable selected flag; unlike its neighbors, it is not
 * Serializable.
 */
package modelo

class CategoriaGaleria(var categoria: String, var seleccionado: Boolean)
