/*
 * Describes a page background by an integer type code, where 0 is plain, 1 is graph and 2 is
 * lined, plus an optional custom name. A null custom name marks the background as built-in, and
 * the default background is the graph type.
 */
package com.evernote.eninkcontrol.model;

public class BackgroundType {
    String customName;
    int type;

    public static BackgroundType createGraph() {
        return new BackgroundType(1);
    }

    public static BackgroundType createDefault() {
        return createGraph();
    }

    public BackgroundType(int type) {
        this.type = type;
    }

    String getTypeName() {
        if (this.type == 0) {
            return "plain";
        }
        if (this.type == 1) {
            return "graph";
        }
        if (this.type == 2) {
            return "lined";
        }
        return null;
    }

    /**
     * For example, type 1 with no custom name gives built-in-graph.
     */
    public String getDisplayName() {
        if (isBuiltIn()) {
            return String.format("built-in-%s", new Object[]{getTypeName()});
        }
        return this.customName;
    }

    boolean isBuiltIn() {
        return this.customName == null;
    }
}
