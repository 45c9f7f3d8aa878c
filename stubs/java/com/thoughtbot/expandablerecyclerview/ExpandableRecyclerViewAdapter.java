/*
 * Stand-in written for this project for the expandable RecyclerView library
 * (com.thoughtbot.expandablerecyclerview), which no package registry serves. A RecyclerView
 * adapter over a list of ExpandableGroup: every group is a row, followed by one row per child
 * while the group is open. Groups start closed; a click on a group row opens or closes it (the
 * child rows are inserted or removed and the holder's expand() or collapse() is called).
 */
package com.thoughtbot.expandablerecyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

public abstract class ExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int CHILD_VIEW_TYPE = 1;
    public static final int GROUP_VIEW_TYPE = 2;

    private final List<? extends ExpandableGroup<?>> groups;
    private final boolean[] expanded;

    public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup<?>> groups) {
        this.groups = groups;
        this.expanded = new boolean[groups.size()];
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup<?> group, int childIndex);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup<?> group);

    @Override
    public int getItemCount() {
        int count = 0;
        for (int g = 0; g < groups.size(); g++) {
            count += 1 + (expanded[g] ? groups.get(g).getItemCount() : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return getChildIndexAt(position) < 0 ? GROUP_VIEW_TYPE : CHILD_VIEW_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == GROUP_VIEW_TYPE) {
            final GVH holder = onCreateGroupViewHolder(parent, viewType);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(holder);
                }
            });
            return holder;
        }
        return onCreateChildViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int group = groupIndexAt(position);
        int child = getChildIndexAt(position);
        if (child < 0) {
            GVH groupHolder = (GVH) holder;
            onBindGroupViewHolder(groupHolder, position, groups.get(group));
            if (expanded[group]) {
                groupHolder.expand();
            } else {
                groupHolder.collapse();
            }
        } else {
            onBindChildViewHolder((CVH) holder, position, groups.get(group), child);
        }
    }

    /** The group that the row at flatPosition is, or belongs to. */
    protected ExpandableGroup<?> getGroupAt(int flatPosition) {
        return groups.get(groupIndexAt(flatPosition));
    }

    /** Index of the child at flatPosition within its group, or -1 for a group row. */
    protected int getChildIndexAt(int flatPosition) {
        int start = 0;
        for (int g = 0; g < groups.size(); g++) {
            int size = 1 + (expanded[g] ? groups.get(g).getItemCount() : 0);
            if (flatPosition < start + size) {
                return flatPosition - start - 1;
            }
            start += size;
        }
        throw new IndexOutOfBoundsException("No row at " + flatPosition);
    }

    private int groupIndexAt(int flatPosition) {
        int start = 0;
        for (int g = 0; g < groups.size(); g++) {
            start += 1 + (expanded[g] ? groups.get(g).getItemCount() : 0);
            if (flatPosition < start) {
                return g;
            }
        }
        throw new IndexOutOfBoundsException("No row at " + flatPosition);
    }

    private void toggle(GVH holder) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int group = groupIndexAt(position);
        int count = groups.get(group).getItemCount();
        expanded[group] = !expanded[group];
        if (expanded[group]) {
            notifyItemRangeInserted(position + 1, count);
            holder.expand();
        } else {
            notifyItemRangeRemoved(position + 1, count);
            holder.collapse();
        }
    }
}
