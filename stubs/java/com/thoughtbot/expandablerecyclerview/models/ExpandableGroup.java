/*
 * Stand-in written for this project for the expandable RecyclerView library
 * (com.thoughtbot.expandablerecyclerview), which no package registry serves. A titled group of
 * child items shown by ExpandableRecyclerViewAdapter. It is Parcelable: the title and the items
 * (written with Parcel.writeValue, so they must be parcelable values) travel in the Parcel.
 */
package com.thoughtbot.expandablerecyclerview.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExpandableGroup<T> implements Parcelable {
    private final String title;
    private final List<T> items;

    public ExpandableGroup(String title, List<? extends T> items) {
        this.title = title;
        // Callers get a read-only view in this stub: adding to or removing from getItems() throws
        // UnsupportedOperationException. The library's ExpandableGroup keeps and returns the list
        // it was given.
        this.items = items == null ? null : Collections.unmodifiableList(items);
    }

    @SuppressWarnings("unchecked")
    protected ExpandableGroup(Parcel in) {
        title = in.readString();
        int count = in.readInt();
        if (count < 0) {
            items = null;
        } else {
            List<T> read = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                read.add((T) in.readValue(getClass().getClassLoader()));
            }
            items = read;
        }
    }

    public String getTitle() {
        return title;
    }

    public List<T> getItems() {
        return items;
    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        if (items == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(items.size());
            for (T item : items) {
                dest.writeValue(item);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
