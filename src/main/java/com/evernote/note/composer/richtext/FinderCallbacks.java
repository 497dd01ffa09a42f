package com.evernote.note.composer.richtext;

/**
 * Find in the note being edited: searches a query, moves between the matches and reports the
 * counts to a {@link FindListener}.
 */
public interface FinderCallbacks {

    void find(String query);

    void clear();

    void findNext(boolean forward);

    void setFindListener(FindListener listener);

    interface FindListener {

        void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting);
    }
}
