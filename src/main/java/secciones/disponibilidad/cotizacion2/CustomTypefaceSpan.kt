/*
 * Span that swaps the paint's typeface for newType both when measuring and when drawing, so
 * measured widths match the drawn glyphs.
 */
package secciones.disponibilidad.cotizacion2

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

/**
 * A TypefaceSpan that draws its text with the given Typeface (a font loaded from the assets).
 */
class CustomTypefaceSpan(family: String, private val newType: Typeface) : TypefaceSpan(family) {

    override fun updateDrawState(ds: TextPaint) {
        aplicar(ds)
    }

    override fun updateMeasureState(paint: TextPaint) {
        aplicar(paint)
    }

    /**
     * family only reaches the superclass; the typeface set here is always newType.
     */
    private fun aplicar(paint: Paint) {
        paint.typeface = newType
    }
}
