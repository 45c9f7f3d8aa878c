/*
 * Stand-in written for this project for the expandable check RecyclerView library
 * (com.thoughtbot.expandablecheckrecyclerview), which no package registry serves. Holder of a
 * child row with a Checkable that CheckableChildRecyclerViewAdapter sets from the group's state.
 */
package com.thoughtbot.expandablecheckrecyclerview.viewholders;

import android.view.View;
import android.widget.Checkable;

import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

public abstract class CheckableChildViewHolder extends ChildViewHolder {

    public CheckableChildViewHolder(View itemView) {
        super(itemView);
    }

    /** The view that shows whether this child is checked. */
    public abstract Checkable getCheckable();
}
