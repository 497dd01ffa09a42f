package app.undo;

import android.os.Bundle;

import com.evernote.note.composer.richtext.Views.RichViewGroup;

/**
 * Defines an undo/redo action that is performed on a view group where a view group has been added
 *
 */
public class GroupAddedAction extends GroupAction {

    /**
     * No snapshot is taken yet; canUndoOn or canRedoOn captures it later.
     */
    public GroupAddedAction(int viewIndex, RichViewGroup viewGroup) {
        super(true, viewIndex, viewGroup);
    }

    public GroupAddedAction(Bundle savedState) {
        super(true, savedState);
    }
}
