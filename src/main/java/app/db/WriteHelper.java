/*
 * Maps content URIs onto the tables of one account's SQLite database and writes rows there:
 * inserts, bulk inserts, upserts, replaces and updates. create() hands out either DbWriteHelper,
 * which resolves each URI through ProviderUris.uriMatcher (getTableName for inserts and upserts, a
 * larger switch inside update), or the shared NO_OP, which only logs a warning. Inserts go from
 * insert or bulkInsert through insertAndGetUri or bulkInsertRows to DatabaseUtils.InsertHelper,
 * and insertWithOutboundIds first fills a generated id, send time and event id for outbound
 * messages and outbound thread changes. Of the write methods, only upsert and replace2 send a
 * content change notification, and only when the account is the current one. updateLastViewed2
 * runs its write lazily on the io scheduler and swallows errors after logging them.
 */
package app.db;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.core.Clock;
import app.scan.ScannableIntentKt;
import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.client.UsnStore;
import com.evernote.provider.NoteQueryHelper;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.util.AppIndexUtil;
import com.evernote.util.LocalIdGenerator;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SystemUtils;
import logging2.TagLogger;
import io.reactivex.Completable;
import io.reactivex.functions.Predicate;

import java.io.IOException;
import java.util.Arrays;
import io.reactivex.schedulers.Schedulers;

/**
 * Writes rows into an account's database, addressing the tables by content URIs.
 */
public abstract class WriteHelper {
    /**
     * Shared by DbWriteHelper and NO_OP, so warnings from the no-op helper and database errors
     * share one tag.
     */
    protected static final TagLogger log = TagLogger.forClass(WriteHelper.class);

    /**
     * @return a <code>WriteHelper</code> that acts on the database of the given account, or a no-op helper
     */
    @NonNull
    public static WriteHelper create(@NonNull Account2 account, Clock clock) {
        // Returns the database-backed helper only when account.isInvalidated() returns true; in
        // every other case callers get the single shared NO_OP instance, whose methods write
        // nothing and return 0, null or an already completed Completable.
        return account.isInvalidated() ? new DbWriteHelper(account, clock) : NO_OP;
    }


    /**
     * Writes all given rows into the table addressed by the URI within one transaction.
     *
     * @param uri    a URI that specifies which table the insertion happens
     * @param values rows to be written
     * @return the number of rows that were written
     */
    public abstract int bulkInsert(Uri uri, @NonNull ContentValues[] values);

    /**
     * The database-backed helper returns the URI with the row's guid or row id appended, or null
     * when the insert failed or no database helper could be obtained; the no-op helper always
     * returns null.
     */
    public abstract Uri insert(Uri uri, ContentValues values);

    /**
     * insert or update entry from passed {@link ContentValues} into the given {@link Uri}.
     *
     * @param values
     * @param insertUri
     * @param where     fields to check for uniqueness.
     */
    public abstract void upsert(ContentValues values, Uri insertUri, String... where) throws Exception;

    /**
     * Writes with SQLite REPLACE semantics: a row that conflicts on a unique constraint is deleted
     * and the new row inserted in its place, with no where clause involved.
     */
    public abstract void replace2(ContentValues values, Uri insertUri) throws Exception;


    /**
     * Returns the number of rows changed; the database-backed helper returns 0 without throwing
     * when it cannot get the account's database helper, but rethrows SQL errors from the update
     * itself.
     */
    public abstract int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) throws SQLException;

    /**
     * only update one column: `last_viewed` to current time
     */
    public abstract Completable updateLastViewed2(final String linkedNbGuid, final String guid);


    /**
     * <code>WriteHelper</code> which operates on the database of an account
     */
    private static final class DbWriteHelper extends WriteHelper {
        /**
         * Owns the database being written; it is also compared with the current account to decide
         * whether content observers are notified.
         */
        private final Account2 account;
        /**
         * Combines the caller's selection with the extra clause that update derives from the URI,
         * and builds the business-notebook selection for code 22028-style remote notebook URIs
         * (match code 13028).
         */
        private final SelectionUtils selectionBuilder;
        /**
         * Supplies the timestamps for last_viewed and for a missing sent_at, so tests can control
         * both.
         */
        private final Clock clock;

        /**
         * Resolves the target table for inserts and upserts; match codes 1000, 1012 and 1030 keep
         * the default "notes", and any unmatched URI (uriMatcher returns -1) falls to the default
         * branch and throws IllegalArgumentException. For 22008 and 22009 it also writes a column
         * into values, so values must be non-null for those URIs.
         */
        private String getTableName(final Uri uri, final ContentValues values) {
            String tableName = "notes";
            // Match codes from ProviderUris.uriMatcher
            switch (ProviderUris.uriMatcher.match(uri)) {
                case 1000:
                case 1012:
                case 1030:
                    break;
                case 1017:
                    tableName = "note_attribs_map_data";
                    break;
                case 2000:
                    tableName = "notebooks";
                    break;
                case 3000:
                    tableName = "tags_table";
                    break;
                case 3007:
                    tableName = "smart_tags_table";
                    break;
                case 4000:
                    tableName = "saved_searches";
                    break;
                case 5000:
                    tableName = "resources";
                    break;
                case 5006:
                    tableName = "resource_app_data";
                    break;
                case 6000:
                    tableName = "error_log_table";
                    break;
                case 8000:
                    tableName = "snippets_table";
                    break;
                case 9000:
                    tableName = "note_tag";
                    break;
                case 10001:
                    tableName = "search_history";
                    break;
                case 10002:
                    tableName = "search_definitions";
                    break;
                case 10003:
                    tableName = "search_results";
                    break;
                case 11000:
                    tableName = "guid_updates";
                    break;
                case 13000:
                case 13028:
                    tableName = "remote_notebooks";
                    break;
                case 13005:
                    tableName = "linked_notes";
                    break;
                case 13018:
                    tableName = "linked_tags_table";
                    break;
                case 13023:
                    tableName = "linked_note_attribs_map_data";
                    break;
                case 14000:
                    tableName = "linked_resources";
                    break;
                case 14005:
                    tableName = "linked_resource_app_data";
                    break;
                case 15000:
                    tableName = "linked_note_tag";
                    break;
                case 16006:
                    tableName = "linked_search_history";
                    break;
                case 18000:
                    tableName = "usn_state";
                    break;
                case 18001:
                    tableName = "sync_errors";
                    break;
                case 19000:
                    tableName = "search_index";
                    break;
                case 21001:
                    tableName = "shortcuts";
                    break;
                case 21002:
                    tableName = "shortcuts_log";
                    break;
                case 22000:
                    tableName = "message_threads";
                    break;
                case 22001:
                    tableName = "messages";
                    break;
                case 22002:
                    tableName = "message_attachments";
                    break;
                case 22003:
                    tableName = "message_thread_participants";
                    break;
                case 22005:
                    tableName = "identities";
                    break;
                case 22007:
                    tableName = "outbound_messages";
                    break;
                case 22008:
                    tableName = "outbound_message_attachments";

                    // Takes the parent id from the second path segment, so for a path whose
                    // segments are [x, "42", ...] the row gets outbound_message_id = 42; a
                    // non-numeric segment makes Long.parseLong throw NumberFormatException before
                    // any write.
                    values.put("outbound_message_id",
                        Long.parseLong(uri.getPathSegments().get(1), 10));
                    break;
                case 22009:
                    tableName = "outbound_thread_contacts";

                    // Same derivation as for attachments: the second path segment becomes
                    // outbound_thread_id, tying the contact row to its thread without the caller
                    // setting it.
                    values.put("outbound_thread_id",
                        Long.parseLong(uri.getPathSegments().get(1), 10));
                    break;
                case 22014:
                    tableName = "outbound_message_threads";
                    break;
                case 22016:
                    tableName = "user_profile";
                    break;
                case 22017:
                    tableName = "shared_notes";
                    break;
                case 22019:
                    tableName = "message_thread_changes";
                    break;
                case 22020:
                    tableName = "outbound_message_thread_changes";
                    break;
                case 23000:
                    tableName = "task";
                    break;
                case 23001:
                    tableName = "task_note";
                    break;
                case 23002:
                    tableName = "websocket";
                    break;
                case 24000:
                    tableName = "co_space";
                    break;
                case 24001:
                    tableName = "co_space_notebook";
                    break;
                case 24002:
                    tableName = "co_space_note";
                    break;
                case 24003:
                    tableName = "co_space_member";
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
            return tableName;
        }

        /**
         * Inserts one row through a fresh InsertHelper and always closes it in finally; replace
         * selects REPLACE instead of a plain INSERT. The result is the new row id, or -1 when
         * InsertHelper reports an error, which callers use as the failure signal.
         */
        private long insertRow(final SQLiteDatabase db, final
            ContentValues values, final String tableName, boolean replace) {
            long rowId = -1;
            DatabaseUtils.InsertHelper helper = null;
            try {
                helper = new DatabaseUtils.InsertHelper(db, tableName);
                if (replace) {
                    rowId = helper.replace(values);
                } else {
                    rowId = helper.insert(values);
                }

            } finally {
                if (null != helper)
                    helper.close();
            }
            return rowId;
        }

        /**
         * Adds generated columns for outbound messages (22007) and outbound thread changes (22020)
         * before inserting; every other URI is inserted as given. The columns are written into the
         * caller's ContentValues, so the caller sees id, sent_at and event_id afterwards.
         */
        private long insertWithOutboundIds(Uri uri, ContentValues values, SQLiteDatabase db, String tableName, boolean replace) {
            Evernote.getAppContext();
            int uriType = ProviderUris.uriMatcher.match(uri);

            long rowId;
            // Outbound messages and outbound message thread changes
            if ((uriType == 22007) || (uriType == 22020)) {
                // Set the local id
                values.put("id", LocalIdGenerator.nextLocalId(account));

                // Set the sent date to now, if not specified
                if (!(values.keySet().contains("sent_at"))) {
                    // A caller-supplied sent_at is kept; containsKey-style checking means even an
                    // explicit null under "sent_at" is kept rather than replaced.
                    values.put("sent_at", clock.now());
                }

                // Set the event id
                values.put("event_id", UsnStore.getMsgMaxEventId(account));

                // A first failure is not reported; only the single retry below is attempted, and
                // its result is returned even if it is still -1.
                rowId = insertRow(db, values, tableName, replace);

                // If the insert returns -1, the local id may already be taken. Reset the id generator,
                // get a new local id and make a final attempt at the insert.

                if (rowId == -1) {
                    // Only the retry runs in a transaction, so the generator reset, the new id and
                    // the second insert commit together.
                    db.beginTransaction();
                    try {
                        // Resetting makes the generator compute its next id afresh, so the retry
                        // does not reuse the id that just collided.
                        LocalIdGenerator.reset();
                        values.put("id", LocalIdGenerator.nextLocalId(account));

                        rowId = insertRow(db, values, tableName, replace);

                        // Success after a reset means the first id was already present in the
                        // table, which is reported as an IllegalStateException without failing the
                        // insert.
                        if (rowId != -1) {
                            // In this case, the outbound msg/msg thread change may have been inserted outside
                            // EvernoteProvider
                            SystemUtils.reportException(new IllegalStateException(
                                    "outbound msg / msg thread change may have been inserted outside of EvernoteProvider"
                            ));
                        }

                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }
            } else {
                rowId = insertRow(db, values, tableName, replace);
            }

            return rowId;
        }

        /**
         * Tries an UPDATE matching where/arg first and falls back to an INSERT only when zero rows
         * changed, both inside one transaction so the two steps commit together; CONFLICT_ABORT
         * makes a constraint violation fail the statement. With a null where clause the update
         * applies to every row of the table, so the insert only happens when the table is empty.
         */
        private void upsertAndNotify(ContentValues values, Uri uri, final String where,
            final String[] arg, final String tableName) throws IOException {
            final SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
            db.beginTransaction();
            try {
                if (0 == db.updateWithOnConflict(tableName, values, where, arg, SQLiteDatabase.CONFLICT_ABORT)) {
                    // nothing updated, then try insert
                    db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_ABORT);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // only notify observers when writing for the current account
            if (account.equals(ServiceLocator.accountManager().getCurrentAccount())) {
                Evernote.getAppContext().getContentResolver().notifyChange(uri, null);
            }
        }

        /**
         * Writes last_viewed for the note whose guid matches; a non-null linkedNbGuid only chooses
         * the linked notes URI over the personal notes URI and is not itself part of the where
         * clause. Both paths go through update, so they share its URI matching and error logging.
         */
        private void markViewed(final String linkedNbGuid, final String guid, final long lastViewed) {
            ContentValues contentvalues = new ContentValues();
            if (linkedNbGuid != null) {
                String whereClause = "guid =? ";
                String[] whereArgs = new String[]{guid};
                contentvalues.put("last_viewed", lastViewed);
                update(ScannableUris.LinkedNotes.linkedNotesUri, contentvalues, whereClause, whereArgs);

            } else {
                String whereClause = "guid =? ";
                String[] whereArgs = new String[]{guid};
                contentvalues.put("last_viewed", lastViewed);
                update(ScannableUris.Notes.notesUri, contentvalues, whereClause, whereArgs);
            }
        }

        @Override
        public int bulkInsert(Uri uri, @NonNull ContentValues[] values) {
            // Always passes replace = true, so rows that collide on a unique constraint overwrite
            // the existing ones instead of being skipped.
            return bulkInsertRows(uri, values, true);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Also uses replace = true, so an existing row with the same key is replaced rather
            // than causing the insert to fail.
            return insertAndGetUri(uri, values, true);
        }

        @Override
        public void upsert(ContentValues values, Uri insertUri, String... uniqueColumns) throws Exception {
            String whereClause = null;
            String[] whereArgs = null;
            final String tableName = getTableName(insertUri, values);
            final StringBuilder sb = new StringBuilder();
            if (uniqueColumns != null && uniqueColumns.length > 0) {
                whereArgs = new String[uniqueColumns.length];
                // The first column is handled outside the loop so " AND " is only placed between
                // terms, never in front of the first one.
                whereArgs[0] = values.getAsString(uniqueColumns[0]);
                sb.append(uniqueColumns[0]);
                sb.append("=?");
                for (int i = 1; i < uniqueColumns.length; i++) {
                    sb.append(" AND ");
                    sb.append(uniqueColumns[i]);
                    sb.append("=?");
                    whereArgs[i] = values.getAsString(uniqueColumns[i]);
                }
                whereClause = sb.toString();
            }

            upsertAndNotify(values, insertUri, whereClause, whereArgs, tableName);
        }

        @Override
        public void replace2(ContentValues values, Uri insertUri) throws Exception {
            final String tableName = getTableName(insertUri, values);
            final SQLiteDatabase wdb = account.getDatabaseHelper().getWritableDatabase();
            wdb.replace(tableName, null, values);

            if (account.equals(ServiceLocator.accountManager().getCurrentAccount())) {
                Evernote.getAppContext().getContentResolver().notifyChange(insertUri, null);
            }
        }

        /**
         * Resolves the URI to a table plus an optional extra clause, combines that clause with the
         * caller's selection, and runs one UPDATE; match codes 1028 and 21005/21006 return early
         * with their own statements instead of reaching the shared update at the end.
         */
        @Override
        public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) throws SQLException {
            SQLiteOpenHelper openHelper = null;
            try {
                // A failure to obtain the database helper is logged and reported as zero rows
                // updated, not thrown.
                openHelper = account.getDatabaseHelper();
            } catch (Exception e) {
                log.error("update couldn't get DB helper", e);
                return 0;
            }
            final SQLiteDatabase wdb = openHelper.getWritableDatabase();
            String tableName = "";
            String extraColValue = null;
            String extraColumnName = null;

            final int uriType = ProviderUris.uriMatcher.match(uri);

            // Match codes from ProviderUris.uriMatcher; extraColumnName holds an extra selection
            // whose argument is extraColValue
            switch (uriType) {
                case 1000:
                case 1016:
                    tableName = "notes";
                    break;
                case 1001:
                case 1031:
                    extraColumnName = "guid=?";
                    // Item URIs carry the guid as the second path segment, which becomes the
                    // argument for the extra "guid=?" clause.
                    extraColValue = uri.getPathSegments().get(1);
                    tableName = "notes";
                    break;
                case 1002:
                    // Here the extra clause is a complete selection built from the note guid, so
                    // extraColValue stays null and no placeholder argument is supplied for it;
                    // 3003, 13028 and 16001 follow the same pattern.
                    extraColumnName = NoteQueryHelper.tagsForNote(uri.getPathSegments().get(1));
                    extraColValue = null;
                    tableName = "tags_table";
                    break;
                case 1010:
                    extraColumnName = "note_guid=?";
                    extraColValue = uri.getPathSegments().get(1);
                    tableName = "resources";
                    break;
                case 1012:
                    tableName = "notes";
                    break;
                case 1013:
                    extraColumnName = "notes.guid=?";
                    extraColValue = uri.getPathSegments().get(1);
                    tableName = "notes";
                    break;
                case 1017:
                    tableName = "note_attribs_map_data";
                    break;
                case 1028:
                    // Applies the same values and selection to both the personal and the linked
                    // notes table and returns the summed count, e.g. 2 matching notes plus 1
                    // matching linked note returns 3.
                    return wdb.update("notes", values, selection, selectionArgs)
                        + wdb.update("linked_notes", values, selection, selectionArgs);
                case 2000:
                    tableName = "notebooks";
                    break;
                case 2001:
                    extraColumnName = "guid=?";
                    extraColValue = uri.getPathSegments().get(1);
                    tableName = "notebooks";
                    break;
                case 2003:
                    extraColumnName = "notebook_guid=?";
                    extraColValue = uri.getPathSegments().get(1);
                    tableName = "notes";
                    break;
                case 3000:
                    tableName = "tags_table";
                    break;
                case 3001:
                    extraColumnName = "guid=?";
                    extraColValue = uri.getPathSegments().get(1);
                    tableName = "tags_table";
                    break;
                case 3003:
                    extraColumnName = NoteQueryHelper.notesWithTag(uri.getPathSegments().get(1));
                    extraColValue = null;
                    tableName = "notes";
                    break;
                case 3007:
                    tableName = "smart_tags_table";
                    break;
                case 4000:
                    tableName = "saved_searches";
                    break;
                case 4001:
                    extraColumnName = "guid=?";
                    extraColValue = uri.getPathSegments().get(1);
                    tableName = "saved_searches";
                    break;
                case 5000:
                    tableName = "resources";
                    break;
                case 5001:
                    final String resGuid = uri.getPathSegments().get(1);
                    extraColumnName = "guid=?";
                    // The guid from the path is passed through findUpdatedGuid first, so the
                    // update is made against the guid that lookup returns for this account rather
                    // than the raw path value.
                    extraColValue = EvernoteService.findUpdatedGuid(account, resGuid, 0);
                    tableName = "resources";
                    break;
                case 5006:
                    tableName = "resource_app_data";
                    break;
                case 6000:
                    tableName = "error_log_table";
                    break;
                case 8000:
                    tableName = "snippets_table";
                    break;
                case 9000:
                    tableName = "note_tag";
                    break;
                case 10001:
                    tableName = "search_history";
                    break;
                case 10002:
                    tableName = "search_definitions";
                    break;
                case 10003:
                    tableName = "search_results";
                    break;
                case 11000:
                    tableName = "guid_updates";
                    break;
                case 13000:
                    tableName = "remote_notebooks";
                    break;
                case 13002:
                    extraColumnName = "guid=?";
                    extraColValue = uri.getPathSegments().get(1);
                    tableName = "remote_notebooks";
                    break;
                case 13005:
                case 13020:
                    tableName = "linked_notes";
                    break;
                case 13006:
                case 16008:
                    extraColumnName = "guid=?";
                    extraColValue = uri.getPathSegments().get(1);
                    tableName = "linked_notes";
                    break;
                case 13012:
                    tableName = "linked_notes";
                    break;
                case 13013:
                    extraColumnName = "linked_notes.guid=?";
                    extraColValue = uri.getPathSegments().get(1);
                    tableName = "linked_notes";
                    break;
                case 13016:
                    extraColumnName = "note_guid=?";
                    extraColValue = uri.getPathSegments().get(1);
                    tableName = "linked_resources";
                    break;
                case 13018:
                    tableName = "linked_tags_table";
                    break;
                case 13019:
                    extraColumnName = "guid=?";
                    extraColValue = uri.getPathSegments().get(1);
                    tableName = "linked_tags_table";
                    break;
                case 13023:
                    tableName = "linked_note_attribs_map_data";
                    break;
                case 13028:
                    tableName = "remote_notebooks";
                    // The last path segment is parsed with Boolean.valueOf, so any value other
                    // than a case-insensitive "true" gives false when building the business
                    // selection.
                    extraColumnName = selectionBuilder.appendSelection(selectionBuilder.businessSelection(account.getAccountInfo(),
                        Boolean.valueOf(uri.getLastPathSegment())), null);
                    extraColValue = null;
                    break;
                case 14000:
                    tableName = "linked_resources";
                    break;
                case 14001:
                    final String otherResGuid = uri.getPathSegments().get(1);
                    extraColumnName = "guid=?";
                    // Linked resources use the same guid lookup as personal resources before
                    // matching.
                    extraColValue = EvernoteService.findUpdatedGuid(account, otherResGuid, 0);
                    tableName = "linked_resources";
                    break;
                case 14005:
                    tableName = "linked_resource_app_data";
                    break;
                case 15000:
                    tableName = "linked_note_tag";
                    break;
                case 16001:
                    extraColumnName = NoteQueryHelper.noteTagSelection(uri.getPathSegments().get(1));
                    extraColValue = null;
                    tableName = "linked_tags_table";
                    break;
                case 18000:
                    tableName = "usn_state";
                    break;
                case 18001:
                    tableName = "sync_errors";
                    break;
                case 19000:
                    tableName = "search_index";
                    break;
                case 21001:
                    tableName = "shortcuts";
                    break;
                case 21002:
                    tableName = "shortcuts_log";
                    break;
                case 21005:
                case 21006:
                    // Shift the order of the selected shortcuts by +1 (21005) or -1 (21006)
                    String sql = "UPDATE shortcuts SET shortcut_order=shortcut_order+" + ((uriType == 21005) ? 1 : -1);
                    if (!TextUtils.isEmpty(selection)) {
                        sql += " WHERE " + selection;
                    }
                    Cursor c = null;
                    try {
                        // The statement runs through rawQuery, and the value returned is the
                        // resulting cursor's count, or 0 when no cursor comes back; the cursor is
                        // always closed and errors from close are ignored.
                        c = wdb.rawQuery(sql, selectionArgs);
                        if (c != null) {
                            return c.getCount();
                        }
                    } finally {
                        if (c != null) {
                            try {
                                c.close();
                            } catch (Exception ex) {
                            }
                        }
                    }
                    return 0;
                case 22000:
                    tableName = "message_threads";
                    break;
                case 22001:
                    tableName = "messages";
                    break;
                case 22003:
                    tableName = "message_thread_participants";
                    break;
                case 22005:
                    tableName = "identities";
                    break;
                case 22007:
                    tableName = "outbound_messages";
                    break;
                case 22008:
                    extraColumnName = "outbound_message_id=?";
                    extraColValue = uri.getPathSegments().get(1);
                    tableName = "outbound_message_attachments";
                    break;
                case 22015:
                    extraColumnName = "id=?";
                    extraColValue = uri.getPathSegments().get(1);
                    tableName = "outbound_message_threads";
                    break;
                case 22016:
                    tableName = "user_profile";
                    break;
                case 22017:
                    tableName = "shared_notes";
                    break;
                case 22019:
                    tableName = "message_thread_changes";
                    break;
                case 22020:
                    tableName = "outbound_message_thread_changes";
                    break;
                case 23000:
                    tableName = "task";
                    break;
                case 23002:
                    tableName = "websocket";
                    break;
                case 24000:
                    tableName = "co_space";
                    break;
                case 24001:
                    tableName = "co_space_notebook";
                    break;
                case 24002:
                    tableName = "co_space_note";
                    break;
                case 24003:
                    tableName = "co_space_member";
                    break;
                case 220010:
                    extraColumnName = "id=?";
                    extraColValue = uri.getPathSegments().get(1);
                    tableName = "outbound_messages";
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }

            // The extra clause from the URI and the caller's selection are merged here, with the
            // URI's argument placed in front of the caller's arguments to line up with the
            // placeholder order.
            selection = selectionBuilder.appendSelection(extraColumnName, selection);
            selectionArgs = SelectionUtils.prependArgument(extraColValue, selectionArgs);
            try {
                return wdb.update(tableName, values, selection, selectionArgs);
            } catch (SQLException sqe) {
                // Restricted builds log only the number of values and arguments instead of their
                // contents; both paths rethrow so callers still see the SQLException.
                if (!Evernote.isRestrictedBuild()) {
                    log.error("Failed to update Table:" + tableName + " Where: " + selection + " Values:" + values + " Args: " + (selectionArgs == null ? "null" : Arrays.asList(selectionArgs)), sqe);
                } else {
                    log.error("Failed to update Table:" + tableName + " Where: " + selection + " Values len:" + (values == null ? "-1" : values.size()) + " Args len: " + (selectionArgs == null ? "-1" : selectionArgs.length), sqe);
                }
                throw sqe;
            }
        }

        @Override
        public Completable updateLastViewed2(final String linkedNbGuid, final String guid) {
            if (TextUtils.isEmpty(guid)) {
                return Completable.complete();
            }

            return Completable.fromAction(new io.reactivex.functions.Action() {
                @Override
                public void run() throws Exception {
                    // Order matters: the row is written first, then after a one-second pause the
                    // recent-notes broadcast is sent, and finally the note is added to the app
                    // index, flagged as linked when linkedNbGuid is non-null.
                    markViewed(linkedNbGuid, guid, clock.now());
                    Thread.sleep(1000L);
                    ScannableIntentKt.sendScannableBroadcast(Evernote.getAppContext(),
                        new Intent("com.obnevio.scannable.action.ACTION_RECENT_NOTES_CHANGED"));
                    AppIndexUtil.getInstance().addNote(account, guid, linkedNbGuid != null);
                }
            }).subscribeOn(Schedulers.io())
                .onErrorComplete(new Predicate<Throwable>() {
                    @Override
                    public boolean test(Throwable throwable) throws Exception {
                        log.error("updateLastViewed() error:", throwable);
                        return true;
                    }
                });
        }


        /**
         * Inserts all rows in one transaction through a single InsertHelper and counts only those
         * that returned a non-negative row id, so failed rows lower the count without aborting the
         * rest. An empty array commits an empty transaction and returns 0.
         */
        public int bulkInsertRows(Uri uri, @NonNull ContentValues[] values, boolean replace) {
            int returnCount = 0;
            SQLiteOpenHelper openHelper = null;
            try {
                openHelper = account.getDatabaseHelper();
            } catch (Exception e) {
                log.error("bulkInsert couldn't get DB helper", e);
                return returnCount;
            }
            final SQLiteDatabase wdb = openHelper.getWritableDatabase();
            // Passes null values because a bulk insert has no single row to receive a derived
            // parent-id column.
            final String tableName = getTableName(uri, null);

            final DatabaseUtils.InsertHelper ih =
                new DatabaseUtils.InsertHelper(wdb, tableName);

            wdb.beginTransaction();
            try {
                final int len = values.length;
                for (int i = 0; i < len; ++i) {
                    final ContentValues cv = values[i];
                    long result = replace ? ih.replace(cv) : ih.insert(cv);
                    if (result >= 0) {
                        returnCount++;
                    }
                }
                wdb.setTransactionSuccessful();
            } finally {
                // The helper is closed before the transaction ends, and both happen even when an
                // insert throws, in which case the transaction is rolled back because it was never
                // marked successful.
                ih.close();
                wdb.endTransaction();
            }
            return returnCount;
        }

        /**
         * Returns uri + "/" + guid when the row was written and carries a guid, else uri + "/" +
         * rowId; for example a notes URI with guid "abc" yields ".../abc", and one without a guid
         * inserted as row 7 yields ".../7". Any rowId of 0 or below gives null.
         */
        public Uri insertAndGetUri(Uri uri, ContentValues values, boolean replace) {
            SQLiteOpenHelper openHelper = null;
            try {
                openHelper = account.getDatabaseHelper();
            } catch (Exception ex) {
                log.error("insert couldn't get DB helper", ex);
                return null;
            }
            final SQLiteDatabase wdb = openHelper.getWritableDatabase();
            // The guid is read before insertWithOutboundIds adds generated columns, and those
            // never include guid, so the returned URI reflects the caller's row.
            String guid = values.getAsString("guid");
            final String tableName = getTableName(uri, values);
            long rowId = insertWithOutboundIds(uri, values, wdb, tableName, replace);

            // Create a URI from the given URI, appending the guid, or else the row id, to the end.

            if (rowId > 0 && guid != null) {
                return Uri.parse(uri + "/" + guid);
            } else if (rowId > 0) {
                return Uri.parse(uri + "/" + rowId);
            }
            return null;
        }

        /**
         * Private so instances only come from create(), which decides between this helper and
         * NO_OP.
         */
        private DbWriteHelper(Account2 account, Clock clock) {
            this.account = account;
            this.selectionBuilder = new SelectionUtils();
            this.clock = clock;
        }
    }

    /**
     * Stateless and shared by every account that create() does not hand a database-backed helper;
     * each method logs a warning and returns the neutral result for its type without throwing.
     */
    private static final WriteHelper NO_OP = new WriteHelper() {
        @Override
        public int bulkInsert(Uri uri, @NonNull ContentValues[] values) {
            log.warn("Called on no-op write helper");
            return 0;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            log.warn("Called on no-op write helper");
            return null;
        }

        @Override
        public void upsert(ContentValues values, Uri insertUri, String... uniqueColumns) throws Exception {
            // Unlike the database-backed upsert, this returns without building a clause or
            // notifying observers.
            log.warn("Called on no-op write helper");
        }

        @Override
        public void replace2(ContentValues values, Uri insertUri) throws Exception {
            log.warn("Called on no-op write helper");
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) throws SQLException {
            log.warn("Called on no-op write helper");
            return 0;
        }

        @Override
        public Completable updateLastViewed2(final String linkedNbGuid, final String guid) {
            log.warn("Called on no-op write helper");
            // Returns an already completed Completable, so subscribers finish immediately,
            // matching the empty-guid case of the real helper.
            return Completable.complete();
        }
    };
}
