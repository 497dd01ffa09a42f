package noteitem;

import android.view.View;

/**
 * Clicks on a public note row: the note itself, or its category label. Lists without categories
 * only handle the note.
 */
public interface NoteItemClickListener {

    void onNoteClick(View view, String noteGuid);

    default void onCategoryClick(View view, int categoryId, String categoryName) {
    }
}
