/*
 * Mutable copy of a MenuItem, extended with an icon name, an icon colour and a selection flag that
 * the source lacks.
 */
package modelo

class MenuItem23 constructor(menu: MenuItem){
    var titulo: String? = null
    var icono: String? = null
    var storyboardID: String? = null
    var nombreIcon: String = ""
    var colorIcon: String = ""
    var posicion: Int = 0
    var activo: Boolean = false
    var galeriaKey: String? = null
    var seleccionado: Boolean = false

    init{
        // Icon name and colour start empty here; only the six MenuItem fields come from the
        // argument, and seleccionado stays false.
        this.nombreIcon = ""
        this.colorIcon = ""
        this.activo = menu.activo
        this.icono = menu.icono
        this.posicion = menu.posicion
        this.titulo = menu.titulo
        this.storyboardID = menu.storyboardID
        this.galeriaKey = menu.galeriaKey
    }
}
