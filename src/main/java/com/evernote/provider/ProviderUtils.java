/*
 * Static helpers that keep an account's local note storage in order: a per-account thumbnail image
 * store, on-disk note and temp files, cached-note flags in the content tables, and the removal of
 * revoked or abandoned linked notebooks. Thumbnail reads and writes all go through
 * getThumbnailDataStore, which on a failure trashes and recreates the store and records this in
 * shared preferences so that a personal store is recreated at most once. Cache clearing funnels
 * into clearCacheForUri, which queries note guids, holds the edit lock per note, skips dirty notes
 * and applies one ClearType action, checking an optional InterruptFlag after each note. Files are
 * removed in two steps, renamed into a trash directory and then deleted either on the calling
 * thread or on a new thread. revokeLinkedNotebook2 runs a fixed sequence: pick the keys to wipe,
 * salvage unsynced notes, delete linked rows and files, optionally unlink on the server, drop
 * linked note rows, mark notebooks revoked and broadcast.
 */
package com.evernote.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.PreferenceStore;
import com.evernote.android.room.types.ItemType;
import com.evernote.asynctask.MoveNotesAsyncTask;
import com.evernote.client.Account2;
import com.evernote.client.DuplicateNotebookManager;
import com.evernote.client.EvernoteSession;
import com.evernote.client.NotebookShareInfo;
import com.evernote.client.SyncService;
import com.evernote.offlineSearch.SearchIndexManager;
import com.evernote.publicinterface.ScannableUris.LinkedNotebooks;
import com.evernote.publicinterface.ScannableUris.LinkedNotes;
import com.evernote.publicinterface.ScannableUris.NotebookSnippets;
import com.evernote.publicinterface.ScannableUris.Notes;
import com.evernote.publicinterface.ScannableUris.Preferences;
import com.evernote.thrift.TException;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.util.FileUtils2;
import com.evernote.util.MemoryUtils;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SystemUtils;

import app.bitmapcache.ImageDecoder;
import app.bitmapcache.MappedBitmapCache;
import app.scan.ScannableIntentKt;
import callbacks.ClientCall;
import app.note.persist.EditLockManager;
import result.AccountLimitsException;
import result.AuthInfo;
import result.UserInfo;
import app.graphics.PageSignature;
import logging2.TagLogger;
import database.cursor.CursorMapper;
import cache.CacheManager;
import app.notestore.NoteStoreIface;
import app.sync.ManageRevokeResult;
import model.codes.SharePrivilege;
import app.db.EmptyCursor;
import app.db.ThumbnailStoreManager;
import account3.NotebookRestrictions;
import account3.RecipientSettings;
import account2.ServiceLevel;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProviderUtils {

    /**
     * Private constructor: every member is static, so no instance is ever created.
     */
    private ProviderUtils() {
    }

    /**
     * Chooses what clearCacheForUri does to each clean note and which FileFilter
     * createFileFilterForType returns. CLEAR_TYPE_ALL and CLEAR_TYPE_ALL_BUT_THUMBS both reset the
     * cached flags and delete the note directory; only CLEAR_TYPE_ALL also deletes the note's
     * snippets and thumbnail. NOTE_DATA removes .dat and .recodata files, NOTE_ENML .enml files,
     * NOTE_HTML .html files, and CONTENT resets the note's cached flag and deletes its ENML file.
     */
    public enum ClearType {
        CLEAR_TYPE_ALL,
        CLEAR_TYPE_ALL_BUT_THUMBS,
        CLEAR_TYPE_NOTE_DATA,
        CLEAR_TYPE_NOTE_ENML,
        CLEAR_TYPE_NOTE_HTML,
        CLEAR_TYPE_CONTENT,
    }

    /**
     * One logger shared by every static method here, tagged with the simple class name.
     */
    protected static final TagLogger logger = TagLogger.forTag(ProviderUtils.class.getSimpleName());

    /**
     * Returns the account's thumbnail store, or null when it cannot be opened. A
     * CacheFullException yields null with no recovery. Any other failure either trashes the store
     * files and retries once, or, for a personal store already recreated earlier (preference flag
     * set), only reports and returns null. Example: the first failure on a personal store sees the
     * flag false, trashes, sets the flag and retries; a later failure sees it true and returns
     * null. With isLinked true the flag is ignored, so every failure trashes and retries. Both the
     * first try and the retry open the same store by account id.
     */
    public static ImageDecoder getThumbnailDataStore(boolean isLinked, Account2 account) {
        try {
            return ThumbnailStoreManager.getDataStore(account.getId());
        } catch (Throwable ex) {
            if (ex instanceof MappedBitmapCache.CacheFullException) {
                reportThumbnailError("getThumbnailDataStore");
                return null;
            } else {
                SharedPreferences prefs = PreferenceStore.getPreferences(Evernote.getAppContext());
                // Persisted across restarts; set to true below the first time a failed store is
                // trashed.
                boolean deletedThumbnailCorrupted = prefs.getBoolean("THUMBNAIL_DB_CORRUPTED_DELETED", false);
                // Read before the commit below sets it, so the messages tell whether the store was
                // already marked internal when this failure happened.
                boolean onStorage = prefs.getBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", false);
                if (!isLinked && deletedThumbnailCorrupted) {
                    // the store was already recreated once, only report the failure
                    if (!thumbnailStorageLogged) {
                        thumbnailStorageLogged = true;
                        if (onStorage) {
                            logger.error("Thumbnail is on internal storage");
                        } else {
                            logger.error("Thumbnail is on external storage");
                        }
                        SystemUtils.reportException(ex);
                    }

                    return null;
                } else {
                    // Store files are renamed to trash and deleted on a background thread before
                    // the store is opened again.
                    trashThumbnailStore(account);
                    // commit() writes synchronously, so both flags are stored before the retry
                    // opens the store.
                    prefs.edit().putBoolean("THUMBNAIL_DB_CORRUPTED_DELETED", true)
                            .putBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", true).commit();
                    if (onStorage) {
                        SystemUtils.reportException(new Exception(
                                "thumbnail corrupted delete once,already on internal storage"));
                    } else {
                        SystemUtils.reportException(new Exception(
                                "thumbnail corrupted delete once,moving to internal storage"));
                    }
                    // Cleared so that a failure of the recreated store is reported again.
                    thumbnailStorageLogged = false;
                    try {
                        // Second and last attempt; if it also fails the error is reported and the
                        // caller gets null.
                        return ThumbnailStoreManager.getDataStore(account.getId());
                    } catch (Throwable ex1) {
                        logger.error("thumbnail:second create");
                        SystemUtils.reportException(ex1);
                        return null;
                    }
                }
            }
        }
    }

    /**
     * Process-wide and unsynchronized; true once a failure of an already recreated store has been
     * reported.
     */
    private static boolean thumbnailStorageLogged;


    /**
     * Builds a cursor with a single row. Column 0 reads as typeCase, the other int columns as intValue.
     */
    public static Cursor createSingleRowCursor(final int typeCase, final int intValue,
                                               final long longValue, final String strValue) {
        // A one-row cursor: getCount is 1, column names come from Preferences.columns, and the
        // getters return the captured values. Example:
        // createSingleRowCursor(Cursor.FIELD_TYPE_INTEGER, 5, 0L, null) gives getInt(0) == 1, the
        // value of FIELD_TYPE_INTEGER, and getInt(1) == 5.
        return new EmptyCursor() {
            @Override
            public void fillWindow(int position, @NonNull CursorWindow window) {
                int oldpos;
                // Only position 0 exists; any other position leaves the window untouched.
                if (position < 0 || position >= getCount()) {
                    return;
                }
                // The window is referenced for the whole fill and released in finally, so it stays
                // alive even if a put throws.
                window.acquireReference();
                try {
                    oldpos = this.mPos;
                    // Set one before the requested row so that the first moveToNext lands on it;
                    // the old position is restored after the loop.
                    this.mPos = position - 1;
                    window.clear();
                    window.setStartPosition(position);
                    int columnNum = getColumnCount();
                    window.setNumColumns(columnNum);
                    // Runs at most once because getCount is 1; allocRow returns false when the
                    // window has no room for a row.
                    while (moveToNext() && window.allocRow()) {
                        // The label lets a failed put leave the column loop, not just the switch,
                        // after the partly filled row is freed.
                        columns:
                        for (int i = 0; i < columnNum; i++) {
                            switch (typeCase) {
                                // Integer and float both write getInt, so column 0 gets typeCase
                                // and each later column gets intValue.
                                case Cursor.FIELD_TYPE_INTEGER:
                                case Cursor.FIELD_TYPE_FLOAT:
                                    if (!window.putLong(getInt(i), this.mPos, i)) {
                                        window.freeLastRow();
                                        break columns;
                                    }
                                    break;
                                case Cursor.FIELD_TYPE_STRING:
                                    if (!window.putLong(getLong(i), this.mPos, i)) {
                                        window.freeLastRow();
                                        break columns;
                                    }
                                    break;
                                default:
                                    if (!window.putString(getString(i), this.mPos, i)) {
                                        window.freeLastRow();
                                        break columns;
                                    }
                                    break;
                            }
                        }

                    }
                    this.mPos = oldpos;
                } catch (IllegalStateException ex) {
                } finally {
                    window.releaseReference();
                }
            }

            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public String[] getColumnNames() {
                return Preferences.columns;
            }

            @Override
            public int getInt(int columnIndex) {
                // Column 0 reports typeCase and every other index reports intValue; case 1 and
                // default return the same value.
                switch (columnIndex) {
                    case 0:
                        return typeCase;
                    case 1:
                        return intValue;
                    default:
                        return intValue;
                }
            }

            @Override
            public long getLong(int columnIndex) {
                // Same longValue for every column index.
                return longValue;
            }

            @Override
            public String getString(int columnIndex) {
                // Same strValue for every column index.
                return strValue;
            }
        };
    }

    /**
     * Selection for cached, clean linked notes whose notebook_guid is not in a remote_notebooks
     * row with sync_mode equal to SharePrivilege.ALL's value. clearViewedEarlierThan and
     * clearCacheInternal use it so that those notebooks keep their note data.
     */
    private static final String notOfflineNotebookSelection =
            "cached=1 AND dirty=0 AND notebook_guid NOT IN " +
                    "(SELECT notebook_guid FROM remote_notebooks WHERE sync_mode=" +
                    SharePrivilege.ALL.getValue() + ")";

    /**
     * True when the linked or personal notes table holds a row with this guid and dirty=1, read
     * from the cursor's row count. The cursor is closed in finally; query exceptions propagate to
     * the caller.
     */
    private static boolean isNoteDirty(Account2 account, String guid, boolean isLinked)
            throws Exception {
        Cursor cursor = null;
        try {
            if (isLinked) {
                cursor = account.getTagProvider().query(LinkedNotes.linkedNotesUri,
                        new String[]{"guid"}, "guid=? AND dirty=?", new String[]{guid, 1 + ""}, null);
            } else {
                cursor = account.getTagProvider().query(Notes.notesUri,
                        new String[]{"guid"}, "guid=? AND dirty=?", new String[]{guid, 1 + ""}, null);
            }

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Leaves a linked notebook after a permission check, then revokes it together with all its
     * duplicate entries with resetLinkInfo true. A null account throws IllegalStateException.
     * Owned notebooks skip the check. Other non-shared notebooks ask the server for the notebook's
     * restrictions; shared notebooks read them through PermissionsHelper and block until they
     * arrive.
     */
    public static void leaveLinkedNotebook(Account2 account, EvernoteSession session,
                                           Context context, String linkedNotebookGuid) throws Exception {
        boolean check = false;
        boolean canLeave = true;
        if (account == null) {
            throw new IllegalStateException("Not logged in");
        }

        if (!account.getNotebookProvider().isOwnedNotebook(linkedNotebookGuid)) {
            if (!account.getNotebookProvider().isSharedNotebook(linkedNotebookGuid)) {
                try {
                    check = true;
                    // canLeave is false only when the server reports the no-set-in-my-list
                    // restriction.
                    canLeave = !session.getLinkedNotebookSession(linkedNotebookGuid)
                            .getLinkInfo(account.getNotebookProvider().getSharedNotebook(linkedNotebookGuid)).notebook.getRestrictions()
                            .isNoSetInMyList();
                } catch (TException ex) {
                    // Network errors propagate, so nothing local is changed.
                    throw ex;
                } catch (AuthInfo ex) {
                    // Lost access leaves canLeave true, so the local data is still removed.
                    logger.warn("No longer have access to this Notebook.");
                } catch (UserInfo ex) {
                    // A UserInfo naming shareKey, or an AccountLimitsException naming
                    // authenticationToken, is tolerated and leaving proceeds; any other message is
                    // rethrown.
                    if (ex.getMessage().equals("shareKey")) {
                        logger.warn("Bad LinkedNotebook, allow removal");
                    } else {
                        throw ex;
                    }
                } catch (AccountLimitsException ex) {
                    if (ex.getMessage().equals("authenticationToken")) {
                        logger.warn("Can't get notebook with this LinkedNotebook, allow removal");
                    } else {
                        throw ex;
                    }
                }
            } else {
                // blockingGet waits for the restrictions on the calling thread.
                canLeave = !((NotebookRestrictions) PermissionsHelper
                        .getNotebookRestrictions(account, linkedNotebookGuid).blockingGet()).isNoSetInMyList();
                check = true;
            }
        }

        // Leaving is refused only when restrictions were actually read and forbid it; when a
        // tolerated error occurred, check is true but canLeave is still true.
        if (check && !canLeave) {
            logger.warn("Ignoring call to leave -- user has no permission to do so.");
            return;
        }

        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        // Collect the linked notebook guid together with the guids of its duplicates
        Set<String> shareKey = new HashSet<String>();
        Cursor remoteNotebookCursor = null;
        try {
            // The LEFT JOIN keeps the linked notebook's own guid even without duplicates; each
            // duplicate adds one row with d.guid set. Example: two duplicates give rows (L, D1)
            // and (L, D2), collected as the set {L, D1, D2}.
            remoteNotebookCursor = db
                    .rawQuery(
                            "SELECT l.guid, d.guid FROM remote_notebooks l LEFT JOIN duplicate_remote_notebooks d ON l.notebook_guid=d.notebook_guid WHERE l.guid=?",
                            new String[]{linkedNotebookGuid});
            if (remoteNotebookCursor != null && remoteNotebookCursor.moveToFirst()) {
                do {
                    String sharedGuid = remoteNotebookCursor.getString(0);
                    String duplicateLinkedGuid = remoteNotebookCursor.getString(1);
                    if (sharedGuid != null) {
                        shareKey.add(sharedGuid);
                    }
                    if (duplicateLinkedGuid != null) {
                        shareKey.add(duplicateLinkedGuid);
                    }
                } while (remoteNotebookCursor.moveToNext());
            }
        } finally {
            if (remoteNotebookCursor != null) {
                remoteNotebookCursor.close();
            }
        }
        // The HashSet removes the repeated own guid; the resulting list order is unspecified.
        List<String> accoutKeys = new ArrayList<>(shareKey);
        // resetLinkInfo true also unlinks on the server and deletes the local linked notebook
        // rows.
        revokeLinkedNotebook2(account, session, context, accoutKeys, true);


    }

    /**
     * Delegates to ThumbnailStoreManager.renameThumbsDirectory with the given list, which callers
     * may pass as null; this method returns true in every case.
     */
    public static boolean collectThumbnailStoreFiles(Account2 account, List<File> trash) {
        ThumbnailStoreManager.renameThumbsDirectory(account.getId(), trash);
        return true;
    }

    /**
     * Renames an existing file or directory into a trash directory and adds the new location to
     * trash when a list is given. Paths under the file service's root directory go under
     * getNoteDirectory(true), all others under getThumbnailDirectory(true). Returns false for a
     * null or missing source, a failed rename or any exception, which is logged.
     */
    public static boolean moveFileToTrash(File sourceFile, List<File> trash) {
        if (sourceFile == null || !sourceFile.exists()) {
            return false;
        }
        File trashDir = null;

        try {
            if (sourceFile.getPath().startsWith(ServiceLocator.file().getRootDirectory())) {
                // System.nanoTime gives each trashed entry its own name, so repeated moves into
                // the same trash directory do not collide.
                trashDir = new File(ServiceLocator.file().getNoteDirectory(true) + "/" +
                        System.nanoTime());
            } else {
                trashDir = new File(ServiceLocator.file().getThumbnailDirectory(true) + "/" +
                        System.nanoTime());
            }

            if (sourceFile.renameTo(trashDir)) {
                if (trash != null) {
                    trash.add(trashDir);
                }
                return true;
            }
        } catch (Exception e) {
            logger.error("moveFileToTrash::", e);
        }

        return false;
    }

    /**
     * Re-keys a thumbnail from oldGuid to newGuid: the bitmap is read, the old entry deleted, and
     * the bitmap stored under the new key. Returns false for equal guids, a missing bitmap, no
     * store, or an exception while deleting or storing. Otherwise it returns whether the old
     * entry's deletion succeeded. getThumbnailBitmap and getThumbnailDataStore open the same store
     * by account id; isLinked only changes recovery.
     */
    public static boolean moveThumbnailData2(String oldGuid, String newGuid, boolean isLinked, Account2 account) {
        if (oldGuid.equals(newGuid)) {
            return false;
        }

        boolean isOldThumbnailSuccessfulDeleted = false;
        Bitmap bmp = getThumbnailBitmap(oldGuid, account);
        if (bmp == null) {
            logger.error("moveThumbnailData() bitmap is null");
            return false;
        }

        ImageDecoder db = getThumbnailDataStore(isLinked, account);
        if (db == null) {
            logger.error("moveThumbnailData(), db is null");
            return false;
        }
        try {
            isOldThumbnailSuccessfulDeleted = deleteThumbnail(oldGuid, isLinked, account);
            // The new key is the bytes of the new guid, the same form getThumbnailBitmap reads
            // with.
            db.decodeInto(newGuid.getBytes(), bmp);
        } catch (Throwable ex) {
            logger.error("Cannot put thumbnail:" + newGuid, ex);
            return false;
        }

        return isOldThumbnailSuccessfulDeleted;
    }

    /**
     * True when linkedNotebooksUri holds another row, with a different guid, whose notebook_guid
     * equals the one remote_notebooks stores for the given guid. Query errors are logged and give
     * false, and revokeLinkedNotebook2 then deletes the note's files.
     */
    private static boolean hasOtherNotesInNotebook(Account2 account, String noteGuid) {
        Cursor c = null;
        try {
            c = account.getTagProvider().query(LinkedNotebooks.linkedNotebooksUri,
                    new String[]{"guid"},
                    "notebook_guid=(SELECT notebook_guid FROM remote_notebooks WHERE " +
                            "guid=?) AND guid!=?",
                    new String[]{noteGuid, noteGuid},
                    null);
            if (c != null && c.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            logger.error("Cannot complete query", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }

    /**
     * Stores an RGB_565 copy of bitmap under the guid's bytes. RGB_565 uses two bytes per pixel,
     * so a 100x100 thumbnail holds 20,000 bytes of pixels. A null bitmap, a failed copy or a
     * missing store gives false. CacheFullException gives false, OutOfMemoryError becomes a
     * RuntimeException after reporting, and any other Throwable gives false.
     */
    public static boolean putThumbnailBitmap(String guid, Bitmap bitmap, Account2 account) throws
            Exception {
        if (bitmap == null) {
            logger.error("putThumbnailBitmap bitmap is null.");
            return false;
        }

        System.currentTimeMillis();
        // The copy is immutable, and the caller's bitmap is left as it was.
        Bitmap copy = bitmap.copy(Bitmap.Config.RGB_565, false);
        if (copy == null) {
            logger.error("Unable to create RGB_565 bitmap " + "from thumbnail data.");
            return false;
        }

        ImageDecoder db = getThumbnailStore(account);
        if (db == null) {
            logger.error("Cannot put thumbnail, db is null");
            return false;
        }
        try {
            db.decodeInto(guid.getBytes(), copy);
        } catch (Throwable ex) {
            if (ex instanceof MappedBitmapCache.CacheFullException) {
                reportThumbnailError("putThumbnail");
                return false;
            }
            // Recorded before the report attempt so it can be rethrown even if reporting itself
            // fails.
            boolean checkOOM = ex instanceof OutOfMemoryError;
            try {
                SystemUtils.reportException(ex);
            } catch (Exception e) {
                // ignore
            }
            logger.error("Unable to put bitmap into thumbnail data store", ex);

            if (checkOOM) {
                // Rethrown as an unchecked exception so the caller sees memory exhaustion instead
                // of a plain false.
                throw new RuntimeException("out of memory error");
            }
            return false;
        }
        return true;
    }

    /**
     * Stores already-encoded image bytes under the guid's bytes. Null data or a missing store
     * gives false; CacheFullException gives false; OutOfMemoryError becomes a RuntimeException
     * after reporting; other errors give false. The failure is logged before it is classified.
     */
    public static boolean putThumbnailBytes(String guid, byte[] data, Account2 account) throws Exception {
        if (data == null) {
            return false;
        }

        System.currentTimeMillis();

        ImageDecoder db = getThumbnailStore(account);
        if (db == null) {
            logger.error("Cannot put thumbnail, db is null");
            return false;
        }
        try {
            db.decodeBytes(guid.getBytes(), data);
        } catch (Throwable ex) {
            logger.error("Unable to put bitmap into thumbnail data store", ex);
            if (ex instanceof MappedBitmapCache.CacheFullException) {
                reportThumbnailError("putThumbnail");
                return false;
            } else {
                boolean checkOOM = ex instanceof OutOfMemoryError;
                try {
                    SystemUtils.reportException(ex);
                } catch (Exception e) {
                    // ignore
                }

                if (checkOOM) {
                    throw new RuntimeException("out of memory error");
                }
                return false;
            }
        }
        // the stored thumbnail changed, drop the cached copy
        CacheManager.getInstance().invalidate(guid);
        return true;
    }

    private static void reportThumbnailError(String from) {
    }

    /**
     * Deletes each trash entry: directories recursively through FileUtils2, plain files with
     * File.delete. Null or missing entries are skipped, and an error on one entry is logged
     * without stopping the others. A null or empty list does nothing.
     */
    public static void deleteFiles(List<File> trash) {
        if (trash == null || trash.isEmpty()) {
            return;
        }

        for (File trashFile : trash) {
            try {
                if (trashFile != null && trashFile.exists()) {
                    if (trashFile.isDirectory()) {
                        FileUtils2.deleteDirectoryIfExists(trashFile);
                    } else {
                        trashFile.delete();
                    }
                }
            } catch (Throwable e) {
                logger.error("", e);
            }
        }
    }

    /**
     * Deletes the direct children of dir accepted by filter, without recursing, and ignores each
     * delete's result. A null filter makes listFiles accept every child. When listFiles returns
     * null, as for a missing directory, nothing is deleted and the method still returns true.
     */
    private static boolean deleteFilesInDirectory(File dir, FileFilter filter) {
        if (dir == null && !dir.isDirectory()) {
            return false;
        }
        File[] files = dir.listFiles(filter);
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        return true;
    }

    /**
     * Starts a new thread per call that runs deleteFiles on the given list. No result or
     * completion signal comes back, and the thread reads the list while it runs, so callers should
     * not change the list afterwards.
     */
    public static void deleteFilesInBackground(final List<File> trash) {
        if (trash == null || trash.isEmpty()) {
            return;
        }
        Thread deleteThread = new Thread(new Runnable() {
            @Override
            public void run() {
                deleteFiles(trash);
            }
        });
        deleteThread.start();
    }

    // Doubles embedded double quotes so the values can be used inside a quoted SQL list.
    private static List<String> escapeQuoted(List<String> values) {
        // Example: a"b becomes a""b; a null value stays null.
        List<String> escaped = new ArrayList<>();
        for (String value : values) {
            escaped.add(value == null ? null : value.replace("\"", "\"\""));
        }
        return escaped;
    }

    /**
     * Removes revoked linked notebooks locally and returns the keys actually wiped.
     * DuplicateNotebookManager may narrow accountKeys and names those no longer accessible. If it
     * throws, the original keys are wiped and none count as inaccessible. An empty wipe list
     * returns at once, with no deletes, unlinking or broadcasts. An early return in the unlink
     * step skips the linked note deletion, the revoked marking and the final broadcast.
     */
    public static List<String> revokeLinkedNotebook2(@NonNull Account2 account, EvernoteSession session, Context context,
                                                     List<String> accountKeys, boolean resetLinkInfo) throws FileNotFoundException {
        List<String> noLongerAccessibleList = Collections.emptyList();
        // Kept because the unlink step below iterates the keys as given by the caller, not the
        // narrowed list.
        List<String> originalKeys = accountKeys;
        // If the business notebook is revoked, fall back to the personal notebook
        if (account.getAccountInfo().getServiceLevel() == ServiceLevel.BUSINESS) {
            // When any revoked key equals the default business notebook guid, the personal default
            // notebook becomes the business default.
            String bizNbGuid = account.getAccountInfo().getDefaultBusinessNotebookGuid();
            for (String acctKey : accountKeys) {
                if (acctKey.equals(bizNbGuid)) {
                    account.getAccountInfo().setDefaultBusinessNotebook(account.getAccountInfo().getDefaultNotebookGuid());
                    break;
                }
            }
        }

        //remove linked notebook from duplicate entries, so we don't sync dupes
        try {
            ManageRevokeResult result = DuplicateNotebookManager
                    .processRevokedLinkedNotebooks(account, accountKeys);
            // From here on accountKeys is the list chosen for wiping, which may differ from
            // originalKeys.
            accountKeys = result.getRemoteNbsToWipe();
            noLongerAccessibleList = result.getNonLinkedNotebooks();
        } catch (Exception ex) {
            logger.error("Failed to manage revokes ", ex);
            SystemUtils.reportException(ex);
        }

        if (accountKeys.isEmpty()) {
            return accountKeys;
        }

        // We need to move unsynced notes before actually deleting the notebook
        for (String acctKey : accountKeys) {
            try {
                String notebookGuid = account.getNotebookProvider().getLinkedNotebookGuid(acctKey);
                // The shared notebook for this key is synced with SharePrivilege.ALL before its
                // unsynced notes are looked up.
                SyncService.syncLinkedNotebook(account, account.getNotebookProvider().getSharedNotebook(acctKey), session, SharePrivilege.ALL);
                // See if any locally unsynced notes to salvage
                List<String> notesToMove = (List<String>) ((ProviderQueries.TableQueryBuilder) ProviderQueries
                        .tableQuery("linked_notes").setProjection("guid")
                        .setSelection("linked_notebook_guid='" + String.valueOf(acctKey).replace("'", "''")
                                + "' AND (usn=0 OR was_moved=1)"))
                        .execute(account, CursorMapper.STRING_MAPPER)
                        .toList().blockingGet();

                if (notesToMove.isEmpty()) {
                    continue;
                }

                // Business notebooks send their notes to the business default notebook, others to
                // the personal default; a business move is treated as writable without asking the
                // provider.
                boolean isBusiness = account.getNotebookProvider().isBusinessNotebook(notebookGuid);
                String newNotebookGuid;
                if (isBusiness) {
                    newNotebookGuid = account.getAccountInfo().getDefaultBusinessNotebookGuid();
                } else {
                    newNotebookGuid = account.getAccountInfo().getDefaultNotebookGuid();
                }
                boolean isAllowToWrite = isBusiness || account.getNotebookProvider()
                                                              .isNotebookWritable(newNotebookGuid);
                MoveNotesAsyncTask.moveNote(account, account, notesToMove, true, newNotebookGuid,
                        account.getNotebookProvider().getNotebookIdFor(newNotebookGuid,
                                isAllowToWrite), isAllowToWrite, String.valueOf(isBusiness ?
                                account.getAccountInfo().getBizVaultUserId() : account.getAccountInfo().getUserId()));
            } catch (Exception ex) {
                logger.error("Couldn't move unsynced notes in " + acctKey, ex);
            }
        }


        // Quoted IN list shared by every delete below. Example: keys [a, b"c] give IN
        // ("a","b""c").
        String sharedNotebooksFilter = " IN (" + "\"" + TextUtils.join("\",\"", escapeQuoted(accountKeys)) + "\")";

        logger.debug("revokeLinkedNotebook()::" + sharedNotebooksFilter + "::unlink=" + resetLinkInfo);

        account.getAccountFacade().delete(com.evernote.publicinterface.ScannableUris.LinkedResources.uri,
                "linked_notebook_guid" + sharedNotebooksFilter, null);
        account.getAccountFacade().delete(com.evernote.publicinterface.ScannableUris.LinkedResourceAppData.uri,
                "linked_notebook_guid" + sharedNotebooksFilter, null);
        account.getAccountFacade().delete(com.evernote.publicinterface.ScannableUris.LinkedTags.uri,
                "linked_notebook_guid" + sharedNotebooksFilter, null);
        account.getAccountFacade().delete(com.evernote.publicinterface.ScannableUris.LinkedNoteTags.uri,
                "linked_notebook_guid" + sharedNotebooksFilter, null);
        account.getAccountFacade().delete(com.evernote.publicinterface.ScannableUris.NotebookSnippets.snippetsForNotebookUri,
                "linked_notebook_guid" + sharedNotebooksFilter, null);
        account.getAccountFacade().delete(com.evernote.publicinterface.ScannableUris.LinkedNoteAttrData.uri,
                "linked_notebook_guid" + sharedNotebooksFilter, null);
        // Counts only shortcut rows: those in the revoked notebooks, plus notebook shortcuts whose
        // identifier is one of the keys.
        int numDeleted = 0;
        numDeleted += account.getAccountFacade().delete(com.evernote.publicinterface.ScannableUris.Shortcuts.shortcutsUri,
                "linked_notebook_guid" + sharedNotebooksFilter, null);
        numDeleted += account.getAccountFacade().delete(com.evernote.publicinterface.ScannableUris.Shortcuts.shortcutsUri, "identifier" + sharedNotebooksFilter + " AND "
                + "shortcut_type" + "=?", new String[]{ItemType.NOTEBOOK.getValue()});
        // Shortcut time, changed flag and broadcast are updated only when at least one shortcut
        // row was deleted.
        if (numDeleted > 0) {
            account.getAccountInfo().setShortcutsLastLocalUpdatedTime(System.currentTimeMillis());
            account.shortcuts().setShortcutsChanged(true);
            Intent shortcutsUpdated = new Intent("com.obnevio.scannable.action.SHORTCUTS_UPDATED");
            ScannableIntentKt.sendScannableBroadcast(context, shortcutsUpdated);
        }

        Cursor c = null;
        try {
            // Linked note rows are still present here, so their guids can be read before the rows
            // are deleted further down.
            c = account.getTagProvider().query(LinkedNotes.allLinkedNotesUri, new String[]{"guid"},
                    "linked_notebook_guid" + sharedNotebooksFilter, null, null);
            if (c != null && c.moveToFirst()) {
                do {
                    String guid = c.getString(0);
                    try {
                        // The edit lock is held while the note's files go and is released in
                        // finally even when deletion fails.
                        EditLockManager.getInstance().lockEditing(guid);
                        // keep the files if another linked notebook points to the same notebook
                        if (!hasOtherNotesInNotebook(account, guid)) {
                            try {
                                File noteDir = new File(account.getNoteProvider().getNotePath2(guid, true, false));
                                // After the note directory goes, its parent is removed when the
                                // list of its entries is empty.
                                if (noteDir.exists() && noteDir.isDirectory()) {
                                    FileUtils2.deleteDirectoryIfExists(noteDir);
                                    // delete the notebook directory if it is empty
                                    File notebookDir = noteDir.getParentFile();
                                    if (null != notebookDir) {
                                        String[] items = notebookDir.list();
                                        if (null != items) {
                                            if (items.length <= 0) {
                                                notebookDir.delete();
                                            }
                                        }
                                    }

                                }
                                // Runs even when no note directory existed, so the thumbnail entry
                                // is always attempted.
                                deleteThumbnail(guid, true, account);
                            } catch (
                                    Exception ex) {
                                logger.error("revokeLinkedNotebook()::", ex);
                            }
                        }
                    } finally {
                        try {
                            EditLockManager.getInstance().unlockEditing2(guid);
                        } catch (IOException ex) {
                            // ignore
                        }
                    }
                } while (c.moveToNext());
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }
        // If unlinking, kill the linked_notebooks records
        if (resetLinkInfo) {

            // Each original key takes one path: no notes left means only the local row is deleted;
            // an inaccessible key is hidden from the user's list and its row deleted; otherwise it
            // is unlinked through the business session when its business id is the user's, else
            // through the personal session.
            for (String acctKey : originalKeys) {
                try {
                    // Counts before linked note rows are deleted, so only notebooks that already
                    // had no notes take this path.
                    if (account.getNotebookProvider().countNotes(acctKey, true, true) == 0) {
                        account.getAccountFacade().delete(com.evernote.publicinterface.ScannableUris.LinkedNotebooks.linkedNotebooksUri,
                                "guid" + "=?", new String[]{acctKey});
                        continue;
                    } else if (noLongerAccessibleList.contains(acctKey)) {
                        setLinkedNotebookNotInMyList(account, session, acctKey);
                        account.getAccountFacade().delete(com.evernote.publicinterface.ScannableUris.LinkedNotebooks.linkedNotebooksUri,
                                "guid" + "=?", new String[]{acctKey});
                        continue;
                    }

                    NotebookShareInfo shareInfo = account.getNotebookProvider().getLinkedNotebookInfo(acctKey);
                    if (shareInfo != null && account.getAccountInfo().isUserBusinessId(shareInfo.linkedNotebook.getBusinessId())) {
                        session.getBusinessSession(context).unlinkLinkedNotebook(shareInfo.linkedNotebook);


                    } else {
                        session.unlinkLinkedNotebook(acctKey);
                    }
                } catch (AuthInfo ex) {
                    logger.error("revokeLinkedNotebook()::error", ex);
                    // the linked notebook itself is gone, just delete the local record
                    if ("LinkedNotebook.guid".equals(ex.getIdentifier())) {
                        account.getAccountFacade().delete(com.evernote.publicinterface.ScannableUris.LinkedNotebooks.linkedNotebooksUri,
                                "guid" + "=?", new String[]{acctKey});
                    } else {
                        return accountKeys;
                    }
                } catch (Exception ex) {
                    logger.error("revokeLinkedNotebook()::error", ex);
                    return accountKeys;
                }
            }
        }

        // Removed only after every note's files were handled above, and after the unlink step counted them.
        account.getAccountFacade().delete(com.evernote.publicinterface.ScannableUris.LinkedNotes.allLinkedNotesUri,
                "linked_notebook_guid" + sharedNotebooksFilter, null);

        // Every wiped key gets sync_mode set to REVOKED's value, and the rows stay in the table.
        ContentValues cv = new ContentValues();
        cv.put("sync_mode", SharePrivilege.REVOKED.getValue());
        account.getSyncClock().update(com.evernote.publicinterface.ScannableUris.LinkedNotebooks.linkedNotebooksUri, cv,
                "guid" + sharedNotebooksFilter, null);


        Intent revokeFinishedIntent = new Intent();
        revokeFinishedIntent.setAction("com.obnevio.scannable.action.NOTEBOOK_LOCAL_DELETED");
        revokeFinishedIntent.putExtra("is_linked_flag", true);
        // putStringArrayListExtra takes an ArrayList, so other List types are copied first.
        if (accountKeys instanceof ArrayList) {
            revokeFinishedIntent.putStringArrayListExtra("notebook_guids", (ArrayList<String>) accountKeys);
        } else {
            revokeFinishedIntent.putStringArrayListExtra("notebook_guids", new ArrayList<String>(accountKeys));
        }
        ScannableIntentKt.sendScannableBroadcast(context, revokeFinishedIntent);
        return accountKeys;
    }

    /**
     * With no shared notebook guid, no call is made. A TException propagates so the caller
     * stops. Any other failure is only logged and the caller still deletes the local row.
     */
    private static void setLinkedNotebookNotInMyList(@NonNull Account2 account, EvernoteSession session, final String acctKey)
            throws TException {
        // The shared notebook guid comes from the local notebook provider; no guid means no server
        // call.
        final String sharedNotebookGuid = account.getNotebookProvider().getLinkedNotebookGuid(acctKey);
        if (sharedNotebookGuid == null) {
            return;
        }
        try {
            // Only the in-my-list flag is set on the settings sent.
            RecipientSettings recipientSettings = new RecipientSettings();
            recipientSettings.setInMyList(false);
            // The session's authentication token is passed as the call argument and reaches invoke
            // as argument.
            session.getLinkedNotebookSession(acctKey).callNoteStore(new ClientCall<NoteStoreIface, String, Object>() {
                @Override
                public Object invoke(NoteStoreIface instance, String argument) throws Exception {
                    return instance.setNotebookRecipientSettings(argument, sharedNotebookGuid, recipientSettings);
                }
            }, session.getAuthenticationToken());
        } catch (TException tEx) {
            logger.error("Network error, throwing ");
            throw tEx;
        } catch (Throwable throwable) {
            logger.error("Failed to set in my list false", throwable);
        }
    }

    /**
     * When a page signature can be built for the guid and mime type, its JSON text is put in cv
     * under ink_signature. When none exists cv is left unchanged; exceptions are logged and also
     * leave cv unchanged.
     */
    public static void addInkSignatureIfApplicable(ContentValues cv, Account2 currentAccount, String guid,
                                                   String mime, boolean isIncoming) {
        try {
            PageSignature signature = PageSignature.fromFile(Evernote.getAppContext(), guid, mime);
            // don't set to null
            if (signature != null) {
                cv.put("ink_signature", signature.toJson().toString());
            }
        } catch (Exception e) {
            logger.error("addInkSignatureIfApplicable", e);
        }
    }

    /**
     * Moves the files of the ThumbnailStore DB to a trash location and deletes them in the background.
     *
     * @return always true
     */
    public static boolean trashThumbnailStore(Account2 account) {
        boolean success = true;
        List<File> directoriesToDelete = new ArrayList<File>();
        success = collectThumbnailStoreFiles(account, directoriesToDelete);
        if (success) {
            // Deletion runs on its own thread, so the method returns before the trashed files are
            // gone.
            deleteFilesInBackground(directoriesToDelete);
        }
        return success;
    }

    /**
     * Deletes aged files from two temp directories unless editing sessions exist. Files older than
     * one day (1*24*60*60*1000 = 86,400,000 ms) go from the resource temp directory, and only when
     * an account is given. Files older than seven days (604,800,000 ms) go from the general temp
     * directory. Both products fit in an int, below 2,147,483,647. Any exception is logged.
     */
    public static void cleanOldTempFiles(Account2 account) {
        try {
            if (EditLockManager.getInstance().hasSessions()) {
                //the temp directory might have critical data, lets not wipe it
                logger.debug("don't wipe temp directory if there could be critical data");
                return;
            }

            if (account != null) {
                File tempDir = new File(ServiceLocator.file().getResourceFilePath(0, false));
                if (tempDir.exists()) {
                    //tmp dir, let's delete things more than a day old
                    FileUtils2.deleteOldFiles(tempDir, 1 * 24 * 60 * 60 * 1000, false);
                }
            }

            {
                File tempDir = new File(ServiceLocator.file().getTempDirectory());
                if (tempDir.exists()) {
                    //tmp dir, let's delete things more than a week old
                    FileUtils2.deleteOldFiles(tempDir, 7 * 24 * 60 * 60 * 1000, false);
                }
            }
        } catch (Exception e) {
            logger.error("cleanOldTempFiles failed: ", e);
        }
    }


    /**
     * Cleans out the trash and temp directories from storage
     *
     * @param isSynchronized If true, blocks the current thread until the directories are cleaned.
     *                       Otherwise cleans in background.
     */
    public static void cleanTrashes2(boolean isSynchronized) {
        List<File> directoriesToDelete = new ArrayList<File>();

        try {
            File trashDir = new File(ServiceLocator.file().getNoteDirectory(false));
            if (trashDir.exists()) {
                // The entries inside the trash directory are queued, not the directory itself. If
                // listFiles returns null, Arrays.asList throws, and the catch logs it.
                directoriesToDelete.addAll(Arrays.asList(trashDir.listFiles()));
            }
        } catch (Exception e) {
            logger.error("cleanTrashes()::", e);
        }
        try {
            File trashDir = new File(ServiceLocator.file().getThumbnailDirectory(false));
            if (trashDir.exists()) {
                directoriesToDelete.addAll(Arrays.asList(trashDir.listFiles()));
            }
        } catch (Exception e) {
            logger.error("cleanTrashes()::", e);
        }

        // The synchronous path deletes on the calling thread; otherwise a new thread does the
        // work.
        if (isSynchronized) {
            deleteFiles(directoriesToDelete);
        } else {
            deleteFilesInBackground(directoriesToDelete);
        }
    }

    /**
     * Clears the cached HTML files of all cached notes.
     */
    public static void clearAllHtml(Account2 account) {
        try {
            // A null flag means no interruption can happen; any exception is swallowed.
            clearHtmlForAllNotes(account, null, null, null, "ProviderUtils.clearAllHtml");
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Clears .html files of cached notes, personal notes first, then linked; both passes use the
     * tag ProviderUtils.clearAllHtml for interrupts.
     */
    private static void clearHtmlForAllNotes(Account2 account, Context context,
                                             ContentValues cv, FileUtils2.InterruptFlag flag, String source) throws FileUtils2.InterruptException {

        clearCacheForUri(
                Notes.notesUri,
                "cached=1", false, ClearType.CLEAR_TYPE_NOTE_HTML, cv, account,
                flag, "ProviderUtils.clearAllHtml");
        clearCacheForUri(
                LinkedNotes.linkedNotesUri,
                "cached=1", true, ClearType.CLEAR_TYPE_NOTE_HTML, cv, account,
                flag, "ProviderUtils.clearAllHtml");
    }

    /**
     * Clear the cache for all notes viewed earlier than watermark
     *
     * @param watermark time in milliseconds
     */
    public static boolean clearAllViewedEarlierThan(long watermark, Account2 account) {
        try {
            // Fresh ContentValues and a null flag, so InterruptException cannot occur here.
            return clearViewedEarlierThan(watermark, account, new ContentValues(), null,
                    "ProviderUtils.clearAllViewedEarlierThan");
        } catch (Exception e) {
            //InterruptException is never thrown without a flag
            return false;
        }
    }

    /**
     * Clears the data of clean, cached notes last viewed before watermark, personal notes outside
     * notebooks with offline=1 and linked notes by notOfflineNotebookSelection, keeping
     * thumbnails. The result is true when either pass's query returned a row. Only then are
     * never-viewed notes (last_viewed=0) cleared as well, and those results are ignored. Example:
     * watermark 1000 selects last_viewed values from 1 to 999.
     */
    public static boolean clearViewedEarlierThan(long watermark, Account2 account, ContentValues cv, FileUtils2.InterruptFlag interruptFlag, String msg) throws FileUtils2.InterruptException {
        boolean result = clearCacheForUri(Notes.notesUri, "cached=1 AND dirty=0 AND notebook_guid NOT IN (SELECT guid FROM notebooks WHERE offline=1) AND last_viewed>0 AND last_viewed<" + watermark,
                false, ClearType.CLEAR_TYPE_ALL_BUT_THUMBS, cv, account, interruptFlag, "ProviderUtils.clearCache");
        result |= clearCacheForUri(LinkedNotes.linkedNotesUri, notOfflineNotebookSelection + " AND last_viewed>0 AND last_viewed<" + watermark,
                true, ClearType.CLEAR_TYPE_ALL_BUT_THUMBS, cv, account, interruptFlag, "ProviderUtils.clearCache");

        // Do it again for un-viewed notes
        if (result) {
            clearCacheForUri(Notes.notesUri, "cached=1 AND dirty=0 AND notebook_guid NOT IN (SELECT guid FROM notebooks WHERE offline=1) AND last_viewed=0", false, ClearType.CLEAR_TYPE_ALL_BUT_THUMBS, cv, account, interruptFlag, "ProviderUtils.clearCache");
            clearCacheForUri(LinkedNotes.linkedNotesUri, notOfflineNotebookSelection + " AND last_viewed=0", true, ClearType.CLEAR_TYPE_ALL_BUT_THUMBS, cv, account, interruptFlag, "ProviderUtils.clearCache");
        }
        return result;
    }

    /**
     * Non-positive daysToKeep clears nothing and returns false. Example: 30 days gives 30 *
     * 86400000L = 2,592,000,000 ms. The L suffix keeps this in long, since it exceeds the int
     * maximum.
     */
    public static boolean clearViewedOlderThanDays(int daysToKeep, Account2 account) {
        if (daysToKeep > 0) {
            long curTime = System.currentTimeMillis();
            return clearAllViewedEarlierThan(curTime - (daysToKeep * 86400000L), account);
        } else {
            return false;
        }
    }

    public static void clearCache(final Context context, final Account2 account, final boolean clearThumbnail) {
        try {
            // A null flag means no interruption; exceptions are swallowed.
            clearCacheInternal(context, account, clearThumbnail, null);
        } catch (Exception e) {
            //InterruptException is never thrown without a flag
        }
    }

    /**
     * Clears the account's caches in a fixed order. It sends a storage broadcast, deletes both
     * trash directories, then clears note data, HTML, content of uncached notes and everything of
     * inactive notes. A null flag adds the thumbnail work. Search cleanup and a second storage
     * broadcast follow. A set flag can end the run with InterruptException at each check.
     */
    public static void clearCacheInternal(final Context context, final Account2 account, final boolean clearThumbnail,
                                          final FileUtils2.InterruptFlag flag) throws FileUtils2.InterruptException {
        Intent clearIntent = new Intent("com.obnevio.scannable.action.LOG_IN");
        // Free and total space are sent before clearing and again at the end, so receivers can
        // compare the two values.
        clearIntent.putExtra("free_mem", MemoryUtils.getAvailableSpace());
        clearIntent.putExtra("total_mem", MemoryUtils.getTotalSpace());
        ScannableIntentKt.sendScannableBroadcast(context, clearIntent);
        // Remove any existing trash directories
        try {
            FileUtils2.deleteDirectoryIfExists(new File(ServiceLocator.file().getNoteDirectory(false)));
        } catch (Exception e) {
            logger.error("clearCache::", e);
        }
        // Each checkAndThrow is a point where an interruptible run stops.
        FileUtils2.InterruptFlag.checkAndThrow(flag, "ProviderUtils.clearCache");
        try {
            FileUtils2.deleteDirectoryIfExists(new File(ServiceLocator.file().getThumbnailDirectory(false)));
        } catch (Exception e) {
            logger.error("clearCache::", e);
        }
        FileUtils2.InterruptFlag.checkAndThrow(flag, "ProviderUtils.clearCache");

        ContentValues cv = new ContentValues();
        // Personal
        clearCacheForUri(Uri.withAppendedPath(
                        com.evernote.publicinterface.ScannableUris.contentUri, "allnotes"),
                "cached=1 AND dirty=0 AND notebook_guid NOT IN (SELECT guid FROM notebooks WHERE offline=1)",
                false, ClearType.CLEAR_TYPE_NOTE_DATA, cv, account, flag,
                "ProviderUtils.clearCache");
        // Linked - notes of offline notebooks are kept
        clearCacheForUri(Uri.withAppendedPath(com.evernote.publicinterface.ScannableUris
                        .contentUri, "alllinkednotes"),
                notOfflineNotebookSelection, true, ClearType.CLEAR_TYPE_NOTE_DATA, cv, account,
                flag, "ProviderUtils.clearCache");
        // Clear the cached HTML of all notes
        clearAllHtml(account);
        FileUtils2.InterruptFlag.checkAndThrow(flag, "ProviderUtils.clearCache");

        // Notes not marked cached but clean only lose their cached flag and ENML file.
        clearCacheForUri(Notes.notesUri,
                "cached=0 AND dirty=0", false,
                ClearType.CLEAR_TYPE_CONTENT, cv, account, flag, "ProviderUtils.clearCache");
        clearCacheForUri(LinkedNotes.linkedNotesUri,
                "cached=0 AND dirty=0", true,
                ClearType.CLEAR_TYPE_CONTENT, cv, account, flag, "ProviderUtils.clearCache");
        // Inactive notes use a null selection, so every inactive note is fully cleared, including
        // snippets and thumbnail.
        clearCacheForUri(Uri.withAppendedPath(Notes.notesUri, "inactive"),
                null, false,
                ClearType.CLEAR_TYPE_ALL, cv, account, flag, "ProviderUtils.clearCache");
        clearCacheForUri(Uri.withAppendedPath(LinkedNotes.linkedNotesUri, "inactive"),
                null, true,
                ClearType.CLEAR_TYPE_ALL, cv, account, flag, "ProviderUtils.clearCache");

        // Thumbnail work runs only without a flag, so interruptible callers never touch the
        // thumbnail store.
        if (flag == null) {
            // Remove the thumbnail databases in the background
            Thread kratiClear;
            kratiClear = new Thread(new Runnable() {
                @Override
                public void run() {
                    logger.debug("clearing krati if it exits");
                    // Moves the personal and linked thumbdb directories to trash and deletes them
                    // on this background thread.
                    removeThumbnailDbForUser(account.getId());
                }
            });
            kratiClear.start();
            // Clears CacheManager at once, while the thread above may still be running.
            CacheManager.getInstance().clear();
            // if remove thumbnails are requested
            if (clearThumbnail) {
                try {
                    logger.debug("removing thumbnails");
                    Thread thumbClear;
                    // delete the files in background so the caller isn't blocked
                    thumbClear = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            List<File> directoriesToDelete = new ArrayList<File>();
                            try {

                                // Close and rename run under the ThumbnailStoreManager class lock,
                                // so code that also locks that class sees them as one step.
                                synchronized (ThumbnailStoreManager.class) {
                                    logger.debug("closing thumbnail cache");
                                    ThumbnailStoreManager.closeDataStore(account);

                                    logger.debug("deleting thumbnail store, rename to trash");
                                    collectThumbnailStoreFiles(account, directoriesToDelete);
                                }
                                logger.debug("deleting thumbnail directory");

                            } catch (Throwable t) {
                                logger.error("clearache:d", t);
                            }

                            try {
                                deleteFiles(directoriesToDelete);
                            } catch (Throwable t) {
                                logger.error("clearache:delete thumb dir", t);
                            }
                        }
                    });

                    thumbClear.start();
                } catch (Throwable t) {
                    logger.error("clearache:clearing thumbcache", t);
                }
                // Removes the THUMBNAIL_DB_CORRUPTED preference, a different key from the ones
                // getThumbnailDataStore reads.
                PreferenceStore.getPreferences(Evernote.getAppContext())
                        .edit().remove("THUMBNAIL_DB_CORRUPTED").commit();
                logger.debug("removed thumbnail corrupted pref if exists");
                // Sent right after the thumbnail thread starts, not after it finishes.
                SyncService.onThumbnailsCleared();
            } else {
                Thread thumbCompact;
                thumbCompact = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            logger.debug("not removing thumbnails, but compacting");
                            // With thumbnails kept, the store is compacted on its own thread and
                            // errors are logged.
                            ThumbnailStoreManager.compactDataStore(account);
                        } catch (Throwable t) {
                            logger.error("clearCache:compaction", t);
                        }
                    }
                });
                thumbCompact.start();
            }
        }

        // Runs whether or not a flag was passed.
        SearchIndexManager.INSTANCE.cleanSearchDB(account);

        clearIntent = new Intent("com.obnevio.scannable.action.LOG_IN");
        clearIntent.putExtra("free_mem", MemoryUtils.getAvailableSpace());
        clearIntent.putExtra("total_mem", MemoryUtils.getTotalSpace());
        ScannableIntentKt.sendScannableBroadcast(context, clearIntent);
    }

    public static void clearLinkedNotebookCache(Context context, Account2 account, List<String> linkedNotebookGuids) {
        // Example: guids [x, y] give notebook_guid IN ("x","y"); only cached, clean notes lose
        // their .dat and .recodata files.
        String filter = "cached=1 AND dirty=0 AND notebook_guid IN " +
                "(\"" + TextUtils.join("\",\"", escapeQuoted(linkedNotebookGuids)) + "\")";

        try {
            clearCacheForUri(Uri.withAppendedPath(com.evernote.publicinterface
                            .ScannableUris.contentUri, "alllinkednotes"),
                    filter, true, ClearType.CLEAR_TYPE_NOTE_DATA, null, account, null,
                    "ProviderUtils.clearCachedNotebook");
        } catch (Exception e) {
            //InterruptException is never thrown without a flag
        }
    }

    /**
     * Resets the note's cached flag through the sync clock and deletes the note's ENML file if
     * present; isLinked selects the ENML path.
     */
    private static void clearContentForNote(String guid, boolean isLinked, ContentValues cv, Account2 account) throws Exception {
        cv.clear();
        cv.put("cached", false);
        account.getSyncClock().update(Uri.withAppendedPath(Notes.notesUri, guid), cv, null, null);

        File noteFile = new File(account.getNoteProvider().getEnmlPath(guid, isLinked, false, false));

        if (noteFile.exists()) {
            noteFile.delete();
        }
    }

    /**
     * Resets cached and reco_cached on the note's resources and deletes matching files directly in
     * the note directory. A null filter is replaced by the NOTE_DATA filter, which matches .dat
     * and .recodata.
     */
    private static void clearNoteDataResources(String noteGuid, boolean isLinked,
                                               FileFilter filter2, ContentValues cv, Account2 account) throws Exception {
        if (filter2 == null) {
            filter2 = ProviderUtils.createFileFilterForType(ClearType.CLEAR_TYPE_NOTE_DATA);
        }
        File noteDir = new File(account.getNoteProvider().getNotePath2(noteGuid, isLinked, false));

        cv.clear();

        cv.put("cached", false);
        cv.put("reco_cached", false);
        account.getSyncClock().update(Uri.withAppendedPath(isLinked ? LinkedNotes
                .linkedNotesUri : Notes.notesUri, noteGuid + "/" + "resources"), cv, null, null);

        deleteFilesInDirectory(noteDir, filter2);
    }

    public static void clearCachedNotebook(Context context, Account2 account, List<String> guids) {
        // Personal counterpart of clearLinkedNotebookCache: same filter form against the allnotes
        // URI.
        String filter = "cached=1 AND dirty=0 AND notebook_guid IN " +
                "(\"" + TextUtils.join("\",\"", escapeQuoted(guids)) + "\")";
        try {
            clearCacheForUri(Uri.withAppendedPath(
                            com.evernote.publicinterface.ScannableUris.contentUri, "allnotes"),
                    filter, false, ClearType.CLEAR_TYPE_NOTE_DATA, null, account, null,
                    "ProviderUtils.clearCachedNotebook");
        } catch (Exception e) {
            //InterruptException is never thrown without a flag
        }
    }

    /**
     * Applies the ClearType action to each note selected by uri and selection. Returns false when
     * the query throws or returns no rows, and true when at least one row was found, even if a
     * per-note error stopped the loop early. A null cv is replaced by a new one, and the same cv
     * is reused for each note.
     */
    public static boolean clearCacheForUri(Uri uri, String selection, boolean isLinked, ClearType
            type, ContentValues cv, Account2 account, FileUtils2.InterruptFlag interruptFlag, String sourceTag) throws FileUtils2.InterruptException {

        boolean result = true;
        Cursor c = null;
        if (cv == null) {
            cv = new ContentValues();
        }
        // Null for ALL, ALL_BUT_THUMBS and CONTENT, which the branches below handle without a
        // filter.
        FileFilter filter2 = ProviderUtils.createFileFilterForType(type);
        try {
            c = account.getTagProvider().query(uri, new String[]{"guid"}, selection, null, null);
            if (c != null && c.moveToFirst()) {
                try {
                    do {
                        String guid = c.getString(0);
                        try {
                            EditLockManager.getInstance().lockEditing(guid);
                            // Checked per note because several selections, such as the inactive
                            // and HTML passes, do not filter on dirty.
                            if (!isNoteDirty(account, guid, isLinked)) { // only if it isn't dirty
                                if (type == ClearType.CLEAR_TYPE_ALL_BUT_THUMBS) {
                                    clearNoteCache(guid, isLinked, false, cv, account);
                                } else if (type == ClearType.CLEAR_TYPE_ALL) {
                                    clearNoteCache(guid, isLinked, true, cv, account);
                                } else if (type == ClearType.CLEAR_TYPE_CONTENT) {
                                    clearContentForNote(guid, isLinked, cv, account);
                                } else if (type == ClearType.CLEAR_TYPE_NOTE_DATA) {
                                    clearNoteDataResources(guid, isLinked, filter2, cv, account);
                                } else if (filter2 != null) {
                                    File noteDir = new File(account.getNoteProvider().getNotePath2(guid,
                                            isLinked, false));
                                    deleteFilesInDirectory(noteDir, filter2);
                                }
                            }
                        } finally {
                            // Released in finally even when clearing throws, so the note can be
                            // edited again.
                            EditLockManager.getInstance().unlockEditing2(guid);
                        }
                        // With a set flag, clearing stops after the current note.
                        FileUtils2.InterruptFlag.checkAndThrow(interruptFlag, "ProviderUtils.clearCache");
                    } while (c.moveToNext());
                } catch (Exception ex) {
                    // a failure while clearing stops the loop, the query itself succeeded
                }
            } else {
                result = false;
            }
        } catch (Exception e) {
            result = false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // One more interrupt check after the cursor is closed, tagged with the caller's sourceTag.
        FileUtils2.InterruptFlag.checkAndThrow(interruptFlag, sourceTag);
        return result;
    }

    public static void clearEnmlForNote(Account2 account, String guid, boolean isLinked) {

        // Deletes .enml files from the note and draft directories, skipping dirty notes.
        FileFilter enmlFilter = ProviderUtils.createFileFilterForType(ClearType.CLEAR_TYPE_NOTE_ENML);
        clearFilesForNote(account, guid, isLinked, enmlFilter);
    }

    /**
     * Clear files from the note and its draft directory based on filter, unless the note is dirty
     */
    private static void clearFilesForNote(Account2 account, String guid, boolean isLinked, FileFilter filter) {
        try {
            // Lock taken before the dirty check and released in finally, even when the lookup
            // fails.
            EditLockManager.getInstance().lockEditing(guid);
            if (!isNoteDirty(account, guid, isLinked)) {
                String noteDirPath = account.getNoteProvider().getNotePath2(guid, isLinked, false);
                deleteFilesInDirectory(new File(noteDirPath), filter);
                // Draft files sit in a draft subdirectory that the non-recursive delete above does
                // not reach.
                deleteFilesInDirectory(new File(noteDirPath + "/" + "draft"), filter);
            }
        } catch (Exception ex) {
            logger.error("clearEnml::", ex);
        } finally {
            try {
                EditLockManager.getInstance().unlockEditing2(guid);
            } catch (IOException ex) {

            }
        }
    }

    /**
     * Resets the note's cached flag, then its resources' cached and reco_cached flags, and deletes
     * the whole note directory plus its parent when that is left empty. With clearAll, the note's
     * snippets and thumbnail are also deleted. cv is cleared before each update, so values from
     * earlier calls do not leak in.
     */
    static void clearNoteCache(String noteGuid, boolean isLinked, boolean clearAll, ContentValues cv, Account2 account) throws Exception {
        cv.clear();
        cv.put("cached", false);
        account.getSyncClock().update(Uri.withAppendedPath(isLinked ? LinkedNotes
                .linkedNotesUri : Notes.notesUri, noteGuid), cv, null, null);
        // reset the resources as well
        cv.clear();
        cv.put("cached", false);
        cv.put("reco_cached", false);
        account.getSyncClock().update(Uri.withAppendedPath(isLinked ? LinkedNotes
                .linkedNotesUri : Notes.notesUri, noteGuid + "/" + "resources"), cv, null, null);

        if (clearAll) {
            account.getAccountFacade().delete(NotebookSnippets.snippetsUri, "note_guid" + "=?",
                    new String[]{noteGuid});
        }

        File dir = new File(account.getNoteProvider().getNotePath2(noteGuid, isLinked, false));
        FileUtils2.deleteDirectoryIfExists(dir);

        File notebookDir = dir.getParentFile();

        //check if the notebook directory is empty
        if (notebookDir != null) {
            String[] contentList = notebookDir.list();
            if (contentList != null && contentList.length <= 0) {
                notebookDir.delete();
            }
        }

        if (clearAll) {
            deleteThumbnail(noteGuid, isLinked, account);
        }
    }

    /**
     * Removes the account's on-disk data if its resource directory exists. The user object file,
     * user directory, thumbnail store and resource type directory 0 are moved to trash, whose
     * contents are then deleted on this thread. The trash directories themselves are deleted on a
     * new thread. Every failure is logged, not thrown.
     */
    public static void clearEvernoteSDcardDir2(Account2 account) {
        try {
            File userDir = new File(ServiceLocator.file()
                    .getResourceDirectory(account.getId(), false));

            if (!userDir.exists()) {
                return;
            }
            // A null trash list: these entries are found again by cleanTrashes2 through the trash
            // directories.
            moveFileToTrash(EvernoteSession.getUserObjectFile(account.getId()), null);

            moveFileToTrash(userDir, null);
            collectThumbnailStoreFiles(account, null);

            // also move the external directory to trash
            try {
                moveFileToTrash(new File(ServiceLocator.file().getResourceTypeDirectory(0)), null);
            } catch (Exception e) {
                logger.error("clearEvernoteSDcardDir()::", e);
            }

            // Synchronous, so the trash contents are gone before the trash directories are queued
            // below.
            cleanTrashes2(true);

            List<File> directoriesToDelete = new ArrayList<File>();
            try {
                directoriesToDelete.add(new File(ServiceLocator.file().getNoteDirectory(false)));
            } catch (Exception e) {
                logger.error("clearEvernoteSDcardDir()::", e);
            }
            try {
                directoriesToDelete.add(new File(ServiceLocator.file().getThumbnailDirectory(false)));
            } catch (Exception e) {
                logger.error("clearEvernoteSDcardDir()::", e);
            }
            deleteFilesInBackground(directoriesToDelete);
        } catch (Exception e) {
            logger.error("clearEvernoteSDcardDir::", e);
        }
    }

    /**
     * Deletes the note's cached html files from the note and draft directories.
     *
     * @param noteGuid
     * @param isLinked
     */
    public static void clearHtml(Account2 account, String noteGuid, boolean isLinked) {

        try {
            // Unlike clearEnmlForNote no dirty check is made, so HTML files are removed for every
            // note; the lock is released in finally.
            EditLockManager.getInstance().lockEditing(noteGuid);
            FileFilter filter = ProviderUtils.createFileFilterForType(ClearType.CLEAR_TYPE_NOTE_HTML);
            String noteDirPath = account.getNoteProvider().getNotePath2(noteGuid, isLinked, false);
            deleteFilesInDirectory(new File(noteDirPath), filter);
            deleteFilesInDirectory(new File(noteDirPath + "/" + "draft"), filter);
        } catch (Exception e) {
            logger.error("clearHtml::", e);
        } finally {
            try {
                EditLockManager.getInstance().unlockEditing2(noteGuid);
            } catch (IOException ex) {

            }
        }
    }


    /**
     * Builds the suffix filter for a ClearType, or null for ALL, ALL_BUT_THUMBS and CONTENT.
     * Example: under NOTE_DATA, page.dat and page.recodata are accepted and page.html is not. A
     * null file is never accepted.
     */
    private static FileFilter createFileFilterForType(final ClearType clearType) {
        if (clearType == ClearType.CLEAR_TYPE_ALL || clearType == ClearType.CLEAR_TYPE_ALL_BUT_THUMBS) {
            return null;
        }
        if (clearType == ClearType.CLEAR_TYPE_CONTENT) {
            return null;
        }
        return new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (file == null) {
                    return false;
                } else {
                    String name = file.getName();
                    if (clearType == ClearType.CLEAR_TYPE_NOTE_DATA) {
                        return (name.endsWith(".dat") || name.endsWith(".recodata"));
                    } else if (clearType == ClearType.CLEAR_TYPE_NOTE_ENML) {
                        return (name.endsWith(".enml"));
                    } else if (clearType == ClearType.CLEAR_TYPE_NOTE_HTML) {
                        return (name.endsWith(".html"));
                    }
                    return false;
                }
            }
        };
    }

    /**
     * Moves the personal and linked thumbdb directories of the user's resource directory to trash
     * and deletes them on the calling thread. Each step has its own try, so one failure does not
     * stop the others.
     */
    static void removeThumbnailDbForUser(int userId) {
        List<File> directoriesToDelete = new ArrayList<File>();

        try {
            File kratiDir = new File(ServiceLocator.file().getResourceDirectory(userId, false)
                    + "/thumbdb");
            if (kratiDir.exists()) {
                moveFileToTrash(kratiDir, directoriesToDelete);
            }
        } catch (Throwable t) {
            logger.error("remove personal", t);
        }

        try {
            File kratiDir = new File(ServiceLocator.file().getResourceDirectory(userId, false)
                    + "/linked" + "/thumbdb");
            if (kratiDir.exists()) {
                moveFileToTrash(kratiDir, directoriesToDelete);
            }
        } catch (Throwable t) {
            logger.error("remove linked", t);
        }

        try {
            deleteFiles(directoriesToDelete);
        } catch (Throwable t) {
            logger.error("remove tmp", t);
        }
    }

    /**
     * Removes the guid's entry through validateBytes and reports its result as success. On success
     * the CacheManager entry is invalidated, so a stale copy is not served. No store or any
     * Throwable gives false.
     */
    public static boolean deleteThumbnail(String guid, boolean isLinked, Account2 account) {

        ImageDecoder db = getThumbnailDataStore(isLinked, account);
        if (db == null) {
            logger.error("ThumbnailDb is null!");
            return false;
        }
        boolean isSuccessful = false;
        try {
            isSuccessful = db.validateBytes(guid.getBytes());
            if (isSuccessful) {
                CacheManager.getInstance().invalidate(guid);
            }
        } catch (Throwable ex) {
            logger.error("Cannot delete thumbnail:" + guid, ex);
        }
        return isSuccessful;
    }


    /**
     * Reads the thumbnail from the personal path of the store; no store or any Throwable,
     * including OutOfMemoryError, gives null.
     */
    public static Bitmap getThumbnailBitmap(String guid, Account2 account) {
        try {
            ImageDecoder db = getThumbnailStore(account);
            if (db == null) {
                logger.debug("no thumbnail db");
                return null;
            }
            return db.decodeBitmap(guid.getBytes());
        } catch (Throwable ex) {
            logger.error("Cannot get thumbnail." + guid, ex);
            return null;
        }
    }


    public static ImageDecoder getThumbnailStore(Account2 account) {
        // isLinked false, so recovery follows the once-only preference flag.
        return getThumbnailDataStore(false, account);
    }


}
