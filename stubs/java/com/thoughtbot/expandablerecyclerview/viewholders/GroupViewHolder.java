/*
 * Stand-in written for this project for the expandable RecyclerView library
 * (com.thoughtbot.expandablerecyclerview), which no package registry serves. Holder of a group
 * row; ExpandableRecyclerViewAdapter toggles the group when its itemView is clicked and calls
 * expand() or collapse() so the row can show its state.
 */
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GroupViewHolder extends RecyclerView.ViewHolder {

    public GroupViewHolder(View itemView) {
        super(itemView);
    }

    /** The group is now open. */
    public void expand() {
    }

    /** The group is now closed. */
    public void collapse() {
    }
}
