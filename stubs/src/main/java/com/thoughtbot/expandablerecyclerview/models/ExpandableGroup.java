// Stands for thoughtbot's expandable-recycler-view (com.thoughtbot.expandablerecyclerview, not served): a group
// row and its child items; this code's groups also carry a guid.
package com.thoughtbot.expandablerecyclerview.models;

import java.util.List;

public class ExpandableGroup<T> {
    private final String title;
    private final String guid;
    private final List<T> items;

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

    @Override
    public String toString() {
        return "ExpandableGroup{title='" + title + "', items=" + items + '}';
    }
}
