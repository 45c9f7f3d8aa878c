/*
 * Expandable RecyclerView adapter that lists optional extras as collapsible categories with child
 * rows. Each group is a ModeloExpandible: its header uses a Comprimido holder showing the category
 * name, and its ModeloExpandible2 items use Expander holders. Both holder types inflate their
 * layouts through the activity stored in mActivity.
 */
package secciones.disponibilidad.opcionales

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import mx.valrofen.R

class AdapterOpcionales constructor(
    activity: Activity,
    groups: List<ExpandableGroup<*>>
) :
    ExpandableRecyclerViewAdapter<Comprimido, Expander>(groups) {

    /**
     * Assigned once in init and never cleared, so the !! in both view-creation methods depends on
     * that assignment.
     */
    private var mActivity: Activity? = null

    init {
        mActivity = activity
    }

    override fun onCreateGroupViewHolder(parent: ViewGroup, viewType: Int): Comprimido {
        val inflater = mActivity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = inflater.inflate(R.layout.item_opcional_comprimido, parent, false)
        return Comprimido(v, mActivity!!)
    }

    override fun onCreateChildViewHolder(parent: ViewGroup, viewType: Int): Expander {
        val inflater = mActivity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = inflater.inflate(R.layout.item_opcional_expand, parent, false)
        return Expander(v)
    }

    override fun onBindChildViewHolder(
        holder: Expander,
        flatPosition: Int,
        group: ExpandableGroup<*>,
        childIndex: Int
    ) {
        // Every group given to the constructor must be a ModeloExpandible, or this cast throws
        // ClassCastException; childIndex selects from that group's items list.
        val expandible: ModeloExpandible = group as ModeloExpandible
        holder.onBind(expandible.items.get(childIndex), expandible)
    }

    override fun onBindGroupViewHolder(holder: Comprimido, flatPosition: Int, group: ExpandableGroup<*>?) {
        holder.setGroupName(group!!)
    }

}
