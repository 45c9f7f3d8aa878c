/*
 * Records the checked language segment into a Ref that IdiomaAceptarListener must share, so the
 * choice reaches preferences only when accept is pressed.
 */
package secciones

import android.content.SharedPreferences
import android.widget.LinearLayout
import android.widget.RadioButton

import com.creageek.segmentedbutton.SegmentedButton

import kotlin.jvm.internal.Ref

/**
 * The language segments of the settings dialog: the first one chooses "es", the second "en". The
 * choice is kept in idioma until the accept button saves it.
 */
class IdiomaSegmentListener(private val lytIdioma: LinearLayout, private val sharedPreferences: SharedPreferences, private val segmentIdioma: SegmentedButton, private val segmentIdiomaUno: RadioButton, private val segmentIdiomaDos: RadioButton, private val idioma: Ref.ObjectRef<String?>) : SegmentedButton.OnSegmentCheckedListener {

    override fun onSegmentChecked(group: SegmentedButton, segment: RadioButton) {
        // The segment is compared with the two RadioButtons passed in; any other segment leaves
        // idioma unchanged.
        if (segment == segmentIdiomaUno) idioma.element = "es"
        else if (segment == segmentIdiomaDos) idioma.element = "en"
    }
}
