package app.undo;

import android.os.Bundle;

import com.evernote.note.composer.richtext.Views.RichViewGroup;

/**
 * Defines an undo/redo action that is performed on a view group where a view group has been removed
 *
 */
public class GroupRemovedAction extends GroupAction {

    /**
     * Snapshots viewGroup immediately, so it must still hold its content when this is built.
     */
    public GroupRemovedAction(int viewIndex, RichViewGroup viewGroup) {
        super(false, viewIndex, viewGroup);
    }

    public GroupRemovedAction(Bundle savedState) {
        super(false, savedState);
    }
}
