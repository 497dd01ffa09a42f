package app.undo;

/**
 * Helper interface defining common operations on Views for undo and redo
 *
 */
public interface UndoHandler {

    /**
     * Returns whether this UndoHandler can undo the action that is given.
     */
    public boolean canUndo(UndoAction action);

    /**
     * Returns whether this UndoHandler can redo the action that is given.
     */
    public boolean canRedo(UndoAction action);
}
