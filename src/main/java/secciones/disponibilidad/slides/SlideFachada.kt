/*
 * Facade pages: SlideNombre does all the page work and labels each Fachada with its nombre.
 */
package secciones.disponibilidad.slides

import android.content.Context
import android.graphics.Typeface

import modelo.Fachada

class SlideFachada(context: Context, lista: List<Fachada>, fondoCombos: String?, font: Typeface?) : SlideNombre<Fachada>(context, lista, fondoCombos, font) {

    override fun nombre(item: Fachada): String {
        return item.nombre
    }
}
