/*
 * Stand-in written for this project for the expandable RecyclerView library
 * (com.thoughtbot.expandablerecyclerview), which no package registry serves. Holder of a child
 * row shown under an open group.
 */
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ChildViewHolder extends RecyclerView.ViewHolder {

    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
