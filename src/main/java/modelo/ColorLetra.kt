/*
 * Holds one hex color string; Colores groups it with the background and shape colors.
 */
package modelo

class ColorLetra {
    var hexColor: String = ""
}
