/*
 * Pairs a UnidadDetalle with a tower name and an optional Nivel.
 */
package modelo

class UnidadCotizar(unidadDetalle: UnidadDetalle, torre: String, nivel: Nivel?) {
    var unidadDetalle:UnidadDetalle = UnidadDetalle()
    var torre: String =""
    var nivel : Nivel? =null

    /**
     * The constructor arguments overwrite the property defaults here, so the default
     * UnidadDetalle() is replaced right after creation.
     */
    init {
        this.unidadDetalle = unidadDetalle
        this.torre = torre
        this.nivel = nivel
    }


}
