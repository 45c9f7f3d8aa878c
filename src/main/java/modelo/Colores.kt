/*
 * Groups the nullable background, shape and letter colors; Corporativo holds one instance.
 */
package modelo

class Colores {
    var colorFondo: ColorFondo? = null
    var colorForma: ColorForma? = null
    var colorLetra: ColorLetra? = null
}
