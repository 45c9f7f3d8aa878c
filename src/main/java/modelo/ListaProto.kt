/*
 * Groups a list of Prototipo entries under a name; the list starts empty.
 */
package modelo

import java.util.ArrayList

class ListaProto {

    var nombre: String = ""
    var prototipo: ArrayList<Prototipo> = arrayListOf()

}
