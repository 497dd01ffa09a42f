/*
 * Builds and runs the SQLite queries behind a content-provider style interface for one account's
 * note database: callers pass a URI plus the usual projection, selection, arguments and sort
 * order, and get back a Cursor. The static helpers qualify caller column names with their table,
 * add the joins those columns need, and produce escaped tag-membership selections. forAccount
 * hands out either the account-backed implementation or a shared no-op one whose lookups log and
 * return null and whose guid lookup hands back its input. In the account-backed query, the matched
 * URI code either returns a cursor at once (raw SQL, search delegation, in-memory cursors) or
 * configures a shared SQLiteQueryBuilder that a common tail finishes with projection rewriting,
 * limit and offset.
 */
package com.evernote.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.DatabaseUtils;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.PreferenceStore;
import com.evernote.android.room.types.ItemType;
import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.notebook.NotebookListDao;
import com.evernote.util.PremiumFeatureGate;
import com.evernote.util.RelatedNotesHelper;
import com.evernote.util.ThumbnailHelper;
import com.evernote.util.ServiceLocator;

import app.db.EmptyCursor;
import app.db.ProviderUris;
import app.db.SelectionUtils;
import app.notes.LinkedNoteColumns;
import app.notes.NotebookColumns;
import app.notes.NoteColumns;
import app.notes.RemoteNotebookColumns;
import app.note.persist.EditLockManager;
import app.contact.EditabilityResult;
import alnemex.ContentClass;
import account3.LinkedNotebook;
import database.cursor.CursorMapper;
import logging2.TagLogger;
import io.reactivex.Single;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A helper class to query the database.
 */
public abstract class NoteQueryHelper {

    protected static final TagLogger LOG = TagLogger.forClass(NoteQueryHelper.class);

    //number of notes to show in initial recent notes query.
    private static int RECENT_LIMIT = 10;

    /**
     * Reads one snippets_table row for a note. snippetCursor binds the note guid as the single
     * argument and reads column 0 (mime_type) and column 2 (res_count), leaving usn at index 1
     * unread. LIMIT 1 keeps the result to the first matching row even if several rows share a
     * note_guid.
     */
    static String SNIPPET_SQL = "SELECT mime_type, usn,res_count FROM snippets_table WHERE note_guid=? LIMIT 1";

    /**
     * Template filled by snippetJoinQuery through String.format: %s receives the comma-separated
     * column list or *, and any caller selection is appended after the WHERE with AND, so the
     * active and non-dirty filter stays in force. The LEFT JOIN keeps notes that have no
     * snippets_table row, with their snippet columns read as NULL.
     */
    static String NOTES_QUERY_FORMAT
            = "SELECT %s "
            + " FROM notes LEFT JOIN snippets_table ON notes.guid=snippets_table.note_guid"
            + " WHERE notes.is_active=1 AND notes.dirty=0";

    /**
     * Same as the notes template but also joins resources, so a note yields one row per resource,
     * or one row with NULL resource columns when it has none; the active and non-dirty filter is
     * fixed in the WHERE.
     */
    static String NOTES_RESOURCES_QUERY_FORMAT
            = "SELECT %s "
            + " FROM notes LEFT JOIN snippets_table ON notes.guid=snippets_table.note_guid"
            + " LEFT JOIN resources ON notes.guid=resources.note_guid"
            + " WHERE notes.is_active=1 AND notes.dirty=0";

    /**
     * Linked-note counterpart of the notes template, reading linked_notes instead of notes with
     * the same snippets_table join and the same active, non-dirty filter.
     */
    static String LINKED_NOTES_QUERY_FORMAT
            = "SELECT %s "
            + " FROM linked_notes LEFT JOIN snippets_table ON linked_notes.guid=snippets_table.note_guid"
            + " WHERE linked_notes.is_active=1 AND linked_notes.dirty=0";

    /**
     * Linked-note counterpart of the resources template; linked_resources is joined on note guid,
     * so each linked note repeats once per attached resource.
     */
    static String LINKED_NOTES_RESOURCES_QUERY_FORMAT
            = "SELECT %s "
            + " FROM linked_notes LEFT JOIN snippets_table ON linked_notes.guid=snippets_table.note_guid"
            + " LEFT JOIN linked_resources ON linked_notes.guid=linked_resources.note_guid"
            + " WHERE linked_notes.is_active=1 AND linked_notes.dirty=0";

    /**
     * Selection fragment whose %d is filled with the active or default account id through
     * String.format, as getLastViewedNotes and the 203 and 3003 matches do. A note is dropped when
     * its co_space_note row is inactive, its space is inactive, or the space owner differs from
     * that id. Example: for id 42 the last test reads co_space.owner_user_id!='42'.
     */
    public static String NOT_IN_OTHER_VELVITRA_NOTES = "notes.guid NOT IN (SELECT co_space_note" +
            ".guid FROM co_space_note " +
            "LEFT JOIN co_space ON co_space_note.space_id=co_space.guid WHERE co_space_note" +
            ".is_active=0 OR co_space" +
            ".is_active=0 OR co_space.owner_user_id!='%d')";
    /**
     * Like the owner-checking fragment but without a placeholder: it drops notes whose
     * co_space_note row or whose space is inactive, whoever owns the space. The 1000 and 1030
     * matches append it as is.
     */
    public static String NOT_IN_INACTIVE_VELVITRA_NOTES = "notes.guid NOT IN (SELECT co_space_note" +
            ".guid FROM co_space_note " +
            "LEFT JOIN co_space ON co_space_note.space_id=co_space.guid WHERE co_space_note" +
            ".is_active=0 OR co_space" +
            ".is_active=0)";
    /**
     * Matches any note guid listed in co_space_note regardless of activity; the 1031 match ORs it
     * with notes.is_active=0.
     */
    public static String IN_VELVITRA_NOTES = "notes.guid IN (SELECT co_space_note" +
            ".guid FROM co_space_note)";

    /**
     * Create a no-op {@link NoteQueryHelper}.
     */
    private static final NoteQueryHelper NO_OP_HELPER = new NoteQueryHelper() {
        // The no-op helper answers with the old guid itself, so callers get their input back in an
        // already-completed Single instead of a database lookup.
        @Override
        @NonNull
        public Single<String> findNewGuid(@NonNull String oldGuid) {
            return Single.just(oldGuid);
        }

        @Override
        public LinkedNotebook findNote(String linkedNotebookGuid) {
            // The lookup methods of the no-op helper only log a warning and return null, so
            // callers must handle a null notebook.
            LOG.warn("Called on no-op query helper");
            return null;
        }

        @Override
        public LinkedNotebook findNotebookForLinkedNote(String linkedNoteGuid) {
            LOG.warn("Called on no-op query helper");
            return null;
        }

        @Nullable
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Returns null rather than an empty cursor; callers of query must check for null
            // before reading.
            LOG.warn("Called on no-op query helper");
            return null;
        }
    };

    /**
     * Obtain a NoteQueryHelper for the provided account.
     */
    public static NoteQueryHelper forAccount(@NonNull Account2 account) {
        // Picks the implementation from account.isInvalidated(): when it reports true, a new
        // account-backed helper with its own SelectionUtils is created on each call; otherwise the
        // one shared no-op instance is returned.
        return account.isInvalidated() ? new AccountQueryHelper(account, new SelectionUtils()) : NO_OP_HELPER;
    }

    /**
     * Returns a SQL selection matching the linked tags of the given note
     */
    public static String noteTagSelection(String noteGuid) {
        // Reads linked_note_tag, and the 16001 match applies it to linked_tags_table.
        // sqlEscapeString wraps the guid in single quotes and doubles any quote inside it, so the
        // value is embedded as a SQL literal rather than a bound argument: guid ab'c becomes
        // note_guid='ab''c'.
        return "guid IN (SELECT tag_guid AS guid FROM linked_note_tag WHERE note_guid=" + DatabaseUtils.sqlEscapeString(noteGuid) + " )";
    }

    /**
     * Returns a SQL selection matching the linked notes carrying the given tag
     */
    public static String linkedNotesWithTag(String tagGuid) {
        // Qualifies the outer column as linked_notes.guid so it stays unambiguous when the note
        // table is later joined to notebooks or snippets by buildNoteProjection; the 16002 match
        // uses it with linkedQuery and noteQuery set.
        return "linked_notes.guid IN (SELECT note_guid AS guid FROM linked_note_tag WHERE tag_guid=" + DatabaseUtils.sqlEscapeString(tagGuid) + " )";
    }

    /**
     * Returns a SQL selection matching the tags of the given note
     */
    public static String tagsForNote(String noteGuid) {
        // Personal counterpart of the linked tag lookup, reading note_tag; the 1002 match applies
        // it to tags_table.
        return "guid IN (SELECT tag_guid AS guid FROM note_tag WHERE note_guid=" + DatabaseUtils.sqlEscapeString(noteGuid) + " )";
    }

    /**
     * Returns a SQL selection matching the notes carrying the given tag
     */
    public static String notesWithTag(String tagGuid) {
        // Personal counterpart of the linked-notes-with-tag selection; the outer column is written
        // as notes.guid so the 3003 match still resolves it after buildNoteProjection adds
        // notebook or snippet joins.
        return "notes.guid IN (SELECT note_guid AS guid FROM note_tag WHERE tag_guid=" + DatabaseUtils.sqlEscapeString(tagGuid) + " )";
    }

    /**
     * Adds the table name prefix to the returned projection, returns
     * modified projection
     */
    static String[] configureNotebookProjection(SQLiteQueryBuilder qb, String[] projection,
                                                boolean isLinked) {

        // A null projection is treated as empty: the loop is skipped and an empty array is
        // returned, while the table expression is still set on the builder.
        int projectionLength = projection != null ? projection.length : 0;
        String[] projectionCopy = new String[projectionLength];
        // Linked notebooks live in remote_notebooks and personal ones in notebooks; this base name
        // both prefixes bare columns and becomes the FROM clause.
        String tables = isLinked ? "remote_notebooks" : "notebooks";
        // Records whether any requested column needs the workspace restrictions subquery, so the
        // extra join is added only when permissions is asked for on a linked notebook.
        boolean joinedNotebookRestrictions = false;

        for (int i = 0; i < projectionLength; i++) {
            // For linked notebooks, permissions becomes the stored bits masked with the workspace
            // restriction value. IFNULL(...,-1) makes a missing restriction row keep every bit,
            // since AND with -1 leaves a value unchanged. Example: stored 7 with no row gives 7;
            // with restriction 4 it gives 4.
            if (projection[i].equals("permissions") && isLinked) {
                projectionCopy[i] = "(remote_notebooks.permissions & IFNULL(ct.notebook_restrictions,-1)) AS permissions";
                joinedNotebookRestrictions = true;
            } else if (projection[i].contains(".") || projection[i].contains(" ") || projection[i].contains("*")) {
                // Anything already qualified, aliased or computed (it contains a dot, a space or a
                // star) passes through untouched, e.g. notebooks.guid, COUNT(*) AS c or *.
                projectionCopy[i] = projection[i];
            } else {
                // Bare names get the base table prefix, e.g. name becomes remote_notebooks.name
                // for a linked query, which keeps them unambiguous once the ct subquery is joined.
                projectionCopy[i] = tables + '.' + projection[i];
            }
        }

        if (isLinked && joinedNotebookRestrictions) {
            // Joins the subquery aliased ct from workspaceRestrictionsTable on the notebook's
            // notebook_guid against the renamed notebook_restrictions_notebook_guid. Result:
            // remote_notebooks left join (select ...) ct on
            // remote_notebooks.notebook_guid=ct.notebook_restrictions_notebook_guid.
            tables += " left join " + workspaceRestrictionsTable() + " on " + tables + ".notebook_guid=ct.notebook_restrictions_notebook_guid";
        }

        // A null builder lets callers get only the rewritten projection. When a builder is given,
        // its tables are replaced, overriding whatever was set on it before.
        if (qb != null)
            qb.setTables(tables);

        // The caller's array is left untouched; the rewritten names are in this new array, with
        // the same length and order.
        return projectionCopy;
    }

    /**
     * Result pair of buildNoteProjection. selection carries the FROM table expression with its
     * joins, not a WHERE clause, and projection carries the rewritten column list.
     */
    public static class QueryParts {
        /**
         * Table expression, e.g. notes left join notebooks on notes.notebook_guid=notebooks.guid.
         */
        public String selection;
        /**
         * Rewritten columns, in the same count and order as the caller requested.
         */
        public String[] projection;
    }

    /**
     * Shorthand for buildNoteProjection with no sort order; allAccountNotesQuery uses it for both
     * the personal and the linked half of its union.
     */
    public static QueryParts buildNoteQuery(SQLiteQueryBuilder qb, String[] projection, boolean isLinked) {
        return buildNoteProjection(qb, projection, isLinked, null);
    }

    /**
     * Adds the table name prefix to the returned projection, returns
     * modified projection
     */
    public static QueryParts buildNoteProjection(SQLiteQueryBuilder qb, String[] projection, boolean isLinked, String sortOrder) {

        // A null projection yields an empty column array, and the FROM expression is then just the
        // base table, because no column asks for a join.
        int projectionLength = projection != null ? projection.length : 0;
        String[] newProjection = new String[projectionLength];
        String table = isLinked ? "linked_notes" : "notes";
        // The three join flags are set while scanning columns, and afterwards decide which LEFT
        // JOINs are appended; notebook restrictions are only joined inside the linked notebook
        // join branch.
        boolean joinSnippets = false;
        boolean joinNotebook = false;
        boolean joinNotebookRestrictions = false;

        for (int i = 0; i < projectionLength; i++) {
            // Caller-facing names stored in snippets_table are mapped onto that table's column
            // names (resource_count to res_count, thumbnail_mime to mime_type) and mark the
            // snippets join as needed; the next branches keep their names but need the same join.
            if (projection[i].equals("resource_count")) {
                newProjection[i] = "res_count";
                joinSnippets = true;
            } else if (projection[i].equals("snippet")) {
                newProjection[i] = "snippet";
                joinSnippets = true;
            } else if (projection[i].equals("thumbnail_mime")) {
                newProjection[i] = "mime_type";
                joinSnippets = true;
            } else if (projection[i].equals("has_multiple_mime_types")) {
                newProjection[i] = "has_multiple_mime_types";
                joinSnippets = true;
            } else if (projection[i].equals("res_guid")) {
                newProjection[i] = "res_guid";
                joinSnippets = true;
            } else if (projection[i].equals("bit_mask")) {
                newProjection[i] = "bit_mask";
                joinSnippets = true;
            } else if (projection[i].equals("thumbnail_usn")) {
                // thumbnail_usn is written as snippets_table.usn so it cannot clash with the usn
                // column that the note tables also have.
                newProjection[i] = "snippets_table" + '.' + "usn";
            } else if (projection[i].equals("notebook_name") && !isLinked) {
                // Personal notes read the notebook name and its grouping string from notebooks,
                // aliased back to the requested names so lookups by column name keep working.
                newProjection[i] = "notebooks.name AS notebook_name";
                joinNotebook = true;
            } else if (projection[i].equals("notebook_str_grp") && !isLinked) {
                newProjection[i] = "notebooks.name_string_group AS notebook_str_grp";
                joinNotebook = true;
            } else if (projection[i].equals("linked_notebook_guid") && !isLinked) {
                // Personal notes have no linked notebook, so a literal null under the requested
                // name keeps the column present and in its position.
                newProjection[i] = " null as linked_notebook_guid";
            } else if (projection[i].equals("notebook_name") && isLinked) {
                // Linked notes take their notebook name from remote_notebooks.share_name aliased
                // to notebook_name, which gives both kinds of note the same column name.
                newProjection[i] = "remote_notebooks.share_name AS notebook_name";
                joinNotebook = true;
            } else if (projection[i].equals("notebook_str_grp") && isLinked) {
                newProjection[i] = "remote_notebooks.name_string_group AS notebook_str_grp";
                joinNotebook = true;
            } else if (projection[i].equals("permissions") && isLinked) {
                // Same masking as in configureNotebookProjection: the stored remote notebook
                // permissions are ANDed with the workspace restriction, or with -1 when there is
                // none. It needs both the remote_notebooks join and the ct subquery join.
                newProjection[i] = "(remote_notebooks.permissions & IFNULL(ct.notebook_restrictions,-1)) AS permissions";
                joinNotebook = true;
                joinNotebookRestrictions = true;
            } else if (projection[i].contains(".") || projection[i].contains(" ")) {
                // Already qualified or aliased columns are kept verbatim; unlike the notebook
                // variant a star is not on this list, so a bare * becomes notes.* or
                // linked_notes.*.
                newProjection[i] = projection[i];
            } else {
                // Remaining bare names are qualified with the note table, e.g. title becomes
                // linked_notes.title for a linked query.
                newProjection[i] = table + '.' + projection[i];
            }
        }

        // Starts the FROM expression that joins are appended to. Example for a personal query
        // asking for title and snippet: notes left join snippets_table on
        // snippets_table.note_guid=notes.guid.
        String selection = table;
        if (joinNotebook) {
            if (isLinked) {
                // Linked notes reach their notebook through linked_notebook_guid matched against
                // remote_notebooks.guid.
                selection += " left join remote_notebooks on " + table + ".linked_notebook_guid=remote_notebooks.guid";
                if (joinNotebookRestrictions) {
                    // The restrictions subquery is matched on the linked note's own notebook_guid
                    // column, not on a remote_notebooks column.
                    selection += " left join " + workspaceRestrictionsTable() + " on " + table + ".notebook_guid=ct.notebook_restrictions_notebook_guid";
                }
            } else {
                // Personal notes join notebooks through notebook_guid; the LEFT JOIN keeps notes
                // whose notebook row is absent, with the notebook columns read as NULL.
                selection += " left join notebooks on " + table + ".notebook_guid=notebooks.guid";
            }
        }
        // The snippets join is keyed on the note guid and appended last; a note with no
        // snippets_table row still appears, with NULL snippet columns.
        if (joinSnippets) {
            selection += " left join snippets_table on snippets_table.note_guid="
                    + table
                    + ".guid";
        }

        // With a builder, the computed expression replaces its tables. query relies on this to
        // upgrade a plain notes or linked_notes table to the joined form while keeping any where
        // text already appended.
        if (qb != null)
            qb.setTables(selection);

        // Both parts are returned so callers without a builder can use the table expression and
        // the columns directly.
        QueryParts queryParts = new QueryParts();
        queryParts.projection = newProjection;
        queryParts.selection = selection;

        return queryParts;
    }

    /**
     * Subquery aliased ct that maps each notebook guid to the notebook_restrictions of its
     * workspace. Renaming notebook_guid avoids a clash with the other tables' notebook_guid
     * column. A notebook in no workspace has no row here, so the LEFT JOINs built on it see NULL.
     */
    @NonNull
    private static String workspaceRestrictionsTable() {
        return "(select notebook_restrictions,notebook_guid AS notebook_restrictions_notebook_guid from workspaces_to_notebook left join workspaces on workspaces.guid=workspaces_to_notebook.workspace_guid) ct";
    }

    /**
     * Perform a query.
     */
    @Nullable
    public abstract Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

    /**
     * Find a new note guid for the provided guid.
     *
     * @param oldGuid The guid to resolve
     * @return A single containing the new guid.
     */
    @NonNull
    public abstract Single<String> findNewGuid(@NonNull String oldGuid);


    /**
     * Find linked notebook
     */
    public abstract LinkedNotebook findNote(String linkedNotebookGuid);

    /**
     * Find notebook for linked note
     */
    public abstract LinkedNotebook findNotebookForLinkedNote(String linkedNoteGuid);

    /**
     * A query helper for accounts.
     */
    private static final class AccountQueryHelper extends NoteQueryHelper {

        /**
         * The account whose database, providers and helpers every query uses; fixed for the
         * helper's lifetime.
         */
        private final Account2 account;

        /**
         * Search delegate taken from the account's saved search provider at construction; the
         * search, suggestion and saved-search matches in query hand their work to it.
         */
        private SearchHelper searchHelper;

        /**
         * Account info read once at construction; the business ids, user ids and account fields
         * used in the matches and in preference values come from it.
         */
        private final AppAccountInfo user;

        /**
         * Builds selection fragments, such as non-null checks and business filters, that query
         * splices into its SQL.
         */
        private final SelectionUtils queryHelper;

        /**
         * Private, so instances come only from forAccount, which supplies a fresh SelectionUtils.
         */
        private AccountQueryHelper(@NonNull Account2 account, @NonNull SelectionUtils queryHelper) {
            this.account = account;
            this.queryHelper = queryHelper;
            this.user = account.getAccountInfo();
            this.searchHelper = account.getSavedSearchProvider();
        }

        //prefix the columns with the table name (for joined tables)
        private void prefixColumns(String[] columns, String table) {
            // Rewrites the caller's array in place, so later queries that receive the same array
            // see the prefixed names. Only entries without a dot change: title with table notes
            // becomes notes.title, while notes.guid stays as is. A null array is ignored.
            if (columns != null) {
                // One builder is reused for every column and cleared with setLength(0) before each
                // name.
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < columns.length; i++) {
                    if (!columns[i].contains(".")) {
                        sb.setLength(0);
                        sb.append(table);
                        sb.append(".");
                        sb.append(columns[i]);
                        columns[i] = sb.toString();
                    }
                }
            }
        }

        /**
         * Answers a snippet URI with a one-row in-memory cursor: the snippet text comes from the
         * note's content file, and the mime type and resource count come from snippets_table.
         * Selection, arguments and projection must all be null, otherwise
         * IllegalArgumentException. The note guid is path segment 1.
         */
        private Cursor snippetCursor(SQLiteDatabase db, Uri uri, String[] projection, String selection,
                                     String[] selectionArgs, String sortOrder, boolean isLinked) {

            if (selection != null || selectionArgs != null || projection != null) {
                throw new IllegalArgumentException("do not specify selection, selectionArgs, "
                        + "or projection with this query");
            }

            String guid = uri.getPathSegments().get(1);
            // The snippet is read first; it is null when the note is locked or its content file is
            // missing, empty or unreadable.
            final String snippet = readSnippet(guid, isLinked);

            Cursor snippetCursor = null;
            String mimeType = null;
            int count = 0;

            // The database cursor is closed in finally even if reading a column throws; the values
            // are copied out first, so the returned cursor does not depend on it.
            try {
                snippetCursor = db.rawQuery(SNIPPET_SQL, new String[]{guid});
                // When no snippets_table row exists, mimeType stays null and count stays 0, which
                // makes the reported resource count 0 below.
                if (snippetCursor != null && snippetCursor.moveToFirst()) {
                    mimeType = snippetCursor.getString(0);
                    count = snippetCursor.getInt(2);
                }
            } finally {
                if (snippetCursor != null) {
                    snippetCursor.close();
                }
            }

            final String mime = mimeType;
            // The resource count is reported only when mime_type starts with image or video and
            // the snippet is empty. Example: mime image/jpeg, empty snippet and res_count 3 give
            // 3, while the same note with snippet text gives 0.
            final int resCount = mimeType != null && (mimeType.startsWith("image") || mimeType.startsWith("video"))
                    && TextUtils.isEmpty(snippet) ? count : 0;

            // EmptyCursor supplies the cursor plumbing, and only names, getString, getInt and
            // getCount are overridden. Column 0 is the snippet, 1 the mime type and 2 the resource
            // count; other string columns read null and other int columns 0.
            final Cursor cursor = new EmptyCursor() {
                @Override
                public String[] getColumnNames() {
                    return ScannableUris.NoteSnippets.snippetColumns;
                }

                @Override
                public String getString(int columnIndex) {
                    if (columnIndex == 0)
                        return snippet;
                    if (columnIndex == 1)
                        return mime;
                    return null;
                }

                @Override
                public int getInt(int columnIndex) {
                    if (columnIndex == 2) {
                        return resCount;
                    }
                    return 0;
                }

                @Override
                public int getCount() {
                    // One row is reported even when snippet and mime are null, so callers see a
                    // row of null values instead of an empty cursor.
                    return 1;
                }
            };

            return cursor;
        }

        /**
         * Variant of snippetCursor that skips the database: it returns one row with the snippet
         * text in column 0 and null for every other string column. The same checks reject a
         * non-null selection, argument array or projection.
         */
        private Cursor snippetOnlyCursor(Uri uri, String[] projection, String selection,
                                         String[] selectionArgs, String sortOrder, boolean isLinked) {

            if (selection != null || selectionArgs != null || projection != null) {
                throw new IllegalArgumentException("do not specify selection, selectionArgs, "
                        + "or projection with this query");
            }

            int segment = 1;
            // Path segment 1 holds the note guid, as in snippetCursor.
            String guid = uri.getPathSegments().get(segment++);

            String snippet = readSnippet(guid, isLinked);

            final Cursor cursor = new EmptyCursor() {
                @Override
                public String[] getColumnNames() {
                    return ScannableUris.NoteSnippets.snippetColumns;
                }

                @Override
                public String getString(int columnIndex) {
                    if (columnIndex == 0)
                        return snippet;
                    return null;
                }

                @Override
                public int getCount() {
                    return 1;
                }
            };

            return cursor;
        }

        //handles the case where we are being queried opened attachment cursor
        private void mapOpenableColumns(String[] projection, boolean isLinked) {
            // Maps the OpenableColumns names a file consumer asks for onto attachment columns in
            // place: _display_name becomes filename AS _display_name and _size becomes length AS
            // _size. The caller's array is changed, and query later passes that same array as its
            // projection. Other names and a null array are left alone.
            if (projection != null) {
                for (int i = 0; i < projection.length; i++) {
                    if (OpenableColumns.DISPLAY_NAME.equals(projection[i])) {
                        if (isLinked) {
                            projection[i] = "filename AS _display_name";
                        } else {
                            projection[i] = "filename AS _display_name";
                        }
                    } else if (OpenableColumns.SIZE.equals(projection[i])) {
                        if (isLinked) {
                            projection[i] = "length AS _size";
                        } else {
                            projection[i] = "length AS _size";
                        }
                    }
                }
            }
        }

        /**
         * Returns personal and linked notes in one cursor: it builds two SELECTs with the same
         * selection, joins them with UNION ALL, then applies sort, limit and offset to the
         * combined result. Both halves have as many columns as the caller's projection, because
         * buildNoteQuery maps columns one to one.
         */
        private Cursor allAccountNotesQuery(SQLiteDatabase db, String[] projection, String selection,
                                            String[] selectionArgs, String sortOrder, String limit, String offset) {
            LOG.debug("getAllAccountNotes()::");

            String projection1[] = null;
            if (projection != null) {
                projection1 = new String[projection.length];
                System.arraycopy(projection, 0, projection1, 0, projection.length);
            }

            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            // With a projection, buildNoteQuery sets the builder's tables, with their joins, and
            // returns the qualified columns, replacing the plain copy made above.
            if (projection != null) projection1 = NoteQueryHelper.buildNoteQuery(qb, projection, false).projection;
            // The tables are still empty only when no projection was given, and only that path
            // adds the source_app filter. Its trailing AND joins it to the active check appended
            // next: source_app IN (...) AND notes.is_active=1 AND notes.note_restrictions=0.
            if (TextUtils.isEmpty(qb.getTables())) {
                qb.setTables("notes");
                qb.appendWhere("source_app IN ('scannable.android','scannable.ios') AND ");
            }
            qb.appendWhere("notes.is_active=1 AND ");
            qb.appendWhere("notes.note_restrictions=0");
            // buildQuery ANDs the appended where text with the caller selection. Group, having,
            // order and limit are left out here, so they can apply to the union as a whole.
            String sql1 = qb.buildQuery(projection1, selection, null, null, null, null);

            String[] projection2 = null;
            if (projection != null) {
                projection2 = new String[projection.length];
                System.arraycopy(projection, 0, projection2, 0, projection.length);
            }

            // The linked half uses a fresh builder, so none of the personal tables or where text
            // carries over.
            qb = new SQLiteQueryBuilder();
            if (projection != null) projection2 = NoteQueryHelper.buildNoteQuery(qb, projection, true).projection;
            if (TextUtils.isEmpty(qb.getTables()))
                qb.setTables("linked_notes");
            qb.appendWhere("linked_notes.is_active=1");
            String sql2 = qb.buildQuery(projection2, selection, null, null, null, null);


            // UNION ALL keeps duplicate rows; the only ordering comes from the ORDER BY appended
            // next.
            String sql = sql1 + " UNION ALL " + sql2;

            // sortOrder, limit and offset are appended after the union, so they act on the
            // combined rows rather than on each half.
            if (sortOrder != null)
                sql += " ORDER BY " + sortOrder;
            if (limit != null) {
                sql += " LIMIT " + limit;
            }
            if (offset != null) {
                sql += " OFFSET " + DatabaseUtils.sqlEscapeString(offset);
            }

            // both halves of the union use the same selection, so the arguments are needed twice
            String[] doubleSelectionArgs = null;
            // Example: selection title=? AND notebook_guid=? with arguments [t, n] becomes [t, n,
            // t, n], one copy per half. With an empty selection or no arguments, null is bound.
            if (!TextUtils.isEmpty(selection) && selectionArgs != null) {
                doubleSelectionArgs = new String[selectionArgs.length * 2];
                for (int i = 0; i < selectionArgs.length; ++i) {
                    doubleSelectionArgs[i] = selectionArgs[i];
                    doubleSelectionArgs[selectionArgs.length + i] = selectionArgs[i];
                }
            }

            LOG.debug("getAllAccountNotes()::sql=" + sql);
            return db.rawQuery(sql, doubleSelectionArgs);
        }

        /**
         * Returns the guid column of linked notes (the projection is LinkedNoteColumns.getGuid())
         * that were viewed at least once (last_viewed above 0) in remote notebooks of the user's
         * business. Results are ordered by newest view first, with at most RECENT_LIMIT rows. A
         * null userInfo gives an empty list without querying.
         */
        private List<String> getActiveLinkedNotebookGuids(AppAccountInfo userInfo) {
            if (userInfo == null) return Collections.emptyList();
            return ProviderQueries.tableQuery("linked_notes JOIN remote_notebooks ON linked_notes.linked_notebook_guid=remote_notebooks.guid")
                    .setProjection(LinkedNoteColumns.getGuid())
                    .setSelection(LinkedNoteColumns.getLastViewed() + " NOT NULL AND " + LinkedNoteColumns.getLastViewed() + " > ? AND " + RemoteNotebookColumns.getBusinessId() + "=?")
                    .setSelectionArgs(String.valueOf(0), String.valueOf(userInfo.getBusinessId()))
                    .setSortOrder(LinkedNoteColumns.getLastViewed() + " DESC")
                    .setLimit(RECENT_LIMIT)
                    .buildFor(account)
                    .toList(CursorMapper.STRING_MAPPER);
        }

        /**
         * Returns up to RECENT_LIMIT recently viewed notes, newest first, as pairs of (linked
         * notebook guid, note guid). Personal notes carry null as the first element, because their
         * SELECT supplies NULL AS linked_notebook_guid. personalOnly drops the linked_notes half,
         * and filterVelvitraNotes adds the owner-checking co_space exclusion to the personal half.
         */
        private List<Pair<String, String>> getLastViewedNotes(Account2 account, boolean personalOnly, boolean filterVelvitraNotes) {
            // Starts as the shared immutable empty list, which is also returned when the account
            // is null, the query yields no rows, or anything is thrown.
            List<Pair<String, String>> notes = Collections.emptyList();
            if (account == null) return notes;

            Cursor cursor = null;
            try {
                // Any failure while opening the database or running the query is caught below,
                // logged, and turned into an empty list.
                SQLiteDatabase database = account.getDatabaseHelper().getWritableDatabase();

                int limit = RECENT_LIMIT;
                String query = "SELECT guid, NULL AS linked_notebook_guid, last_viewed FROM notes WHERE last_viewed NOT NULL AND last_viewed > 0";
                if (filterVelvitraNotes) {
                    // Filled with the id of the active or default account, e.g. 42 gives
                    // co_space.owner_user_id!='42'. It sits before any UNION, so it restricts only
                    // the notes rows.
                    query += " AND " + String.format(NOT_IN_OTHER_VELVITRA_NOTES,
                            Integer.valueOf(ServiceLocator.accountManager().getActiveOrDefault().getId()));
                }

                if (!personalOnly) {
                    query += " UNION ALL SELECT guid, linked_notebook_guid, last_viewed FROM linked_notes WHERE last_viewed NOT NULL AND last_viewed > 0";
                }
                // ORDER BY and LIMIT follow the whole union, so personal and linked notes compete
                // for the same RECENT_LIMIT slots by last_viewed.
                query += " ORDER BY last_viewed DESC ";

                if (limit > 0) {
                    query += " LIMIT " + limit;
                }

                // No arguments are bound; the account id and the limit are already written into
                // the SQL text.
                cursor = database.rawQuery(query, null);
                if (cursor != null && cursor.moveToFirst()) {
                    notes = new ArrayList<>();
                    do {
                        String guid = cursor.getString(0);
                        // Column 1 is NULL on every personal row; isNull is checked so such rows
                        // keep a null linked notebook guid.
                        String linkedNotebookGuid = cursor.isNull(1) ? null : cursor.getString(1);
                        // The pair puts the linked notebook guid first and the note guid second;
                        // lastViewedNotesCursor and the 201 to 203 matches read it in that order.
                        notes.add(Pair.create(linkedNotebookGuid, guid));
                    } while (cursor.moveToNext());
                }
            } catch (Throwable t) {
                LOG.error("Failed get query last viewed notes", t);
                notes = Collections.emptyList();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return notes;
        }

        /**
         * Returns a one-row cursor holding one preference value, or null when the key from the
         * path is not in PreferenceStore.defaultValues. The stored default's type code decides
         * which of the int, long or string value is filled. A few keys are computed from account
         * state instead of SharedPreferences, and those checks come first.
         */
        private Cursor getPreferenceValue(Context mContext, AppAccountInfo user, String selection) {
            if (!PreferenceStore.defaultValues.containsKey(selection)) {
                return null;
            }
            int valType = PreferenceStore.defaultValues.get(selection).intValue();

            final String key = selection;
            int intVal = 0;
            long longVal = 0L;
            String stringVal = null;

            SharedPreferences prefs = PreferenceStore.getPreferences(mContext);
            // Computed keys take priority over the typed read: login state comes from the account
            // manager, video capture from the premium feature gate, and the account fields from
            // user when it is not null. A key that matches none of them goes on to the typed read
            // below.
            if (key.equals("is_logged_in_v2")) {
                intVal = ServiceLocator.accountManager().hasActiveAccount() ? 1 : 0;
            } else if (key.equals("VIDEO_CAPTURE_ENABLED")) {
                intVal = ServiceLocator.features().isFeatureAllowedForAccount(PremiumFeatureGate.PremiumFeature.VIDEO_CAPTURE, user.getAccount()) ? 1 : 0;
            } else if (user != null && key.equals("username")) {
                stringVal = user.getUsername();
            } else if (user != null && key.equals("userid")) {
                intVal = user.getUserId();
            } else if (user != null && key.equals("shardid")) {
                stringVal = user.getShardId();
            } else if (user != null && key.equals("SERVICE_LEVEL")) {
                intVal = user.getServiceLevel().getValue();
            } else if (1 == valType) {
                // boolean preference
                intVal = prefs.getBoolean(key, false) ? 1 : 0;
            } else if (2 == valType) {
                // int preference
                intVal = prefs.getInt(key, 0);
            } else if (3 == valType) {
                // long preference
                longVal = prefs.getLong(key, 0);
            } else if (4 == valType) {
                // string preference
                stringVal = prefs.getString(key, null);
            }

            // All three candidate values are passed together with valType; the ones not set keep
            // their starting values of 0, 0 and null.
            return ProviderUtils.createSingleRowCursor(valType, intVal, longVal, stringVal);
        }

        /**
         * Builds an in-memory cursor over the recently viewed notes, personal and linked, without
         * co_space filtering. Column 0 is the linked notebook guid (null for personal notes) and
         * column 1 the note guid; values are read at the cursor's current position mPos.
         */
        private Cursor lastViewedNotesCursor() {
            final List<Pair<String, String>> lastViewed = getLastViewedNotes(account, false, false);

            Cursor cursor = new EmptyCursor() {
                @Override
                public String[] getColumnNames() {
                    return ScannableUris.RecentlyViewedNotes.columns;
                }

                @Override
                public int getCount() {
                    // getLastViewedNotes returns a list on every path, so the count is its size;
                    // an empty list gives a cursor with no rows.
                    return lastViewed == null ? 0 : lastViewed.size();
                }


                @Override
                public String getString(int column) {
                    switch (column) {
                        case 0: // linked notebook guid
                            return lastViewed.get(mPos).first;

                        case 1: // note guid
                            return lastViewed.get(mPos).second;
                    }

                    return null;
                }

                @Override
                public boolean isNull(int column) {
                    switch (column) {
                        case 0: // linked notebook guid
                            // isNull is overridden so callers testing column 0 see true for
                            // personal notes, whose linked notebook guid is null.
                            return lastViewed.get(mPos).first == null;
                        case 1: // note guid
                            return lastViewed.get(mPos).second == null;
                    }

                    return false;
                }
            };

            return cursor;
        }

        /**
         * Loads a note thumbnail and exposes it as a one-row cursor: width, height and pixel
         * format as integers in columns 0, 1 and 3, and the raw pixel bytes as a blob in column 2.
         * Returns null when ThumbnailHelper gives no bitmap. The pixels are copied out once here,
         * so every read returns the same array.
         */
        private Cursor getImageCursor(Context mContext, String guidArgs, boolean isLinked, Account2 account) {
            Bitmap bitmap = ThumbnailHelper.getThumbnailForNote(mContext, guidArgs, isLinked, true, account);
            if (bitmap == null) {
                return null;
            }

            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            final Bitmap.Config format = bitmap.getConfig();
            // The pixel format is the ordinal of Bitmap.Config, or -1 when the bitmap reports no
            // config; readers must map the ordinal back through the same enum.
            final int pixelFormat = format != null ? format.ordinal() : -1;
            // The buffer is bytes per row times rows, which copyPixelsToBuffer needs at minimum; a
            // 100 by 50 ARGB_8888 bitmap has 400 bytes per row, so 20000 bytes.
            final byte[] pixels = new byte[bitmap.getRowBytes() * height];
            bitmap.copyPixelsToBuffer(ByteBuffer.wrap(pixels));

            final Cursor cursor = new EmptyCursor() {

                // Fills the window with typed values, so a window-backed reader gets the
                // dimensions as integers and the pixels as binary data.
                @Override
                public void fillWindow(int startPos, @NonNull CursorWindow window) {
                    // Check our arguments.
                    if ((startPos < 0) || (startPos >= getCount())) {
                        // With getCount fixed at 1, only startPos 0 gets past this check; any
                        // other start leaves the window untouched.
                        return;
                    }
                    // Acquire the CursorWindow.
                    window.acquireReference();
                    try {
                        // The caller's position is saved here and restored after the loop, because
                        // filling moves mPos through the rows.
                        final int origPos = mPos;
                        mPos = startPos - 1; // moveToNext() increments pos first
                        window.clear();
                        // The window is cleared, given its start row and told the column count
                        // before any row is allocated, which allocRow depends on.
                        window.setStartPosition(startPos);
                        int numColumns = getColumnCount();
                        window.setNumColumns(numColumns);
                        // Each pass advances one row and allocates a window row for it; the loop
                        // ends when rows run out or the window cannot allocate another.
                        while (moveToNext() && window.allocRow()) {
                            for (int i = 0; i < numColumns; i++) {
                                boolean success;
                                // Columns 0, 1 and 3 (width, height, pixel format) are written as
                                // longs through getInt; every other column goes through getBlob,
                                // which gives the pixel array for column 2 and null otherwise.
                                if (i == 0 || i == 1 || i == 3) {
                                    success = window.putLong(getInt(i), mPos, i);
                                } else {
                                    byte[] buffer = getBlob(i);
                                    success = window.putBlob(buffer, mPos, i);
                                }
                                if (!success) {
                                    // Couldn't allocate space for this column.  Free the row we allocated and break from the column loop
                                    window.freeLastRow();
                                    break;
                                }
                            }
                        }

                        // Restoring mPos leaves the caller's cursor position unaffected by the
                        // fill.
                        mPos = origPos;
                    } catch (IllegalStateException e) {
                    } finally {
                        // Release the CursorWindow.
                        window.releaseReference();
                    }
                }

                @Override
                public String[] getColumnNames() {
                    return ScannableUris.NoteThumbnails.thumbnailColumns;
                }

                @Override
                public int getCount() {
                    return 1;
                }

                // getInt and getLong return the same values, so callers may read the dimensions
                // with either accessor; unknown columns give 0.
                @Override
                public int getInt(int column) {
                    switch (column) {
                        case 0: // width
                            return width;
                        case 1: // height
                            return height;
                        case 3: // pixel format
                            return pixelFormat;
                    }
                    return 0;
                }

                @Override
                public byte[] getBlob(int column) {
                    if (column == 2) {
                        return pixels;
                    }

                    return null;
                }

                @Override
                public long getLong(int column) {
                    switch (column) {
                        case 0: // width
                            return width;
                        case 1: // height
                            return height;
                        case 3: // pixel format
                            return pixelFormat;
                    }
                    return 0;
                }
            };

            return cursor;
        }

        /**
         * Description: Returns the shortened note content from the note's ENML file.
         *
         * @param guid Guid of the note
         * @return The shortened note content from the note's ENML file.
         */
        private String readSnippet(String guid, boolean isLinked) {

            // A locked note yields no snippet; the linked notebook helper is asked by note guid
            // before any file access.
            if (account.getLinkedNotebookHelper().isLocked(guid)) {
                return null;
            }

            String path = null;
            try {
                // Resolves the note's content file path; a failure is logged and leaves path null,
                // which skips reading, so the method returns null.
                path = account.getNoteProvider().getEnmlPath(guid, isLinked, false, false);
            } catch (Exception e) {
                LOG.error("readSnippetFromEnml", e);
            }

            String snippet = null;
            if (path != null) {
                File file = new File(path);
                BufferedReader reader = null;
                try {
                    // The note is locked through EditLockManager while its file is read, and the
                    // finally block unlocks it even when reading throws; an IOException from
                    // unlocking is ignored.
                    EditLockManager.getInstance().lockEditing(guid);
                    // A missing or zero-length file leaves snippet null without opening a reader.
                    if (file.exists() && file.length() > 0) {
                        try {
                            EditabilityResult editabilityResult = new EditabilityResult();
                            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)), 1024);
                            // The reader buffers 1024 characters; createSnippet receives the
                            // reader and 200 and returns the text. Any exception is logged, and
                            // snippet stays null.
                            snippet = editabilityResult.createSnippet(reader, 200);
                        } catch (Exception e) {
                            LOG.error("Error creating snippet", e);
                        } finally {
                            if (reader != null) {
                                try {
                                    reader.close();
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                } finally {
                    try {
                        EditLockManager.getInstance().unlockEditing2(guid);
                    } catch (IOException e1) {
                    }
                }
            }

            if (snippet != null) {
                // Surrounding whitespace is trimmed, so a snippet made only of spaces becomes
                // empty, which snippetCursor then treats as no snippet when choosing the resource
                // count.
                snippet = snippet.trim();
            }

            return snippet;
        }

        // runs one of the snippet joined note queries, filling in the projection
        private Cursor snippetJoinQuery(SQLiteDatabase db, String format, String[] projection, String selection,
                                        String[] selectionArgs, String limit, String offset) {
            // Builds the text for the %s slot: projection entries joined by a comma and a space,
            // or * when the projection is null or empty. Example: [notes.guid, snippet] gives
            // notes.guid, snippet.
            String columns;
            if (projection != null && projection.length > 0) {
                StringBuilder sb = new StringBuilder();
                boolean first = true;
                for (String column : projection) {
                    if (!first) {
                        sb.append(", ");
                    } else {
                        first = false;
                    }
                    sb.append(column);
                }
                columns = sb.toString();
            } else {
                columns = "*";
            }
            String sql;
            // The caller selection is ANDed after the template's fixed WHERE without parentheses,
            // so a selection that uses OR must parenthesise itself to stay inside the active and
            // non-dirty filter.
            if (selection != null) {
                sql = String.format(format, columns) + " AND " + selection;
            } else {
                sql = String.format(format, columns);
            }
            // limit and offset are added as quoted literals through sqlEscapeString, e.g. limit 20
            // becomes LIMIT '20'.
            if (limit != null) {
                sql = sql + " LIMIT " + DatabaseUtils.sqlEscapeString(limit);
            }
            // The templates contain no placeholders, so selectionArgs must match only the
            // placeholders in the caller selection.
            return db.rawQuery(offset != null ? sql + " OFFSET " + DatabaseUtils.sqlEscapeString(offset) : sql, selectionArgs);
        }

        /**
         * Looks up guid_updates for a row whose old_guid matches and returns its new_guid, or the
         * old guid itself when no row exists. The lookup runs inside fromCallable, so nothing
         * touches the database until the Single is subscribed, and it runs on the subscribing
         * thread unless a scheduler is applied.
         */
        @NonNull
        @Override
        public Single<String> findNewGuid(@NonNull String oldGuid) {
            return Single.fromCallable(() -> ProviderQueries.tableQuery("guid_updates")
                    .setProjection("new_guid")
                    .whereEquals("old_guid", oldGuid)
                    .buildFor(account)
                    .first(CursorMapper.STRING_MAPPER)
                    .orElse(oldGuid));
        }

        /**
         * Reads the linked notebook row whose guid equals the argument, using the sync service's
         * column list and converter; the result is the first match, or null when none exists. The
         * argument is a linked notebook guid.
         */
        @Override
        public LinkedNotebook findNote(String linkedNotebookGuid) {
            return ProviderQueries.uriQuery(ScannableUris.LinkedNotebooks.linkedNotebooksUri)
                    .setProjection(SyncService.LINKED_NOTEBOOK_COLUMNS)
                    .whereEquals("guid", linkedNotebookGuid)
                    .buildFor(account)
                    .first(SyncService.LINKED_NOTEBOOK_CONVERTER)
                    .orNull();
        }

        /**
         * Finds the linked notebook that owns a linked note: the subselect reads the note's
         * linked_notebook_guid from linked_notes and matches it against the notebook guid. Returns
         * null when the note or its notebook is absent.
         */
        @Override
        public LinkedNotebook findNotebookForLinkedNote(String linkedNoteGuid) {
            return ProviderQueries.uriQuery(ScannableUris.LinkedNotebooks.linkedNotebooksUri)
                    .setProjection(SyncService.LINKED_NOTEBOOK_COLUMNS)
                    .setSelection("guid=(SELECT linked_notebook_guid FROM linked_notes WHERE guid=?)")
                    .setSelectionArgs(linkedNoteGuid)
                    .buildFor(account)
                    .first(SyncService.LINKED_NOTEBOOK_CONVERTER)
                    .orNull();
        }

        /**
         * Dispatches on the code that ProviderUris.uriMatcher gives the URI after the user path is
         * stripped. Many codes return a cursor at once, from raw SQL, an in-memory cursor or the
         * search helper. The rest only configure qb (tables, where text, sometimes sortOrder or
         * selection) and break to a common tail that rewrites the projection and runs the query.
         * Unknown codes throw IllegalArgumentException, and a failure to get the database helper
         * returns null.
         */
        @Override
        public Cursor query(Uri _uri, String[] _projection, String _selection, String[] _selectionArgs, String _sortOrder) {

            // projection, selection and sortOrder start as the caller's values, but some matches
            // replace them; _selectionArgs is bound unchanged in the tail. projection is the same
            // array as _projection, so in-place edits by mapOpenableColumns carry over.
            String[] projection = _projection;
            String selection = _selection;
            String sortOrder = _sortOrder;

            // Application context used by the preference, thumbnail, search and related-note
            // helpers.
            final Context mContext = Evernote.getAppContext();

            // stripUserPath runs first, so the matcher and the path segment indexes below work on
            // the stripped URI.
            Uri uri = ScannableUris.stripUserPath(_uri);

            SQLiteOpenHelper dbHelper;
            try {
                // A failure to obtain the database helper is logged and answered with null instead
                // of an exception.
                dbHelper = account.getDatabaseHelper();
            } catch (Exception e) {
                LOG.error("query couldn't get DB helper", e);
                return null;
            }

            //the database handle to query
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            //the query builder
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            // Several codes share a branch through stacked case labels or deliberate fall-through.
            int result = ProviderUris.uriMatcher.match(uri);

            // Segment indexes below count from 0 on the stripped URI, and each match assumes the
            // path has enough segments for the indexes it reads.
            List<String> pathSegments = uri.getPathSegments();
            // Paging and grouping come from query parameters; absent ones are null and are then
            // left out of the built SQL.
            String limit = uri.getQueryParameter("limit");
            String offset = uri.getQueryParameter("offset");
            String groupBy = uri.getQueryParameter("groupby");
            String sortCriteria = uri.getQueryParameter("sort_criteria");

            // decide how the projection is rewritten once the tables are set up
            boolean linkedQuery = false;
            // linkedQuery, noteQuery and notebookQuery tell the tail which projection rewrite to
            // apply and whether it targets the linked tables. A match that sets none of them gets
            // the projection passed through as given.
            boolean noteQuery = false;
            boolean notebookQuery = false;

            switch (result) {
                case 4000:
                    qb.setTables("saved_searches");
                    break;
                case 4001:
                    // The guid comes from path segment 1 and is embedded as an escaped literal;
                    // appendWhere text is ANDed with any caller selection when the query is built.
                    qb.appendWhere("guid=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                    qb.setTables("saved_searches");
                    break;
                // The trimmed search text from path segment 1 is inserted into search_history as a
                // non-business entry stamped with the current time before the search runs, so each
                // call attempts a history insert.
                case 7000: {
                    String query = uri.getPathSegments().get(1).trim();

                    // save the query in the search history
                    ContentValues searchValues = new ContentValues();
                    searchValues.put("query", query);
                    searchValues.put("is_business", Integer.valueOf(0));
                    searchValues.put("updated", Long.valueOf(System.currentTimeMillis()));
                    db.insert("search_history", null, searchValues);
                    // The search is delegated with the caller's original arguments plus limit,
                    // groupBy and sortCriteria from the URI, and its cursor is returned directly.
                    return searchHelper.search(mContext, query, _projection, _selection, _selectionArgs, _sortOrder, limit, db, groupBy, sortCriteria);
                }
                // Same history insert as the search above; the all-notes search also receives the
                // offset parameter.
                case 7001: {
                    String query = uri.getPathSegments().get(1).trim();

                    // save the query in the search history
                    ContentValues searchValues = new ContentValues();
                    searchValues.put("query", query);
                    searchValues.put("is_business", Integer.valueOf(0));
                    searchValues.put("updated", Long.valueOf(System.currentTimeMillis()));
                    db.insert("search_history", null, searchValues);
                    return searchHelper.searchAll(mContext, query, _projection, _selection, _selectionArgs, _sortOrder, groupBy, limit, db, offset);
                }
                case 100:
                    // Path segment 1 is the preference key; unknown keys give a null cursor.
                    return getPreferenceValue(mContext, user, uri.getPathSegments().get(1));
                case 1009:
                    // Thumbnail of a personal note (isLinked false); null when there is no bitmap.
                    return getImageCursor(mContext, uri.getPathSegments().get(1), false, account);
                case 1010:
                    // Attachments of one note: resources filtered by the note_guid from path
                    // segment 1.
                    qb.appendWhere("note_guid=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                    qb.setTables("resources");
                    break;
                case 1011: {
                    //called to get list of attachments for a note.
                    mapOpenableColumns(_projection, false);
                    List<String> segments = uri.getPathSegments();
                    if (segments != null && segments.size() > 2) {
                        qb.appendWhere("note_guid=" + DatabaseUtils.sqlEscapeString(segments.get(1)) + " AND lower(hex(hash)) = " + DatabaseUtils.sqlEscapeString(segments.get(3)));
                    }
                    qb.setTables("resources");
                    break;
                }
                // Plain notes table with no rewrite flags, so caller columns, selection and sort
                // are used as given.
                case 1012:
                    qb.setTables("notes");
                    break;
                case 1013:
                    // Appended where text is concatenated verbatim, so this fragment ends in AND
                    // and the guid condition appended after setTables completes it: source_app IN
                    // (...) AND notes.guid='<guid>'.
                    qb.appendWhere("source_app IN ('scannable.android','scannable.ios') AND ");
                    qb.setTables("notes");
                    qb.appendWhere("notes.guid=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                    noteQuery = true;
                    break;
                case 1014:
                    // Snippet cursor for a personal note; selection, arguments and projection must
                    // be null.
                    return snippetCursor(db, uri, _projection, _selection, _selectionArgs, _sortOrder, false);
                case 1015:
                    // Notes joined to snippets and resources through the template, one row per
                    // resource. Limit and offset come from the URI; the caller's sortOrder is not
                    // passed on.
                    return snippetJoinQuery(db, NOTES_RESOURCES_QUERY_FORMAT, _projection, _selection, _selectionArgs, limit, offset);
                // One personal note by guid from the two listed source apps, as a note query so
                // the tail can add notebook or snippet joins.
                case 1016:
                    qb.setTables("notes");
                    qb.appendWhere("is_active=0");
                    // Inactive notes from the two listed source apps, as a note query.
                    qb.appendWhere(" AND source_app IN ('scannable.android','scannable.ios')");
                    noteQuery = true;
                    break;
                case 1017:
                    qb.setTables("note_attribs_map_data");
                    break;
                case 1018:
                    // Distinct places from notes where city or country passes queryHelper's
                    // non-null test; state is returned but not tested.
                    return db.rawQuery("SELECT DISTINCT city, state, country FROM notes WHERE (("
                            + queryHelper.notNullSelection("city") + ") OR ("
                            + queryHelper.notNullSelection("country") + "))", null);
                case 1019:
                    // Per-place note counts: each city, state and country group gets note_count,
                    // plus country_note_count from a correlated subquery that counts active notes
                    // in the same country case-insensitively. _sortOrder is appended after ORDER
                    // BY and must be a valid ordering expression.
                    return db.rawQuery("SELECT city, state, country, "
                                    + " COUNT(*) AS \"note_count\", "
                                    + "(SELECT COUNT(*) FROM notes AS nt_sub WHERE nt_root.country = nt_sub.country COLLATE NOCASE AND nt_sub.is_active='1') AS \"country_note_count\" "
                                    + "FROM notes AS nt_root WHERE (("
                                    + queryHelper.notNullSelection("city") + ") AND ("
                                    + queryHelper.notNullSelection("country") + ") AND "
                                    + "(is_active='1')) GROUP BY country, state, city "
                                    + "ORDER BY " + _sortOrder
                            , null);
                case 1020:
                    // Counts distinct places from non-deleted, active notes that have both city
                    // and country; the inner DISTINCT counts each place once however many notes
                    // share it.
                    return db.rawQuery("SELECT COUNT(1) as \"place_count\" FROM (SELECT DISTINCT city, state, country FROM notes AS nt_root WHERE ((deleted = 0) AND (is_active = 1) AND"
                            + "(" + queryHelper.notNullSelection("city") + ") AND (" + queryHelper.notNullSelection("country") + ")))", null);
                case 1021: {
                    String countQuery;
                    // Active note count for the two listed source apps. A non-empty caller
                    // selection is ANDed in, but no arguments are bound, so that selection must
                    // carry its values inline.
                    if (!TextUtils.isEmpty(_selection)) {
                        countQuery = "SELECT COUNT(1) as \"note_count\" FROM notes WHERE is_active=1 AND " + _selection;
                    } else {
                        countQuery = "SELECT COUNT(1) as \"note_count\" FROM notes WHERE is_active=1";
                    }
                    countQuery += " AND source_app IN ('scannable.android','scannable.ios')";
                    return db.rawQuery(countQuery, null);
                }
                case 6000:
                    qb.setTables("error_log_table");
                    break;
                case 8000:
                    qb.setTables("snippets_table");
                    break;
                case 8002:
                    // Personal notes joined to snippets through the template, limited to active,
                    // non-dirty rows.
                    return snippetJoinQuery(db, NOTES_QUERY_FORMAT, _projection, _selection, _selectionArgs, limit, offset);
                case 8003:
                    // Linked-note version of the same snippet join.
                    return snippetJoinQuery(db, LINKED_NOTES_QUERY_FORMAT, _projection, _selection, _selectionArgs, limit, offset);
                case 9000:
                    qb.setTables("note_tag");
                    break;
                case 10000:
                    LOG.debug("Inside SEARCH_SUGGESTIONS..");
                    // With more than three segments, segment 1 is the query, segment 2 a notebook
                    // guid and segment 3 a stack, where the literal XYZ means no value and becomes
                    // null. With two or three segments only the query is used; otherwise all three
                    // arguments are null.
                    if (pathSegments.size() > 3) {
                        String notebookGuid = pathSegments.get(2);
                        String stack = pathSegments.get(3);

                        if (notebookGuid.equalsIgnoreCase("XYZ")) {
                            notebookGuid = null;
                        }
                        if (stack.equalsIgnoreCase("XYZ")) {
                            stack = null;
                        }

                        return searchHelper.querySearchSuggestions(pathSegments.get(1), notebookGuid, stack, false, db);
                    }

                    if (pathSegments.size() > 1) {
                        return searchHelper.querySearchSuggestions(pathSegments.get(1), null, null, false, db);
                    }

                    return searchHelper.querySearchSuggestions(null, null, null, false, db);
                case 10001:
                    qb.setTables("search_history");
                    break;
                case 10002:
                    qb.setTables("search_definitions");
                    break;
                case 10003:
                    qb.setTables("search_results");
                    break;
                case 10005:
                    // Linked suggestions take path segment 1 and, when present, segment 2; with
                    // only two segments the second argument is null.
                    if (pathSegments.size() > 2) {
                        return searchHelper.querySearchSuggestionsLinked(pathSegments.get(1), pathSegments.get(2), db);
                    }
                    return searchHelper.querySearchSuggestionsLinked(pathSegments.get(1), null, db);
                case 10006:
                    return searchHelper.querySearchHistory(db, false);
                case 10007:
                    return searchHelper.querySavedSearches(db, _selection, _selectionArgs);
                case 10008:
                    // Context searches need segments 1 and 2; with fewer, the match returns null
                    // instead of throwing.
                    if (pathSegments.size() > 2) {
                        return searchHelper.queryContextSearchNotebook(pathSegments.get(1), pathSegments.get(2), db);
                    }
                    return null;
                case 10009:
                    if (pathSegments.size() > 2) {
                        return searchHelper.queryContextSearchTag(pathSegments.get(1), pathSegments.get(2), db);
                    }
                    return null;
                case 10010:
                    // Business suggestions parse the path like the personal ones, except that a
                    // real stack value is trimmed, and with only a query segment the query is
                    // trimmed too.
                    if (pathSegments.size() > 3) {
                        String notebookGuid = pathSegments.get(2);
                        String stack = pathSegments.get(3);

                        if (notebookGuid.equalsIgnoreCase("XYZ")) {
                            notebookGuid = null;
                        }
                        if (stack.equalsIgnoreCase("XYZ")) {
                            stack = null;
                        } else {
                            stack = stack.trim();
                        }

                        return searchHelper.querySearchSuggestionsBusiness(pathSegments.get(1), notebookGuid, stack, db);
                    }
                    if (pathSegments.size() > 1) {
                        return searchHelper.querySearchSuggestionsBusiness(pathSegments.get(1).trim(), null, null, db);
                    }
                    return searchHelper.querySearchSuggestionsBusiness(null, null, null, db);
                case 10011:
                    if (pathSegments.size() > 2) {
                        // Arguments are passed as segment 2 first and segment 1 second, unlike the
                        // tag variant below.
                        return searchHelper.queryContextSearchBusinessNotebook(pathSegments.get(2), pathSegments.get(1), db);
                    }
                    return null;
                case 10012:
                    if (pathSegments.size() > 2) {
                        return searchHelper.queryContextSearchBusinessTag(pathSegments.get(1), pathSegments.get(2), db);
                    }
                    return null;
                case 10013:
                    // Suggestions over everything read all three segments; with fewer than four
                    // segments, all three arguments are null.
                    if (pathSegments.size() > 3) {
                        String query = pathSegments.get(1).trim();
                        String notebookGuid = pathSegments.get(2);
                        String stack = pathSegments.get(3);

                        if (notebookGuid.equalsIgnoreCase("XYZ")) {
                            notebookGuid = null;
                        }
                        if (stack.equalsIgnoreCase("XYZ")) {
                            stack = null;
                        } else {
                            stack = stack.trim();
                        }

                        return searchHelper.querySearchSuggestionsAll(query, notebookGuid, stack, db);
                    }
                    return searchHelper.querySearchSuggestionsAll(null, null, null, db);
                case 10014:
                    return searchHelper.queryPersonalSavedSearches(db);
                case 10015:
                    return searchHelper.querySearchHistory(db, true);
                case 11000:
                    qb.setTables("guid_updates");
                    break;
                case 12000: {
                    // Active personal notes in the non-deleted notebooks of the stack named by
                    // path segment 2, limited to the two listed source apps.
                    String stackSelection = "is_active=1 AND notebook_guid IN (SELECT notebooks.guid FROM notebooks WHERE stack="
                            + DatabaseUtils.sqlEscapeString(pathSegments.get(2)) + " AND deleted = 0)";
                    qb.setTables("notes");
                    qb.appendWhere(stackSelection);
                    qb.appendWhere(" AND source_app IN ('scannable.android','scannable.ios')");
                    noteQuery = true;
                    break;
                }
                case 13028:
                    // The business filter, built from user and the last path segment (parsed with
                    // Boolean.valueOf, so anything but true reads as false), is combined with
                    // _selection into selection, then falls through. The tail's buildQuery sees
                    // the combined selection, while _selectionArgs stays the caller's.
                    selection = queryHelper.appendSelection(queryHelper.businessSelection(user, Boolean.valueOf(uri.getLastPathSegment())), _selection);
                    // fall through
                case 13000:
                    qb.setTables("remote_notebooks");
                    linkedQuery = true;
                    notebookQuery = true;
                    break;
                case 13001:
                case 13030: {
                    // Storage per linked notebook: note content lengths and attachment lengths are
                    // summed, once in full and once for cached rows only, then added per notebook.
                    // Example: notes of 100 cached and 50 uncached bytes with one cached 200-byte
                    // attachment give total_size 350 and size 300. Match 13030 adds a business
                    // WHERE on the joined remote_notebooks.
                    String where = result == 13030
                            ? " WHERE " + queryHelper.businessSelection(user, Boolean.valueOf(uri.getLastPathSegment()))
                            : "";
                    // Selection, arguments and projection must all be null because the SQL is
                    // fixed; otherwise IllegalArgumentException.
                    if (_selection != null || _selectionArgs != null || _projection != null) {
                        throw new IllegalArgumentException("Do not specify sortOrder, selection, selectionArgs, or projection with this query");
                    }
                    return db.rawQuery("SELECT sum(total_size) AS total_size, sum(size) AS size, linked_notebook_guid AS guid "
                            + "FROM (SELECT sum(content_length) AS total_size, sum(CASE WHEN cached=1 THEN content_length ELSE 0 END) AS size, linked_notebook_guid "
                            + "FROM linked_notes "
                            + "WHERE is_active=1 "
                            + "GROUP BY linked_notebook_guid "
                            + "UNION ALL "
                            + "SELECT sum(length) AS total_size, sum(CASE WHEN linked_resources.cached=1 THEN length ELSE 0 END) AS size, linked_notes.linked_notebook_guid "
                            + "FROM linked_notes INNER JOIN linked_resources ON linked_resources.note_guid=linked_notes.guid AND linked_resources.linked_notebook_guid=linked_notes.linked_notebook_guid "
                            + "WHERE linked_notes.is_active=1 "
                            + " GROUP BY linked_notes.linked_notebook_guid) a1 "
                            + " LEFT JOIN remote_notebooks ON a1.linked_notebook_guid=remote_notebooks.guid"
                            + where
                            + " GROUP BY linked_notebook_guid", null);
                }
                case 13002:
                    // One remote notebook by guid, flagged as a linked notebook query so a
                    // requested permissions column gets the workspace restriction mask in the
                    // tail.
                    qb.appendWhere("guid=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    qb.setTables("remote_notebooks");
                    linkedQuery = true;
                    notebookQuery = true;
                    break;
                case 13003:
                    // Active notes of one linked notebook; the flags make the tail qualify columns
                    // with linked_notes and add remote notebook or snippet joins when columns need
                    // them.
                    qb.appendWhere("linked_notes.linked_notebook_guid=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                    qb.appendWhere(" AND linked_notes.is_active='1'");
                    qb.setTables("linked_notes");
                    linkedQuery = true;
                    noteQuery = true;
                    break;
                case 13004:
                case 13029: {
                    // Active note count per remote notebook: the LEFT JOIN keeps notebooks without
                    // notes, and the CASE maps their single NULL row to 0, so they count 0. Match
                    // 13029 adds the business WHERE.
                    String where = result == 13029
                            ? " WHERE " + queryHelper.businessSelection(user, Boolean.valueOf(uri.getLastPathSegment()))
                            : "";
                    if (_selection != null || _selectionArgs != null || _projection != null) {
                        throw new IllegalArgumentException("Do not specify sortOrder, selection, selectionArgs, or projection with this query");
                    }
                    return db.rawQuery("SELECT SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\" FROM remote_notebooks LEFT JOIN linked_notes ON remote_notebooks.guid = linked_notes.linked_notebook_guid"
                            + where + " GROUP BY remote_notebooks.guid", null);
                }
                case 13005:
                    qb.appendWhere("linked_notes.is_active=1");
                    qb.setTables("linked_notes");
                    linkedQuery = true;
                    noteQuery = true;
                    break;
                case 13006:
                    // The guid fragment ends in AND, so the active check appended next completes
                    // it.
                    qb.appendWhere("linked_notes.guid=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)) + " AND ");
                    qb.appendWhere("linked_notes.is_active=1");
                    qb.setTables("linked_notes");
                    linkedQuery = true;
                    noteQuery = true;
                    break;
                case 13012:
                    // Plain linked_notes with no rewrite flags, so caller columns and selection
                    // are used as given.
                    qb.setTables("linked_notes");
                    break;
                case 13013:
                    qb.setTables("linked_notes");
                    qb.appendWhere("linked_notes.guid=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                    linkedQuery = true;
                    noteQuery = true;
                    break;
                case 13015:
                case 14002:
                case 14007:
                    // Three codes share the linked-note thumbnail path, each taking the note guid
                    // from segment 1.
                    return getImageCursor(mContext, uri.getPathSegments().get(1), true, account);
                case 13016:
                    qb.appendWhere("note_guid=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                    qb.setTables("linked_resources");
                    break;
                case 13017: {
                    // Linked counterpart of the personal attachment lookup, with the same
                    // projection mapping and the same optional hash match on segment 3.
                    mapOpenableColumns(_projection, true);
                    List<String> segments = uri.getPathSegments();
                    if (segments != null && segments.size() > 2) {
                        qb.appendWhere("note_guid=" + DatabaseUtils.sqlEscapeString(segments.get(1)) + " AND lower(hex(hash)) = " + DatabaseUtils.sqlEscapeString(segments.get(3)));
                    }
                    qb.setTables("linked_resources");
                    break;
                }
                case 13018:
                    qb.setTables("linked_tags_table");
                    break;
                case 13019:
                    qb.appendWhere("guid=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                    qb.setTables("linked_tags_table");
                    break;
                case 13020:
                    qb.setTables("linked_notes");
                    qb.appendWhere("is_active=0");
                    linkedQuery = true;
                    noteQuery = true;
                    break;
                case 13021:
                    return snippetCursor(db, uri, _projection, _selection, _selectionArgs, _sortOrder, true);
                case 13022:
                    return snippetJoinQuery(db, LINKED_NOTES_RESOURCES_QUERY_FORMAT, _projection, _selection, _selectionArgs, limit, offset);
                case 13023:
                    qb.setTables("linked_note_attribs_map_data");
                    break;
                case 13024:
                    // Notebook count over every remote notebook, with no business or caller
                    // filter.
                    return db.rawQuery("SELECT COUNT(1) as \"notebook_count\" FROM remote_notebooks", null);
                case 13026:
                    return snippetOnlyCursor(uri, _projection, _selection, _selectionArgs, _sortOrder, true);
                case 13027:
                    // Counts active linked notes joined to their remote notebooks. A non-empty
                    // caller selection is ANDed in, and because no arguments are bound it must
                    // carry its values inline.
                    return db.rawQuery(!TextUtils.isEmpty(_selection)
                            ? "SELECT COUNT(1) as \"note_count\" FROM linked_notes, remote_notebooks WHERE linked_notes.linked_notebook_guid=remote_notebooks.guid AND is_active=1 AND " + _selection
                            : "SELECT COUNT(1) as \"note_count\" FROM linked_notes, remote_notebooks WHERE linked_notes.linked_notebook_guid=remote_notebooks.guid AND is_active=1", null);
                case 13031:
                    // Active linked notes as a linked note query, the same filter as the active
                    // linked notes match above.
                    qb.setTables("linked_notes");
                    qb.appendWhere("linked_notes.is_active=1");
                    qb.setTables("linked_notes");
                    linkedQuery = true;
                    noteQuery = true;
                    break;
                case 130321:
                    // Adds an active check ending in AND, then falls through, so the business
                    // filter appended below completes it: is_active=1 AND
                    // remote_notebooks.business_id=<id>.
                    qb.appendWhere(LinkedNoteColumns.isActive() + "=1 AND ");
                    // fall through
                case 13032:
                    // Linked notes joined to remote notebooks of the user's business with no
                    // rewrite flag, so caller columns whose names exist in both tables must be
                    // qualified.
                    qb.setTables("linked_notes LEFT JOIN remote_notebooks ON linked_notes.linked_notebook_guid=remote_notebooks.guid");
                    qb.appendWhere("remote_notebooks.business_id=" + user.getBusinessId());
                    break;
                case 13033: {
                    if (_selectionArgs != null || _projection != null) {
                        throw new IllegalArgumentException("do not specify selectionArgs, or projection with this query");
                    }
                    // The caller selection, if any, is ANDed with t.guid IS NOT NULL, which drops
                    // rows whose tag is missing. t keeps one row per tag guid. Example: name LIKE
                    // 'a%' gives WHERE name LIKE 'a%' AND t.guid IS NOT NULL. _sortOrder goes
                    // after ORDER BY.
                    String where = (_selection != null && !TextUtils.isEmpty(_selection)
                            ? " WHERE " + _selection + " AND " : " WHERE ") + "t.guid IS NOT NULL";
                    return db.rawQuery("SELECT t.name,t.guid AS \"guid\", t.parent_guid,  SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", remote_notebooks.notebook_guid FROM linked_note_tag LEFT JOIN remote_notebooks ON remote_notebooks.guid=linked_note_tag.linked_notebook_guid LEFT JOIN (SELECT name,guid,parent_guid FROM linked_tags_table GROUP BY guid) t ON tag_guid= t.guid LEFT JOIN linked_notes ON linked_notes.guid=linked_note_tag.note_guid"
                            + where + " GROUP BY linked_note_tag.tag_guid ORDER BY " + _sortOrder, null);
                }
                case 13034:
                    qb.setTables("linked_tags_table");
                    // Linked tags whose linked_notebook_guid holds the business id as text and
                    // whose id_type is 1.
                    qb.appendWhere("linked_notebook_guid='" + user.getBusinessId() + "'");
                    qb.appendWhere(" AND id_type=1");
                    break;
                case 13035:
                    // Linked tag guids with their remote notebook's notebook guid and business id;
                    // the caller selection and arguments are applied as given.
                    return db.rawQuery("SELECT linked_tags_table.guid, remote_notebooks.notebook_guid, remote_notebooks.business_id FROM linked_tags_table LEFT JOIN remote_notebooks ON linked_tags_table.linked_notebook_guid=remote_notebooks.guid "
                            + (!TextUtils.isEmpty(_selection) ? " WHERE " + _selection : ""), _selectionArgs);
                case 13036:
                    qb.setTables("linked_notes,remote_notebooks");
                    qb.appendWhere("linked_notes.linked_notebook_guid=remote_notebooks.guid");
                    break;
                case 13037:
                    // Remote notebook count under the business filter built from the last path
                    // segment.
                    return db.rawQuery("SELECT COUNT(1) as \"notebook_count\" FROM remote_notebooks where "
                            + queryHelper.businessSelection(user, Boolean.valueOf(uri.getLastPathSegment()).booleanValue()), null);
                case 13038:
                    return db.rawQuery("SELECT COUNT(1) as \"tag_count\" FROM linked_tags_table", null);
                case 13039: {
                    // Linked-note counterpart of the stack query: the stack comes from path
                    // segment 2, and remote notebooks get no deleted check.
                    String stackSelection = "is_active=1 AND linked_notebook_guid IN (SELECT remote_notebooks.guid FROM remote_notebooks WHERE stack="
                            + DatabaseUtils.sqlEscapeString(pathSegments.get(2)) + ")";
                    qb.setTables("linked_notes");
                    qb.appendWhere(stackSelection);
                    linkedQuery = true;
                    noteQuery = true;
                    break;
                }
                case 14001:
                case 14003:
                    // Resolves the guid in path segment 1 through findUpdatedGuid before
                    // filtering, then falls through to the openable column mapping and
                    // linked_resources.
                    qb.appendWhere("guid=" + DatabaseUtils.sqlEscapeString(EvernoteService.findUpdatedGuid(account, uri.getPathSegments().get(1), 0)));
                    // fall through
                case 14000:
                    //called by WFT to get available space
                    mapOpenableColumns(_projection, true);
                    qb.setTables("linked_resources");
                    break;
                case 14005:
                    qb.setTables("linked_resource_app_data");
                    break;
                case 15000:
                    qb.setTables("linked_note_tag");
                    break;
                case 16001:
                    qb.appendWhere(noteTagSelection(uri.getPathSegments().get(1)));
                    qb.setTables("linked_tags_table");
                    break;
                case 16002:
                    linkedQuery = true;
                    qb.appendWhere(linkedNotesWithTag(uri.getPathSegments().get(1)));
                    qb.appendWhere(" AND linked_notes.is_active='1'");
                    qb.setTables("linked_notes");
                    noteQuery = true;
                    break;
                case 16003: {
                    String linkedNotebookGuid = uri.getPathSegments().get(1);
                    // The trimmed query and the linked notebook guid are stored with replace, so a
                    // row conflicting on a unique key is replaced rather than added. The search
                    // result is then taken synchronously with blockingGet and cast to Cursor.
                    String query = uri.getPathSegments().get(2).trim();

                    // save the query in the search history
                    ContentValues searchValues = new ContentValues();
                    searchValues.put("query", query);
                    searchValues.put("updated", Long.valueOf(System.currentTimeMillis()));
                    searchValues.put("linked_notebook_guid", linkedNotebookGuid);
                    db.replace("linked_search_history", null, searchValues);

                    return (Cursor) searchHelper.searchInLinkedNotebook(mContext, query, _projection, _selection, _selectionArgs, _sortOrder, groupBy, limit, linkedNotebookGuid, db).blockingGet();
                }
                case 16004: {
                    if (_selection != null || _selectionArgs != null || _projection != null) {
                        throw new IllegalArgumentException("Do not specify sortOrder, selection, selectionArgs, or projection with this query");
                    }
                    // Storage for one personal notebook, computed like the per-notebook totals
                    // below; the guid from path segment 2 is bound twice, once per half of the
                    // union.
                    String notebookGuid = uri.getPathSegments().get(2);
                    return db.rawQuery("SELECT sum(total_size) AS total_size, sum(size) AS size, notebook_guid AS guid " + "FROM (SELECT sum(content_length) AS total_size, sum(CASE WHEN cached=1 THEN content_length ELSE 0 END) AS size, notebook_guid " + "FROM notes " + "WHERE is_active=1 AND notebook_guid=? " + "GROUP BY notebook_guid " + "UNION ALL " + "SELECT sum(length) AS total_size, sum(CASE WHEN resources.cached=1 THEN length ELSE 0 END) AS size, notebook_guid " + "FROM notes INNER JOIN resources ON resources.note_guid=notes.guid " + "WHERE notes.is_active=1 AND notebook_guid=? " + "GROUP BY notebook_guid) a1 " + "GROUP BY notebook_guid", new String[]{notebookGuid, notebookGuid});
                }
                case 16005: {
                    if (_selection != null || _selectionArgs != null || _projection != null) {
                        throw new IllegalArgumentException("Do not specify sortOrder, selection, selectionArgs, or projection with this query");
                    }
                    // Storage for one linked notebook, with the guid from segment 2 bound to both
                    // halves.
                    String notebookGuid = uri.getPathSegments().get(2);
                    return db.rawQuery("SELECT sum(total_size) AS total_size, sum(size) AS size, linked_notebook_guid AS guid " + "FROM (SELECT sum(content_length) AS total_size, sum(CASE WHEN cached=1 THEN content_length ELSE 0 END) AS size, linked_notebook_guid " + "FROM linked_notes " + "WHERE is_active=1 AND linked_notebook_guid=? " + "GROUP BY linked_notebook_guid " + "UNION ALL " + "SELECT sum(length) AS total_size, sum(CASE WHEN linked_resources.cached=1 THEN length ELSE 0 END) AS size, linked_notes.linked_notebook_guid " + "FROM linked_notes INNER JOIN linked_resources ON linked_resources.note_guid=linked_notes.guid AND linked_resources.linked_notebook_guid=linked_notes.linked_notebook_guid " + "WHERE linked_notes.is_active=1 AND linked_notes.linked_notebook_guid=? " + "GROUP BY linked_notes.linked_notebook_guid) a1 " + "GROUP BY linked_notebook_guid", new String[]{notebookGuid, notebookGuid});
                }
                case 16007: {
                    // Business search: history is written with replace and is_business 1 before
                    // the search is delegated with offset.
                    String query = uri.getPathSegments().get(1).trim();

                    // save the query in the search history
                    ContentValues searchValues = new ContentValues();
                    searchValues.put("query", query);
                    searchValues.put("is_business", Integer.valueOf(1));
                    searchValues.put("updated", Long.valueOf(System.currentTimeMillis()));
                    db.replace("search_history", null, searchValues);

                    return searchHelper.searchInBusiness(mContext, query, _projection, _selection, _selectionArgs, _sortOrder, groupBy, limit, offset, db);
                }
                case 16008:
                    // One inactive linked note by guid, taken from path segment 2.
                    qb.appendWhere("linked_notes.guid=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) + " AND ");
                    qb.appendWhere("linked_notes.is_active=0");
                    qb.setTables("linked_notes");
                    linkedQuery = true;
                    noteQuery = true;
                    break;
                case 17000:
                    // Returns one row when any listed personal table has a row, and none when all
                    // are empty; UNION collapses the many 1s into one.
                    return db.rawQuery("SELECT 1 FROM notes UNION SELECT 1 FROM resources UNION SELECT 1 FROM tags_table UNION SELECT 1 FROM saved_searches UNION SELECT 1 FROM notebooks UNION SELECT 1 FROM remote_notebooks", null);
                case 17001: {
                    String wantedGuid = pathSegments.get(1);
                    // Same presence test for one linked notebook, with its guid bound once for
                    // each of the three parts.
                    return db.rawQuery("SELECT 1 FROM linked_notes WHERE linked_notebook_guid=? UNION SELECT 1 FROM linked_resources WHERE linked_notebook_guid=? UNION SELECT 1 FROM linked_tags_table WHERE linked_notebook_guid=?"
                            , new String[]{wantedGuid, wantedGuid, wantedGuid});
                }
                case 17002: {
                    // Presence test for the user's business: linked notes or resources in its
                    // remote notebooks, or tags stored under the business id. The business id is
                    // bound three times and 1 is bound for id_type.
                    String wantedBusinessId = String.valueOf(user.getBusinessId());
                    return db.rawQuery("SELECT 1 FROM linked_notes JOIN remote_notebooks ON linked_notes.linked_notebook_guid=remote_notebooks.guid WHERE remote_notebooks.business_id=?"
                            + " UNION " + "SELECT 1 FROM linked_resources JOIN remote_notebooks ON linked_resources.linked_notebook_guid=remote_notebooks.guid WHERE remote_notebooks.business_id=?"
                            + " UNION " + "SELECT 1 FROM linked_tags_table WHERE id_type=? AND linked_notebook_guid=?"
                            , new String[]{wantedBusinessId, wantedBusinessId, String.valueOf(1), wantedBusinessId});
                }
                case 18000:
                    qb.setTables("usn_state");
                    break;
                case 18001:
                    qb.setTables("sync_errors");
                    break;
                case 19000:
                    qb.setTables("search_index");
                    break;
                case 21001:
                    qb.setTables("shortcuts");
                    break;
                case 21002:
                    qb.setTables("shortcuts_log");
                    break;
                case 21003:
                    // Remote notebooks that a shortcut refers to, as a notebook, through a linked
                    // notebook guid or by stack, and whose sync_mode is 0.
                    return db.rawQuery("SELECT notebook_guid,sync_mode FROM remote_notebooks WHERE (notebook_guid IN (SELECT identifier FROM shortcuts WHERE shortcut_type='Notebook') OR notebook_guid IN (SELECT distinct(linked_notebook_guid) FROM shortcuts) OR stack IN (SELECT identifier FROM shortcuts WHERE shortcut_type='"
                            + ItemType.STACK.getValue() + "')) AND sync_mode=0", null);
                // Shortcut list: a personal SELECT and a linked SELECT joined by UNION, so both
                // must give 14 columns in the same order. Each row holds order, type, identifier,
                // notebook guid, title, sync mode and notebook permissions (both -1 for personal
                // rows), business id, 0 or 1 to tell personal from linked rows, share name,
                // notebook guid, saved search query, usn and note permissions.
                case 21004: {
                    // Type names are read once from ItemType and compared as quoted literals.
                    // Personal saved-search rows get the account's business id as business_id when
                    // account.isExpired() reports true, otherwise -1.
                    String note = ItemType.NOTE.getValue();
                    String notebook = ItemType.NOTEBOOK.getValue();
                    String stack = ItemType.STACK.getValue();
                    String tag = ItemType.TAG.getValue();
                    String savedSearch = ItemType.SAVED_SEARCH.getValue();
                    // shortcuts of the personal account
                    final String personalShortcuts = new StringBuilder()
                            .append("SELECT shortcut_order,shortcut_type, shortcuts.identifier, notebooks.guid, CASE WHEN (shortcut_type='")
                            .append(note)
                            .append("') THEN notes.title WHEN (shortcut_type='")
                            .append(notebook)
                            .append("' OR shortcut_type='")
                            .append(stack)
                            .append("') THEN notebooks.name WHEN shortcut_type='")
                            .append(tag)
                            .append("' THEN tags_table.name WHEN shortcut_type='")
                            .append(savedSearch)
                            .append("' THEN saved_searches.name ELSE shortcuts.shortcut_type END AS shortcut_title, -1, -1, CASE WHEN (shortcut_type='")
                            .append(savedSearch)
                            .append("') THEN ")
                            .append(String.valueOf(account.isExpired() ? account.getAccountInfo().getBusinessId() : -1))
                            .append(" ELSE -1 END AS business_id, 0, null, null, saved_searches.query, CASE WHEN (shortcut_type='")
                            .append(note)
                            .append("') THEN notes.usn WHEN (shortcut_type='")
                            .append(notebook)
                            .append("' OR shortcut_type='")
                            .append(stack)
                            .append("') THEN notebooks.usn WHEN shortcut_type='")
                            .append(tag)
                            .append("' THEN tags_table.usn WHEN shortcut_type='")
                            .append(savedSearch)
                            .append("' THEN saved_searches.usn ELSE -1 END AS usn, CASE WHEN (shortcut_type='")
                            .append(note)
                            .append("') THEN notes.note_restrictions ELSE 0 END AS permissions FROM shortcuts LEFT JOIN notes ON (shortcuts.shortcut_type='")
                            .append(note)
                            .append("' AND shortcuts.identifier=notes.guid) LEFT JOIN notebooks ON ((notebooks.deleted= 0 AND shortcuts.shortcut_type='")
                            .append(notebook)
                            .append("' AND shortcuts.identifier=notebooks.guid) OR (notebooks.deleted= 0 AND shortcuts.shortcut_type='")
                            .append(stack)
                            .append("' AND shortcuts.identifier=notebooks.stack)) LEFT JOIN tags_table ON (shortcuts.shortcut_type='")
                            .append(tag)
                            .append("' AND shortcuts.identifier=tags_table.guid) LEFT JOIN saved_searches ON (shortcuts.shortcut_type='")
                            .append(savedSearch)
                            .append("' AND shortcuts.identifier=saved_searches.guid) WHERE shortcuts.linked_notebook_guid IS NULL AND shortcut_title IS NOT NULL")
                            .toString();
                    // shortcuts pointing into linked notebooks
                    final String largeQuery = personalShortcuts
                            + " UNION SELECT shortcut_order,shortcut_type, shortcuts.identifier, remote_notebooks.guid, CASE WHEN (shortcut_type='"
                            + note
                            + "') THEN linked_notes.title WHEN (shortcut_type='"
                            + notebook + "' OR shortcut_type='"
                            + stack
                            + "') THEN remote_notebooks.share_name WHEN shortcut_type='"
                            + tag
                            + "' THEN linked_tags_table.name ELSE shortcuts.shortcut_type END AS shortcut_title, remote_notebooks.sync_mode,"
                            + NotebookListDao.getPermissionsQuery("remote_notebooks")
                            + " AS permissions,CASE WHEN (shortcut_type='"
                            + tag
                            + "') THEN linked_tags_table.linked_notebook_guid ELSE remote_notebooks.business_id END AS business_id , 1, remote_notebooks.share_name, remote_notebooks.notebook_guid, null, CASE WHEN (shortcut_type='"
                            + note
                            + "') THEN linked_notes.usn WHEN (shortcut_type='"
                            + notebook + "' OR shortcut_type='"
                            + stack
                            + "') THEN remote_notebooks.linked_update_count WHEN shortcut_type='"
                            + tag
                            + "' THEN linked_tags_table.usn ELSE -1 END AS usn, CASE WHEN (shortcut_type='"
                            + note
                            + "') THEN linked_notes.note_restrictions ELSE 0 END AS permissions  FROM shortcuts LEFT JOIN linked_notes ON (shortcuts.shortcut_type='"
                            + note
                            + "' AND shortcuts.identifier=linked_notes.guid) LEFT JOIN remote_notebooks ON ((shortcuts.shortcut_type='"
                            + notebook
                            + "' AND shortcuts.identifier=remote_notebooks.notebook_guid) OR (shortcuts.shortcut_type='"
                            + stack
                            + "' AND shortcuts.identifier = remote_notebooks.stack) OR (shortcuts.shortcut_type='"
                            + note
                            + "' AND linked_notes.linked_notebook_guid = remote_notebooks.guid) OR (shortcuts.linked_notebook_guid = remote_notebooks.notebook_guid))  LEFT JOIN (SELECT * FROM linked_tags_table GROUP BY linked_tags_table.guid HAVING COUNT(*) >=1) linked_tags_table ON shortcuts.identifier = linked_tags_table.guid WHERE shortcut_title IS NOT NULL AND shortcuts.shortcut_type not in ('"
                            + savedSearch + "','"
                            + ItemType.TRASH.getValue() + "','"
                            + ItemType.BUSINESS_TRASH.getValue() + "')";
                    // Shortcuts whose title cannot be resolved are dropped by shortcut_title IS
                    // NOT NULL; no arguments are bound because every value is written into the SQL
                    // text.
                    return db.rawQuery(largeQuery, null);
                }
                case 21007:
                    // Lists every shortcut with the remote notebook guid when it is a Notebook
                    // shortcut whose identifier matches a remote notebook's notebook_guid, and
                    // null otherwise.
                    return db.rawQuery("SELECT shortcuts.shortcut_type,shortcuts.identifier,remote_notebooks.guid FROM shortcuts LEFT JOIN remote_notebooks ON (shortcuts.shortcut_type='Notebook' AND shortcuts.identifier=remote_notebooks.notebook_guid)", null);
                case 21008:
                    return db.rawQuery("SELECT COUNT(1) as \"count\" FROM shortcuts", null);
                case 22000:
                    qb.setTables("message_threads");
                    // Message threads, or one thread by id from segment 1 when present; sortOrder
                    // is set to message_thread_id, replacing the caller's.
                    if (pathSegments.size() > 1) {
                        qb.appendWhere("message_threads.message_thread_id=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    }
                    sortOrder = "message_thread_id";
                    break;
                case 22001:
                    qb.setTables("messages");
                    break;
                case 22002:
                    qb.appendWhere("message_attachments.message_thread_id=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    // The attachments of the thread in segment 1, narrowed to one message by
                    // segment 3 when the path has more than three segments; ordered by ordering
                    // whatever the caller asked.
                    if (pathSegments.size() > 3) {
                        qb.appendWhere(" and message_attachments.message_id=" + DatabaseUtils.sqlEscapeString(pathSegments.get(3)));
                    }
                    qb.setTables("message_attachments");
                    sortOrder = "ordering";
                    break;
                case 22005:
                    qb.setTables("identities");
                    if (uri.getPathSegments().size() > 1) {
                        qb.appendWhere("identities.identity_id=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    }
                    sortOrder = "name";
                    break;
                case 22006:
                    qb.appendWhere("messages.message_thread_id=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    qb.setTables("messages");
                    sortOrder = "message_id";
                    break;
                case 22007:
                    qb.setTables("outbound_messages");
                    // Outbound messages keep the caller's sortOrder and use sent_at only when none
                    // is given.
                    if (_sortOrder == null) {
                        sortOrder = "sent_at";
                    }
                    break;
                case 22008:
                    qb.setTables("outbound_message_attachments");
                    qb.appendWhere("outbound_message_attachments.outbound_message_id=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    sortOrder = "ordering";
                    break;
                case 22009:
                    qb.setTables("outbound_thread_contacts");
                    qb.appendWhere("outbound_thread_contacts.outbound_thread_id=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    break;
                case 22011:
                    // One message by thread id in segment 1 and message id in segment 3, so the
                    // path must have at least four segments.
                    qb.appendWhere("messages.message_thread_id=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)) + " and messages.message_id=" + DatabaseUtils.sqlEscapeString(pathSegments.get(3)));
                    qb.setTables("messages");
                    sortOrder = "message_id";
                    break;
                case 22013:
                    qb.appendWhere("outbound_messages.outbound_message_thread_id=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    qb.setTables("outbound_messages");
                    sortOrder = "id";
                    break;
                case 22014:
                    qb.setTables("outbound_message_threads");
                    break;
                case 22016:
                    qb.setTables("user_profile");
                    break;
                case 22017:
                    qb.setTables("shared_notes");
                    break;
                case 22018:
                    qb.appendWhere("message_thread_changes.message_thread_id=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    // Thread changes left-joined to identities through identity_id, ordered by id.
                    qb.setTables("message_thread_changes LEFT JOIN identities ON message_thread_changes.identity_id=identities.identity_id");
                    sortOrder = "id";
                    break;
                case 22019:
                    qb.setTables("message_thread_changes");
                    break;
                case 22020:
                    qb.setTables("outbound_message_thread_changes");
                    break;
                case 23000:
                    qb.setTables("task");
                    break;
                case 23001:
                    qb.setTables("task_note");
                    break;
                case 24000:
                    qb.setTables("co_space");
                    break;
                case 24001:
                    qb.setTables("co_space_notebook");
                    break;
                case 24002:
                    qb.setTables("co_space_note");
                    break;
                case 24003:
                    qb.setTables("co_space_member");
                    break;
                case 100000:
                    // Global suggestions take the lowercased last path segment as the query.
                    return searchHelper.queryGlobalSearchSuggestions(uri.getLastPathSegment().toLowerCase(), db);
                case 220010:
                    qb.setTables("outbound_messages");
                    qb.appendWhere("outbound_messages.id=" + DatabaseUtils.sqlEscapeString(pathSegments.get(1)));
                    break;
                case 200:
                    // In-memory list of recently viewed personal and linked notes.
                    return lastViewedNotesCursor();
                case 201:
                case 202:
                // Recently viewed notes first, then the remaining active notes by update time: 201
                // personal, 202 linked in the user's business, 203 personal without co_space notes
                // that the active account does not own. Selection and arguments must be null; the
                // projection is used as given.
                case 203: {
                    // recently viewed notes first, then the rest ordered by update time
                    String guidColumn = "guid";
                    boolean linked = result == 202;
                    boolean excludeVelvitraNotes = result == 203;
                    if (_selection != null || _selectionArgs != null) {
                        throw new IllegalArgumentException("Do not specify sortOrder, selection, selectionArgs with this query");
                    }
                    List<String> recentGuids;
                    if (linked) {
                        // For linked notes the recent list comes from
                        // getActiveLinkedNotebookGuids, which already limits it to the business;
                        // personal lists come from getLastViewedNotes with linked notes left out.
                        recentGuids = getActiveLinkedNotebookGuids(user);
                    } else {
                        List<Pair<String, String>> lastViewed = getLastViewedNotes(account, true, excludeVelvitraNotes);
                        recentGuids = new ArrayList<>();
                        if (lastViewed != null) {
                            for (Pair<String, String> pair : lastViewed) {
                                // Only the note guid (pair.second) is kept; the linked notebook
                                // guid is null on these personal rows.
                                recentGuids.add(pair.second);
                            }
                        }
                    }
                    int size = recentGuids.size();
                    StringBuilder columns = new StringBuilder();
                    StringBuilder linkedColumns = new StringBuilder();
                    // columns holds the plain list, and linkedColumns the same names prefixed with
                    // linked_notes. for the joined linked query; a null projection makes both *.
                    // Example: [guid, title] gives guid,title and
                    // linked_notes.guid,linked_notes.title.
                    if (_projection == null) {
                        columns.append("*");
                        linkedColumns.append("*");
                    } else {
                        for (int i = 0; i < _projection.length; i++) {
                            if (linked) {
                                linkedColumns.append("linked_notes.");
                                linkedColumns.append(_projection[i]);
                            }
                            columns.append(_projection[i]);
                            if (i < _projection.length - 1) {
                                columns.append(",");
                                if (linked) {
                                    linkedColumns.append(",");
                                }
                            }
                        }
                    }
                    String tables = linked
                            ? "linked_notes JOIN remote_notebooks ON linked_notes.linked_notebook_guid=remote_notebooks.guid"
                            : "notes";
                    // Built on every path but appended only for linked notes; user must not be
                    // null here.
                    String businessSelection = RemoteNotebookColumns.getBusinessId() + "=" + user.getBusinessId();
                    String columnList = columns.toString();
                    StringBuilder sql = new StringBuilder();
                    // With no recently viewed notes the result is every active note, newest update
                    // first; in this branch LIMIT is added only for match 203, and a limit that is
                    // not a number is logged and skipped.
                    if (size == 0) {
                        sql.append("SELECT ");
                        sql.append(linked ? linkedColumns : columnList);
                        sql.append(" FROM ");
                        sql.append(tables);
                        sql.append(" WHERE ");
                        sql.append("is_active");
                        sql.append("=1");
                        if (linked) {
                            sql.append(" AND ");
                            sql.append(businessSelection);
                        }
                        if (excludeVelvitraNotes) {
                            sql.append(" AND ");
                            sql.append(String.format(NOT_IN_OTHER_VELVITRA_NOTES,
                                    Integer.valueOf(ServiceLocator.accountManager().getActiveOrDefault().getId())));
                        }
                        sql.append(" ORDER BY ");
                        sql.append("updated");
                        sql.append(" DESC");
                        if (excludeVelvitraNotes) {
                            try {
                                if (!TextUtils.isEmpty(limit) && Integer.parseInt(limit) > 0) {
                                    sql.append(" LIMIT ");
                                    sql.append(limit);
                                }
                            } catch (Exception e) {
                                LOG.error("query - RECENTLY_VIEWED_PERSONAL_NOTES - exception thrown excludeNotOwnedVelvitraNotes : ", e);
                            }
                        }
                    } else {
                        // The CASE numbers the recent guids in viewed order, so the first subquery
                        // can sort by it. Example for guids g1 and g2: CASE WHEN (guid='g1') THEN
                        // 1 WHEN (guid='g2') THEN 2 END AS notesOrder.
                        columns.append(", CASE ");
                        int i = 0;
                        while (i < size) {
                            columns.append("WHEN (");
                            columns.append("guid");
                            columns.append("='");
                            columns.append(recentGuids.get(i));
                            columns.append("') THEN ");
                            i++;
                            columns.append(i);
                            columns.append(" ");
                        }
                        columns.append("END AS notesOrder");
                        String orderedColumns = columns.toString();
                        // The same builder is reused for the quoted guid list, e.g. 'g1','g2',
                        // shared by the IN and NOT IN tests.
                        columns.setLength(0);
                        for (int j = 0; j < size; j++) {
                            columns.append("'");
                            columns.append(recentGuids.get(j));
                            columns.append("'");
                            if (j < size - 1) {
                                columns.append(",");
                            }
                        }
                        String guidList = columns.toString();
                        // The first half selects the recent notes ranked by notesOrder, and its
                        // outer SELECT drops the rank. The second half selects the other notes
                        // with an extra somecol and orders them by updated. Both outer SELECTs use
                        // the same column list, so UNION ALL lines up, and the recent half is
                        // written first.
                        sql.append("SELECT ");
                        sql.append(columnList);
                        sql.append(" FROM ( SELECT ");
                        sql.append(orderedColumns);
                        sql.append(" FROM ");
                        sql.append(linked ? "linked_notes" : tables);
                        sql.append(" WHERE ");
                        sql.append("guid");
                        sql.append(" IN (");
                        sql.append(guidList);
                        sql.append(") AND ");
                        sql.append("is_active");
                        sql.append("=1");
                        sql.append(" ORDER BY notesOrder)");
                        sql.append(" UNION ALL ");
                        sql.append("SELECT ");
                        sql.append(columnList);
                        sql.append(" FROM ( SELECT ");
                        sql.append(linked ? linkedColumns : columnList);
                        sql.append(",updated AS somecol FROM ");
                        sql.append(tables);
                        sql.append(" WHERE ");
                        sql.append(linked ? LinkedNoteColumns.getGuid() : guidColumn);
                        sql.append(" NOT IN (");
                        sql.append(guidList);
                        sql.append(") AND ");
                        sql.append("is_active");
                        sql.append("=1");
                        if (linked) {
                            sql.append(" AND ");
                            sql.append(businessSelection);
                        }
                        if (excludeVelvitraNotes) {
                            sql.append(" AND ");
                            sql.append(String.format(NOT_IN_OTHER_VELVITRA_NOTES,
                                    Integer.valueOf(ServiceLocator.accountManager().getActiveOrDefault().getId())));
                        }
                        sql.append(" ORDER BY ");
                        sql.append("updated");
                        sql.append(" DESC)");
                        // LIMIT follows the closing parenthesis of the second subquery, so it caps
                        // the whole union; an empty, non-positive or non-numeric limit adds
                        // nothing.
                        try {
                            if (!TextUtils.isEmpty(limit) && Integer.parseInt(limit) > 0) {
                                sql.append(" LIMIT ");
                                sql.append(limit);
                            }
                        } catch (Exception e) {
                            LOG.error("query - RECENTLY_VIEWED_PERSONAL_NOTES - exception thrown: ", e);
                        }
                    }
                    // No arguments are bound: guids, business id and account id are written into
                    // the SQL text.
                    return db.rawQuery(sql.toString(), null);
                }
                case 1000:
                    // Active personal notes from the two listed source apps, excluding notes in
                    // inactive co_space entries, as a note query.
                    qb.appendWhere("notes.is_active=1");
                    qb.appendWhere(" AND " + NOT_IN_INACTIVE_VELVITRA_NOTES);
                    qb.appendWhere(" AND source_app IN ('scannable.android','scannable.ios')");
                    qb.setTables("notes");
                    noteQuery = true;
                    break;
                case 1001:
                    // The guid fragment ends in AND, so the active check appended next completes
                    // it.
                    qb.appendWhere("notes.guid=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)) + " AND ");
                    qb.appendWhere("notes.is_active=1");
                    qb.appendWhere(" AND source_app IN ('scannable.android','scannable.ios')");
                    qb.setTables("notes");
                    noteQuery = true;
                    break;
                case 1002:
                    qb.appendWhere(tagsForNote(uri.getPathSegments().get(1)));
                    qb.setTables("tags_table");
                    break;
                case 1023:
                    return snippetOnlyCursor(uri, _projection, _selection, _selectionArgs, _sortOrder, false);
                case 1024: {
                    String guid = uri.getPathSegments().get(1);
                    // Related notes for one note; path segment 1 is passed for both of the first
                    // two guid arguments.
                    return RelatedNotesHelper.getRelatedNotes2(mContext, guid, guid, _projection, _selection, _selectionArgs, _sortOrder, db, account);
                }
                case 1025: {
                    List<String> segments = uri.getPathSegments();
                    // Same related-notes lookup with segments 1 and 2 as the two guid arguments.
                    return RelatedNotesHelper.getRelatedNotes2(mContext, segments.get(1), segments.get(2), _projection, _selection, _selectionArgs, _sortOrder, db, account);
                }
                case 1026:
                    return allAccountNotesQuery(db, _projection, _selection, _selectionArgs, _sortOrder, limit, offset);
                case 1027: {
                    // Filters by the content class in path segment 2, ANDed after any caller
                    // selection: selection title LIKE ? with class c gives title LIKE ? AND
                    // content_class='c'. Classes whose usesNotesUri() is true go back through
                    // query with the all-notes URI; the rest use the personal plus linked union.
                    String contentClass = uri.getPathSegments().get(2);
                    String contentClassSelection = "content_class=" + DatabaseUtils.sqlEscapeString(contentClass);
                    String combinedSelection = _selection != null ? _selection + " AND " + contentClassSelection : contentClassSelection;
                    if (ContentClass.fromString(contentClass).usesNotesUri()) {
                        return query(ScannableUris.Notes.allNotesUri, _projection, combinedSelection, _selectionArgs, _sortOrder);
                    }
                    return allAccountNotesQuery(db, _projection, combinedSelection, _selectionArgs, _sortOrder, limit, offset);
                }
                case 1028:
                    // Distinct rows from notes with the caller's values and limit; no active or
                    // source filter is added.
                    return db.query(true, "notes", _projection, _selection, _selectionArgs, null, null, _sortOrder, limit);
                case 1029:
                    // Distinct rows from linked notes left-joined to remote notebooks;
                    // buildQueryString only builds text, so the arguments are bound by rawQuery.
                    return db.rawQuery(SQLiteQueryBuilder.buildQueryString(true,
                            "linked_notes left join remote_notebooks ON linked_notes.linked_notebook_guid=remote_notebooks.guid",
                            _projection, _selection, null, null, _sortOrder, limit), _selectionArgs);
                case 1030:
                    // Active, unrestricted personal notes from the listed source apps, excluding
                    // those in inactive co_space entries.
                    qb.appendWhere("notes.is_active=1 AND ");
                    qb.appendWhere("notes.note_restrictions=0 ");
                    qb.appendWhere(" AND " + NOT_IN_INACTIVE_VELVITRA_NOTES);
                    qb.appendWhere(" AND source_app IN ('scannable.android','scannable.ios')");
                    qb.setTables("notes");
                    noteQuery = true;
                    break;
                case 1031:
                    // One personal note by guid from segment 2 that is inactive or listed in
                    // co_space_note; the parenthesis opened and closed across the appends keeps
                    // the OR inside: notes.guid='g' AND (notes.is_active=0 OR notes.guid IN (...))
                    // AND source_app IN (...).
                    qb.appendWhere("notes.guid=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) + " AND ");
                    qb.appendWhere("(notes.is_active=0");
                    qb.appendWhere(" OR " + IN_VELVITRA_NOTES + ")");
                    qb.appendWhere(" AND source_app IN ('scannable.android','scannable.ios')");
                    qb.setTables("notes");
                    noteQuery = true;
                    break;
                case 2001:
                    // Single notebook by guid, falling through to the plain notebooks table.
                    qb.appendWhere("guid=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                    // fall through
                case 2000:
                    qb.setTables("notebooks");
                    break;
                case 2002:
                    if (_selection != null || _selectionArgs != null || _projection != null) {
                        throw new IllegalArgumentException("Do not specify sortOrder, selection, selectionArgs, or projection with this query");
                    }
                    // Non-deleted notebooks, each with its count of active notes; the LEFT JOIN
                    // gives empty notebooks a count of 0. _sortOrder is appended after ORDER BY,
                    // and the caller must pass no selection, arguments or projection.
                    return db.rawQuery("SELECT notebooks.name AS \"name\", notebooks.guid AS \"guid\",  SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", notebooks.stack AS \"stack\", notebooks.offline AS \"offline\", notebooks.published AS \"published\", notebooks.shared_notebook_ids AS \"shared_notebook_ids\",notebooks.dirty AS \"dirty\",notebooks.deleted AS \"deleted\" FROM notebooks LEFT JOIN notes ON notebooks.guid = notes.notebook_guid WHERE notebooks.deleted = 0 GROUP BY notebooks.guid ORDER BY "
                            + _sortOrder, null);
                case 2003:
                    qb.appendWhere("notes.notebook_guid=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                    qb.appendWhere(" AND notes.is_active='1'");
                    qb.appendWhere(" AND notes.note_restrictions=0");
                    qb.appendWhere(" AND source_app IN ('scannable.android','scannable.ios')");
                    qb.setTables("notes");
                    noteQuery = true;
                    break;
                case 2004:
                    if (_selection != null || _selectionArgs != null || _projection != null) {
                        throw new IllegalArgumentException("Do not specify sortOrder, selection, selectionArgs, or projection with this query");
                    }
                    // Storage per personal notebook, the same two-part sum as the linked version,
                    // over every notebook.
                    return db.rawQuery("SELECT sum(total_size) AS total_size, sum(size) AS size, notebook_guid AS guid " + "FROM (SELECT sum(content_length) AS total_size, sum(CASE WHEN cached=1 THEN content_length ELSE 0 END) AS size, notebook_guid " + "FROM notes " + "WHERE is_active=1 " + "GROUP BY notebook_guid " + "UNION ALL " + "SELECT sum(length) AS total_size, sum(CASE WHEN resources.cached=1 THEN length ELSE 0 END) AS size, notebook_guid " + "FROM notes INNER JOIN resources ON resources.note_guid=notes.guid " + "WHERE notes.is_active=1 " + "GROUP BY notebook_guid) a1 " + "GROUP BY notebook_guid", null);
                case 2005:
                    return db.rawQuery("SELECT COUNT(1) as \"notebook_count\" FROM notebooks WHERE deleted= 0", null);
                case 2006:
                    // Up to three notebook guids with their latest note update, ordered by
                    // updated, newest first.
                    return db.rawQuery("SELECT notebook_guid, MAX(updated) FROM notes GROUP BY notebook_guid ORDER BY updated DESC LIMIT 3", null);
                case 2007:
                    // Up to three remote notebooks holding linked notes last edited by this user
                    // outside the user's business: with a business, notebooks of other businesses
                    // or of none; without one, only those with no business id. The user id is
                    // bound as the one argument.
                    return db.rawQuery("SELECT remote_notebooks.guid, MAX(updated) FROM linked_notes JOIN remote_notebooks ON remote_notebooks.notebook_guid=linked_notes.notebook_guid WHERE last_editor_id= ? AND ("
                                    + (user.hasBusiness() ? "business_id IS NULL OR business_id != " + user.getBusinessId() : "business_id IS NULL")
                                    + ") GROUP BY remote_notebooks.guid ORDER BY updated DESC LIMIT 3", new String[]{"" + user.getUserId()});
                case 2008:
                    // Same lookup limited to the user's own business, with user id and business id
                    // bound.
                    return db.rawQuery("SELECT remote_notebooks.guid, MAX(updated) FROM linked_notes JOIN remote_notebooks ON remote_notebooks.notebook_guid=linked_notes.notebook_guid WHERE last_editor_id= ? AND business_id= ? GROUP BY remote_notebooks.guid ORDER BY updated DESC LIMIT 3"
                            , new String[]{"" + user.getUserId(), "" + user.getBusinessId()});
                case 3001:
                    // Single tag by guid, falling through to the plain tags table.
                    qb.appendWhere("guid=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                    // fall through
                case 3000:
                    qb.setTables("tags_table");
                    break;
                case 3002:
                    if (_selectionArgs != null || _projection != null) {
                        throw new IllegalArgumentException("do not specify selectionArgs, or projection with this query");
                    }
                    // Personal tags with their counts of active notes through note_tag; an
                    // optional caller selection becomes the WHERE, and _sortOrder goes after ORDER
                    // BY.
                    return db.rawQuery("SELECT name, tags_table.guid AS \"guid\", parent_guid,  SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\"  FROM tags_table LEFT JOIN note_tag ON tag_guid=tags_table.guid LEFT JOIN notes ON notes.guid=note_guid"
                            + (_selection != null && !TextUtils.isEmpty(_selection) ? " WHERE " + _selection : "")
                            + " GROUP BY tags_table.guid ORDER BY " + _sortOrder, null);
                case 3003:
                    // Active notes carrying one tag, excluding co_space notes the active account
                    // does not own, limited to the listed source apps.
                    qb.appendWhere(notesWithTag(uri.getPathSegments().get(1)));
                    qb.appendWhere(" AND notes.is_active='1'");
                    qb.appendWhere(" AND " + String.format(NOT_IN_OTHER_VELVITRA_NOTES,
                            Integer.valueOf(ServiceLocator.accountManager().getActiveOrDefault().getId())));
                    qb.appendWhere(" AND source_app IN ('scannable.android','scannable.ios')");
                    qb.setTables("notes");
                    noteQuery = true;
                    break;
                case 3004:
                    qb.appendWhere("is_active='1'");
                    qb.appendWhere(" AND source_app IN ('scannable.android','scannable.ios')");
                    qb.setTables("notes");
                    noteQuery = true;
                    break;
                case 3005:
                    return db.rawQuery("SELECT COUNT(1) as \"tag_count\" FROM tags_table", null);
                case 3006:
                    // Active linked notes as a linked note query, with no business filter.
                    qb.appendWhere("is_active='1'");
                    qb.setTables("linked_notes");
                    linkedQuery = true;
                    noteQuery = true;
                    break;
                case 3007:
                    qb.setTables("smart_tags_table");
                    break;
                case 3008:
                // Reminder notes, personal for 3008 and business for 3009. The saved
                // NoteListFragmentREMINDER grouping picks the layout: grouping by notebook builds
                // one SQL ordered by notebook name, task date and title. Any other grouping runs
                // two nested queries through query itself, timed then untimed, joined by
                // MergeCursor. The show-upcoming and show-completed preferences, both default
                // true, decide whether future due dates and completed tasks appear.
                case 3009: {
                    // notes with reminders, personal (3008) or business (3009)
                    if (_sortOrder != null && _selection != null || _selectionArgs != null) {
                        throw new IllegalArgumentException("Do not specify sortOrder, selection, selectionArgs with this query");
                    }
                    boolean linked = result == 3009;
                    SharedPreferences prefs = PreferenceStore.getPreferences(mContext);
                    NoteListCursor.SortOrder byNotebook = NoteListCursor.SortOrder.BY_REMINDER_NOTEBOOK;
                    NoteListCursor.SortOrder reminderGroupBy = NoteListCursor.SortOrder.load("NoteListFragmentREMINDER", byNotebook);
                    boolean showUpcoming = prefs.getBoolean("NoteListFragmentSHOW_UPCOMING_REMINDERS", true);
                    boolean showCompleted = prefs.getBoolean("NoteListFragmentSHOW_COMPLETED_REMINDERS", true);
                    // startOfToday is today at 00:00:00 local time; when completed tasks are
                    // shown, those completed at or after it are kept.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date());
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    long startOfToday = calendar.getTimeInMillis();
                    long endOfToday = 0L;
                    // endOfToday is set to 23:59:59 today only when upcoming reminders are hidden;
                    // otherwise it stays 0 and is not used.
                    if (!showUpcoming) {
                        calendar.set(Calendar.HOUR_OF_DAY, 23);
                        calendar.set(Calendar.MINUTE, 59);
                        calendar.set(Calendar.SECOND, 59);
                        endOfToday = calendar.getTimeInMillis();
                    }
                    String activeColumn = linked ? LinkedNoteColumns.isActive() : NoteColumns.isActive();
                    String doneTimeColumn = linked ? LinkedNoteColumns.getTaskCompleteDate() : NoteColumns.getTaskCompleteDate();
                    String orderColumn = linked ? LinkedNoteColumns.getTaskDate() : NoteColumns.getTaskDate();
                    String restrictionsColumn = linked ? LinkedNoteColumns.getNoteRestrictions() : NoteColumns.getNoteRestrictions();
                    String timeColumn = linked ? LinkedNoteColumns.getTaskDueDate() : NoteColumns.getTaskDueDate();
                    String titleColumn = linked ? LinkedNoteColumns.getTitle() : NoteColumns.getTitle();
                    String guidColumn = linked ? LinkedNoteColumns.getGuid() : NoteColumns.getGuid();
                    String notebookNameColumn = linked ? RemoteNotebookColumns.getShareName() : NotebookColumns.getName();
                    // The caller's projection is prefixed in place with notes or linked_notes, so
                    // its columns stay unambiguous in the joined grouping query and in the two
                    // nested queries, which receive the same array.
                    prefixColumns(_projection, !linked ? "notes" : "linked_notes");
                    ArrayList<String> args = new ArrayList<>();
                    // Grouping by notebook builds one statement, with arguments collected in
                    // placeholder order. Personal with completed shown and upcoming hidden:
                    // active=1 AND ((done IS NULL OR done >= ?) AND taskdate IS NOT NULL AND
                    // restrictions=? AND (due IS NULL OR due <= ? )), bound to startOfToday, 0 and
                    // endOfToday.
                    if (reminderGroupBy == byNotebook) {
                        StringBuilder sql = new StringBuilder();
                        String tables = linked
                                ? "linked_notes JOIN remote_notebooks ON linked_notes.linked_notebook_guid=remote_notebooks.guid"
                                : "notes JOIN notebooks ON notes.notebook_guid=notebooks.guid";
                        StringBuilder columns = new StringBuilder();
                        if (_projection == null) {
                            columns.append("*");
                        } else {
                            for (int i = 0; i < _projection.length; i++) {
                                columns.append(_projection[i]);
                                if (i < _projection.length - 1) {
                                    columns.append(",");
                                }
                            }
                        }
                        sql.append("SELECT ");
                        sql.append(columns.toString());
                        sql.append(" FROM ");
                        sql.append(tables);
                        sql.append(" WHERE ");
                        sql.append(activeColumn);
                        sql.append("=1 AND ");
                        if (!showCompleted) {
                            sql.append("((");
                            sql.append(doneTimeColumn);
                            sql.append(" IS NULL");
                        } else {
                            sql.append("((");
                            sql.append(doneTimeColumn);
                            sql.append(" IS NULL OR ");
                            sql.append(doneTimeColumn);
                            sql.append(" >= ?");
                            args.add(String.valueOf(startOfToday));
                        }
                        sql.append(") AND ");
                        sql.append(orderColumn);
                        sql.append(" IS NOT NULL");
                        // Personal notes must have note restrictions 0, while linked notes are
                        // limited to the user's business instead.
                        if (!linked) {
                            sql.append(" AND ");
                            sql.append(restrictionsColumn);
                            sql.append("=?");
                            args.add(String.valueOf(0));
                        }
                        if (linked) {
                            sql.append(" AND ");
                            sql.append(RemoteNotebookColumns.getBusinessId());
                            sql.append("=?");
                            args.add(String.valueOf(user.getBusinessId()));
                        }
                        if (!showUpcoming) {
                            sql.append(" AND (");
                            sql.append(timeColumn);
                            sql.append(" IS NULL OR ");
                            sql.append(timeColumn);
                            sql.append(" <= ? ))");
                            args.add(String.valueOf(endOfToday));
                        } else {
                            sql.append(")");
                        }
                        // GROUP BY the note guid leaves one row per note even when the join
                        // repeats it. COLLATE LOCALIZED, Android's locale-aware collation, sorts
                        // the upper-cased names and titles.
                        String reminderQuery = sql.append(" GROUP BY ").append(guidColumn)
                                .append(" ORDER BY UPPER(").append(notebookNameColumn)
                                .append(") COLLATE LOCALIZED ASC,").append(orderColumn)
                                .append(" DESC , UPPER (").append(titleColumn)
                                .append(") COLLATE LOCALIZED ASC").toString();
                        String[] reminderArgs = new String[args.size()];
                        args.toArray(reminderArgs);
                        return db.rawQuery(reminderQuery, reminderArgs);
                    }
                    // In this layout both nested queries go back through query with the notes or
                    // linked notes URI, so they pass through the matcher and the tail again.
                    Uri remindersUri = !linked ? ScannableUris.Notes.notesUri : ScannableUris.LinkedNotes.linkedNotesUri;
                    StringBuilder sb = new StringBuilder();
                    // Timed selection, personal with both preferences on: due IS NOT NULL AND
                    // (done IS NULL AND restrictions=? OR done >= ? ), bound to 0 and
                    // startOfToday.
                    sb.append(timeColumn);
                    sb.append(" IS NOT NULL AND (");
                    sb.append(doneTimeColumn);
                    sb.append(" IS NULL");
                    if (!linked) {
                        sb.append(" AND ");
                        sb.append(restrictionsColumn);
                        sb.append("=?");
                        args.add(String.valueOf(0));
                    }
                    if (!showCompleted) {
                        sb.append(")");
                    } else {
                        sb.append(" OR ");
                        sb.append(doneTimeColumn);
                        sb.append(" >= ? )");
                        args.add(String.valueOf(startOfToday));
                    }
                    if (!showUpcoming) {
                        sb.append(" AND ");
                        sb.append(timeColumn);
                        sb.append(" <= ? ");
                        args.add(String.valueOf(endOfToday));
                    }
                    String timedSelection = sb.toString();
                    String[] timedArgs = new String[args.size()];
                    args.toArray(timedArgs);
                    Cursor timedCursor = null;
                    Cursor untimedCursor = null;
                    try {
                        // Timed reminders sort by due date ascending, then task date descending,
                        // then title.
                        timedCursor = query(remindersUri, _projection, timedSelection, timedArgs,
                                timeColumn + " ASC , " + orderColumn + " DESC, UPPER (" + titleColumn + ") COLLATE LOCALIZED ASC");
                        // The builder and argument list are reset so the untimed selection starts
                        // clean; it has no restrictions test.
                        sb.setLength(0);
                        args.clear();
                        sb.append(timeColumn);
                        sb.append(" IS NULL AND ");
                        sb.append("(");
                        sb.append(doneTimeColumn);
                        sb.append(" IS NULL ");
                        if (!showCompleted) {
                            sb.append("");
                        } else {
                            sb.append("OR ");
                            sb.append(doneTimeColumn);
                            sb.append(" >= ?");
                            args.add(String.valueOf(startOfToday));
                        }
                        // Untimed selection with completed shown: due IS NULL AND (done IS NULL OR
                        // done >= ?) AND taskdate IS NOT NULL, bound to startOfToday; with
                        // completed hidden, the OR and its argument are left out.
                        String untimedSelection = sb.append(") AND ").append(orderColumn).append(" IS NOT NULL ").toString();
                        String[] untimedArgs = new String[args.size()];
                        args.toArray(untimedArgs);
                        untimedCursor = query(remindersUri, _projection, untimedSelection, untimedArgs,
                                orderColumn + " DESC, UPPER (" + titleColumn + ") COLLATE LOCALIZED ASC");
                        // MergeCursor reads the timed rows before the untimed ones, and closing it
                        // closes both cursors.
                        return new MergeCursor(new Cursor[]{timedCursor, untimedCursor});
                    } catch (Throwable t) {
                        // If either nested query throws, any cursor already opened is closed
                        // before the failure is rethrown wrapped in RuntimeException.
                        if (timedCursor != null) {
                            timedCursor.close();
                        }
                        if (untimedCursor != null) {
                            untimedCursor.close();
                        }
                        throw new RuntimeException(t);
                    }
                }
                case 5001:
                case 5005:
                    // Resolves the resource guid from segment 1 through findUpdatedGuid, then
                    // falls through to the personal resources table and openable column mapping.
                    qb.appendWhere("guid=" + DatabaseUtils.sqlEscapeString(EvernoteService.findUpdatedGuid(account, uri.getPathSegments().get(1), 0)));
                    // fall through
                case 5000:
                    //called by WFT to get available space
                    mapOpenableColumns(_projection, false);
                    qb.setTables("resources");
                    break;
                case 5002:
                    // Thumbnail lookup with isLinked true, taking the guid from segment 1.
                    return getImageCursor(mContext, uri.getPathSegments().get(1), true, account);
                case 5006:
                    qb.setTables("resource_app_data");
                    break;
                case 5007:
                    // Thumbnail lookup for a personal note, guid from segment 1.
                    return getImageCursor(mContext, uri.getPathSegments().get(1), false, account);
                default:
                    // Any code not listed is rejected with the URI in the message.
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }

            // With a caller projection, note queries are rewritten by buildNoteProjection, which
            // also replaces qb's tables with the base table plus the joins the columns need;
            // notebook queries go through configureNotebookProjection. Other queries keep the
            // projection as it is, and the where text already appended stays in either case.
            if (_projection != null) {
                if (noteQuery) {
                    projection = buildNoteProjection(qb, _projection, linkedQuery, sortOrder).projection;
                } else if (notebookQuery) {
                    projection = configureNotebookProjection(qb, _projection, linkedQuery);
                }
            }
            // buildQuery combines qb's tables and where text with selection (possibly replaced by
            // a match), groupBy from the URI, sortOrder and limit; having is not used.
            String sqlQuery = qb.buildQuery(projection, selection, groupBy, null, sortOrder, limit);
            // OFFSET is appended as an escaped literal after the built SQL, which already ends in
            // LIMIT when a limit was given; the caller's _selectionArgs are bound here.
            return db.rawQuery(offset != null
                    ? sqlQuery + " OFFSET " + DatabaseUtils.sqlEscapeString(offset) : sqlQuery, _selectionArgs);
        }
    }

}
