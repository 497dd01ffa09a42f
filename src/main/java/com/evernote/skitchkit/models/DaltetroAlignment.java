package com.evernote.skitchkit.models;

import androidx.annotation.NonNull;

/**
 * Horizontal alignment of a text node. Written as its lower-case name when serialized.
 */
public enum DaltetroAlignment {
    LEFT,
    CENTER,
    RIGHT;

    @NonNull
    @Override
    public String toString() {
        switch (this) {
            case RIGHT:
                return "right";
            case CENTER:
                return "center";
            default:
                return "left";
        }
    }
}
