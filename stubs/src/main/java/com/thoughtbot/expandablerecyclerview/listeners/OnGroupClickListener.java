// Stands for thoughtbot's expandable-recycler-view (not served).
package com.thoughtbot.expandablerecyclerview.listeners;

public interface OnGroupClickListener {
    /** Returns true when the click collapsed the group, false when it expanded it. */
    boolean onGroupClick(int flatPos);
}
