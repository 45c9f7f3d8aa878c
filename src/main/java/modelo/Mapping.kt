package modelo

class Mapping constructor(coordenada: String, idUnidad: String, status: String, idNivel: String) {

    /**
     * Declared nullable, though the constructor only accepts non-null strings.
     */
    var coordenada: String? = ""
    var idUnidad: String? = ""
    var status: String? = ""
    var marcar: Boolean = false
    var idNivel: String = ""

    init {

        this.status = status
        this.coordenada = coordenada
        this.idUnidad = idUnidad
        this.idNivel = idNivel

    }
}
