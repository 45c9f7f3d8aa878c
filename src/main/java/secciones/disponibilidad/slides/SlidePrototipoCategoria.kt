/*
 * Prototype-category pages: SlideNombre builds each page, and this subclass supplies the
 * CategoriaPrototipo's nombre as its label.
 */
package secciones.disponibilidad.slides

import android.content.Context
import android.graphics.Typeface

import modelo.CategoriaPrototipo

class SlidePrototipoCategoria(context: Context, lista: List<CategoriaPrototipo>, fondoCombos: String?, font: Typeface?) : SlideNombre<CategoriaPrototipo>(context, lista, fondoCombos, font) {

    override fun nombre(item: CategoriaPrototipo): String {
        return item.nombre
    }
}
