/*
 * Holds three parallel slots, each made of an optional string, an id, a name and a logo, plus an
 * integer item. Unlike the other model classes here, it is not Serializable.
 */
package modelo

class Portada {
    var portada1: String? = null
    var portada2: String? = null
    var portada3: String? = null
    var id1: String? = null
    var id2: String? = null
    var id3: String? = null
    var nombre: String = ""
    var nombre2: String = ""
    var nombre3: String = ""
    var logo1: ImagenRef? = null
    var logo2: ImagenRef? = null
    var logo3: ImagenRef? = null
    var item:Int= 0
}
