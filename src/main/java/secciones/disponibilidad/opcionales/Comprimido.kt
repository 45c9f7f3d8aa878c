/*
 * Group-header view holder for the options list, showing a category name and an arrow icon. The
 * expandable-list library calls expand and collapse when the group toggles, and these swap the
 * arrow drawable through the activity's resources. setGroupName is called from AdapterOpcionales
 * on every bind.
 */
package secciones.disponibilidad.opcionales

import android.app.Activity
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder
import mx.valrofen.R

class Comprimido constructor(itemView: View, activity: Activity) : GroupViewHolder(itemView) {
    var lblCategoria: TextView = itemView.findViewById(R.id.lblCategoria) as TextView
    var imgUpDown: ImageView = itemView.findViewById(R.id.imgUpDown) as ImageView
    var activity = activity

    override fun expand() {

        imgUpDown.setImageDrawable(activity.getResources().getDrawable(R.drawable.arrowdown))
        Log.i("Adapter", "expand")
    }

    override fun collapse() {
        Log.i("Adapter", "collapse")
        imgUpDown.setImageDrawable(activity.getResources().getDrawable(R.drawable.arrow_up))

    }

    fun setGroupName(group: ExpandableGroup<*>) {
        val expandible: ModeloExpandible = group as ModeloExpandible
        // The group must be a ModeloExpandible, or the cast throws; the label shows the name held
        // in its tarjeta.
        lblCategoria.text = expandible.tarjeta.opcional
    }
}
