/*
 * Keeps mutable URL settings, shared across the process; urlRoot feeds ConfiguracionRetrofit.
 */
package remoto

class Servicios {
    companion object {
        var urlRoot: String? = null
        var urlPDFs: String = ""
        var urlCroquis: String? = null
        var urlVideo: String? = null
    }
}
