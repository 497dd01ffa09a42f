/*
 * Counts notes of linked notebooks, reusing BaseCursorList2 with the linked notebooks uri and
 * count paths that end in false.
 */
package com.evernote.ui.helper;

import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import com.evernote.R;

import com.evernote.client.Account2;
import com.evernote.publicinterface.ScannableUris;

import logging2.TagLogger;

public class NoteCountList extends BaseCursorList2 {

    protected static final TagLogger LOG13 = TagLogger.forClass(NoteCountList.class);

    public NoteCountList(@NonNull Account2 account) {
        // The base constructor sets the notebook defaults first, and these assignments replace
        // them.
        super(account);
        baseUri = ScannableUris.LinkedNotebooks.linkedNotebooksUri;
        titleResId = R.string.linked_notebooks_count_title;
        countPath = "notecount/false";
        sizePath = "size/false";
    }

    public int getNoteCount(boolean fetch) {
        // When fetch is true, defers to queryCount, which still prefers an open cursor's count and
        // otherwise queries baseUri plus count.
        if (fetch) {
            return queryCount();
        }

        // When fetch is false, returns an open cursor's row count; only when there is no such
        // cursor is the count/false path queried.
        if (cursor != null && !cursor.isClosed()) {
            try {
                return cursor.getCount();
            } catch (Exception e) {
                LOG13.error("getCount() failed mCursor: ", e);
            }
        }

        Uri queryUri;
        if (fetch) {
            queryUri = baseUri.buildUpon().appendEncodedPath("count").build();
        } else {
            queryUri = baseUri.buildUpon().appendEncodedPath("count/false").build();
        }
        Cursor countCursor = null;
        int mResultCount = 0;
        try {
            countCursor = account.getTagProvider().query(queryUri, null, null, null, null);
            // The first column of the first row is the count; no row, a null cursor or an
            // exception all give 0.
            if (countCursor != null && countCursor.moveToFirst()) {
                mResultCount = countCursor.getInt(0);
            }
             return mResultCount;
        } catch (Exception e) {
            LOG13.error("getCountBySql() : failed ", e);
        } finally {
            if (countCursor != null) {
                countCursor.close();
            }
        }
        return 0;

    }
}
