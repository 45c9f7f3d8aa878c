/*
 * Holds the area figures of a unit and turns them into two displays. metrajesFull hands every area
 * field, plus context, to the top-level metrajesFull function and gets back one multi-line text.
 * arrayListMetrajes builds one InfoDpto entry for each positive area. Both read the same nullable
 * area fields and recompute on every read, so they always reflect the current values.
 */
package modelo

import android.content.Context

import java.io.Serializable
import java.util.ArrayList
import java.util.Date

class Metrajes : Serializable {
    val cuotaMantenimiento = 0.0
    val fondoEquipamiento = 0.0
    val fondoGarantia = 0.0
    val fechaEscrituracion: Date? = null
    /**
     * These area fields are nullable, and both views skip an area that is null, zero or negative.
     */
    val areaInterior: Double? = 0.0
    val areaTotal: Double? = 0.0
    val balcon: Double? = 0.0
    val jardin: Double? = 0.0
    val terraza: Double? = 0.0
    val terrazaenEstancia: Double? = 0.0
    val terrazaenRecamara: Double? = 0.0
    val roofGarden: Double? = 0.0
    val alberca: Double? = 0.0
    val cajonesEstacionamiento: String? = ""
    val areaBoma = 0.0
    val areaUtil = 0.0
    val apartado = 0.0
    /**
     * Needed only by metrajesFull; it stays null until a caller assigns it.
     */
    var context: Context? = null

    /**
     * Delegates to the top-level metrajesFull in Prototipo.kt. When context is null, that function
     * falls back to literal Spanish labels.
     */
    val metrajesFull: String
        get() {
        return metrajesFull(context, areaInterior, areaTotal, balcon, jardin, terraza, terrazaenEstancia, terrazaenRecamara, roofGarden, alberca)
    }

    /**
     * Builds a new list on every read, so adding to the result never changes this object.
     */
    val arrayListMetrajes: ArrayList<InfoDpto>
        get() {
        return generarArrayMetrajes(areaInterior, areaTotal, balcon, jardin, terraza, terrazaenEstancia, terrazaenRecamara, roofGarden, alberca)
    }

    /**
     * Adds entries in a fixed order: total, interior, balcón, jardín, terraza, terraza en
     * estancia, terraza en recámara, roof garden, alberca. The text from metrajesFull puts jardín
     * after the terrace types instead.
     */
    private fun generarArrayMetrajes(
        areaInterior: Double?,
        areaTotal: Double?,
        balcon: Double?,
        jardin: Double?,
        terraza: Double?,
        terrazaenEstancia: Double?,
        terrazaenRecamara: Double?,
        roofGarden: Double?,
        alberca: Double?
    ): ArrayList<InfoDpto> {
        val opciones = ArrayList<InfoDpto>()
        // Each check needs a non-null value strictly above zero. toInt truncates, so 85.7 shows as
        // "Área Total 85 m2", and 0.4 passes the check yet shows 0 m2.
        if (areaTotal != null && areaTotal > 0) {
            opciones.add(InfoDpto("icn_1", "Área Total " + areaTotal.toInt() + " m2", "icnMetros"))
        }
        if (areaInterior != null && areaInterior > 0) {
            opciones.add(InfoDpto("icn_2", "Área Interior " + areaInterior.toInt() + " m2", "icnBanio"))
        }
        if (balcon != null && balcon > 0) {
            opciones.add(InfoDpto("icn_3", "Balcón " + balcon.toInt() + " m2", "icnBanio"))
        }
        if (jardin != null && jardin > 0) {
            opciones.add(InfoDpto("icn_3", "Jardín " + jardin.toInt() + " m2", "icnBanio"))
        }
        if (terraza != null && terraza > 0) {
            opciones.add(InfoDpto("icn_3", "Terraza " + terraza.toInt() + " m2", "icnTerraza"))
        }
        if (terrazaenEstancia != null && terrazaenEstancia > 0) {
            opciones.add(InfoDpto("icn_3", "Terraza en Estancia " + terrazaenEstancia.toInt() + " m2", "icnTerraza"))
        }
        if (terrazaenRecamara != null && terrazaenRecamara > 0) {
            opciones.add(InfoDpto("icn_3", "Terraza en Recamara " + terrazaenRecamara.toInt() + " m2", "icnTerraza"))
        }
        if (roofGarden != null && roofGarden > 0) {
            opciones.add(InfoDpto("icn_3", "Roof Garden " + roofGarden.toInt() + " m2", "icnBanio"))
        }
        if (alberca != null && alberca > 0) {
            opciones.add(InfoDpto("icn_12", "Alberca " + alberca.toInt() + " m2", "icnBanio"))
        }

        // The list is empty when every area is null or not above zero.
        return opciones
    }

}
