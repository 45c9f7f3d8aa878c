/*
 * Prototype pages: SlideNombre inflates and styles each page, labelled here with the Prototipo's
 * nombre.
 */
package secciones.disponibilidad.slides

import android.content.Context
import android.graphics.Typeface

import modelo.Prototipo

class SlidePrototipo(context: Context, lista: List<Prototipo>, fondoCombos: String?, font: Typeface?) : SlideNombre<Prototipo>(context, lista, fondoCombos, font) {

    override fun nombre(item: Prototipo): String {
        return item.nombre
    }
}
