/*
 * Serializable feature set holding counts of banios, baniosMedios, recamaras and cajones, Boolean
 * room flags, and level, gallery and video ids. The constructor fixes the counts at 0 and the
 * flags at false; Java deserialization skips it, restores the stored values and leaves the
 * transient context null. fullName2 hands the values and context to caracteristicasFull, while
 * arrayListCaracteristicas turns them into ordered InfoDpto rows.
 */
package modelo

import android.content.Context

import java.io.Serializable
import java.util.ArrayList

class Caracteristicas : Serializable {
    val idNivel: String
    val coordenadasNivel: String
    val idGaleriaMini: String
    val videoGaleryKey: String
    var salida: String
    var planoEstacionamiento: ImagenRef? = null
        private set
    @Transient
    var context: Context? = null
    //Enteros
    val banios: Int?
    val baniosMedios: Int?
    val recamaras: Int?
    val cajones: Int?

    //booleanos
    val areaLavado: Boolean?
    val cuartoServicio: Boolean?
    val familyRoom: Boolean?
    val walkinCloset: Boolean?
    val principal: Boolean?
    val cocina: Boolean?
    val livingRoom: Boolean?
    val Terraza: Boolean?

    init {
        // Because the counts and flags are vals, a constructed instance keeps 0 and false, so
        // arrayListCaracteristicas is empty and fullName is "0 0".
        val num0 = 0
        val numbol = false
        banios = num0
        baniosMedios = num0
        recamaras = num0
        areaLavado = numbol
        cajones = num0
        cuartoServicio = numbol
        familyRoom = numbol
        walkinCloset = numbol
        principal = numbol
        idNivel = ""
        coordenadasNivel = ""
        idGaleriaMini = ""
        videoGaleryKey = ""
        cocina = numbol
        livingRoom = numbol
        Terraza = numbol
        salida = ""
    }

    //getters
    val fullName: String
        get() {
            // Joins banios and baniosMedios with a space: 2 and 1 give "2 1", and a null value
            // prints as "null".
            var full = ""
            full += "$banios $baniosMedios"
            return full
        }

    //------------------------------
    // Método para recuperar en texto las características completas
    //------------------------------
    val fullName2: String
        get() {
            // Passes context along with four counts and seven flags; principal is the only one
            // left out.
            return caracteristicasFull(context, banios, baniosMedios, recamaras, areaLavado, cajones, cuartoServicio,
                    familyRoom, walkinCloset, Terraza, cocina, livingRoom)
        }

    /**
     * Builds a new list on every read, so changes to a returned list do not affect later reads.
     */
    val arrayListCaracteristicas: ArrayList<InfoDpto>
        get() = generarArrayCaracteristicas(banios, baniosMedios, recamaras, areaLavado, cajones, cuartoServicio, familyRoom, walkinCloset, Terraza)

    //------------------------------
    // Método encargado de cargar en un array la información necesaria para mostrar las características del departamento
    //------------------------------
    private fun generarArrayCaracteristicas(banios: Int?, baniosMedios: Int?,
                                            recamaras: Int?, areaLavado: Boolean?,
                                            cajones: Int?, cuartoServicio: Boolean?,
                                            familyRoom: Boolean?, walkinCloset: Boolean?, Terraza: Boolean?): ArrayList<InfoDpto> {
        // Rows follow a fixed order: banios, baniosMedios, recamaras, walkinCloset, areaLavado,
        // cajones, cuartoServicio, familyRoom, Terraza; cocina, livingRoom and principal are never
        // listed.
        val temp = ArrayList<InfoDpto>()
        //condicion en caso de mostrar cada una de las caracteristicas por prototipo
        if (banios != null && banios > 0) {
            // A null, zero or negative count adds no row; 1 gives "1 Baño" and 3 gives "3 Baños",
            // and the other counts follow the same singular/plural rule.
            temp.add(InfoDpto("icn_5", if (banios == 1) "1 Baño" else "$banios Baños", "icnBanio"))
        }
        if (baniosMedios != null && baniosMedios > 0) {
            temp.add(InfoDpto("icn_5", if (baniosMedios == 1) "1 Medio Baño" else "$baniosMedios Medios Baños", "icnBanio"))
        }
        if (recamaras != null && recamaras > 0) {
            temp.add(InfoDpto("icn_4", if (recamaras == 1) "1 Recámara" else "$recamaras Recámaras", "icnRecamara"))
        }
        // A null flag counts as false, so only an explicit true adds a row.
        if (walkinCloset != null && walkinCloset) {
            temp.add(InfoDpto("icn_3", "WalkinCloset", "icnCloset"))
        }
        if (areaLavado != null && areaLavado) {
            temp.add(InfoDpto("icn_9", "Área de lavado", "icnLavado"))
        }
        if (cajones != null && cajones > 0) {
            temp.add(InfoDpto("icn_11", if (cajones == 1) "1 Cajón" else "$cajones Cajones", "icnBanio"))
        }
        if (cuartoServicio != null && cuartoServicio) {
            temp.add(InfoDpto("icn_10", "Cuarto de Servicio", "icnBanio"))
        }
        if (familyRoom != null && familyRoom) {
            temp.add(InfoDpto("icn_6", "Family Room", "icnFamilyroom"))
        }
        if (Terraza != null && Terraza) {
            temp.add(InfoDpto("icn_3", "Terraza", "icnTerraza"))
        }
        return temp
    }
}
