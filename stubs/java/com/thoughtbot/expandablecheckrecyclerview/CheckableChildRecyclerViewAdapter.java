/*
 * Stand-in written for this project for the expandable check RecyclerView library
 * (com.thoughtbot.expandablecheckrecyclerview), which no package registry serves. An
 * ExpandableRecyclerViewAdapter over CheckedExpandableGroups whose child rows are checkable: a
 * click on a child row flips its state through the group's onChildClicked, tells the
 * OnCheckChildClickListener, and rebinds the group's child rows so their Checkables follow.
 * Subclasses give onCreateCheckChildViewHolder and onBindCheckChildViewHolder in place of the
 * plain child methods.
 */
package com.thoughtbot.expandablecheckrecyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablecheckrecyclerview.listeners.OnCheckChildClickListener;
import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;
import com.thoughtbot.expandablecheckrecyclerview.viewholders.CheckableChildViewHolder;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

public abstract class CheckableChildRecyclerViewAdapter<GVH extends GroupViewHolder, CCVH extends CheckableChildViewHolder>
        extends ExpandableRecyclerViewAdapter<GVH, CCVH> {

    private OnCheckChildClickListener childClickListener;

    public CheckableChildRecyclerViewAdapter(List<? extends CheckedExpandableGroup> groups) {
        super(groups);
    }

    public abstract CCVH onCreateCheckChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindCheckChildViewHolder(CCVH holder, int flatPosition, CheckedExpandableGroup group, int childIndex);

    public void setChildClickListener(OnCheckChildClickListener listener) {
        this.childClickListener = listener;
    }

    @Override
    public final CCVH onCreateChildViewHolder(ViewGroup parent, int viewType) {
        final CCVH holder = onCreateCheckChildViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                childClicked(holder, v);
            }
        });
        return holder;
    }

    @Override
    public final void onBindChildViewHolder(CCVH holder, int flatPosition, ExpandableGroup<?> group, int childIndex) {
        CheckedExpandableGroup checkedGroup = (CheckedExpandableGroup) group;
        holder.getCheckable().setChecked(checkedGroup.isChildChecked(childIndex));
        onBindCheckChildViewHolder(holder, flatPosition, checkedGroup, childIndex);
    }

    private void childClicked(CCVH holder, View v) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        CheckedExpandableGroup group = (CheckedExpandableGroup) getGroupAt(position);
        int childIndex = getChildIndexAt(position);
        boolean checked = !group.isChildChecked(childIndex);
        group.onChildClicked(childIndex, checked);
        if (childClickListener != null) {
            childClickListener.onCheckChildCLick(v, checked, group, childIndex);
        }
        holder.getCheckable().setChecked(group.isChildChecked(childIndex));
        int firstChild = position - childIndex;
        notifyItemRangeChanged(firstChild, group.getItemCount());
    }
}
