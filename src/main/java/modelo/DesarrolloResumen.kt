/*
 * Summary of a development built on Desarrollo, filled either from seven values or from another
 * summary.
 */
package modelo

class DesarrolloResumen : Desarrollo {
    constructor() : super() {

    }

    /**
     * Delegates to the no-argument constructor first, which runs Desarrollo's constructor, then
     * overwrites these seven fields.
     */
    constructor(id: String, orden: Int, nombreCorto: String, eliminado: Boolean, imagenPortada: ImagenRef?, imagenLogo: ImagenRef?, enApp: Boolean) : this() {
        this.id = id
        this.nombreCorto = nombreCorto
        this.orden = orden
        this.eliminado = eliminado
        this.imagenPortada = imagenPortada
        this.imagenLogo = imagenLogo
        this.enApp = enApp
    }

    /**
     * Assigns the same seven fields from the source summary; other Desarrollo fields keep what the
     * no-argument constructor gave them.
     */
    constructor(desarrolloResumen: DesarrolloResumen) : this() {
        this.id = desarrolloResumen.id
        this.nombreCorto = desarrolloResumen.nombreCorto
        this.orden = desarrolloResumen.orden
        this.eliminado = desarrolloResumen.eliminado
        this.imagenPortada = desarrolloResumen.imagenPortada
        this.imagenLogo = desarrolloResumen.imagenLogo
        this.enApp = desarrolloResumen.enApp
    }

}
