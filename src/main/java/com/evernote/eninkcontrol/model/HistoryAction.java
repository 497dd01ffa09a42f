package com.evernote.eninkcontrol.model;

/**
 * An entry of the undo and redo stacks; the page view decides how to undo each kind.
 */
public abstract class HistoryAction {
}
