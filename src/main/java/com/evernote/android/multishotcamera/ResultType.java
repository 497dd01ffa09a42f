package com.evernote.android.multishotcamera;

/**
 * What the camera hands back when it exits. Stored by ordinal, read back with {@link #fromId(int)}.
 */
public enum ResultType {
    IMAGES,
    PDF,
    IMAGES_AND_PDF,
    OPEN_ALBUM;

    public static final ResultType DEFAULT = IMAGES;

    public static ResultType fromId(int id) {
        ResultType[] values = values();
        return id >= 0 && id < values.length ? values[id] : DEFAULT;
    }
}
