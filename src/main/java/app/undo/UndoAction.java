/*
 * Base of the undo entries. Each records its type, the view's list position (viewIndex), its
 * stable id (viewId), and flags for grouping and merging. Subclasses build saveState by calling
 * saveBaseState and adding their own keys, and a Bundle constructor reads the common keys back.
 * restoreFromSavedInstance picks the subclass from the stored type name.
 */
package app.undo;

import android.os.Bundle;

import com.evernote.note.composer.richtext.Views.RichViewGroup;

import logging2.TagLogger;

/**
 * Base undo action class.  Represents undo or redo actions.
 *
 *
 */
public abstract class UndoAction {

    protected static final TagLogger log = TagLogger.forTag(UndoAction.class.getSimpleName());

    protected final ActionType type;
    protected boolean performedByView;
    /**
     * -1 means unknown; each subclass shown treats a negative index as invalid.
     */
    protected int viewIndex = -1;
    protected boolean lastInGroup = false;      // this was last in a group of actions
    /**
     * Stable id of the target view group; isSameTarget in TextReplaceAction compares it.
     */
    protected long viewId = 0;
    /**
     * Merging in TextReplaceAction needs this flag set on both actions.
     */
    protected boolean mergeable = false;

    /**
     * All possible action types.
     */
    public static enum ActionType {
        TextReplace,
        GroupAdded,
        GroupRemoved,
        CheckChanged,
        ;
        /**
         * Returns name(), the same string that saveBaseState stores and valueOf parses on restore.
         */
        @Override
        public String toString() {
            return name();
        }
    }

    /**
     * Factory method for restoring an action from a Bundle.
     */
    public static UndoAction restoreFromSavedInstance(Bundle savedState) {
        // A missing type key gives null. An unknown name makes valueOf throw, which is caught and
        // logged. A known type with no case in the switch also falls through to null.
        try {
            String actionTypeName = savedState.getString("SI_ACTION_TYPE", null);
            if (actionTypeName == null) {
                return null;
            }
            switch (ActionType.valueOf(actionTypeName)) {
                case GroupAdded:
                    return new GroupAddedAction(savedState);

                case GroupRemoved:
                    return new GroupRemovedAction(savedState);

                case TextReplace:
                    return new TextReplaceAction(savedState);
            }

        } catch (Throwable ex) {
            log.warn("=========== restoreFromSavedInstance: Exception:", ex);
        }
        return null;
    }


    public UndoAction(ActionType actionType, boolean doneByView, long viewId, boolean mergeable) {
        this.type = actionType;
        this.performedByView = doneByView;
        this.viewId = viewId;
        this.mergeable = mergeable;
    }

    /**
     * Absent keys read as Bundle defaults, so a missing index becomes 0 rather than -1. mergeable
     * is not read and keeps its default of false.
     */
    public UndoAction(ActionType actionType, Bundle savedState) {
        this.type = actionType;
        performedByView = savedState.getBoolean("SI_ACTION_PERFORMED_BY_VIEW");
        viewIndex = savedState.getInt("SI_ACTION_VIEW_INDEX");
        viewId = savedState.getLong("SI_ACTION_VIEW_ID");
        lastInGroup = savedState.getBoolean("SI_ACTION_LAST_IN_GROUP");
    }

    protected Bundle saveBaseState() {
        Bundle outState = new Bundle();
        outState.putString("SI_ACTION_TYPE", type.name());
        outState.putBoolean("SI_ACTION_PERFORMED_BY_VIEW", performedByView);
        outState.putInt("SI_ACTION_VIEW_INDEX", viewIndex);
        outState.putLong("SI_ACTION_VIEW_ID", viewId);
        outState.putBoolean("SI_ACTION_LAST_IN_GROUP", lastInGroup);
        return outState;
    }

    public abstract Bundle saveState();

    public ActionType getType() {
        return type;
    }

    public long getViewId() {
        return viewId;
    }

    public int getViewIndex() {
        return viewIndex;
    }

    public boolean isPerformedByView() {
        return performedByView;
    }

    public boolean isLastInGroup() {
        return lastInGroup;
    }

    public boolean isMergeable() {
        return mergeable;
    }

    public void setLastInGroup(boolean last) {
        lastInGroup = last;
    }

    public void setMergeable(boolean mergeable) {
        this.mergeable = mergeable;
    }

    public void setViewIndex(int index) {
        viewIndex = index;
    }

    public abstract boolean isInvalid();

    /**
     * By default nothing merges; TextReplaceAction overrides this.
     */
    public boolean mergeWith(UndoAction otherAction) {
        return false;
    }

    public abstract boolean canRedoOn(RichViewGroup composerView);

    public abstract boolean canUndoOn(UndoViewHost viewProvider);

    @Override
    public String toString() {
        return String.format(
                "Undo Action: %s performedByView=%b _viewIndex=%s _bLastInGroup=%b _ViewGroupId=%d"
                , type.toString()
                , performedByView
                , Integer.valueOf(viewIndex)
                , lastInGroup
                , viewId);
    }

}
