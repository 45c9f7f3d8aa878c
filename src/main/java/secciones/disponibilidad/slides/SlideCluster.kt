/*
 * Pager adapter for ClusterResumen lists: SlideNombre builds every page, and this class only
 * supplies the item's nombre as the label.
 */
package secciones.disponibilidad.slides

import android.content.Context
import android.graphics.Typeface

import modelo.ClusterResumen

class SlideCluster(context: Context, lista: List<ClusterResumen>, fondoCombos: String?, font: Typeface?) : SlideNombre<ClusterResumen>(context, lista, fondoCombos, font) {

    override fun nombre(item: ClusterResumen): String {
        return item.nombre
    }
}
