/*
 * Abstract base that only declares the shared unit fields; each subclass supplies their storage
 * and values.
 */
package modelo

/**
 * Fields every unit record shares (UnidadDetalle, UnidadResumen).
 */
abstract class Unidad {
    abstract var id: String
    abstract var nombre: String
    abstract var eliminado: Boolean
    abstract var activo: Boolean
    abstract var orden: Int
    abstract var status: String
}
