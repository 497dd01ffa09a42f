package com.obnevio.discoveryinxiang.model;

/**
 * Posted on the bus when a shared note's counter changes on its page, so the lists showing that
 * note update their numbers. mTag names the counter ("liked" or "saved"), mCount is its new value.
 */
public class EverhubNoteCountEvent {

    public final String noteGuid;
    public final String mTag;
    public final int mCount;

    public EverhubNoteCountEvent(String noteGuid, String tag, int count) {
        this.noteGuid = noteGuid;
        this.mTag = tag;
        this.mCount = count;
    }
}
