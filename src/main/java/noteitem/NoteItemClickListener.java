package noteitem;

import android.view.View;

/**
 * Clicks on a public note row: the note itself, its category label or its "more" button. Lists
 * without categories only handle the note.
 */
public interface NoteItemClickListener {

    void onNoteClick(View view, String noteGuid);

    default void onCategoryClick(View view, int categoryId, String categoryName) {
    }

    /**
     * The row's "more" button; lists without one leave it empty.
     */
    default void onMoreClick(View moreView, int position, String noteId) {
    }
}
