package com.evernote.note.composer.richtext;

import java.util.ArrayList;
import java.util.List;

/**
 * Marker span over text whose edit was rejected. It carries the spans that the edit touched, each
 * with its start and end at the same list index, so they can be set again once the marker is
 * removed.
 */
public class SpanRangeSet {

    public final List<Integer> starts = new ArrayList<>();

    public final List<Integer> ends = new ArrayList<>();

    public final List<Object> spans = new ArrayList<>();
}
