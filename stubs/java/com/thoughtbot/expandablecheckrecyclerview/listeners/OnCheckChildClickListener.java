/*
 * Stand-in written for this project for the expandable check RecyclerView library
 * (com.thoughtbot.expandablecheckrecyclerview), which no package registry serves. Told by
 * CheckableChildRecyclerViewAdapter when a child row is clicked, after the group has updated its
 * checked children; checked is the child's new state.
 */
package com.thoughtbot.expandablecheckrecyclerview.listeners;

import android.view.View;

import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;

public interface OnCheckChildClickListener {
    void onCheckChildCLick(View v, boolean checked, CheckedExpandableGroup group, int childIndex);
}
