/*
 * Top-level corporate model tying together assets, email, search and CRM configs, image, colors,
 * contact media, currencies, developments and leads. Some references, such as colores and
 * desarrollos, are writable from outside; others, such as configCRM and coloresStatus, have
 * private setters, so other code can only read them.
 */
package modelo

class Corporativo {
    var assets: Assets? = null
        private set
    var nombre: String? = null
    var configEmailServices: ConfigEmailServices? = null
        private set
    var configBusqueda: ConfigBusqueda? = null
    var configCRM: ConfigCRM? = null
        private set
    var imagen: ImagenCorporativo? = null
        private set
    var colores: Colores? = null
    var nosotrosUrl: NosotrosUrl? = null
    var mostrarLogoDesarrollos: Boolean = false
        private set
    var duplicarLeads: Boolean = false
        private set
    /**
     * Status colors keyed by string; each entry carries availability and display flags.
     */
    var coloresStatus: Map<String, ColorStatus>? = null
        private set
    var mediosContacto: Map<String, MediosContacto>? = null
    var divisas: Map<String, String>? = null
    var desarrollos: Map<String, DesarrolloResumen>? = null
    var leads: Map<String, Leads>? = null
}
