/*
 * Feeds the thoughtbot checkable expandable RecyclerView. The library keeps the groups and which
 * child is checked, and it calls these factories and binders as rows appear. Headers become
 * Comprimido views that show the group title, and children become SingleCheckArtistViewHolder rows
 * that each show one Artist.
 */
package secciones.disponibilidad.opcionales.expandible

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup

import com.thoughtbot.expandablecheckrecyclerview.CheckableChildRecyclerViewAdapter
import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

import mx.valrofen.R

import secciones.disponibilidad.opcionales.Comprimido

/**
 * Lista expandible de secciones de opcionales, con una sola opcion marcada por seccion.
 */
class SingleCheckGenreAdapter(groups: List<SingleCheckGenre>) :
    CheckableChildRecyclerViewAdapter<Comprimido, SingleCheckArtistViewHolder>(groups) {

    override fun onCreateGroupViewHolder(parent: ViewGroup, viewType: Int): Comprimido {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_opcional_comprimido, parent, false)
        // The list's context must be an Activity because Comprimido is handed one; any other
        // context throws ClassCastException here.
        return Comprimido(view, parent.context as Activity)
    }

    override fun onCreateCheckChildViewHolder(parent: ViewGroup, viewType: Int): SingleCheckArtistViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_singlecheck_artist, parent, false)
        return SingleCheckArtistViewHolder(view)
    }

    override fun onBindCheckChildViewHolder(holder: SingleCheckArtistViewHolder, flatPosition: Int, group: CheckedExpandableGroup, childIndex: Int) {
        // Every item of a checked group is cast to Artist, so groups must hold only Artist items.
        holder.setArtistName(group.items[childIndex] as Artist)
    }

    override fun onBindGroupViewHolder(holder: Comprimido, flatPosition: Int, group: ExpandableGroup<*>) {
        holder.lblCategoria.text = group.title
    }
}
