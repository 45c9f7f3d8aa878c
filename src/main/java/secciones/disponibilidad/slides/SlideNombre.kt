/*
 * instantiateItem inflates every page anew, adds it to the container and returns it as its own
 * key. That is why isViewFromObject is plain equality and destroyItem only removes that view. No
 * pages are cached, and subclasses supply only nombre.
 */
package secciones.disponibilidad.slides

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import mx.valrofen.R

/**
 * The pages of the tower, facade, prototype and prototype-category pagers: one page per item of
 * the list, showing its name on the fondoCombos colour (a "#RRGGBB" string) in the given font.
 */
abstract class SlideNombre<T>(private val context: Context, private val lista: List<T>, private val fondoCombos: String?, private val font: Typeface?) : PagerAdapter() {

    abstract fun nombre(item: T): String

    override fun getCount(): Int {
        return lista.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val vista = LayoutInflater.from(context).inflate(R.layout.item_slide, container, false)
        val lblNombre = vista.findViewById<TextView>(R.id.lblNombreSlide)
        lblNombre.text = nombre(lista[position])
        // A null font or a null colour keeps what item_slide declares.
        font?.let { lblNombre.typeface = it }
        // Color.parseColor throws IllegalArgumentException on a string it cannot read, so a
        // malformed fondoCombos makes page creation fail.
        fondoCombos?.let { vista.setBackgroundColor(Color.parseColor(it)) }
        // The pager shows only views the adapter adds here, and the returned view is also the key
        // handed back to destroyItem.
        container.addView(vista)
        return vista
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
