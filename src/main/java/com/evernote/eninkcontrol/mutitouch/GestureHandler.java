/*
 * Base for the touch gesture handlers: each keeps its dispatcher and the GestureType it claims,
 * and subclasses get stroke updates through handleEvent.
 */
package com.evernote.eninkcontrol.mutitouch;

import java.util.ArrayList;

public abstract class GestureHandler {
    protected final TouchDispatcher dispatcher;
    GestureType type;
    ArrayList<TouchTrack> watched = new ArrayList<TouchTrack>();

    public GestureHandler(TouchDispatcher parent, GestureType type) {
        this.dispatcher = parent;
        this.type = type;
    }

    abstract void handleEvent(TouchTrack stroke);

    /**
     * Enum for gesture type flags
     */
    enum GestureType {
        /**
         * Each value is a distinct single bit, so several types can be set in one stroke's flag
         * mask.
         */
        TypeHandwriting(0x1),
        TypeEraser(0x2),
        TypeRejected(0x4),
        TypePan(0x8),
        TypeClick(0x10),
        TypeZoom(0x20);

        /**
         * Flag bit of this type on a stroke.
         */
        int _typevalue = 0;

        GestureType (int typevalue) {
            _typevalue = typevalue;
        }

        boolean isRejected() { return (this == TypeRejected); }

        /**
         * True for every type except TypeRejected, since no value here is zero.
         */
        boolean isWatchedByAny() { return _typevalue!=0 && this != TypeRejected; }
    }
}
