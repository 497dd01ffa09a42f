package app.undo;

import com.evernote.note.composer.richtext.Views.RVGSavedInstance;
import com.evernote.note.composer.richtext.Views.RichViewGroup;

import java.util.List;

/**
 *
 * Helper interface defining common operations on Views for undo and redo
 *
 */
public interface UndoViewHost extends UndoHandler {
    public void setViews(List<RichViewGroup> viewGroups);
    public void refreshViews();
    public RichViewGroup getViewAt(int index);
    /**
     * Both this and restoreViewState report whether the change was applied; GroupAction returns
     * these results unchanged from undoOn and redoOn.
     */
    public boolean removeGroupAt(int index);
    public boolean restoreViewState(RVGSavedInstance instance, int viewIndex);
}
