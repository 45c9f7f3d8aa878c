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
    // Position of the mapping among those drawn, when the caller records it.
    var id: Int? = null

    init {

        this.status = status
        this.coordenada = coordenada
        this.idUnidad = idUnidad
        this.idNivel = idNivel

    }
}
