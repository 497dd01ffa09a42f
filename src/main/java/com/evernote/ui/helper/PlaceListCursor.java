/*
 * Lists notes that have a place set, and can report how many rows there are without loading them.
 * countRows uses the row count of an open cursor when one exists. Otherwise it runs a count query
 * against the places URI through the account's tag provider, and any failure gives 0.
 */
package com.evernote.ui.helper;

import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import com.evernote.client.Account2;
import com.evernote.publicinterface.ScannableUris;
import logging2.TagLogger;

public class PlaceListCursor extends BaseCursorList {

    protected final static TagLogger LOG = TagLogger.forClass(PlaceListCursor.class);

    protected ArrayList<Object> items = new ArrayList<Object>();

    protected int position = 0;

    /**
     * Points at places whose value is non-null; countRows appends "count" to this URI to get a
     * count-only query.
     */
    protected Uri placesUri = ScannableUris.Notes.notesUri.buildUpon().appendPath("places").appendPath("non_null")
            .build();

    public PlaceListCursor(@NonNull final Account2 account) {
        super(account);
    }

    public int countRows() {
        if (cursor != null && !cursor.isClosed()) {
            try {
                return cursor.getCount();
            } catch (Exception e) {
                LOG.error("getCount() failed mCursor: ", e);
            }
        }

        Cursor c = null;
        final Uri countUri = placesUri.buildUpon().appendPath("count").build();

        try {
            c = account.getTagProvider().query(countUri, null, null, null, null);
            // The count is read from the first column of the first row, and an empty or null
            // cursor gives 0.
            if (c != null && c.moveToFirst()) {
                return c.getInt(0);
            } else {
                return 0;
            }
        } catch (Exception e) {
            LOG.error("getCountBySql() : failed ", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return 0;
    }
}
