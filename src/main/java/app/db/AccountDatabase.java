package app.db;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.provider.NoteQueryHelper;
import logging2.TagLogger;

import java.util.Arrays;

/**
 * Deletes rows from an account's database, addressing the tables by content URIs. The URIs map to
 * tables as they do for {@link WriteHelper#update}.
 */
public abstract class AccountDatabase {
    protected static final TagLogger log = TagLogger.forClass(AccountDatabase.class);

    /**
     * @return an <code>AccountDatabase</code> that acts on the database of the given account, or a
     * no-op one, as {@link WriteHelper#create} does
     */
    @NonNull
    public static AccountDatabase forAccount(@NonNull Account2 account) {
        return account.isInvalidated() ? new DbAccountDatabase(account) : NO_OP;
    }

    /**
     * Deletes the rows of the table addressed by the URI that match the selection.
     *
     * @return the number of rows deleted
     */
    public abstract int delete(Uri uri, String selection, String[] selectionArgs) throws SQLException;

    private static final class DbAccountDatabase extends AccountDatabase {
        private final Account2 account;
        private final SelectionUtils selectionBuilder;

        private DbAccountDatabase(Account2 account) {
            this.account = account;
            this.selectionBuilder = new SelectionUtils();
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) throws SQLException {
            SQLiteOpenHelper openHelper = null;
            try {
                openHelper = account.getDatabaseHelper();
            } catch (Exception e) {
                log.error("delete couldn't get DB helper", e);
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
                    extraColValue = uri.getPathSegments().get(1);
                    tableName = "notes";
                    break;
                case 1002:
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
                    // Code 1028 covers notes and linked_notes with the same selection, as update()
                    // does, and returns the combined count.
                    return wdb.delete("notes", selection, selectionArgs)
                        + wdb.delete("linked_notes", selection, selectionArgs);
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
                case 8001:
                    // the snippets of the notes of a notebook: the selection picks those (linked) notes
                    return wdb.delete("snippets_table", "note_guid IN (SELECT guid FROM linked_notes WHERE " + selection + ")",
                        selectionArgs);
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
                    // The last path segment is read with Boolean.valueOf. Only "true", in any
                    // case, gives true, and any other segment, including a missing one, gives
                    // false.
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

            selection = selectionBuilder.appendSelection(extraColumnName, selection);
            selectionArgs = SelectionUtils.prependArgument(extraColValue, selectionArgs);
            try {
                return wdb.delete(tableName, selection, selectionArgs);
            } catch (SQLException sqe) {
                if (!Evernote.isRestrictedBuild()) {
                    log.error("Failed to delete Table:" + tableName + " Where: " + selection + " Args: " + (selectionArgs == null ? "null" : Arrays.asList(selectionArgs)), sqe);
                } else {
                    log.error("Failed to delete Table:" + tableName + " Where: " + selection + " Args len: " + (selectionArgs == null ? "-1" : selectionArgs.length), sqe);
                }
                throw sqe;
            }
        }
    }

    /**
     * Only logs a warning and returns 0, like the no-op write helper.
     */
    private static final AccountDatabase NO_OP = new AccountDatabase() {
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            log.warn("Called on no-op account database");
            return 0;
        }
    };
}
