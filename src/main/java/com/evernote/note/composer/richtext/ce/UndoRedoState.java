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

    @Override
    public boolean isUndoable() {
        return this.undoAllowed && this.undoReady;
    }

    @Override
    public boolean isValid() {
        return this.redoAllowed && this.redoReady;
    }

    public void setRedoEnabled(boolean z) {
        this.redoAllowed = z;
    }

    /**
     * Returns true only when the value actually changed, so callers can skip updates when nothing
     * moved.
     */
    public boolean setRedoAvailable(boolean z) {
        boolean z2 = this.redoReady != z;
        this.redoReady = z;
        return z2;
    }

    public void setUndoEnabled(boolean z) {
        this.undoAllowed = z;
    }

    /**
     * Returns true only when the value actually changed.
     */
    public boolean setUndoAvailable(boolean z) {
        boolean z2 = this.undoReady != z;
        this.undoReady = z;
        return z2;
    }
}
