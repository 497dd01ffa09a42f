package com.obnevio.discoveryinxiang.model;

/**
 * Posted on the bus when a note detail page opens, so an older detail page closes itself.
 */
public class EverhubNoteDetailEvent {
}
