package app.undo;

import android.os.Bundle;

import com.evernote.note.composer.richtext.Views.RichViewGroup;
import com.evernote.note.composer.richtext.Views.ToDoViewGroup;

import logging2.TagLogger;

/**
 * Defines an undo action performed on a view group
 * that has changed its checked state.
 *
 *
 */
public class CheckChangedAction extends UndoAction {

    protected static final TagLogger log = TagLogger.forTag(CheckChangedAction.class.getSimpleName());

    private boolean checkTo = false;

    public CheckChangedAction(RichViewGroup viewGroup, int viewIndex, boolean checkTo) {
        // Marked as performed by the view and never mergeable.
        super(ActionType.CheckChanged, true,  viewGroup.getStableId(), false);
        this.checkTo = checkTo;
        this.viewIndex = viewIndex;
    }

    @Override
    public Bundle saveState() {
        Bundle mapState = saveBaseState();
        if (mapState != null) {
            mapState.putBoolean("SI_CHECK_TO", checkTo);
        }
        return mapState;
    }

    @Override
    public boolean isInvalid() {
        // Only a known view index is required; with no snapshot to rebuild, canUndoOn and
        // canRedoOn reduce to this check.
        return viewIndex < 0;
    }

    @Override
    public boolean canRedoOn(RichViewGroup viewGroup) {
        return !isInvalid();
    }

    @Override
    public boolean canUndoOn(UndoViewHost viewProvider) {
        return !isInvalid();
    }

    public boolean applyCheckState(ToDoViewGroup vg) {
        if (vg.isChecked() != checkTo) {
            vg.setCheckedSilently(checkTo);
            return true;
        }
        return false;
    }

    /**
     * Example: with checkTo true and the box checked, the box is unchecked and true is returned;
     * if it is already unchecked, nothing happens and false is returned.
     */
    public boolean revertCheckState(ToDoViewGroup vg) {
        if (vg.isChecked() == checkTo) {
            vg.setCheckedSilently(!checkTo);
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return super.toString() + String.format(" toCheckState='%b'", checkTo);
    }
}
