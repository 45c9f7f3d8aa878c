/*
 * Stand-in written for this project for the expandable check RecyclerView library
 * (com.thoughtbot.expandablecheckrecyclerview), which no package registry serves. An
 * ExpandableGroup that remembers which of its children are checked (one flag per child in
 * getSelectedChildren()); subclasses decide in onChildClicked what a click on a child does.
 */
package com.thoughtbot.expandablecheckrecyclerview.models;

import android.os.Parcel;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

public abstract class CheckedExpandableGroup extends ExpandableGroup<Object> {
    private final boolean[] selectedChildren;

    public CheckedExpandableGroup(String title, List<?> items) {
        super(title, items);
        selectedChildren = new boolean[getItemCount()];
    }

    protected CheckedExpandableGroup(Parcel in) {
        super(in);
        selectedChildren = in.createBooleanArray();
    }

    /** The child at childIndex was clicked; checked is the state the click asks for. */
    public abstract void onChildClicked(int childIndex, boolean checked);

    public boolean[] getSelectedChildren() {
        return selectedChildren;
    }

    public boolean isChildChecked(int childIndex) {
        return selectedChildren[childIndex];
    }

    public void checkChild(int childIndex) {
        selectedChildren[childIndex] = true;
    }

    public void unCheckChild(int childIndex) {
        selectedChildren[childIndex] = false;
    }

    public void clearSelections() {
        for (int i = 0; i < selectedChildren.length; i++) {
            selectedChildren[i] = false;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeBooleanArray(selectedChildren);
    }
}
