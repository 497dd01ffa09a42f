/*
 * Tracks whether undo and redo can be used in the composer. Each direction counts only when both
 * its enabled flag and its available flag are set. The set...Available methods report whether the
 * flag changed, so callers can refresh only on a change. isGrouped and isRedoable run undo and
 * redo on the composer and return its result.
 */
package com.evernote.note.composer.richtext.ce;

import com.evernote.note.composer.richtext.RichTextComposerCe;

import logging2.TagLogger;
import app.undo.UndoState;

public class UndoRedoState implements UndoState {
    protected static final TagLogger LOG = TagLogger.forClass(UndoRedoState.class);
    private RichTextComposerCe composer;
    private boolean redoAllowed;
    private boolean redoReady;
    private boolean undoAllowed;
    private boolean undoReady;

    public UndoRedoState(RichTextComposerCe richTextComposerCe) {
        this.composer = richTextComposerCe;
    }

    @Override
    public boolean isGrouped() {
        LOG.debug("doUndo()");
        return this.composer.undo();
    }

    @Override
    public boolean isRedoable() {
        LOG.debug("doRedo()");
        return this.composer.redo();
    }

    /**
     * True only after both setUndoEnabled(true) and setUndoAvailable(true).
     */
    @Override
    public boolean isUndoable() {
        return this.undoAllowed && this.undoReady;
    }

    /**
     * Applies the same two-flag rule to redo: setRedoEnabled and setRedoAvailable must both be
     * true.
     */
    @Override
    public boolean isValid() {
        return this.redoAllowed && this.redoReady;
    }

    public void setRedoEnabled(boolean enabled) {
        this.redoAllowed = enabled;
    }

    /**
     * Example: with redoReady false, passing true returns true, and passing true again returns
     * false.
     */
    public boolean setRedoAvailable(boolean available) {
        boolean changed = this.redoReady != available;
        this.redoReady = available;
        return changed;
    }

    public void setUndoEnabled(boolean enabled) {
        this.undoAllowed = enabled;
    }

    public boolean setUndoAvailable(boolean available) {
        boolean changed = this.undoReady != available;
        this.undoReady = available;
        return changed;
    }
}
