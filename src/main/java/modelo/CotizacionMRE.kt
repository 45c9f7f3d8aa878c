/*
 * Mutable bag of strings and image references gathered for one quote: development, unit, client,
 * advisor, bank account and prototype details with a specification list. Unlike most models here
 * it is not Serializable, and it keeps an adapter reference alongside the data.
 */
package modelo

import secciones.disponibilidad.cotizacion.AdapterEsquemas

class CotizacionMRE {
    var adapterX: AdapterEsquemas? = null

    /*<-------------------------------DATOS GENERALES DE DESARROLLO------------------------------>*/
    lateinit var logoDesarrollo: ImagenRef
    var imagen2: ImagenRef? = null
    var desarrollo: String = ""

    /*<-------------------------------DATOS GENERALES DE LA COTIZACION-----------------------------*/
    var imagenCotizacion: ImagenCotizacion? = null
    var torre: String = ""
    var departamento: String = ""
    var fechaEntrega: String = ""
    /**
     * The price is held as text, so no arithmetic happens in this class.
     */
    var precioLista: String = ""

    /*<-------------------------------INFORMACIÓN DEL CLIENTE----------------------------------->*/
    var nombreCte: String = ""
    var correoCte: String = ""
    var telCte: String = ""

    /*<-------------------------------INFORMACIÓN DEL ASESOR Y OFICINA----------------------------------->*/
    var nombreAsesor: String = ""
    var telefonoAsesor: String = ""
    var correoAsesor: String = ""

    /*<-------------------------------INFORMACIÓN de cuenta----------------------------------->*/
    var referencia: String = ""
    var banco: String = ""
    var clabe: String = ""
    var titular: String = ""

    /*<-------------------------------INFORMACION PROTOTIPO Y GRID----------------------------------->*/
    var imagenProto: ImagenRef? = null
    var nombreProto: String = ""
    var metrosProto: String = ""
    /**
     * Starts as an empty list, so callers can append entries without a null check.
     */
    var arrayEspecificaciones: ArrayList<InfoDpto> = ArrayList<InfoDpto>()
}
