/*
 * Stand-in written for this project for the expandable check RecyclerView library
 * (com.thoughtbot.expandablecheckrecyclerview), which no package registry serves. A group in
 * which at most one child is checked: checking a child unchecks the others; clicking the checked
 * child unchecks it.
 */
package com.thoughtbot.expandablecheckrecyclerview.models;

import android.os.Parcel;

import java.util.List;

public class SingleCheckExpandableGroup extends CheckedExpandableGroup {

    public SingleCheckExpandableGroup(String title, List<?> items) {
        super(title, items);
    }

    protected SingleCheckExpandableGroup(Parcel in) {
        super(in);
    }

    @Override
    public void onChildClicked(int childIndex, boolean checked) {
        if (checked) {
            clearSelections();
            checkChild(childIndex);
        } else {
            unCheckChild(childIndex);
        }
    }
}
