/*
 * Child-row view holder that shows one optional item and broadcasts a click on it. onBind writes
 * the name and price, then sets a listener that posts a MensajeBus with code 100 carrying the item
 * to the default EventBus, where subscribers pick the choice up.
 */
package secciones.disponibilidad.opcionales

import android.util.Log
import android.view.View
import android.widget.TextView
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder
import mx.valrofen.R
import org.greenrobot.eventbus.EventBus
import secciones.disponibilidad.MensajeBus

class Expander internal constructor(itemView: View) : ChildViewHolder(itemView) {

    private val lblOpcional: TextView = itemView.findViewById(R.id.lblOpcional) as TextView
    private val lblPrecio: TextView = itemView.findViewById(R.id.lblPrecio) as TextView

    fun onBind(opcional: ModeloExpandible2, group: ExpandableGroup<*>?) {
        // Concatenation prints the raw Double, so 1500.0 shows as "1500.0" with no currency
        // formatting.
        lblPrecio.text = "" + opcional.precio

        lblOpcional.text = opcional.nombreOpcional

        // The listener is replaced on each bind, so a recycled holder posts the item it is
        // currently showing.
        lblOpcional.setOnClickListener(View.OnClickListener {
            Log.e("Tarjeta", "" + opcional.precio)
            val mensaje = MensajeBus(100)
            mensaje.opcional = opcional

            EventBus.getDefault().post(mensaje)
        })

    }
}
