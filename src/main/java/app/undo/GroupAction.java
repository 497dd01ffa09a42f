package app.undo;

import android.os.Bundle;

import com.evernote.note.composer.richtext.Views.RVGSavedInstance;
import com.evernote.note.composer.richtext.Views.RichViewGroup;

/**
 * Defines an undo/redo action that is performed on a view group.
 *
 */
public abstract class GroupAction extends UndoAction {

    private RVGSavedInstance savedInstance = null;
    private boolean added;

    public GroupAction(boolean added, int viewIndex, RichViewGroup viewGroup) {
        // Group actions are never marked as performed by the view; the id is taken from the group
        // itself.
        super(added ? ActionType.GroupAdded : ActionType.GroupRemoved, false, viewGroup.getStableId(), false);
        this.added = added;
        this.viewIndex = viewIndex;
        // Only a removal snapshots the group up front. An added group leaves savedInstance null,
        // so the action stays invalid until canUndoOn or canRedoOn captures a snapshot.
        if (!added) {
            this.savedInstance = viewGroup.saveInstance();
        }
    }

    @Override
    public Bundle saveState() {
        Bundle mapState = saveBaseState();
        if (mapState != null) {
            mapState.putParcelable("SI_VG_ACTION_SAVED_INSTANCE", savedInstance);
        }
        return mapState;
    }

    @Override
    public boolean isInvalid() {
        // Invalid when the index is unknown or no snapshot exists yet.
        return viewIndex < 0 || savedInstance == null;
    }

    @Override
    public boolean canRedoOn(RichViewGroup viewGroup) {
        if (!isInvalid()) {
            return true;
        }

        if (viewIndex < 0)
            return false; // nothing we can do if we don't know the viewIndex

        if (viewGroup == null)
            return false;

        // Capturing the given group's state here makes isInvalid() false from now on.
        savedInstance = viewGroup.saveInstance();
        return true;
    }

    @Override
    public boolean canUndoOn(UndoViewHost viewProvider) {
        if (!isInvalid()) {
            return true;
        }

        if (viewIndex < 0)
            return false; // nothing we can do

        // The snapshot comes from whatever view currently sits at viewIndex.
        RichViewGroup vg = viewProvider.getViewAt(viewIndex);
        if (vg == null) {
            return false; // nothing we can do - no group at the given index
        }

        savedInstance = vg.saveInstance();
        return true;
    }

    /**
     * The snapshot is restored when isRedo equals added; otherwise the view at viewIndex is
     * removed. The restore branch needs savedInstance to be set.
     */
    protected boolean applyChange(final UndoViewHost viewProvider, boolean isRedo) {
        if (isRedo == added) {
            return viewProvider.restoreViewState(savedInstance, viewIndex);
        } else {
            return viewProvider.removeGroupAt(viewIndex);
        }
    }

    /**
     * Perform undo on the given viewProvider.
     */
    public boolean undoOn(UndoViewHost viewProvider) {
        return applyChange(viewProvider, false);
    }

    /**
     * Perform redo on the given viewProvider.
     */
    public boolean redoOn(UndoViewHost viewProvider) {
        return applyChange(viewProvider, true);
    }


    @Override
    public String toString() {
        if (savedInstance != null) {
            return super.toString()
                    + String.format(" viewType=%s", savedInstance.viewType);
        } else {
            return super.toString()
                    + String.format(" _savedInstance == null"
                    , savedInstance == null);
        }
    }

    /**
     * If the bundle lacked a snapshot, savedInstance is null and the action is invalid until one
     * is captured again.
     */
    public GroupAction(boolean added, Bundle savedState) {
        super(added ? ActionType.GroupAdded : ActionType.GroupRemoved, savedState);
        this.added = added;
        savedInstance = (RVGSavedInstance) savedState.getParcelable("SI_VG_ACTION_SAVED_INSTANCE");
    }


}
