// Stands for thoughtbot's expandable-recycler-view (not served): where a flat list position
// falls, as a group and, for a child row, a child index.
package com.thoughtbot.expandablerecyclerview.models;

public class ExpandableListPosition {
    public static final int CHILD = 1;
    public static final int GROUP = 2;

    public int groupPos;
    public int childPos;
    public int flatListPos;
    public int type;

    static ExpandableListPosition obtain(int type, int groupPos, int childPos, int flatListPos) {
        ExpandableListPosition elp = new ExpandableListPosition();
        elp.type = type;
        elp.groupPos = groupPos;
        elp.childPos = childPos;
        elp.flatListPos = flatListPos;
        return elp;
    }

    @Override
    public String toString() {
        return "ExpandableListPosition{groupPos=" + groupPos + ", childPos=" + childPos + ", flatListPos="
                + flatListPos + ", type=" + type + '}';
    }
}
