/*
 * Mutable copy of a MenuItem: the constructor copies all six of its fields, after which this
 * object can be edited without changing the source.
 */
package modelo

class MenuItem2 constructor(menu: MenuItem){
    var titulo: String? = null
    var icono: String? = null
    var storyboardID: String? = null
    var posicion: Int = 0
    var activo: Boolean = false
    var galeriaKey: String? = null

    init{
        this.activo = menu.activo
        this.icono = menu.icono
        this.posicion = menu.posicion
        this.titulo = menu.titulo
        this.storyboardID = menu.storyboardID
        this.galeriaKey = menu.galeriaKey
    }
}
