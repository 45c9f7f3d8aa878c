/*
 * Read-only record of a latest version string and a mandatory-update flag, each with a separate
 * test counterpart.
 */
package modelo

class VersionesApps {
    var ultimaVersion: String? = null
        private set
    var ultimaVersionTest: String? = null
        private set
    var obligatoria = false
        private set
    var obligatoriaTest = false
        private set
}
