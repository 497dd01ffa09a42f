package com.evernote.eninkcontrol.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The undo and redo stacks of a page, newest action first.
 */
public class HistoryStacks {
    public final List<HistoryAction> undoStack = new ArrayList<HistoryAction>();
    public final List<HistoryAction> redoStack = new ArrayList<HistoryAction>();
}
