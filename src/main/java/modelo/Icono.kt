/*
 * Serializable holder of one asset-pack icon; its fields start as empty strings or null until a
 * caller sets them.
 */
package modelo

import java.io.Serializable

/**
 * An icon of the corporativo's asset pack (Assets.menu / Assets.prototipo): the file name inside
 * the unpacked pack, its display name and its colour.
 */
class Icono : Serializable {
    var icono: String = ""
    var nombre: String = ""
    var color: Color? = null
}
