/*
 * Declares four boolean queries: undoable, redoable, grouped and valid.
 */
package app.undo;

public interface UndoState {
    public boolean isUndoable();

    public boolean isRedoable();

    public boolean isGrouped();

    public boolean isValid();
}
