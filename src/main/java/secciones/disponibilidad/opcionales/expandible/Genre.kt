/*
 * A titled expandable group of Artist items that also carries an icon resource id. Equality and
 * hashing use only that id, so groups with the same icon compare equal whatever their title or
 * items.
 */
package secciones.disponibilidad.opcionales.expandible

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

class Genre
(title: String?, items: List<Artist>?, val iconResId: Int) : ExpandableGroup<Artist>(title, items)
{
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false

        val genre = o as Genre?

        return iconResId == genre!!.iconResId
    }

    override fun hashCode(): Int {
        return iconResId
    }
}
