/*
 * Keeps a local record of which users a notebook is shared with, in two tables: user_info holds
 * one row per person and shared_nb links a notebook guid to a user_info rowid. forAccount hands
 * out either a database-backed implementation or one shared instance whose methods only log a
 * warning. In the database-backed class, updateSharingInfo picks a session (main, business or
 * linked) and loads the notebook either from the note store or through linked-notebook info. Every
 * update path, whether sync, update or refresh, ends in saveSharedNotebooks, which upserts
 * recipient rows and then deletes links that are no longer in the list.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.NotebookShareInfo;
import com.evernote.client.NoteStoreCache;
import com.evernote.client.BaseSession;
import com.evernote.client.SyncService;
import com.evernote.provider.TagUtil;
import com.evernote.publicinterface.ScannableUris;

import logging2.TagLogger;

import java.util.HashSet;
import java.util.List;

import account3.LinkedNotebook;
import account3.Notebook;
import account3.SharedNotebook;
import api.auth.AuthStruct;
import app.notestore.NoteStoreClient;
import model.codes.SharePrivilege;

/**
 * Abstract class that handles shared notebook queries.
 *
 * Provides a no-op fallback if account is not invalidated.
 */
public abstract class NotebookSharing {

    /**
     * Shared by the no-op instance and the database-backed class, so both log under the same tag.
     */
    protected final static TagLogger log = TagLogger.forTag(TagUtil.class.getSimpleName());

    /**
     * The database-backed version returns -1 when no user_info row has this user id; the no-op
     * version returns 0.
     */
    public  abstract long getUserRowId(SQLiteDatabase db, int id);

    public abstract void syncSharedNotebooks(NotebookShareInfo info, AuthStruct auth) throws Exception;

    public abstract void updateSharingInfo(String shardId, boolean isLinked, boolean isPartOfBusiness);

    public abstract void refreshSharedNotebooks(Notebook notebook) throws Exception;

    /**
     * One instance serves every account that forAccount does not back with the database; it has no
     * state, so sharing it is harmless.
     */
    private final static NotebookSharing noOpSharing = new NotebookSharing() {
        @Override
        public long getUserRowId(SQLiteDatabase db, int id) {
            log.warn("Called on no-op share util");
            return 0;
        }

        @Override
        public void syncSharedNotebooks(NotebookShareInfo info, AuthStruct auth) throws Exception {
            log.warn("Called on no-op share util");
        }

        @Override
        public void updateSharingInfo(String shardId, boolean isLinked, boolean isPartOfBusiness) {
            log.warn("Called on no-op share util");
        }

        @Override
        public void refreshSharedNotebooks(Notebook notebook) throws Exception {
            log.warn("Called on no-op share util");
        }
    };

    /**
     * A new DbNotebookSharing is built on each call when isInvalidated() is true; its only state
     * is the account, so instances are cheap and interchangeable.
     */
    public static NotebookSharing forAccount(@NonNull Account2 account) {
        // Return a no-op if the account has not been invalidated.
        return account.isInvalidated() ? new DbNotebookSharing(account) : noOpSharing;
    }

    private static class DbNotebookSharing extends NotebookSharing {

        /**
         * Supplies the writable database, the notebook and tag providers, and the account's own id
         * and email, which saveSharedNotebooks uses to skip the account itself.
         */
        Account2 account;

        public DbNotebookSharing(@NonNull Account2 account) {
            this.account = account;
        }

        /**
         * Collects every user_row_id linked to this guid in shared_nb. No rows, or a failed query,
         * gives an empty set because errors are only logged. saveSharedNotebooks treats this set
         * as the links to delete unless a recipient in the new list claims them.
         */
        private HashSet<Long> getSharedUserRowIds(SQLiteDatabase db, String shardId) {
            Cursor cr = null;
            HashSet<Long> ids = new HashSet<>();
            try {
                cr = db.query("shared_nb", new String[]{"user_row_id"}, "notebook_guid=?",
                        new String[]{shardId}, null, null, null);
                // moveToFirst returns false on an empty result, so the loop never reads from an
                // empty cursor.
                if (cr != null && cr.moveToFirst()) {
                    do {
                        ids.add(cr.getLong(0));
                    } while (cr.moveToNext());
                }
            } catch (Exception e) {
                log.error(e.toString());
            } finally {
                // Closing in finally releases the cursor even when getLong throws midway through
                // the rows.
                if (cr != null) {
                    cr.close();
                }
            }
            return ids;
        }

        /**
         * Returns the row ID of the matching user in user_info
         */
        private long getUserRowIdByEmail(SQLiteDatabase db, String email) {
            Cursor cr = null;
            // -1 stays the result when no email matches or the query throws. When several rows
            // share an email, the first returned row wins. Callers treat any value of 0 or more as
            // found.
            long ret = -1;
            try {
                cr = db.query("user_info", new String[]{"rowid"}, "email=?",
                        new String[]{email}, null, null, null);
                if (cr != null && cr.moveToFirst()) {
                    ret = cr.getLong(0);
                }
            } catch (Exception e) {
                log.error(e.toString());
            } finally {
                if (cr != null) {
                    cr.close();
                }
            }
            return ret;
        }

        /**
         * Returns the row ID of the matching user in user_info
         */
        @Override
        public long getUserRowId(SQLiteDatabase db, int userId) {
            Cursor cr = null;
            // -1 means not found or the query failed. The int id is bound as text, so 42 becomes
            // the argument "42".
            long ret = -1;
            try {
                cr = db.query("user_info", new String[]{"rowid"}, "user_id=?",
                        new String[]{String.valueOf(userId)}, null, null, null);
                if (cr != null && cr.moveToFirst()) {
                    ret = cr.getLong(0);
                }
            } catch (Exception e) {
                log.error(e.toString());
            } finally {
                if (cr != null) {
                    cr.close();
                }
            }
            return ret;
        }

        @Override
        public void syncSharedNotebooks(NotebookShareInfo info, AuthStruct auth) throws Exception {
            // Rows are stored under the notebook's guid, as in the other paths. Nothing happens
            // when notebook is null.
            if (info.notebook != null) {
                final List<SharedNotebook> sharedNotebooks = info.notebook.getSharedNotebooks();
                // A null shared-notebook list is passed through; saveSharedNotebooks then deletes
                // every existing link for this guid.
                saveSharedNotebooks(info.notebook.getGuid(), sharedNotebooks);
            }
        }

        /**
         * Queries the note store for sharing information and stores it in the local database.
         */
        @Override
        public void updateSharingInfo(String shardId, boolean isLinked, boolean isPartOfBusiness) {
            log.debug("updateSharingInfo");

            // Declared outside the try so that finally can release the sync connection on every
            // exit once it was obtained, including the early returns below.
            NoteStoreCache ctl = null;
            Cursor c = null;
            try {
                Context context = Evernote.getAppContext();
                // The main session is the default, and the business and linked branches below
                // replace it. It is also the session that fetches linked-notebook info later, even
                // when another session was chosen.
                EvernoteSession mainSession = EvernoteService.getSession2(context, account.getAccountInfo());
                if (mainSession == null) {
                    log.error("updateSharingInfo:mainSession is null");
                    return;
                }

                BaseSession session = mainSession;
                NotebookShareInfo info;
                Notebook notebook;

                // The business flag wins: when both flags are true, the business session is used,
                // although nbId below is still resolved through the linked-notebook lookup.
                if (isPartOfBusiness) {
                    session = EvernoteService.getSession2(context, account.getAccountInfo())
                            .getBusinessSession(context);
                } else if (isLinked) {
                    // shardId is translated to a linked notebook guid first, and a missing mapping
                    // ends the call before any connection is opened.
                    String linkedShardId = account.getNotebookProvider().getLinkedNotebookGuid(shardId);
                    if (linkedShardId == null) {
                        log.error("updateSharingInfo:linked notebook guid is null");
                        return;
                    }
                    session = EvernoteService.getSession2(context, account.getAccountInfo())
                            .getLinkedNotebookSession(linkedShardId);
                }

                // getBusinessSession or getLinkedNotebookSession may give null, which ends the
                // call before a sync connection exists, so finally has nothing to release.
                if (session == null) {
                    log.error("updateSharingInfo:session is null");
                    return;
                }

                ctl = session.getSyncConnection();
                NoteStoreClient client = ctl.getClient();
                // Business and plain notebooks use shardId as given. Linked ones repeat the lookup
                // from above, so a null here only arises for the linked case.
                String nbId = isLinked ? account.getNotebookProvider().getLinkedNotebookGuid(shardId) : shardId;
                if (nbId == null) {
                    log.error("updateSharingInfo:notebook guid is null");
                    return;
                }
                // For business or linked notebooks the notebook comes from linked-notebook info
                // fetched through the main session, and client goes unused. Only the plain branch
                // below calls the note store directly.
                if (isPartOfBusiness || isLinked) {
                    LinkedNotebook linkedNotebook = null;
                    try {
                        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
                        // Reads the local linked-notebook row for nbId, excluding rows whose
                        // sync_mode equals the REVOKED privilege value. Only the first matching
                        // row is used.
                        c = account.getTagProvider().query(ScannableUris.LinkedNotebooks.linkedNotebooksUri, SyncService.LINKED_NOTEBOOK_COLUMNS,
                                "sync_mode!=? AND notebook_guid =?",
                                new String[]{String.valueOf(SharePrivilege.REVOKED.getValue()), nbId}, null);
                        if (c != null && c.moveToFirst()) {
                            linkedNotebook = SyncService.linkedNotebookFromCursor(c);
                        }
                        // Returning here still runs the inner finally, which closes the cursor,
                        // and the outer finally, which releases the connection.
                        if (linkedNotebook == null) {
                            log.error("updateSharingInfo:linkedNotebook is null");
                            return;
                        }

                        info = mainSession.getLinkedNotebookInfo(linkedNotebook.getShardId(),
                                linkedNotebook.getSharedNotebookGlobalId());

                        notebook = info.notebook;

                        // The owner is recorded only when both the id is non-zero and the label is
                        // present. Example: owner 7 already stored at rowid 3 causes row 3 to be
                        // updated and a link (notebook guid, 3) to be inserted. An unknown owner
                        // is inserted and linked using the new rowid.
                        if (info.ownerUserId != 0 && info.label != null) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("user_id", info.ownerUserId);
                            contentValues.put("name", info.label);
                            long rowId = getUserRowId(db, info.ownerUserId);
                            if (rowId >= 0) {
                                db.update("user_info", contentValues, "rowid=?",
                                        new String[]{String.valueOf(rowId)});
                            } else {
                                rowId = db.insertWithOnConflict("user_info", null,
                                        contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                            }

                            // Cleared so that the user_id and name keys do not spill into the
                            // shared_nb insert.
                            contentValues.clear();
                            contentValues.put("notebook_guid", notebook.getGuid());
                            contentValues.put("user_row_id", rowId);
                            db.insertWithOnConflict("shared_nb", null,
                                    contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                        }
                    } finally {
                        if (c != null) {
                            // Closing in its own try means a failure to close is logged and does
                            // not replace an exception already on its way out.
                            try {
                                c.close();
                            } catch (Throwable e) {
                                log.error(e);
                            }
                        }
                    }
                } else {
                    // Plain notebooks are fetched by guid from the note store with the chosen
                    // session's token.
                    notebook = client.getNotebook(session.getAuthenticationToken(), nbId);
                }

                // info.notebook can be null, and a null here leaves the stored links untouched.
                if (notebook == null) {
                    log.error("updateSharingInfo:notebook is null");
                    return;
                }
                final List<SharedNotebook> sharedNotebooks = notebook.getSharedNotebooks();
                saveSharedNotebooks(notebook.getGuid(), sharedNotebooks);

            } catch (Throwable e) {
                log.error("updateSharingInfo", e);
            } finally {
                if (ctl != null) {
                    try {
                        ctl.release();
                    } catch (Throwable e) {
                        log.error(e);
                    }
                }
            }
        }

        @Override
        public void refreshSharedNotebooks(Notebook notebook) throws Exception {
            // Expects a non-null notebook, because it is dereferenced without a check.
            final List<SharedNotebook> sharedNotebooks = notebook.getSharedNotebooks();
            saveSharedNotebooks(notebook.getGuid(), sharedNotebooks);
        }

        public void saveSharedNotebooks(String shardId, List<SharedNotebook> sharedNotebooks) throws Exception {
            SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            // Starts with every user currently linked to this guid. Each recipient matched below
            // is removed from the set, and whatever remains is deleted at the end. Rows newly
            // inserted in this call were never in the set, so they are unaffected.
            HashSet<Long> revokedIds = getSharedUserRowIds(db, shardId);
            if (sharedNotebooks != null && sharedNotebooks.size() > 0) {
                for (SharedNotebook sharedNb : sharedNotebooks) {
                    // -1 marks a recipient without a user id; the value is also written to
                    // user_info as-is when a row is inserted.
                    int userId = sharedNb.isSetRecipientUserId() ? sharedNb.getRecipientUserId() : -1;
                    String name = sharedNb.isSetRecipientUsername() ? sharedNb.getRecipientUsername() : null;
                    String email = sharedNb.isSetEmail() ? sharedNb.getEmail() : null;

                    // Lookup order: first by user id, unless that id is the account's own, then by
                    // email, unless the email is the account's own. Example: id 12 not stored but
                    // email found at rowid 5 resolves to 5.
                    long rowId = -1;
                    if (userId != -1 && account.getId() != userId) {
                        rowId = getUserRowId(db, userId);
                    }
                    if (rowId == -1 && email != null && !email.equals(account.getAccountInfo().getEmail())) {
                        rowId = getUserRowIdByEmail(db, email);
                    }
                    contentValues.clear();
                    contentValues.put("user_id", userId);
                    contentValues.put("name", name);
                    contentValues.put("email", email);
                    // A matched row is updated in place and its existing link is kept by dropping
                    // it from the deletion set. Unset name or email values are written as null.
                    if (rowId >= 0) {
                        db.update("user_info", contentValues, "rowid=?", new String[]{String.valueOf(rowId)});
                        revokedIds.remove(rowId);
                    } else if (userId != account.getId() && email != null && !email.equals(account.getAccountInfo().getEmail())) {
                        rowId = db.insertWithOnConflict("user_info", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                    }

                    // Updated and newly inserted rows are both linked. CONFLICT_REPLACE makes a
                    // row that violates a table constraint replace the existing one instead of
                    // failing.
                    if (rowId >= 0) {
                        contentValues.clear();
                        contentValues.put("notebook_guid", shardId);
                        contentValues.put("user_row_id", rowId);
                        db.insertWithOnConflict("shared_nb", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                }
            }

            // Runs even for a null or empty list, which removes every link this guid had before
            // the call.
            removeRevokedSharing(db, revokedIds, shardId);
        }

        /**
         * Each delete has its own try, so one failing row does not stop the remaining deletions.
         */
        public void removeRevokedSharing(SQLiteDatabase db, HashSet<Long> revokedRowIds, String shareId) {
            for (Long rowId : revokedRowIds) {
                try {
                    db.delete("shared_nb", "notebook_guid=? AND user_row_id=?",
                            new String[]{shareId, String.valueOf(rowId)});
                } catch (Exception ex) {
                    log.error("Failed to remove revoked notebook sharing: " + ex.toString());
                }
            }
        }
    }
}
