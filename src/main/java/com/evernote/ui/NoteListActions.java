/*
 * Declares the selection-state and read-only queries a note list offers.
 */
package com.evernote.ui;

public interface NoteListActions {
    boolean isSelectionActive();

    void setSelectionActive(boolean selectionActive);

    boolean canSelect();

    boolean isReadOnly();
}
