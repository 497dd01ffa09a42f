// Stands for thoughtbot's expandable-recycler-view (not served): told which rows appear or go.
package com.thoughtbot.expandablerecyclerview.listeners;

public interface ExpandCollapseListener {
    void onGroupExpanded(int positionStart, int itemCount);

    void onGroupCollapsed(int positionStart, int itemCount);
}
