// Stands for thoughtbot's expandable-recycler-view (not served): an ExpandableRecyclerViewAdapter
// with several group and child row types.
package com.thoughtbot.expandablerecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.models.ExpandableListPosition;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

public abstract class MultiTypeExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends ExpandableRecyclerViewAdapter<GVH, CVH> {

    public MultiTypeExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        super(groups);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (isGroup(viewType)) {
            GVH gvh = onCreateGroupViewHolder(parent, viewType);
            gvh.setOnGroupClickListener(this);
            return gvh;
        } else if (isChild(viewType)) {
            return onCreateChildViewHolder(parent, viewType);
        }
        throw new IllegalArgumentException("viewType is not valid");
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExpandableListPosition listPos = expandableList.getUnflattenedPosition(position);
        ExpandableGroup group = expandableList.getExpandableGroup(listPos);
        if (isGroup(getItemViewType(position))) {
            onBindGroupViewHolder((GVH) holder, position, group);
            if (isGroupExpanded(group)) {
                ((GVH) holder).expand();
            } else {
                ((GVH) holder).collapse();
            }
        } else if (isChild(getItemViewType(position))) {
            onBindChildViewHolder((CVH) holder, position, group, listPos.childPos);
        }
    }

    @Override
    public int getItemViewType(int position) {
        ExpandableListPosition listPosition = expandableList.getUnflattenedPosition(position);
        ExpandableGroup group = expandableList.getExpandableGroup(listPosition);
        int viewType = listPosition.type;
        switch (viewType) {
            case ExpandableListPosition.GROUP:
                return getGroupViewType(position, group);
            case ExpandableListPosition.CHILD:
                return getChildViewType(position, group, listPosition.childPos);
            default:
                return viewType;
        }
    }

    public int getChildViewType(int position, ExpandableGroup group, int childIndex) {
        return super.getItemViewType(position);
    }

    public int getGroupViewType(int position, ExpandableGroup group) {
        return super.getItemViewType(position);
    }

    public boolean isGroup(int viewType) {
        return viewType == ExpandableListPosition.GROUP;
    }

    public boolean isChild(int viewType) {
        return viewType == ExpandableListPosition.CHILD;
    }
}
