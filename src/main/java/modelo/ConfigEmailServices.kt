/*
 * Four read-only URL strings, each defaulting to empty.
 */
package modelo

class ConfigEmailServices {
    val urlCroquis: String = ""

    val urlPDFs: String = ""

    val urlRoot: String = ""

    val urlVideo: String = ""
}
