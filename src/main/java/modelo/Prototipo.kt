/*
 * Defines the Prototipo record plus two top-level functions that turn room data and area data into
 * bullet-style multi-line text. Each function appends lines in a fixed order. Labels come from
 * Android string resources when a Context is given, and from literal Spanish text otherwise.
 * Metrajes.metrajesFull calls the second function with its own fields.
 */
package modelo

import android.content.Context

import mx.valrofen.R
import java.io.Serializable

class Prototipo : Serializable {
    val id: String = ""
    var nombre: String = ""
    var idCategoria: String? = null
    var nombreCluster: String = ""
    var ordenCluster: Int = 0
    var nombreComercial: String? = null
    val clusters: Map<String, Boolean>? = null
    val caracteristicas: Caracteristicas? = null
    val imagenes: Galeria? = null
    val imagenRef: ImagenRef? = null
    var variantes: Map<String, Boolean>? = null
    /**
     * When non-null, it supplies the area text and the area entry list through Metrajes.
     */
    val metrajes: Metrajes? = null
    val activo: Boolean = false
    val orden: Int = 0
}

/**
 * Null counts act as zero and null flags as false, so all-null input gives an empty string.
 */
fun caracteristicasFull(
    context: Context?,
    banios: Int?,
    baniosMedios: Int?,
    recamaras: Int?,
    areaLavado: Boolean?,
    cajones: Int?,
    cuartoServicio: Boolean?,
    familyRoom: Boolean?,
    walkinCloset: Boolean?,
    terraza: Boolean?,
    cocina: Boolean?,
    livingRoom: Boolean?
): String {
    var result = ""
    // With no context, recamaras 3 gives "·3 Recámaras" and recamaras 1 gives "·1 Recámara", each
    // followed by a newline.
    result += if ((recamaras ?: 0) > 0) {
        val recamara = context?.getString(R.string.prototipo_recamaras) ?: "Recámara"
        "" + if (recamaras == 1)
            "·$recamaras $recamara\n"
        else
            "·$recamaras $recamara" + "s\n"
    } else
        ""

    var baniosS = ""
    var baño = context?.getString(R.string.prototipo_banios) ?: "Baño"
    // With baniosMedios 1, baniosS becomes "1/2" and the label is already made plural.
    if ((baniosMedios ?: 0) > 0) {
        baniosS = "$baniosMedios/2"
        baño = (context?.getString(R.string.prototipo_banios) ?: "Baño") + "s"
    }
    // The half-bath fraction sits between the count and the label, so banios 2 with baniosMedios 1
    // reads 2, then 1/2, then Baños. Nothing is added when banios is null or zero, even if
    // baniosMedios is positive.
    if ((banios ?: 0) > 0)
        result += "· " + banios + " " + baniosS + " " + "" + if (banios == 1)
            "· $baño\n"
        else
            // with half baths the label is already plural
            " " + baño + (if ((baniosMedios ?: 0) > 0) "" else "s") + "\n"

    // Each flag must be exactly true; null and false both skip the line.
    if (cocina == true)
        result += "· ${(context?.getString(R.string.prototipo_cocina) ?: "Cocina")} \n"

    if (livingRoom == true)
        result += "· ${(context?.getString(R.string.prototipo_estancia) ?: "Estancia") + "/" + (context?.getString(
            R.string.prototipo_comedor
        ) ?: "Comedor")} \n"

    // The walk-in closet, family room and service room labels are fixed text, not resources, so
    // they read the same in every locale.
    if (walkinCloset == true)
        result += "· Walk-in closet \n"

    if (familyRoom == true)
        result += "· Family Room \n"

    if (areaLavado == true)
        result += "· ${(context?.getString(R.string.prototipo_lavado) ?: "Área de lavado")} \n"

    if (cuartoServicio == true)
        result += "· Cuarto de servicio \n"

    return result
}

/**
 * Appends one line for each positive area, treating null as 0.0. The order is total, interior,
 * balcón, terraza, terraza en estancia, terraza en recámara, jardín, roof garden, alberca. Values
 * keep Double's string form, so 85.0 shows as "85.0 m²" and 85.5 as "85.5 m²".
 */
fun metrajesFull(
    context: Context?,
    areaInterior: Double?,
    areaTotal: Double?,
    balcon: Double?,
    jardin: Double?,
    terraza: Double?,
    terrazaenEstancia: Double?,
    terrazaenRecamara: Double?,
    roofGarden: Double?,
    alberca: Double?
): String {
    var result = ""
    // The total area line ends with two newlines, which leaves a blank line after it.
    result += if ((areaTotal ?: 0.0) > 0.0) {
        val areaT = context?.getString(R.string.prototipo_area_total) ?: "Área Total"
        "$areaT $areaTotal m²\n\n"
    } else
        ""
    result += if ((areaInterior ?: 0.0) > 0.0) {
        val areaI = context?.getString(R.string.prototipo_area_interior) ?: "Área Interior"
        areaI + " $areaInterior m²\n"
    } else
        ""
    result += if ((balcon ?: 0.0) > 0.0) {
        val balcón = context?.getString(R.string.prototipo_balcon) ?: "Balcón"
        balcón + " $balcon m²\n"
    } else
        ""
    result += if ((terraza ?: 0.0) > 0.0) {
        val terr = context?.getString(R.string.prototipo_terraza) ?: "Terraza"
        terr + " $terraza m²\n"
    } else
        ""
    result += if ((terrazaenEstancia ?: 0.0) > 0.0) {
        // With a context, this label joins two resource strings with a space; without one, it is a
        // single literal.
        val tEstancia = if (context != null) context.getString(R.string.prototipo_terraza) + " " +
                context.getString(R.string.prototipo_estancia) else "Terraza estancia"
        tEstancia + " $terrazaenEstancia m²\n"
    } else
        ""
    result += if ((terrazaenRecamara ?: 0.0) > 0.0) {
        val tRec = if (context != null) context.getString(R.string.prototipo_terraza) + " " +
                context.getString(R.string.prototipo_recamaras) else "Terraza recámara"
        tRec + " $terrazaenRecamara m²\n"
    } else
        ""
    result += if ((jardin ?: 0.0) > 0.0) {
        val jard = context?.getString(R.string.prototipo_jardin) ?: "Jardín"
        jard + " $jardin m²\n"
    } else
        ""
    // The Roof Garden label is fixed text in every locale.
    result += if ((roofGarden ?: 0.0) > 0.0) {
        "Roof Garden $roofGarden m²\n"
    } else
        ""
    // The alberca line has no trailing newline. When alberca is absent, the result ends with the
    // newline of the last line present.
    result += if ((alberca ?: 0.0) > 0.0) {
        val alb = context?.getString(R.string.prototipo_alberca) ?: "Alberca"
        "$alb $alberca m²"
    } else
        ""

    // The result is empty when no area is above zero.
    return result
}
