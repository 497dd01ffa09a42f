package com.evernote.share.model;

/**
 * The kind of object a share is about, with the number that stands for it in a share intent.
 */
public enum ShareObjectType {
    NOTE(1),
    NOTEBOOK(2);

    public final int value;

    ShareObjectType(int value) {
        this.value = value;
    }
}
