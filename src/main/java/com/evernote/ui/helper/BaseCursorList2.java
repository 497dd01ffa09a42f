/*
 * Reads notebook-style rows from a cursor held by the base class. Name and guid come from that
 * cursor by position, and counts come either from it or from a separate count query against
 * baseUri through the account's tag provider. Subclasses change baseUri, titleResId and the path
 * fields in their own constructors, after this constructor has set the notebook defaults.
 */
package com.evernote.ui.helper;

import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import com.evernote.R;

import com.evernote.client.Account2;
import com.evernote.publicinterface.ScannableUris;

import logging2.TagLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class BaseCursorList2 extends BaseCursorList {

    protected static final TagLogger LOG = TagLogger.forTag(BaseCursorList2.class.getSimpleName());

    protected ConcurrentHashMap<String, Object> cache = new ConcurrentHashMap<>();

    protected List<BaseGroupItem> items = new ArrayList<>();

    /**
     * Added to the cursor's row count in getCount; it has no effect while the cursor is null.
     */
    protected int extraCount = 0;

    protected int pageOffset = 0;

    protected int titleResId = 0;

    protected Uri baseUri;

    protected String countPath = "notecount";

    protected String sizePath = "size";

    protected static class ColumnNames {

        /**
         * The order matters: getName reads COLUMNS[0] and getGuidAt reads COLUMNS[1].
         */
        protected static final String[] COLUMNS = new String[] {
                "name",
                "guid",
                "note_count",
                "stack",
                "offline",
                "published",
                "shared_notebook_ids",
                "dirty",
                "deleted" };
    }

    public BaseCursorList2(@NonNull Account2 account) {
        super(account);
        baseUri = ScannableUris.Notebooks.notebooksUri;
        titleResId = R.string.notebooks_list_title;
    }

    @Override
    public String getName(int position) {
        String name = null;
        // Moving the shared cursor and reading from it happen under the same lock, so another
        // thread cannot reposition it between the two calls.
        synchronized (lock) {
            if (cursor != null && cursor.moveToPosition(position)) {
                name = cursor.getString(cursor.getColumnIndex(ColumnNames.COLUMNS[0]));
            }
        }

        return name;
    }

    public int queryCount() {
        // An open cursor's row count wins; if getCount throws, the error is logged and the
        // provider query below is used instead.
        if (cursor != null && !cursor.isClosed()) {
            try {
                return cursor.getCount();
            } catch (Exception e) {
                LOG.error("getCount() failed mCursor: ", e);
            }
        }

        // Builds baseUri plus a count segment. The first column of the first row is the count, and
        // 0 is returned for no row, a null cursor or an exception.
        Uri queryUri = baseUri.buildUpon().appendEncodedPath("count").build();

        Cursor countCursor = null;
        int mResultCount = 0;
        try {
            countCursor = account.getTagProvider().query(queryUri, null, null, null, null);
            if (countCursor != null && countCursor.moveToFirst()) {
                mResultCount = countCursor.getInt(0);
            }
            return mResultCount;
        } catch (Exception e) {
            LOG.error("getCountBySql() : failed ", e);
        } finally {
            if (countCursor != null) {
                countCursor.close();
            }
        }
        return 0;

    }

    @Override
    public int getCount() {
        return cursor == null ? 0 : cursor.getCount() + extraCount;
    }

    @Override
    public String getGuidAt(int position) {
        String guid = null;
        synchronized (lock) {
            if (cursor != null && cursor.moveToPosition(position)) {
                guid = cursor.getString(cursor.getColumnIndex(ColumnNames.COLUMNS[1]));
            }
        }

        return guid;
    }
}
