package com.evernote.eninkcontrol.model;

import com.evernote.eninkcontrol.pageview.PageViewController;

import java.util.List;

/**
 * Both stacks keep their newest action at index 0.
 */
public class UndoManager {
    HistoryStacks history = new HistoryStacks();
    PageViewController pageView;
    boolean redoing;
    int redoSize = 0;
    boolean undoing;
    int undoSize = 0;

    public UndoManager(PageViewController controller) {
        this.pageView = controller;
    }

    public boolean canUndo() {
        return this.history.undoStack.size() > 0;
    }

    public boolean canRedo() {
        return this.history.redoStack.size() > 0;
    }

    /**
     * An action pushed while redoing goes to undoStack, and one pushed while undoing goes to
     * redoStack. Any other action clears redoStack and goes on top of undoStack. Null is ignored.
     */
    public void push(HistoryAction action) {
        if (action != null) {
            if (this.redoing) {
                this.history.undoStack.add(0, action);
            } else if (this.undoing) {
                this.history.redoStack.add(0, action);
            } else {
                this.history.redoStack.clear();
                this.history.undoStack.add(0, action);
            }
            updateState();
        }
    }

    public void clearUndo() {
        if (!this.history.undoStack.isEmpty()) {
            this.history.undoStack.clear();
            updateState();
        }
    }

    // Keeps at most 25 actions, dropping the oldest ones at the end of the list.
    static boolean trimToLimit(List<HistoryAction> stack) {
        // For example, 27 entries lose the last 2 and the method returns true.
        boolean truncated = stack.size() > 25;
        while (stack.size() > 25) {
            stack.remove(stack.size() - 1);
        }
        return truncated;
    }

    void updateState() {
        // Only undoStack is trimmed here. A trim calls updateState again, and that nested call
        // finds nothing left to trim, so the recursion stops after one level.
        trimRedo();
        int oldUndoSize = this.undoSize;
        int oldRedoSize = this.redoSize;
        this.undoSize = this.history.redoStack.size();
        int i = this.undoSize;
        this.redoSize = this.history.undoStack.size();
        boolean changed = false;
        // A change is reported only when a count moves between zero and non-zero, such as 0 to 1
        // or 3 to 0, but not 2 to 3.
        if (oldUndoSize != i && (oldUndoSize == 0 || i == 0)) {
            changed = true;
        }
        if (oldRedoSize != this.redoSize && (oldRedoSize == 0 || this.redoSize == 0)) {
            changed = true;
        }
        this.pageView.refreshViewsIfChanged(changed);
    }

    void trimRedo() {
        if (trimToLimit(this.history.undoStack)) {
            updateState();
        }
    }

    public void undo() {
        // Ignored while an undo or redo is running. The flag stays set during processUndoRedo so
        // actions pushed from it land on the other stack.
        if (!this.redoing && !this.undoing) {
            if (!canUndo()) {
                return;
            }
            this.undoing = true;
            this.pageView.processUndoRedo(this.history.undoStack.remove(0));
            this.undoing = false;
            updateState();
        }
    }

    public void redo() {
        if (!this.redoing && !this.undoing) {
            if (!canRedo()) {
                return;
            }
            this.redoing = true;
            this.pageView.processUndoRedo(this.history.redoStack.remove(0));
            this.redoing = false;
            updateState();
        }
    }
}
