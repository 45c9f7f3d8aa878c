/*
 * Menu entry holding its text and an active flag, both taken from the constructor.
 */
package modelo

class Menu constructor(texto:String, activo: Boolean) {
    var texto:String = ""
    var activo:Boolean = false

    init {
        this.texto = texto
        this.activo = activo
    }
}
