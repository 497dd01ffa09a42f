/*
 * Lists tags with their note counts through a cursor kept in the inherited cursor field.
 * loadCounts builds a notecount query on the tag URI, optionally limited to notes that carry every
 * tag in tagGuids, and orders it with SortOrderHelper; when the first result is empty it queries
 * again without the filter. getName and getGuid read columns 0 and 1 of that cursor, which match
 * the name and guid order in QueryColumns. getCount3 counts the cursor's rows or asks a separate
 * count URI.
 */
package com.evernote.ui.helper;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.client.Account2;
import com.evernote.publicinterface.ScannableUris;

import logging2.TagLogger;

import java.util.ArrayList;

public class NoteCountListHelper extends BaseCursorList {

    protected static final TagLogger LOG = TagLogger.forTag(NoteCountListHelper.class.getSimpleName());
    protected ArrayList<Object> items = new ArrayList<Object>();
    protected ArrayList<Object> filteredItems = new ArrayList<Object>();
    protected ArrayList<Object> allItems = new ArrayList<Object>();
    /**
     * The last sort type passed to loadCounts; SortOrderHelper maps it to an ORDER BY clause.
     */
    protected int countType = 0;
    /**
     * Tag guids that a note must all carry to be counted; an empty list means no filter.
     */
    protected ArrayList<String> tagGuids = new ArrayList<String>();
    protected Uri sourceUri = ScannableUris.Tags.uri;

    public NoteCountListHelper(@NonNull Account2 account) {
        super(account);
    }

    @Override
    public String getName(int pos) {
        return (this.getString(pos, 0));
    }

    /**
     * A true result means the first query returned a cursor. After the fallback, cursor may still
     * hold no rows. A false result means no cursor or an exception, and any cursor has been
     * closed.
     */
    public boolean loadCounts(int countByType, ListOptions options) {
        // Any previous cursor is released before it is replaced.
        closeCursor();

        if (countByType < 1 && countByType > 6) {
            return false;
        }

        this.countType = countByType;
        //Create the notecount content provider uri

        Uri contentUri = sourceUri.buildUpon().appendEncodedPath("notecount").build();

        //Use the uri of the options if it exists
        if (options != null) {
            // A non-empty URI from options replaces the default notecount URI entirely, including
            // its notecount path.
            String stringUri = options.getUri();
            if (!TextUtils.isEmpty(stringUri)) {
                contentUri = Uri.parse(stringUri);
            }
        }

        try {
            long l = System.currentTimeMillis();

            // When there are no tags, buildTagFilterClause returns an empty clause and that is
            // passed as the selection.
            cursor = account.getTagProvider().query(contentUri, null, buildTagFilterClause(), null, SortOrderHelper.getSortOrder(countByType));

            if (cursor != null) {
                // A cursor with no first row triggers a second query with no selection and the
                // same order, so the list shows all tags instead of nothing.
                if (!cursor.moveToFirst() || cursor.getCount() <= 0) {//something is wrong, account for that here
                    //close current cursor
                    cursor.close();
                    //add fall-back query with no selection clause
                    cursor = account.getTagProvider().query(contentUri, null, null, null, SortOrderHelper.getSortOrder(countByType));
                    if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                        LOG.info("backup query mCursor()::count=" + cursor.getCount() + " coulncount=" + cursor.getColumnCount());
                    }
                } else {
                    LOG.info("mCursor()::count=" + cursor.getCount() + " coulncount=" + cursor.getColumnCount());
                }
                return true;
            }
        } catch (Exception e) {
            // On failure the cursor is closed and cleared, so later calls do not read a broken
            // cursor.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }

            LOG.error("createList()::error=" + e.toString());
        }

        return false;
    }

    /**
     * Prefers the row count of the open list cursor. If there is no open cursor, or counting
     * throws, it queries the count path of the source URI and reads the integer in column 0,
     * returning 0 when that gives no row or fails.
     */
    public int getCount3() {
        //looks for an existing cursor first.
        if (cursor != null && !cursor.isClosed()) {
            try {
                return (cursor.getCount());
            } catch (Exception ex) {
                LOG.error("getCount() failed mCursor: ", ex);
            }
        }
        //otherwise let's query the count here
        Uri contentUri = sourceUri.buildUpon().appendPath("count").build();

        // This local variable shadows the inherited cursor, so the finally block closes only the
        // count query's cursor and leaves the list cursor open.
        Cursor cursor = null;

        int count;
        try {
            cursor = account.getTagProvider().query(contentUri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
                return count;
            }
        } catch (Exception e) {
            LOG.error("getCountBySql() : failed ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return 0;
    }

    /**
     * Builds one EXISTS subquery per tag guid and joins them with AND, so a note is counted only
     * if it carries all of them. With guids a and b the result is EXISTS(...tag_guid='a'...) AND
     * EXISTS(...tag_guid='b'...). Each subquery refers to note_tag.note_guid of the enclosing
     * query, so that table must be in scope wherever the clause is used.
     */
    protected String buildTagFilterClause() {
        if (tagGuids == null || tagGuids.isEmpty()) {
            return "";
        }

        String fk = "note_guid";
        String guid = "guid";
        String table = "note_tag";

        StringBuilder builder = new StringBuilder();
        boolean firstClause = true;

        for (String item : tagGuids) {
            if (!firstClause) {
                builder.append(" AND ");
            }
            firstClause = false;

            builder.append("EXISTS (SELECT * FROM notes as notesub WHERE EXISTS (SELECT * from ");
            builder.append(table);
            builder.append(" as nt WHERE nt.");
            builder.append(fk);
            builder.append("=");
            builder.append(guid);
            builder.append(" and nt.tag_guid='");
            // escape quotes so the tag guid cannot break out of the SQL literal
            builder.append(String.valueOf(item).replace("'", "''"));
            builder.append("' AND nt.");
            builder.append(fk);
            builder.append("=notesub.");
            builder.append(guid);
            builder.append(") AND notesub.");
            builder.append(guid);
            builder.append("=");
            builder.append(table);
            builder.append(".");
            builder.append(fk);
            builder.append(") ");
        }

        return builder.toString();
    }

    @Override
    public String getGuid(int pos) {
        return (getString(pos, 1));
    }

    protected static class QueryColumns {
        protected String[] columns = {"name", "guid", "parent_guid", "note_count"};
    }

    public static class SortOrderHelper {

        /**
         * Types 1 and 5 sort by name ascending and 2 and 6 by name descending. Types 3 and 4 sort
         * by note_count ascending or descending, with name as the tie-breaker. Any other value
         * gives null, which leaves the order to the provider's default.
         */
        public static String getSortOrder(int countType) {
            final QueryColumns columns = new QueryColumns();

            String index;

            switch (countType) {
                case 1:
                case 5:
                    index = " UPPER (name) COLLATE LOCALIZED ASC";
                    break;
                case 2:
                case 6:
                    index = " UPPER (name) COLLATE LOCALIZED DESC";
                    break;
                case 3:
                    index = columns.columns[3] + " ASC , UPPER (name) COLLATE LOCALIZED ASC";
                    break;
                case 4:
                    index = columns.columns[3] + " DESC , UPPER (name) COLLATE LOCALIZED ASC";
                    break;
                default:
                    index = null;
            }

            return index;
        }
    }
}
