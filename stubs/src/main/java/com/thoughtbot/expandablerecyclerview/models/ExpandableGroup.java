// Stands for thoughtbot's expandable-recycler-view (com.thoughtbot.expandablerecyclerview, not served): a group
// row and its child items; this code's groups also carry a guid and whether they start expanded.
package com.thoughtbot.expandablerecyclerview.models;

import java.util.List;

public class ExpandableGroup<T> {
    private final String title;
    private final String guid;
    private final List<T> items;
    private boolean expanded;

    public ExpandableGroup(String title, String guid, List<T> items) {
        this.title = title;
        this.guid = guid;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public String getGuid() {
        return guid;
    }

    public List<T> getItems() {
        return items;
    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /** Whether the group shows its children when a list of groups is made from it. */
    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public String toString() {
        return "ExpandableGroup{title='" + title + "', items=" + items + '}';
    }
}
