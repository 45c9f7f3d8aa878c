/*
 * Flattens a GaleriaItem into mutable fields for an image gallery, adding a path field that starts
 * empty.
 */
package modelo

class GaleriaImagenes(valor: GaleriaItem) {
    //DataBase
    var titulo: String? =valor.titulo
    var categoria: String? = valor.categoria
    var idMedia: String? = ""
    var orden: Int = valor.orden
    //App
    var path: String = ""


    /**
     * Runs after the property initializers above, so idMedia becomes the item's image id when
     * imagenRef is set and otherwise stays empty.
     */
    init {
        if (valor.imagenRef!=null){
            this.idMedia=valor.imagenRef!!.idMedia
        }

    }

    /**
     * Builds from an empty GaleriaItem, so titulo and categoria first become null and orden 0,
     * then all four are overwritten with the arguments.
     */
    constructor(
        titulo: String,
        categoria: String,
        idMedia: String,
        orden: Int
    ):this(GaleriaItem()){
        this.titulo=titulo
        this.categoria=categoria
        this.idMedia=idMedia
        this.orden=orden
    }

}
