/*
 * Stand-in written for this project for the sticky-header library (com.shuhart.stickyheader),
 * which no package registry serves. A RecyclerView adapter that can also say which row heads the
 * section of any row and make and bind a separate holder for the header drawn on top of the list
 * by StickyHeaderItemDecorator.
 */
package com.shuhart.stickyheader;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class StickyAdapter<SVH extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    /** Adapter position of the header row of the section that itemPosition belongs to. */
    public abstract int getHeaderPositionForItem(int itemPosition);

    public abstract void onBindHeaderViewHolder(SVH holder, int headerPosition);

    public abstract SVH onCreateHeaderViewHolder(ViewGroup parent);
}
