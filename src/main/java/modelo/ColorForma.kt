/*
 * Mutable holder for one hex color string, empty until assigned.
 */
package modelo

class ColorForma {
    var hexColor: String = ""
}
