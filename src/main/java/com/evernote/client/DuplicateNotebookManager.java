/*
 * Keeps the main remote_notebooks record of a shared notebook in step with its
 * duplicate_remote_notebooks rows when several linked notebook records point to one notebook guid.
 * During sync, saveDuplicateRecord stores or updates a duplicate row, first copying the existing
 * main row into the duplicate table when the first second link appears, and then recomputes the
 * main row through updateMainLinkedNotebookRecord. That helper takes name, stack and usns from the
 * newest duplicate row and share key, permissions and source from the best-permission row.
 * processRevokedLinkedNotebooks deletes revoked rows, folds what remains back into the main row
 * and reports what the caller should wipe. fillMissingDataHotFix refills duplicate rows that lack
 * a share key or name from the server's list. The multi-step writers each run inside a single
 * database transaction.
 */
package com.evernote.client;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.notestore.NoteStoreClient;
import app.sync.ManageRevokeResult;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.util.ServiceLocator;
import logging2.TagLogger;
import model.codes.ShareOwnerType;
import notebook.RemoteNotebook;
import database.cursor.AbstractQueryBuilder;
import database.cursor.CursorMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Several LinkedNotebook objects can point to the same Notebook object.
 * One main record is kept in the remote_notebooks table, all the others are stored
 * in the "duplicate_remote_notebooks" table.
 */
public class DuplicateNotebookManager {
    protected static final TagLogger LOG = TagLogger.forClass(DuplicateNotebookManager.class);

    /**
     * Counts duplicate rows whose guid is the linked notebook guid. The -1 fallback, used when the
     * query yields no row, becomes an IOException so that a failed read can't pass for a count of
     * zero. Example: count 0 gives false and count 2 gives true.
     */
    private static boolean hasDuplicateNotebook(@NonNull SQLiteDatabase database, @NonNull String linkedNotebookGuid) throws Exception {
        int result = AbstractQueryBuilder.from("duplicate_remote_notebooks")
                .setProjection("count(*)")
                .whereEquals("guid", linkedNotebookGuid)
                .run(database)
                .first(CursorMapper.INTEGER_MAPPER)
                .orElse(-1);
        if(result == -1) {
            throw new IOException("Something went wrong fetching the DLNB count for " + linkedNotebookGuid);
        }
        return result > 0;
    }

    /**
     * Starts from the caller's cv when one is given, so the caller's other keys are written to the
     * main row too and the caller's object is changed. It then overwrites share_name, stack, usn
     * and notebook_usn with the newest duplicate row and share_key, permissions and remote_source
     * with the master row. It returns the guid of the main row it updated.
     */
    private static String updateMainLinkedNotebookRecord(@NonNull Account2 account, SQLiteDatabase database,
                                                         String notebookGuid, @Nullable ContentValues cv) throws Exception {
        if (cv == null) {
            cv = new ContentValues();
        }
        DuplicateRemoteNotebook latestRecord = getLatestDuplicateRecord(database, notebookGuid);
        LOG.debug("DLNB records are inserted / updated. Now updating LNB values based off of DLNB records");
        cv.put("share_name", latestRecord.shareName);
        cv.put("stack", latestRecord.stack);
        cv.put("usn", latestRecord.usn);
        cv.put("notebook_usn", latestRecord.notebookUsn);
        // share key and permissions come from the record with the best permissions
        DuplicateRemoteNotebook masterRecord = getMasterRecord(database, notebookGuid);
        if (masterRecord != null) {
            cv.put("share_key", masterRecord.shareKey);
            cv.put("permissions", masterRecord.permissions);
            cv.put("remote_source", masterRecord.remoteSource);
        }
        // The main row's guid is looked up from the notebook guid through the notebook provider,
        // not taken from cv.
        String lnbGuid = account.getNotebookProvider().getLinkedNotebookGuid(notebookGuid);
        // cv from saveDuplicateRecord carries the incoming linked notebook's guid; replacing it
        // with the main row's own guid keeps this update from renaming the main row.
        cv.put("guid", lnbGuid);
        database.update("remote_notebooks", cv, "guid=?", new String[]{lnbGuid});
        return lnbGuid;
    }

    /**
     * Needs an active account and throws IllegalStateException otherwise. Inside one transaction
     * it finds duplicate rows with an empty share key or share name, fetches the linked notebooks
     * from the server with the session's token, copies share name, global id (as share_key) and
     * stack into the matching rows, then recomputes the main row of each affected notebook.
     */
    public static void fillMissingDataHotFix(@NonNull Account2 account, @NonNull EvernoteSession evernoteSession, @NonNull NoteStoreCache noteStoreCache) throws Exception {
        LOG.debug("Running fillMissingDataHotFix");
        if (!ServiceLocator.accountManager().hasActiveAccount()) {
            throw new IllegalStateException("Not logged in");
        }
        SQLiteDatabase database = account.getDatabaseHelper().getWritableDatabase();

        database.beginTransaction();
        try {
            List<DuplicateRemoteNotebook> notebooks = AbstractQueryBuilder.from("duplicate_remote_notebooks")
                    .run(database)
                    .toList(DuplicateRemoteNotebook.CURSOR_CONVERTER);
            // problemDlnbsFound holds the duplicate rows' own guids, matched below against server
            // guids; notebooksJustFixed holds their notebook guids for the recompute step. It is a
            // list, so a notebook with two such rows is recomputed twice.
            Set<String> problemDlnbsFound = new HashSet<>();
            List<String> notebooksJustFixed = new ArrayList<>();
            for (DuplicateRemoteNotebook notebook : notebooks) {
                // A row is left alone only when both share key and share name are non-empty; a
                // missing stack alone doesn't trigger a repair.
                if (!TextUtils.isEmpty(notebook.shareKey) && !TextUtils.isEmpty(notebook.shareName)) {
                    continue;
                }
                problemDlnbsFound.add(notebook.guid);
                notebooksJustFixed.add(notebook.notebookGuid);
            }
            // Nothing was changed, but the transaction is still marked successful so that
            // endTransaction commits rather than rolls back; the server is not called in this
            // case.
            if (problemDlnbsFound.isEmpty()) {
                database.setTransactionSuccessful();
                LOG.debug("Phew, nothing to do.");
                return;
            }

            // The database transaction stays open across this server call.
            List<account3.LinkedNotebook> linkedNotebooks = ((NoteStoreClient) noteStoreCache.getClient())
                    .listLinkedNotebooks(evernoteSession.getAuthenticationToken());
            // cv and whereArgs are reused for every row; cv is cleared each time so no values
            // carry over from the previous notebook.
            ContentValues cv = new ContentValues();
            String[] whereArgs = new String[1];
            // Server notebooks without a problem row are skipped. A problem row whose guid the
            // server no longer lists keeps its empty values, but its notebook is still recomputed
            // below.
            for (account3.LinkedNotebook linkedNotebook : linkedNotebooks) {
                if (problemDlnbsFound.contains(linkedNotebook.getGuid())) {
                    LOG.debug("Adding missing data for " + linkedNotebook.getGuid());
                    cv.clear();
                    cv.put("share_name", linkedNotebook.getShareName());
                    cv.put("share_key", linkedNotebook.getSharedNotebookGlobalId());
                    cv.put("stack", linkedNotebook.getStack());

                    whereArgs[0] = linkedNotebook.getGuid();
                    database.update("duplicate_remote_notebooks", cv, "guid=?", whereArgs);
                }
            }

            // Recompute runs after all rows are patched, so each main row sees the refilled share
            // key and name when its latest and master rows are picked.
            for (String notebookGuid : notebooksJustFixed) {
                LOG.debug("Re-evaluating master record " + notebookGuid);
                updateMainLinkedNotebookRecord(account, database, notebookGuid, null);
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns every duplicate row of the notebook keyed by the row's own guid, or an empty map
     * when none exist. It checks for an active account before reading and throws
     * IllegalStateException without one. HashMap order is unspecified, which matters for the
     * first-element picks in processRevokedLinkedNotebooks.
     */
    private static Map<String, DuplicateRemoteNotebook> getDuplicatesByNotebookGuid(@NonNull SQLiteDatabase database,
                                                                                    @NonNull String notebookGuid) throws Exception {
        Map<String, DuplicateRemoteNotebook> duplicateRemoteNotebooks = new HashMap<>();

        if (!ServiceLocator.accountManager().hasActiveAccount()) {
            throw new IllegalStateException("Not logged in");
        }

        Cursor cursor = null;
        try {
            cursor = AbstractQueryBuilder.from("duplicate_remote_notebooks")
                    .whereEquals("notebook_guid", notebookGuid)
                    .queryCursor(database);

            // moveToFirst is false on an empty result, so the loop body never runs and the empty
            // map is returned.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    DuplicateRemoteNotebook n = new DuplicateRemoteNotebook(cursor);
                    duplicateRemoteNotebooks.put(n.guid, n);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return duplicateRemoteNotebooks;
    }

    /**
     * Rows are read in ascending usn order. A row replaces the pick only when comparePermissions
     * ranks it strictly better (negative), so on a tie the lowest-usn record wins. -1 means
     * nothing picked yet. Returns null when the notebook has no duplicate records. Only
     * permissions, shareKey and remoteSource are set on the result.
     */
    private static DuplicateRemoteNotebook getMasterRecord(SQLiteDatabase database, String notebookGuid) throws Exception {
        // Returns the best-permission row as described above, or null for no rows; cursor is
        // closed in every path including exceptions.
        Cursor cursor = null;
        try {
            cursor = AbstractQueryBuilder.from("duplicate_remote_notebooks")
                    .setProjection("permissions", "share_key", "remote_source")
                    .whereEquals("notebook_guid", notebookGuid)
                    .setSortOrder("usn ASC")
                    .queryCursor(database);
            DuplicateRemoteNotebook remoteNotebook = null;
            if (cursor != null && cursor.moveToFirst()) {
                int currentPermissions = -1;
                do {
                    // Column indices follow setProjection order: 0 is permissions, 1 share_key, 2
                    // remote_source. Changing the projection means changing these indices.
                    int thisPermissions = cursor.getInt(0);
                    if (currentPermissions == -1 || NotebookFlags.bitCountDifference(thisPermissions, currentPermissions) < 0) {
                        currentPermissions = thisPermissions;
                        remoteNotebook = new DuplicateRemoteNotebook();
                        remoteNotebook.permissions = thisPermissions;
                        remoteNotebook.shareKey = cursor.getString(1);
                        remoteNotebook.remoteSource = cursor.getInt(2);
                    }
                } while (cursor.moveToNext());
            }
            return remoteNotebook;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the first row sorted by notebook_usn descending, then usn descending, built with all
     * nine columns. Example: rows (notebook_usn 5, usn 10), (5, 12) and (4, 20) give the (5, 12)
     * row. A null result tells saveDuplicateRecord that the notebook has no duplicate rows yet.
     * Without an active account it throws IllegalStateException.
     */
    private static DuplicateRemoteNotebook getLatestDuplicateRecord(SQLiteDatabase database, String notebookGuid) throws Exception {
        Cursor cursor = null;
        try {
            if (!ServiceLocator.accountManager().hasActiveAccount()) {
                throw new IllegalStateException("Not logged in");
            }

            cursor = AbstractQueryBuilder.from("duplicate_remote_notebooks")
                    .whereEquals("notebook_guid", notebookGuid)
                    .setSortOrder("notebook_usn DESC, usn DESC")
                    .queryCursor(database);
            if (cursor != null && cursor.moveToFirst()) {
                DuplicateRemoteNotebook remoteNotebook = new DuplicateRemoteNotebook(cursor);
                return remoteNotebook;
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns null for an empty notebook guid without querying. Otherwise it asks the account's
     * tag provider for linked notebooks whose notebook_guid matches and returns the guid of the
     * first row, or null when none match. No sort order is given, so with several matches the row
     * picked is the one the provider returns first.
     */
    private static String findLinkedNotebookGuid(Account2 account, String notebookGuid) {
        if (TextUtils.isEmpty(notebookGuid)) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = account.getTagProvider().query(
                    ScannableUris.LinkedNotebooks.linkedNotebooksUri,
                    new String[]{"guid"},
                    "notebook_guid=?",
                    new String[]{notebookGuid}, null);
            if (cursor != null && cursor.moveToFirst()) {
                String lnbGuid = cursor.getString(0);
                return lnbGuid;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Updates share name and stack of the duplicate record of the given linked notebook, if such a record exists.
     */
    public static void updateDuplicateShareInfo(Account2 account, String linkedNotebookGuid, String shareName, String stack) {
        // A null account is ignored silently, with no write and no log.
        if (account == null) {
            return;
        }
        try {
            SQLiteDatabase database = account.getDatabaseHelper().getWritableDatabase();
            // Only an existing duplicate row is updated; when there is none, the main record is
            // left to the caller.
            if (hasDuplicateNotebook(database, linkedNotebookGuid)) {
                ContentValues cv = new ContentValues();
                cv.put("share_name", shareName);
                cv.put("stack", stack);
                database.update("duplicate_remote_notebooks", cv,
                        "guid=?", new String[]{linkedNotebookGuid});
            }
        } catch (Exception e) {
            LOG.error(e);
        }

    }

    /**
     * Returns the linked notebook guids the caller should wipe and the guids of duplicate
     * notebooks whose remote source isn't a linked notebook. A null or empty list returns two
     * empty lists before the account is checked; a null account with revoked guids throws
     * IllegalStateException. Everything else runs in one transaction.
     */
    public static ManageRevokeResult processRevokedLinkedNotebooks(Account2 a,
                                                                   @Nullable List<String> revokedNotebooksGuids)
            throws Exception {
        if (revokedNotebooksGuids == null || revokedNotebooksGuids.isEmpty()) {
            return new ManageRevokeResult(Collections.<String>emptyList(), Collections.<String>emptyList());
        }

        if (a == null) {
            throw new IllegalStateException("Not logged in");
        }

        List<String> linkedNotebooksToWipeGuids = new ArrayList<>();
        List<String> notebooksNotToWipe = new ArrayList<>();
        SQLiteDatabase database = a.getDatabaseHelper().getWritableDatabase();
        database.beginTransaction();
        try {
            // keep a mapping of the linked notebook we're dealing with and the notebook guid
            Map<String, String> lnbGuids = new HashMap<>();
            // Each revoked guid is resolved to a notebook guid, first through the notebook
            // provider and then through its duplicate row.
            for (String lnbGuid : revokedNotebooksGuids) {
                String notebookGuid = a.getNotebookProvider().getLinkedNotebookGuid(lnbGuid);
                if (TextUtils.isEmpty(notebookGuid)) {
                    // see if the DLNB record can tell us
                    notebookGuid = AbstractQueryBuilder.from("duplicate_remote_notebooks")
                            .setProjection("notebook_guid")
                            .whereEquals("guid", lnbGuid)
                            .run(database)
                            .first(CursorMapper.STRING_MAPPER)
                            .orNull();
                }
                if (TextUtils.isEmpty(notebookGuid)) {
                    LOG.debug("No notebook guid found for linkednotebook " + lnbGuid + ". ");
                    // Without a notebook guid, a revoked guid joins the wipe list only when
                    // countNotes reports no notes; otherwise it is logged and appears in neither
                    // result list.
                    if (a.getNotebookProvider().countNotes(lnbGuid, true, false) <= 0) {
                        LOG.debug("No notes have been synced, so the linked notebook is safe to delete = " + lnbGuid);
                        linkedNotebooksToWipeGuids.add(lnbGuid);
                    } else {
                        LOG.error("Should not happen. No notebook guid was found but there were notes for this linked notebook = " + lnbGuid);
                    }
                } else {
                    lnbGuids.put(lnbGuid, notebookGuid);
                }
            }

            LOG.debug("Find all remote notebooks that are NOT for LinkedNotebooks.");
            // A notebook guid shared by two revoked guids appears twice in lnbGuids.values(), so
            // its matching entries are added twice. blockingGet makes each lookup finish before
            // the revoked rows are deleted.
            for (String nbGuid : lnbGuids.values()) {
                notebooksNotToWipe.addAll(a.getNotebookProvider().getDuplicateRemoteNotebooks(nbGuid)
                        .filter(new io.reactivex.functions.Predicate<RemoteNotebook>() {
                            @Override
                            public boolean test(RemoteNotebook s) throws Exception {
                                return s.getRemoteSource() != ShareOwnerType.LINKED_NOTEBOOK.getValue();
                            }
                        })
                        .map(new io.reactivex.functions.Function<RemoteNotebook, String>() {
                            @Override
                            public String apply(RemoteNotebook remoteNotebook) throws Exception {
                                return remoteNotebook.getGuid();
                            }
                        })
                        .toList()
                        .blockingGet());
            }

            // joinedGuids is used only in the log line.
            String joinedGuids = TextUtils.join("\",\"", revokedNotebooksGuids);
            LOG.debug("Managing revokes of " + joinedGuids);
            // guids are bound as arguments, one placeholder per guid
            String inClause = " IN (" + TextUtils.join(",", Collections.nCopies(revokedNotebooksGuids.size(), "?")) + ")";
            // The delete comes before the remaining rows are read, so the reads below see the
            // state after the revoke. Example: notebook N with rows A, B and C; revoking A leaves
            // B and C for consolidation, while revoking all three leaves none and N's revoked
            // guids are wiped.
            int deleteCount = database.delete("duplicate_remote_notebooks", "guid" + inClause,
                    revokedNotebooksGuids.toArray(new String[0]));
            LOG.debug("Removed " + deleteCount + " DLNBs");
            // these are all of the duplicate records left over
            Map<String, Map<String, DuplicateRemoteNotebook>> remainingDuplicateRecords = new HashMap<>();
            // A notebook found with no remaining rows is not cached, so every revoked guid
            // pointing to it is queried again and also added to the wipe list. A notebook with
            // rows is cached, and its later revoked guids skip the query.
            for (String lnbGuid : revokedNotebooksGuids) {
                String notebookGuid = lnbGuids.get(lnbGuid);
                if (TextUtils.isEmpty(notebookGuid)) {
                    LOG.error("No notebook guid found for linkednotebook " + lnbGuid);
                    continue;
                }

                if (!remainingDuplicateRecords.containsKey(notebookGuid)) {
                    Map<String, DuplicateRemoteNotebook> dlnbs = getDuplicatesByNotebookGuid(database, notebookGuid);
                    if (dlnbs.isEmpty()) {
                        LOG.debug("No DLNBs found for NB " + notebookGuid + ". This means all LinkedNotebooks pointing to this Notebook have been revoked. Let's add this to the \"wipe list\"");
                        linkedNotebooksToWipeGuids.add(lnbGuid);
                        continue;
                    }
                    LOG.debug("DLNBs remaining for " + notebookGuid);
                    remainingDuplicateRecords.put(notebookGuid, dlnbs);
                }
            }

            // For each Notebook that still has duplicate records: a single remaining record is moved
            // into the main record, several remaining records are consolidated into it.
            Map<String, DuplicateRemoteNotebook> remainingDlnbs;
            for (String notebookGuid : remainingDuplicateRecords.keySet()) {
                LOG.debug("There are still LinkedNotebooks remaining for this Notebook " + notebookGuid + ". Let's update our client DB accordingly...");
                // Rows are read again here; nothing changed them since the loop above, so the
                // count matches the cached map.
                remainingDlnbs = getDuplicatesByNotebookGuid(database, notebookGuid);
                // With one row left, the main row is overwritten with all nine columns of that
                // row, including its guid, so the main row takes on the surviving link's identity.
                // Linked data still stored under the old main guid is then re-pointed to it and
                // the duplicate row is deleted. The notebook is back to having no duplicate rows,
                // which saveDuplicateRecord treats as the single-link state.
                if (remainingDlnbs.size() == 1) {
                    LOG.debug("only one DLNB remaining, let's remove it and move over all data to the master linked_notebook record");
                    String lnbGuid = a.getNotebookProvider().getLinkedNotebookGuid(notebookGuid);
                    DuplicateRemoteNotebook remainingNotebook = remainingDlnbs.values().iterator().next();
                    database.update("remote_notebooks", remainingNotebook.toContentValues(), "guid=?", new String[]{lnbGuid});

                    reassignLinkedNotebookData(database, lnbGuid, remainingNotebook.guid);
                    database.delete("duplicate_remote_notebooks", "guid=?", new String[]{remainingNotebook.guid});
                } else if (remainingDlnbs.size() > 1) {
                    // consolidate all records into one
                    LOG.debug("More than one DLNB left. Consolidate values into master record");
                    // bestData is the highest usn and bestPermissions the row that
                    // bitCountDifference ranks strictly better; on a tie, the row met first in
                    // unspecified HashMap order stays. Example: rows with usn 7 and usn 9 give
                    // bestData the usn 9 row. Unlike the single-row branch, the duplicate rows
                    // stay and the main row keeps its guid and notebook_usn.
                    Iterator<DuplicateRemoteNotebook> iter = remainingDlnbs.values().iterator();
                    DuplicateRemoteNotebook bestData = iter.next();
                    DuplicateRemoteNotebook bestPermissions = bestData;
                    while (iter.hasNext()) {
                        DuplicateRemoteNotebook current = iter.next();
                        if (current.usn > bestData.usn) {
                            bestData = current;
                        }
                        if (NotebookFlags.bitCountDifference(current.permissions, bestPermissions.permissions) < 0) {
                            bestPermissions = current;
                        }
                    }
                    ContentValues cv = new ContentValues();
                    cv.put("share_name", bestData.shareName);
                    cv.put("stack", bestData.stack);
                    cv.put("usn", bestData.usn);

                    cv.put("share_key", bestPermissions.shareKey);
                    cv.put("permissions", bestPermissions.permissions);
                    cv.put("remote_source", bestPermissions.remoteSource);
                    // Get the lnbGuid from notebook guid
                    database.update("remote_notebooks", cv, "guid=?",
                            new String[]{a.getNotebookProvider().getLinkedNotebookGuid(notebookGuid)});

                } else {
                    // Reached only when the re-read finds no rows for a notebook that had rows
                    // moments earlier; nothing is written for it.
                    LOG.error("coding error, remainingDlnbs.size() should not be 0");
                }
            }
            database.setTransactionSuccessful();

            // Both lists are returned only after the transaction is marked successful; an
            // exception anywhere above rolls back every delete and update.
            return new ManageRevokeResult(linkedNotebooksToWipeGuids, notebooksNotToWipe);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Stores a LinkedNotebook that points to a Notebook already known through another LinkedNotebook
     * as a duplicate record, and updates the main record from the duplicate records.
     * <p/>
     * If there are no duplicates yet and the LinkedNotebook is the one already on file, the caller updates it.
     * If there are no duplicates yet and it is a new LinkedNotebook, a duplicate record is first created for
     * the LinkedNotebook we already have.
     *
     * @param cv              ContentValues containing a unique identifier for the LinkedNotebook
     * @param remoteNotebook  the notebook object for the shared notebook share, to insert duplicates if necessary
     * @return true if the duplicate record was created or updated here, false if the caller should insert or
     *         update the record itself
     */
    public static boolean saveDuplicateRecord(Account2 a, ContentValues cv, RemoteNotebook remoteNotebook) throws Exception {

        // Any missing required key, or a null account or cv, returns false at once so the caller
        // stores the record the plain way. permissions and remote_source are not required.
        if (cv == null || a == null ||
                !cv.containsKey("notebook_guid") ||
                !cv.containsKey("guid") ||
                !cv.containsKey("usn") ||
                !cv.containsKey("notebook_usn")) {
            return false;
        }
        String notebookGuid = cv.getAsString("notebook_guid");
        String lnbGuid = cv.getAsString("guid");
        int usn = cv.getAsInteger("usn");

        if (TextUtils.isEmpty(notebookGuid)) {
            return false;
        }

        // sharedNotebookGuid is the guid of a linked notebook already on file for this notebook
        // guid; with none, this is the first link to the notebook and there is nothing to
        // deduplicate.
        String sharedNotebookGuid = findLinkedNotebookGuid(a, notebookGuid);
        if (TextUtils.isEmpty(sharedNotebookGuid)) {
            LOG.debug("No LinkedNotebook record in the client DB. No need to do anything. Caller will insert.");
            return false;
        }

        SQLiteDatabase database = a.getDatabaseHelper().getWritableDatabase();
        database.beginTransaction();
        try {
            // Without duplicate rows only the main row exists. If that row is this linked
            // notebook, the call is a plain update and returns false after an empty, committed
            // transaction; otherwise the main row is copied into the duplicate table first so that
            // the old and the new link are both tracked.
            boolean singleSharedNotebook = getLatestDuplicateRecord(database, notebookGuid) == null;
            if (singleSharedNotebook) {
                LOG.debug("No duplicate LinkedNotebook records found on client DB");
                if (sharedNotebookGuid.equals(lnbGuid)) {
                    LOG.debug("current LinkedNotebook is the only LinkedNotebook, and this is an update. Caller will update.");
                    database.setTransactionSuccessful();
                    return false;
                } else {
                    LOG.debug("new LinkedNotebook encountered, and this is the first duplicate. Create a DLNB record for the LinkedNotebook we already have.");
                    // select from remote notebooks table the stuff we need to create the duplicate record
                    Cursor cursor = null;
                    try {
                        // Only the first remote_notebooks row with this notebook guid is copied.
                        // Column indices below follow the projection order.
                        cursor = AbstractQueryBuilder.from("remote_notebooks")
                                .setProjection("guid",
                                        "usn",
                                        "share_name",
                                        "share_key",
                                        "stack",
                                        "notebook_guid",
                                        "permissions",
                                        "remote_source",
                                        "notebook_usn")
                                .whereEquals("notebook_guid", notebookGuid)
                                .queryCursor(database);
                        if (cursor != null && cursor.moveToFirst()) {
                            ContentValues duplicateCv = new ContentValues();
                            duplicateCv.put("guid", cursor.getString(0));
                            duplicateCv.put("usn", cursor.getLong(1));
                            duplicateCv.put("share_name", cursor.getString(2));
                            duplicateCv.put("share_key", cursor.getString(3));
                            duplicateCv.put("stack", cursor.getString(4));
                            duplicateCv.put("notebook_guid", cursor.getString(5));
                            duplicateCv.put("permissions", cursor.getInt(6));
                            duplicateCv.put("remote_source", cursor.getInt(7));
                            duplicateCv.put("notebook_usn", cursor.getInt(8));

                            // A failed insert, which returns -1, is only logged; the method goes
                            // on and still writes the new link's row.
                            long duplicateRowId = database.insert("duplicate_remote_notebooks", null, duplicateCv);
                            if (duplicateRowId != -1) {
                                LOG.debug("insert of copied DLNB record SUCCESS! guid=" + duplicateCv.get("guid"));
                            } else {
                                LOG.debug("insert of copied DLNB record failed! guid=" + duplicateCv.get("guid"));
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }

            // share_name, share_key and stack are copied only when cv has them, so absence can be
            // told apart below. permissions and remote_source may be absent from cv; getAsInteger
            // then yields null and a null permissions value is stored.
            ContentValues duplicateCv = new ContentValues();
            duplicateCv.put("guid", lnbGuid);
            if (cv.containsKey("share_name")) {
                duplicateCv.put("share_name", cv.getAsString("share_name"));
            }
            if (cv.containsKey("share_key")) {
                duplicateCv.put("share_key", cv.getAsString("share_key"));
            }
            if (cv.containsKey("stack")) {
                duplicateCv.put("stack", cv.getAsString("stack"));
            }
            duplicateCv.put("notebook_guid", cv.getAsString("notebook_guid"));
            duplicateCv.put("permissions", cv.getAsInteger("permissions"));
            duplicateCv.put("usn", usn);
            duplicateCv.put("notebook_usn", cv.getAsInteger("notebook_usn"));
            Integer remoteSource = cv.getAsInteger("remote_source");
            if (remoteSource != null) {
                duplicateCv.put("remote_source", remoteSource);
            }

            if (hasDuplicateNotebook(database, lnbGuid)) {
                // look up the usn on the record, if the provided usn is higher, take the share info from the remote notebook
                int localUsn = AbstractQueryBuilder.from("duplicate_remote_notebooks")
                        .setProjection("usn")
                        .whereEquals("guid", lnbGuid)
                        .run(database)
                        .first(CursorMapper.INTEGER_MAPPER)
                        .orElse(-1);
                // Example: stored usn 10 and incoming 12 take the share fields from
                // remoteNotebook; stored 10 and incoming 10 keep the values from cv.
                if (localUsn < usn) {
                    duplicateCv.put("share_key", remoteNotebook.getSharedNotebookGlobalId());
                    duplicateCv.put("share_name", remoteNotebook.getShareName());
                    duplicateCv.put("stack", remoteNotebook.getStack());
                }
                // The usn<=? condition leaves a newer stored row alone: stored usn 12 and incoming
                // 10 update zero rows.
                int updateCount = database.update("duplicate_remote_notebooks", duplicateCv,
                        "guid=? AND usn<=?",
                        new String[]{lnbGuid, String.valueOf(usn)});
                LOG.debug("DLNB record exists for " + lnbGuid + ". Updated " + updateCount + " DLNB record.");
            } else {
                LOG.debug("New LinkedNotebook encountered: " + lnbGuid + " -- Create a new DLNB record.");
                // If cv lacks either share key or share name, all three share fields come from
                // remoteNotebook, replacing any stack from cv.
                if (!duplicateCv.containsKey("share_key") || !duplicateCv.containsKey("share_name")) {
                    duplicateCv.put("share_key", remoteNotebook.getSharedNotebookGlobalId());
                    duplicateCv.put("share_name", remoteNotebook.getShareName());
                    duplicateCv.put("stack", remoteNotebook.getStack());
                }

                // If a remote notebook record without notebook guid exists for this linked notebook, notes stored
                // under its guid are moved over to sharedNotebookGuid, then the record itself is removed.
                if (a.getNotebookProvider().existsRemoteNotebook(lnbGuid) && TextUtils.isEmpty(a.getNotebookProvider().getLinkedNotebookGuid(lnbGuid))
                        && !TextUtils.isEmpty(sharedNotebookGuid)) {

                    // The -1 fallback on a failed count is not above 0, so reassignment is skipped
                    // then, but the remote_notebooks row is still deleted.
                    if (AbstractQueryBuilder.from("linked_notes")
                            .setProjection("count(*)")
                            .whereEquals("linked_notebook_guid", lnbGuid)
                            .run(database)
                            .first(CursorMapper.INTEGER_MAPPER)
                            .orElse(-1) > 0) {
                        reassignLinkedNotebookData(database, lnbGuid, sharedNotebookGuid);
                    }
                    // finally delete record
                    database.delete("remote_notebooks", "guid=?", new String[]{lnbGuid});
                }

                // The insert's result is not checked; a failed insert still leads to the main row
                // recompute below.
                database.insert("duplicate_remote_notebooks", null, duplicateCv);
            }

            LOG.debug("DLNB records are inserted / updated. Now updating LNB values based off of DLNB records");
            // now update the linkedNotebooks record
            String updatedRecordGuid = updateMainLinkedNotebookRecord(a, database, notebookGuid, cv);
            LOG.debug("Updated the main record " + updatedRecordGuid + " which represents LinkedNotebook with guid " + lnbGuid);

            // Runs only when the account's business id is non-zero and equals the remote
            // notebook's; every duplicate row of the notebook then gets the same notebook_usn and
            // permissions.
            if (a.getAccountInfo().getBusinessId() != 0 &&
                    a.getAccountInfo().getBusinessId() == remoteNotebook.getBusinessId()) {
                LOG.debug("This is a business notebook. We always use the business auth token to get the Notebook and NotebookRestrictions anyways, so just update all the records with the new values.");
                ContentValues businessCv = new ContentValues();
                businessCv.put("notebook_usn", cv.getAsInteger("notebook_usn"));
                businessCv.put("permissions", cv.getAsInteger("permissions"));
                database.update("duplicate_remote_notebooks", businessCv,
                        "notebook_guid=?", new String[]{notebookGuid});
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * Re-points linked_notebook_guid from existingValue to newTarget in seven tables, covering
     * notes, resources, resource app data, tags, note-tag links, note attribute data and
     * shortcuts. Tables with no matching rows are left unchanged. It opens no transaction of its
     * own; both callers run it inside theirs, so a failure rolls back every table together.
     */
    private static void reassignLinkedNotebookData(SQLiteDatabase db, String existingValue, String newTarget) {
        ContentValues cv = new ContentValues();
        cv.put("linked_notebook_guid", newTarget);
        db.update("linked_resources", cv, "linked_notebook_guid=?", new String[]{existingValue});

        cv.clear();
        cv.put("linked_notebook_guid", newTarget);
        db.update("linked_resource_app_data", cv, "linked_notebook_guid=?", new String[]{existingValue});

        cv.clear();
        cv.put("linked_notebook_guid", newTarget);
        db.update("linked_tags_table", cv, "linked_notebook_guid=?", new String[]{existingValue});

        cv.clear();
        cv.put("linked_notebook_guid", newTarget);
        db.update("linked_note_tag", cv, "linked_notebook_guid=?", new String[]{existingValue});

        cv.clear();
        cv.put("linked_notebook_guid", newTarget);
        db.update("linked_notes", cv, "linked_notebook_guid=?", new String[]{existingValue});

        cv.clear();
        cv.put("linked_notebook_guid", newTarget);
        db.update("linked_note_attribs_map_data", cv, "linked_notebook_guid=?", new String[]{existingValue});

        cv.clear();
        cv.put("linked_notebook_guid", newTarget);
        db.update("shortcuts", cv, "linked_notebook_guid=?", new String[]{existingValue});
    }

    /**
     * Entity class to hold the column values of the duplicate_remote_notebooks table
     */
    private static class DuplicateRemoteNotebook {
        /**
         * Lets AbstractQueryBuilder results turn whole duplicate rows into entities with toList.
         */
        static CursorMapper<DuplicateRemoteNotebook> CURSOR_CONVERTER = new CursorMapper<DuplicateRemoteNotebook>() {
            @Nullable
            @Override
            public DuplicateRemoteNotebook convert(@NonNull Cursor cursor) {
                return new DuplicateRemoteNotebook(cursor);
            }
        };

        DuplicateRemoteNotebook() {
        }

        /**
         * Includes guid, so updating another row with these values also renames that row to this
         * guid, as the single-row revoke branch relies on.
         */
        ContentValues toContentValues() {
            ContentValues cv = new ContentValues();
            cv.put("guid", guid);
            cv.put("share_name", shareName);
            cv.put("share_key", shareKey);
            cv.put("stack", stack);
            cv.put("notebook_guid", notebookGuid);
            cv.put("permissions", permissions);
            cv.put("usn", usn);
            cv.put("remote_source", remoteSource);
            cv.put("notebook_usn", notebookUsn);
            return cv;
        }

        /**
         * Columns are read by name, so the cursor must carry all nine columns; getMasterRecord's
         * three-column cursor uses the no-argument constructor instead.
         */
        DuplicateRemoteNotebook(Cursor cursor) {
            guid = cursor.getString(cursor.getColumnIndex("guid"));
            shareName = cursor.getString(cursor.getColumnIndex("share_name"));
            shareKey = cursor.getString(cursor.getColumnIndex("share_key"));
            stack = cursor.getString(cursor.getColumnIndex("stack"));
            notebookGuid = cursor.getString(cursor.getColumnIndex("notebook_guid"));
            permissions = cursor.getInt(cursor.getColumnIndex("permissions"));
            usn = cursor.getInt(cursor.getColumnIndex("usn"));
            remoteSource = cursor.getInt(cursor.getColumnIndex("remote_source"));
            notebookUsn = cursor.getInt(cursor.getColumnIndex("notebook_usn"));
        }

        String guid;
        String shareName;
        String shareKey;
        String stack;
        String notebookGuid;
        int permissions;
        int usn;
        int remoteSource;
        int notebookUsn;

    }

}
