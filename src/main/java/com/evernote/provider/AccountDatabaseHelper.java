/*
 * Opens, creates and upgrades the SQLite file that holds one account's data, and decides where on
 * the device that file lives. getInstance3 checks removable-storage state, tries the internal
 * Evernote.db, and resolves or creates a path before it builds a helper at schema version 132.
 * From then on SQLiteOpenHelper drives onCreate, onUpgrade and onOpen through getWritableDatabase,
 * which wraps opening in openWritableDatabase's error recovery and corruption handling. The
 * account's stored database path and "db created" flag are the shared state: path resolution,
 * corruption handling, onCreate and a failed early upgrade all read or rewrite them. Most legacy
 * upgrade steps rebuild a table by creating a new layout, copying rows by position, dropping the
 * old table and renaming, all inside one transaction, before newer steps are handed to
 * EvernoteDatabaseUpgradeHelper.
 */
package com.evernote.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import app.account.ReminderScheduler;
import app.velvitra.db.VelviTraMemberSchema;
import app.velvitra.db.VelviTraNoteSchema;
import app.velvitra.db.VelviTraNotebookSchema;
import app.velvitra.db.VelviTraSchema;
import app.db.SdCardManager;
import app.diagnostics2.DebugTrace;
import app.errors.MessageException;
import app.scan.ScannableIntentKt;
import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.PreferenceStore;
import com.evernote.android.multishotcamera.R;
import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.NotebookFlags;
import com.evernote.client.StorageMigrationJob;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.offlineSearch.OfflineSearchQueries;
import com.evernote.provider.dbupgrade.DataLossReportsTableUpgrade;
import com.evernote.provider.dbupgrade.DuplicateRemoteNotebooksTableUpgrade;
import com.evernote.provider.dbupgrade.EvernoteDatabaseUpgradeHelper;
import com.evernote.provider.dbupgrade.IdentitiesTableUpgrade;
import com.evernote.provider.dbupgrade.LinkedNotesTableUpgrade;
import com.evernote.provider.dbupgrade.LinkedTagsTableUpgrade;
import com.evernote.provider.dbupgrade.MessageAttachmentsTableUpgrade;
import com.evernote.provider.dbupgrade.MessageThreadChangesTableUpgrade;
import com.evernote.provider.dbupgrade.MessageThreadParticipantsTableUpgrade;
import com.evernote.provider.dbupgrade.MessageThreadsTableUpgrade;
import com.evernote.provider.dbupgrade.MessagesTableUpgrade;
import com.evernote.provider.dbupgrade.NotebooksTableUpgrade;
import com.evernote.provider.dbupgrade.NotesTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundMessageAttachmentsTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundMessageThreadChangesTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundMessageThreadsTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundMessagesTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundReshareRecipientsTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundThreadContactsTableUpgrade;
import com.evernote.provider.dbupgrade.RemoteNotebooksTableUpgrade;
import com.evernote.provider.dbupgrade.SavedSearchesTableUpgrade;
import com.evernote.provider.dbupgrade.SearchDefinitionsTableUpgrade;
import com.evernote.provider.dbupgrade.SearchHistoryTableUpgrade;
import com.evernote.provider.dbupgrade.SharedNotebookTableUpgrade;
import com.evernote.provider.dbupgrade.SharedNotesTableUpgrade;
import com.evernote.provider.dbupgrade.StringGroupingLookupTableUpgrade;
import com.evernote.provider.dbupgrade.SyncStateTableUpgrade;
import com.evernote.provider.dbupgrade.TaskNoteTableUpgrade;
import com.evernote.provider.dbupgrade.TaskTableUpgrade;
import com.evernote.provider.dbupgrade.UploadStateTableUpgrade;
import com.evernote.provider.dbupgrade.UserInfoTableUpgrade;
import com.evernote.provider.dbupgrade.UserProfileTableUpgrade;
import com.evernote.provider.dbupgrade.WorkspaceMembershipTableUpgrade;
import com.evernote.provider.dbupgrade.WorkspaceToNotebookTableUpgrade;
import com.evernote.provider.dbupgrade.WorkspacesTableUpgrade;
import com.evernote.storage.StorageHelper2;
import com.evernote.ui.SmartNotebookSettingsActivity;
import com.evernote.util.CollectionUtils;
import com.evernote.util.DebugConfig;
import com.evernote.util.FileUtils2;
import com.evernote.util.SearchUtils;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SneakyThrow;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.websocket.db.WebsocketTable;
import data.CacheDataKey;
import data.ResourceType;
import encoding.Base64Util;
import label.ItemLabel;
import logging2.TagLogger;
import model.codes.SharePrivilege;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Each instance is bound to one database file path and one account, and is normally obtained
 * through getInstance3 after that path has been validated. The two final fields below are its only
 * instance state; everything else is static or lives in the account info and preferences.
 */
public class AccountDatabaseHelper extends SQLiteOpenHelper {

    private static final TagLogger logger = TagLogger.forClass(AccountDatabaseHelper.class);

    /**
     * The application context is kept rather than the caller's, because it is used later from
     * framework callbacks and background paths for strings, preferences and broadcasts, long after
     * the caller may be gone.
     */
    @NonNull
    private final Context appContext;
    /**
     * The account whose info supplies the stored path and the "db created" flag. Open, create and
     * upgrade each check account.isInvalidated() before touching the file.
     */
    @NonNull
    private final Account2 account;

    /**
     * Uses the same column builder as upgradeSyncErrorsTable's temporary table, so fresh installs
     * and upgraded databases end up with the same sync_errors layout.
     */
    private static void createSyncErrorsTable(SQLiteDatabase db) {
        createSyncErrorsTableNamed(db, "sync_errors");
    }

    /**
     * Single-column table holding one usn. With initialize true one row of usn 0 is inserted;
     * because the CREATE is IF NOT EXISTS but the insert is not, calling this twice with true
     * leaves two rows. upgradeUsnState passes false because it fills the table by copying from
     * sync_state instead.
     */
    private void createUsnStateTable(SQLiteDatabase db, String tableName, boolean initialize) throws SQLException {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "usn INTEGER NOT NULL" + ");");
        if (initialize) {
            final ContentValues cv = new ContentValues();
            cv.put("usn", 0);
            db.insert(tableName, null, cv);
        }
    }

    /**
     * Records guid renames: each row pairs an old guid with its replacement and the usn at which
     * the change happened, with an autoincrement _id to keep insertion order.
     */
    private static void createGuidUpdatesTable(SQLiteDatabase db) throws SQLException {
        db.execSQL("CREATE TABLE IF NOT EXISTS guid_updates (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "usn INTEGER NOT NULL," + "new_guid VARCHAR(36) NOT NULL," + "old_guid VARCHAR(36) NOT NULL" + ");");
    }

    /**
     * Builds the complete current schema for an empty file; onCreate is the caller here. Most
     * builders use IF NOT EXISTS, but createSearchResultsTable does not, so running this on a file
     * that already has search_results throws. Order matters for smart tags:
     * createSmartTagsTableNamed counts rows in tags_table, so createTagsTable must run first.
     */
    public static void createAllTables(SQLiteDatabase db) {
        WorkspaceToNotebookTableUpgrade.createTable(db);
        WorkspacesTableUpgrade.createTable(db);
        WorkspaceMembershipTableUpgrade.createTable(db);
        UploadStateTableUpgrade.createTable(db);
        StringGroupingLookupTableUpgrade.createTable(db);
        SearchDefinitionsTableUpgrade.createTable(db);
        createSearchResultsTable(db);
        NotebooksTableUpgrade.createTable(db);
        SavedSearchesTableUpgrade.createTable(db);
        SearchHistoryTableUpgrade.createTable(db);
        // Must come before ensureSmartTagsTable further down, whose builder runs SELECT COUNT(*)
        // on tags_table and would fail if the table were missing.
        createTagsTable(db);
        createErrorLogTable(db);
        NotesTableUpgrade.createTable(db);
        createNoteTagTable(db);
        createResourcesTable(db);
        createGuidUpdatesTable(db);
        RemoteNotebooksTableUpgrade.createTable(db);
        LinkedNotesTableUpgrade.createTable(db);
        LinkedTagsTableUpgrade.createTable(db);
        createLinkedNoteTagTable(db);
        createLinkedResourcesTable(db);
        createLinkedSearchHistoryTable(db);
        SyncStateTableUpgrade.createTable(db);
        createSyncErrorsTable(db);
        DataLossReportsTableUpgrade.createTable(db);
        // Any failure here is swallowed inside the builder, so the remaining tables are still
        // created even if the full-text table cannot be.
        createSearchIndexTable(db);
        createNoteAttribsMapTable(db);
        createLinkedNoteAttribsMapTable(db);
        createResourceAppDataTable(db);
        createLinkedResourceAppDataTable(db);
        createShortcutsTable(db);
        createShortcutsLogTable(db);
        createSnippetsTable(db);
        // Creates smart_tags_table and inserts one default row per sticker id; tags_table already
        // exists at this point.
        ensureSmartTagsTable(db);
        UserInfoTableUpgrade.createTable(db);
        SharedNotebookTableUpgrade.createTable(db);
        IdentitiesTableUpgrade.createTable(db);
        MessageAttachmentsTableUpgrade.createTable(db);
        MessagesTableUpgrade.createTable(db);
        MessageThreadParticipantsTableUpgrade.createTable(db);
        MessageThreadsTableUpgrade.createTable(db);
        MessageThreadChangesTableUpgrade.createTable(db);
        OutboundMessageThreadsTableUpgrade.createTable(db);
        OutboundMessagesTableUpgrade.createTable(db);
        OutboundMessageAttachmentsTableUpgrade.createTable(db);
        OutboundThreadContactsTableUpgrade.createTable(db);
        UserProfileTableUpgrade.createTable(db);
        SharedNotesTableUpgrade.createTable(db);
        OutboundMessageThreadChangesTableUpgrade.createTable(db);
        OutboundReshareRecipientsTableUpgrade.createTable(db);
        DuplicateRemoteNotebooksTableUpgrade.createTable(db);
        TaskTableUpgrade.createTable(db);
        VelviTraSchema.createTable(db);
        VelviTraNotebookSchema.createTable(db);
        VelviTraNoteSchema.createTable(db);
        VelviTraMemberSchema.createTable(db);
        WebsocketTable.INSTANCE.createDefaultTable(db);
        TaskNoteTableUpgrade.createTable(db);
    }

    /**
     * Builds the linked-note thumbnail layout: note_guid, mime_type, usn, linked_notebook_guid,
     * download_failure_count, keyed on (linked_notebook_guid, note_guid). upgradeThumbnails fills
     * it with a positional INSERT ... SELECT, so this column order must match that SELECT list.
     */
    private static void createNotesTableNamed(SQLiteDatabase db, String tableName) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "note_guid VARCHAR(36) NOT NULL,"
                + "mime_type VARCHAR(256)," + "usn INTEGER NOT NULL," + "linked_notebook_guid VARCHAR(36) NOT NULL,"
                + "download_failure_count INTEGER NOT NULL," + "PRIMARY KEY (linked_notebook_guid,note_guid)" + ");");
    }

    /**
     * Tag names are UNIQUE under SQLite's default case-sensitive comparison, so "X" and "x" can
     * both be stored. That is why initSmartTags and upgradeTagDuplicates look tags up with COLLATE
     * NOCASE.
     */
    private static void createTagsTable(SQLiteDatabase db) throws SQLException {
        db.execSQL("CREATE TABLE IF NOT EXISTS tags_table (" + "guid VARCHAR(36) PRIMARY KEY,"
                + "parent_guid VARCHAR(36)," + "name VARCHAR(100) NOT NULL UNIQUE," + "usn INTEGER NOT NULL,"
                + "dirty INTEGER NOT NULL" + ");");
    }

    /**
     * Protected for normal use and public only for tests; production code goes through
     * getInstance3, which validates the path first.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public AccountDatabaseHelper(@NonNull Context context, @NonNull Account2 account,
            String accountDbFullPathName) {
        // Version 132 is compared by SQLiteOpenHelper with the file's stored user_version to
        // choose onCreate or onUpgrade. A full path is passed as the name, so the file is opened
        // at that path rather than in the default databases directory; no CursorFactory is used.
        super(context.getApplicationContext(), accountDbFullPathName, null, 132);
        appContext = context.getApplicationContext();
        this.account = account;
    }

    /**
     * Makes a fresh, never-used file name under the account's resource directory. With root "/r"
     * and a clock of 1234 ms the result is "/r/.external-1234-Evernote.db", so a path made after a
     * repair cannot reuse the deleted file's name. An empty root throws an IOException with no
     * message.
     */
    @NonNull
    private static String newExternalDbPath(AppAccountInfo accountInfo) throws IOException {
        final String rootPath = ServiceLocator.file().getResourceDirectory(accountInfo.getAccountType(), true);

        if (TextUtils.isEmpty(rootPath)) {
            throw new IOException();
        }
        return rootPath + "/.external-" + System.currentTimeMillis() + "-Evernote.db";
    }

    /**
     * Get the stored path to the on-device File that contains the data for the logged in Evernote account.
     *
     * If no path is stored, a new path on external storage is returned.
     *
     * @param context context
     * @param accountInfo info for account that is logged in
     * @return path for the account's data file
     * @throws IOException if the stored file is on unmounted removable storage, or a new file path could not be
     * generated
     * @throws MessageException if the stored file path no longer exists or is not readable
     */
    @NonNull
    public static String resolveDbFilePath(Context context, AppAccountInfo accountInfo)
            throws IOException, MessageException {
        // Only logs the internal files directory and the external root as context for the lookup
        // below.
        logger.debug("getDBFilePath()::++++ internal = " + context.getFilesDir().getPath()
                + ", external = " + ServiceLocator.file().getRootDirectory());

        // Stored path from the account info; empty or null means no database file has been
        // recorded yet.
        String lastDbFilePath = accountInfo.getLastDBFilePath();
        logger.debug("getDBfilePath()::++++++++++++++++lastFilePath from preferences" + lastDbFilePath);

        if (!TextUtils.isEmpty(lastDbFilePath)) {

            File dbFile = new File(lastDbFilePath);
            // A missing file raises MessageException, not IOException. getInstance3 catches only
            // MessageException and answers it with corruption handling and a new path, so this is
            // the branch that leads to a rebuild.
            if (!dbFile.exists()) {
                String errorString = "getDBfilePath()::++++++++++++++++lastFilePath not found: " + lastDbFilePath;
                logger.error(errorString);
                DebugTrace.logWarning(errorString);
                throw new MessageException();
            }

            // Reached only after File.exists() has already returned true. An unmounted removable
            // volume gives IOException, which getInstance3 does not catch, so no repair or path
            // reset happens on this branch.
            if (StorageHelper2.isOnRemovableStorage(context, lastDbFilePath) && !SdCardManager.isSdCardMountedIn(
                    context)) {
                throw new IOException();
            }

            // An existing but unreadable file is handled like a missing one: MessageException,
            // which starts repair in getInstance3.
            if (!dbFile.canRead()) {
                String errorString = "getDBfilePath()::++++++++++++++++lastFilePath not readable: " + lastDbFilePath;
                logger.error(errorString);
                DebugTrace.logWarning(errorString);
                throw new MessageException();
            }

            // We were able to read the file, so return its path.
            logger.debug("getDBfilePath()::++++++++++++++++lastFilePath exists: " + lastDbFilePath + ", size = "
                    + dbFile.length() / 1000 + "kB");
            // Returns the stored path unchanged; no flags are touched on this branch.
            return lastDbFilePath;

        } else {
            // No stored path, so build a new external db path for this account.
            final String newDBPath = newExternalDbPath(accountInfo);
            // Clearing the flag makes the next onCreate for this path a normal first creation
            // rather than the "platform deleted the database" case.
            accountInfo.setDbCreated(false);
            logger.info("getDBfilePath()::newDBPath=" + newDBPath);
            return newDBPath;
        }
    }

    /**
     * Returns SQLite's journal mode text, for example "wal" or "delete". Only
     * SQLiteDatabaseLockedException is absorbed, and it makes the method return an empty string;
     * other SQLite errors propagate. The statement is closed on every exit.
     */
    public static String queryJournalMode(SQLiteDatabase database) {
        SQLiteStatement journalModeStatement = null;
        try {
            // PRAGMA journal_mode
            journalModeStatement = database.compileStatement("PRAGMA journal_mode");
            String journalMode = journalModeStatement.simpleQueryForString();
            return journalMode;
        } catch (SQLiteDatabaseLockedException ex) {
        } finally {
            if (journalModeStatement != null) {
                journalModeStatement.close();
            }
        }

        // Reached only after the locked-database catch.
        return "";
    }

    public static long querySynchronousMode(SQLiteDatabase database) {
        SQLiteStatement synchronousModeStatement = null;
        try {
            // PRAGMA synchronous
            synchronousModeStatement = database.compileStatement("PRAGMA synchronous");
            long synchronousMode = synchronousModeStatement.simpleQueryForLong();
            return synchronousMode;
        } finally {
            if (synchronousModeStatement != null) {
                synchronousModeStatement.close();
            }
        }
    }

    /**
     * Recovers after a database has been judged corrupt or lost. It optionally deletes the file
     * and its rollback journal and clears the stored path, then resets the created flag, sync
     * state and the account's card directory and requests a sync. It returns true only when a file
     * still exists at the stored path on removable storage; onCreate uses that to stop creating
     * tables. The finally block always tries to notify through sendScannableBroadcast and to
     * report an exception.
     */
    private static boolean handleDbCorruption(Context context, boolean removeCorruptDatabase, Account2 account) {
        try {
            Tracker.trackEvent("internal_android_exception", "ENDBHelper", "handleDBCorruption", 0L);
            boolean result = false;
            logger.error("handleDBCorruption()!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

            // Only getInstance3 and openWritableDatabase pass true. onCreate passes false because
            // the framework has already replaced the file it is about to fill.
            if (removeCorruptDatabase) {
                logger.debug("Trying to delete corrupt DB");
                Tracker.trackEvent("internal_android_exception", "ENDBHelper", "corruptDBDeletion", 0L);

                try {
                    String dbFilePath = account.getAccountInfo().getLastDBFilePath();
                    if (dbFilePath != null) {
                        File corruptDB = new File(dbFilePath);
                        if (corruptDB.exists()) {
                            corruptDB.delete();
                            logger.debug("Deleted corrupt DB");
                        }

                        // SQLite's rollback journal sits next to the database as path +
                        // "-journal"; a leftover journal would be replayed against a new file of
                        // the same name.
                        File journal = new File(dbFilePath + "-journal");
                        if (journal.exists()) {
                            journal.delete();
                            logger.debug("Deleted corrupt DB journal");
                        }
                    }
                } catch (Exception exception3) {
                    logger.error("Error while trying to delete corrupt DB");
                } finally {
                    // Runs even when deletion throws, so the stored path and created flag are
                    // cleared whatever happened to the files; its own failures are ignored.
                    try {
                        AccountDatabaseHelper.resetDbFilePath(account.getAccountInfo());
                    } catch (Exception exception4) {
                    }

                }
            }

            // Evaluated after the reset above. With removeCorruptDatabase true and a successful
            // reset the path is null, so this is false and the method returns false.
            boolean dbFileExists = doesDbFileExist(context, account.getAccountInfo());
            SharedPreferences.Editor accountPreferenceEditor = PreferenceStore.getPreferences(context).edit();

            // In case the database is corrupted, we need to move it to the
            // internal storage and attempt to resync the entire data set

            account.getAccountInfo().setDbCreated(false);
            PrefKeys.disableSync.clear();

            // Only reachable with removeCorruptDatabase false, e.g. from onCreate: a file on
            // removable storage is still referenced, so the SD-card preference is turned off and
            // the stored path cleared, and the next getInstance3 takes the internal-database or
            // new-path route.
            if (dbFileExists) {
                result = true;
                logger.warn("Attempting to move corrupt database to internal memory");
                Tracker.trackEvent("internal_android_exception", "ENDBHelper", "moveCorruptDBFromSD", 0L);

                PrefKeys.dbOnSdCard.setValue(false);
                account.getAccountInfo().setLastDBFilePath(null);
            }

            accountPreferenceEditor.apply();

            // The account's card directory is cleared and its sync state reset before the sync is
            // requested, so the sync starts from the reset state rather than the old usn.
            ProviderUtils.clearEvernoteSDcardDir2(account);
            account.getAccountInfo().resetSyncState();

            SyncService.requestSync(Evernote.getAppContext(),
                    new SyncService.SyncOptions(false, SyncService.SyncReason.BY_APP_IMP),
                    "db corruption move to internal");
            // The finally block below still runs after this return and also when anything above
            // throws.
            return result;
        } finally {

            // send the broadcast to scannable to resync
            try {
                // Wrapped in its own catch of Throwable, so a failure while notifying or reporting
                // is only logged and cannot replace the method's return value or an exception
                // already in flight.
                if (ServiceLocator.features().isScannableEnabled()) {
                    // Send broadcast to Scannable with db corruption detection.
                    final Intent intent = new Intent("com.obnevio.scannable.action.DB_CORRUPTED");
                    ScannableIntentKt.sendScannableBroadcast(context,
                            ServiceLocator.accountManager().putAccountIntentExtra(intent, account));
                }

                // The exception is built only to be passed to SystemUtils.reportException; it is
                // never thrown.
                final MessageException ex = new MessageException("Critical database corruption! Repair procedure run.");
                SystemUtils.reportException(ex);
            } catch (final Throwable throwable) {
                logger.error("Failed to report exception ", throwable);
            }
        }
    }

    /**
     * Check that the database file exists at the path where it should
     * @param context context
     * @param accountInfo info of the account that is logged in
     * @return true if a path is stored but the file is missing or unreadable, false otherwise
     * @throws IOException if the database was expected to exist on an unmounted removable storage device
     */
    private static boolean isDbFileChangedOrMissing(Context context, AppAccountInfo accountInfo) throws IOException {
        // Is there a path to a database saved in preferences?
        String lastDBFilePath = accountInfo.getLastDBFilePath();
        // Returns false when no path is stored or the stored file exists and is readable. It
        // returns true when a stored file is missing or unreadable, and throws IOException with
        // the unmounted-card text when the path is on removable storage that is not mounted.
        logger.debug("isDBFileChanged()::lastFilePath in pref=" + lastDBFilePath);

        if (TextUtils.isEmpty(lastDBFilePath)) {
            // No path saved in preferences, so db file does not have a path set.
            return false;
        } else {
            // A path has been stored for a database file somewhere.
            boolean isOnExternal = StorageHelper2.isOnRemovableStorage(context, lastDBFilePath);
            File file = new File(lastDBFilePath);

            if (isOnExternal && !SdCardManager.isSdCardMountedIn(context)) {
                // Checked before the existence test, so an unmounted card is reported as an error
                // rather than as a changed file.
                throw new IOException(context.getString(R.string.err_sd_card_unmounted));
            }

            if (file.exists() && file.canRead()) {
                logger.error("isDBFileChanged()::+++++++++lastFilePath exists: " + lastDBFilePath);
                return false;
            } else {
                logger.error("isDBFileChanged()::+++++++++lastFilePath not found: " + lastDBFilePath);
                // Have we failed to read this file and its on removable storage? In that case, we can't recover...
                if (isOnExternal && !SdCardManager.isSdCardMountedIn(context)) {
                    throw new IOException(context.getString(R.string.err_sd_card_unmounted));
                }
            }

            // Reached only when a path is stored and the file is missing or unreadable;
            // getInstance3 treats true as "SD card changed" and throws.
            return true;
        }
    }

    /**
     * Despite the name, this is true only when a path is stored, the file exists and the path is
     * on removable storage. For an existing internal-storage file it returns false, which keeps
     * internal databases out of every card check that uses it.
     */
    private static boolean doesDbFileExist(Context context, @NonNull AppAccountInfo accountInfo) {
        String lastDBFilePath = accountInfo.getLastDBFilePath();

        File file = lastDBFilePath != null ? new File(lastDBFilePath) : null;
        return (file != null && file.exists()) && StorageHelper2.isOnRemovableStorage(context, lastDBFilePath);
    }

    /**
     * Creates the database helper for the given account after checking that the account's database file
     * can be reached.
     *
     * @param context Standard context object
     * @param account The account to be used
     * @return a helper for the account's database file
     * @throws IOException if the removable storage holding the database is unavailable or has changed, or if no
     * database file path could be resolved
     */
    public static synchronized AccountDatabaseHelper getInstance3(Context context, Account2 account)
            throws IOException {
        // Synchronized on the class, so two threads cannot resolve, create or repair the path for
        // a helper at the same time. The order is: card checks for existing removable files,
        // internal-database fallback when no path is stored, path resolution with repair on
        // MessageException, then construction. Every refusal is an IOException.
        logger.debug("getInstance()::");

        // Guards against a null default locale by forcing Locale.US before any database work.
        Locale locale = Locale.getDefault();
        if (locale == null) {
            logger.debug("locale is null+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
            Locale.setDefault(Locale.US);
        } else {
            logger.debug("locale is set=" + locale.toString());
        }

        // A migration candidate needs storage migration allowed, internal-only storage off, and
        // StorageMigrationJob.getTestScenario() equal to 12.
        boolean isMigrationCandidate = !ServiceLocator.features().isStorageMigrationDisabled()
                && !ServiceLocator.features().isInternalStorageOnly()
                && StorageMigrationJob.getTestScenario() == 12;

        // Also requires a stored, non-empty path; the if/else reassigns the flag so that all four
        // conditions must hold.
        if (isMigrationCandidate && !TextUtils.isEmpty(account.getAccountInfo().getLastDBFilePath())) {
            isMigrationCandidate = true;
        } else {
            isMigrationCandidate = false;
        }

        // If we have an existing database file, verify that we can access the mount using it.
        if (isMigrationCandidate || doesDbFileExist(context, account.getAccountInfo())) {
            String errorMessage = SdCardManager.getStatusText(context);

            // SD card is not available, and we will not continue to create a database.
            if (!TextUtils.isEmpty(errorMessage)) {
                logger.error("Won't create DB Helper because SD Card isn't available");
                DebugTrace.logWarning(
                        (new StringBuilder()).append("newInstance Won't create DB Helper because SD Card isn't available ").append(SystemUtils.getStackTraceStringChecked(6, true)).toString());
                throw new IOException(errorMessage);
            }

            // The SD card is available, but check that the database location has not changed.
            if (isMigrationCandidate || isDbFileChangedOrMissing(context, account.getAccountInfo())) {
                logger.debug("getInstance()::DBFileChanged");

                // Inform Scannable that the SD card changed
                Intent intent = new Intent("com.obnevio.scannable.action.SDCARD_CHANGED");
                ServiceLocator.accountManager().putAccountIntentExtra(intent, account);
                ScannableIntentKt.sendScannableBroadcast(context, intent);

                String msg = context.getString(R.string.err_sd_card_changed);
                logger.error("Won't create DB Helper because SD Card changed");
                DebugTrace.logWarning(
                        (new StringBuilder()).append("newInstance Won't create DB Helper because SD Card changed ").append(SystemUtils.getStackTraceStringChecked(6, true)).toString());
                throw new IOException(msg);
            }
            logger.debug("getInstance()::DBFile NOT Changed");
        }

        // No stored path: use the internal database if it can be opened.
        if (account.getAccountInfo().getLastDBFilePath() == null) {
            String internalDBFilePath = context.getApplicationInfo().dataDir + "/databases/Evernote.db";
            if (checkInternalDatabase(internalDBFilePath)) {
                account.getAccountInfo().setDbCreated(true);
                account.getAccountInfo().setLastDBFilePath(internalDBFilePath);
            }
        }

        String accountDbFullPathName;

        try {
            // IOException from resolveDbFilePath (unmounted card or no resource directory) passes
            // straight out of getInstance3; only MessageException is handled below.
            accountDbFullPathName = resolveDbFilePath(context, account.getAccountInfo());
        } catch (MessageException msgexc) {
            logger.error("newInstance():: the database file path is no longer accessible. Repairing the database!!",
                    msgexc);
            DebugTrace.logWarning("newInstance():: the database file path is no longer accessible. Repairing the database!!");
            // Passes true, so the unreachable file is deleted if present and the stored path
            // cleared before a replacement path is made.
            handleDbCorruption(context, true, account);
            logger.error("newInstance():: repair procedure complete. Now creating a new database file path...");
            // A fresh timestamped path is used rather than the old one; the created flag is
            // cleared so onCreate builds tables normally for it.
            accountDbFullPathName = newExternalDbPath(account.getAccountInfo());
            account.getAccountInfo().setDbCreated(false);
        }

        // SQLiteOpenHelper opens an in-memory database when given a null name, so this check
        // refuses to build a helper whose account data would not be written to disk.
        if (accountDbFullPathName == null) {
            final String errorMessage =
                    "newInstance():: account DB file path IS NULL!!! Will create in-memory database if left to continue. Aborting database creation! ";

            DebugTrace.logWarning(errorMessage);
            throw new IOException(errorMessage);
        }

        return new AccountDatabaseHelper(context, account, accountDbFullPathName);
    }

    /**
     * Linked-notes layout before the creator and editor columns: key (linked_notebook_guid, guid),
     * so the same note guid may appear once per linked notebook. upgradeLinkedNoteTable's INSERT
     * names its columns explicitly.
     */
    private static void createNotesTableNamed2(SQLiteDatabase db, String tableName) throws SQLException {
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + tableName
                + " ("
                + "guid VARCHAR(36),"
                + "notebook_guid VARCHAR(36) NOT NULL,"
                + "title VARCHAR(255) NOT NULL,"
                + "content_length INTEGER NOT NULL,"
                + "content_hash char(16) NOT NULL,"
                + "created INTEGER NOT NULL,"
                + "updated INTEGER NOT NULL,"
                + "deleted INTEGER NOT NULL DEFAULT 0,"
                + "is_active INTEGER NOT NULL,"
                + "usn INTEGER NOT NULL,"
                + "cached INTEGER NOT NULL,"
                + "dirty INTEGER NOT NULL,"
                + "city TEXT,"
                + "state TEXT,"
                + "country TEXT,"
                + "subject_date INTEGER,"
                + "latitude REAL,"
                + "longitude REAL,"
                + "altitude REAL,"
                + "author TEXT,"
                + "source TEXT,"
                + "source_url TEXT,"
                + "source_app TEXT,"
                + "task_date INTEGER,"
                + "task_complete_date INTEGER,"
                + "task_due_date INTEGER,"
                + "place_name TEXT,"
                + "content_class TEXT,"
                + "note_share_date INTEGER, "
                + "note_share_key TEXT, "
                + "linked_notebook_guid VARCHAR(36) NOT NULL,"
                + "PRIMARY KEY (linked_notebook_guid,guid)"
                + ");");
    }

    /**
     * Links the default sticker tags to the smart tags table, creating missing tags, and assigns the
     * default notebook to smart tags that have none.
     */
    public static void initSmartTags(AppAccountInfo accountInfo, SQLiteDatabase db) {
        String[] stickerTags = Evernote.getAppContext().getResources()
                .getStringArray(R.array.amsc_smartnb_sticker_default_tag);

        String[] tagNames = CollectionUtils.removeEmptyStrings(stickerTags, false);
        String[] tagGuids = new String[tagNames.length];

        for (int tagIndex = 0; tagIndex < tagNames.length; ++tagIndex) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("select guid from tags_table where (name =? COLLATE NOCASE)", new String[] {
                        tagNames[tagIndex]});
                // moveToFirst() already implies at least one row; with several case-insensitive
                // matches the first row returned wins.
                if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                    tagGuids[tagIndex] = cursor.getString(0);
                } else {
                    tagGuids[tagIndex] = Evernote.generateUuid();
                    // Positional insert into tags_table: guid, parent NULL, name, usn 0, dirty 1.
                    // A usn of 0 with dirty 1 is exactly what upgradeTagDuplicates later treats as
                    // a removable local duplicate.
                    db.execSQL("INSERT INTO tags_table VALUES ( ?,NULL,?,0,1);",
                            new Object[] {tagGuids[tagIndex], tagNames[tagIndex]});
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        for (int index = 0; index < tagNames.length; ++index) {
            // Position-based pairing: the sticker id comes from the same index as the tag. If
            // empty strings were removed from the array, later tags shift onto earlier sticker
            // ids.
            db.execSQL("UPDATE smart_tags_table SET tag_guid = ? WHERE sticker_id = "
                    + SmartNotebookSettingsActivity.SmartTagList.STICKER_IDS[index], new Object[] {tagGuids[index]});
        }

        String defaultNotebookGuid = accountInfo.getDefaultNotebookGuid();
        // Only rows whose notebook_guid is still NULL are filled, so a notebook already chosen for
        // a sticker is kept; nothing happens when no default notebook is known.
        if (!TextUtils.isEmpty(defaultNotebookGuid)) {
            db.execSQL("UPDATE smart_tags_table SET notebook_guid = ? WHERE notebook_guid IS NULL",
                    new Object[] {defaultNotebookGuid});
        }
    }

    /**
     * Same linked-notes layout as createNotesTableNamed2 plus creator_id and last_editor_id, both
     * NOT NULL DEFAULT 0, as the last two columns. upgradeLinkedNotesAndClearCache copies into it
     * positionally and appends 0, 0 for them.
     */
    private static void createNotesTableNamed3(SQLiteDatabase db, String tableName) throws SQLException {
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + tableName
                + " ("
                + "guid VARCHAR(36),"
                + "notebook_guid VARCHAR(36) NOT NULL,"
                + "title VARCHAR(255) NOT NULL,"
                + "content_length INTEGER NOT NULL,"
                + "content_hash char(16) NOT NULL,"
                + "created INTEGER NOT NULL,"
                + "updated INTEGER NOT NULL,"
                + "deleted INTEGER NOT NULL DEFAULT 0,"
                + "is_active INTEGER NOT NULL,"
                + "usn INTEGER NOT NULL,"
                + "cached INTEGER NOT NULL,"
                + "dirty INTEGER NOT NULL,"
                + "city TEXT,"
                + "state TEXT,"
                + "country TEXT,"
                + "subject_date INTEGER,"
                + "latitude REAL,"
                + "longitude REAL,"
                + "altitude REAL,"
                + "author TEXT,"
                + "source TEXT,"
                + "source_url TEXT,"
                + "source_app TEXT,"
                + "task_date INTEGER,"
                + "task_complete_date INTEGER,"
                + "task_due_date INTEGER,"
                + "place_name TEXT,"
                + "content_class TEXT,"
                + "note_share_date INTEGER, "
                + "note_share_key TEXT, "
                + "linked_notebook_guid VARCHAR(36) NOT NULL,"
                + "creator_id INTEGER NOT NULL DEFAULT 0, "
                + "last_editor_id INTEGER NOT NULL DEFAULT 0, "
                + "PRIMARY KEY (linked_notebook_guid,guid)"
                + ");");
    }

    /**
     * Wraps super.getWritableDatabase() with recovery and returns null on every failure path it
     * handles, so callers must check for null. Before opening, account.isInvalidated() must be
     * true; otherwise an IOException goes through SneakyThrow.sneak and null is returned without
     * opening the file.
     */
    public synchronized SQLiteDatabase openWritableDatabase(boolean allowRecovery) {
        if (!account.isInvalidated()) {
            logger.error("onUpgrade() account mismatch");
            SneakyThrow.sneak(new IOException());
            return null;
        }

        SQLiteDatabase database = null;

        try {
            // This call may run onCreate, onUpgrade and onOpen. Anything they throw, including
            // IOExceptions passed through SneakyThrow, ends up in the Throwable catch below.
            database = super.getWritableDatabase();

            // Test-only preference that forces the recovery path below after a successful open.
            if (PrefKeys.TestPrefKeys.forceDbOpenError.getValue()) {
                throw new RuntimeException("FORCING DB OPEN ERROR");
            }

            /*
              If we weren't able to get a writeable database, then send an
              intent to Scannable, telling it to tell our user that the database is read-only.
             */
            if (database.isReadOnly()) {
                final Intent intent = new Intent("com.obnevio.scannable.action.DB_READ_ONLY");
                ServiceLocator.accountManager().putAccountIntentExtra(intent, account);
                ScannableIntentKt.sendScannableBroadcast(appContext, intent);
                // A read-only handle is returned to the caller after the notice rather than
                // treated as a failure. onOpen sends its own read-only broadcast without the
                // account extra.
                return database;
            }
        } catch (Throwable exception) {
            // With allowRecovery false, failures return null with no reporting, repair or
            // broadcast; getWritableDatabase always passes true.
            if (!allowRecovery) {
                logger.error("getWritableDatabase(): not attempting exception recovery");
                return null;
            }

            logger.error("getWritableDatabase()", exception);

            // Uses the process-wide app context, but only to decide whether the stored file is on
            // removable storage and exists.
            boolean dbFileExists = doesDbFileExist(Evernote.getAppContext(), account.getAccountInfo());

            // If we have an existing DB file on removable storage, check that the storage is mounted.
            if (dbFileExists && !SdCardManager.isSdCardMountedIn(appContext)) {
                return null;
            }

            // Same early exit when the card status text equals R.string.external_unavailable.
            if (dbFileExists && appContext.getString(R.string.external_unavailable)
                    .equals(SdCardManager.getStatusText(appContext))) {
                return null;
            }

            // A StackOverflowError during open is reclassified as corruption, so an already
            // created database hitting it goes through the deletion branch below.
            if (exception instanceof StackOverflowError) {
                exception = new SQLiteDatabaseCorruptException("stack overflow error");
            }

            // Report the exception
            try {
                // Reporting happens only when at least one account exists, and any failure while
                // reporting is ignored.
                if (ServiceLocator.accountManager().hasAccounts()) {
                    SystemUtils.reportException(exception);
                }
            } catch (Exception exc) {
            }

            boolean isAlreadyCreated = account.getAccountInfo().isDbCreated();

            logger.error("openOrCreateDatabase()::isOpen=" + isAlreadyCreated + "::Exception" + exception.toString(),
                    exception);

            // Deletion needs both a previously created database and a corruption exception. The
            // database variable stays null, so this call returns null and the next getInstance3
            // builds a helper for a fresh path.
            if (isAlreadyCreated && (exception instanceof SQLiteDatabaseCorruptException)) {
                handleDbCorruption(appContext, true, account);
            } else {
                final Intent intent = new Intent("com.obnevio.scannable.action.DB_OPEN_CREATION_FAILED");
                ServiceLocator.accountManager().putAccountIntentExtra(intent, account);
                // The message says "exists" or "create failed" based on the created flag, then
                // adds the exception text on a new line, e.g.
                // "<err_db_exists>\nandroid.database.sqlite.SQLiteException: ...".
                String message = isAlreadyCreated ? appContext.getString(R.string.err_db_exists) : appContext
                        .getString(R.string.err_db_create_failed);
                message += "\n" + exception.toString();
                intent.putExtra(Intent.EXTRA_TEXT, message);

                ScannableIntentKt.sendScannableBroadcast(appContext, intent);
            }

        }

        // Either the open database or null; after a caught failure it is always null, because
        // super.getWritableDatabase() threw before the assignment.
        return database;
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        return openWritableDatabase(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Unlike openWritableDatabase there is no return after the sneak call; if
        // SneakyThrow.sneak were to return, creation would go on.
        if (!account.isInvalidated()) {
            logger.error("Won't create DB because not logged in");
            SneakyThrow.sneak(new IOException());
        }

        boolean dbAlreadyCreated = account.getAccountInfo().isDbCreated();
        logger.debug("onCreate() version=" + db.getVersion() + " dbAlreadyCreated=" + dbAlreadyCreated);

        if (dbAlreadyCreated) {
            // LOOKS LIKE THE PLATFORM DELETED THE DB BECAUSE OF CORRUPTION!!!!!!!!!!
            // NOW WE HAVE TO RESYNC EVERYTHING
            logger.error("LOOKS LIKE THE PLATFORM DELETED THE DB BECAUSE OF CORRUPTION!!!!!!!!!!");
            logger.error("NOW WE HAVE TO RESYNC EVERYTHING");

            if (handleDbCorruption(appContext, false, account)) {
                // the database was on removable storage, stop here
                account.clearDatabaseHelper();
                // Returning without tables means the framework still stamps the version after
                // onCreate, so a later open of this file would not call onCreate again.
                return;
            }
        }

        // If table creation throws, the flag and path below stay unchanged and the exception
        // reaches openWritableDatabase's recovery.
        createAllTables(db);

        account.getAccountInfo().setDbCreated(true);
        // Records the path actually opened, which resolveDbFilePath returns on the next
        // getInstance3.
        account.getAccountInfo().setLastDBFilePath(db.getPath());
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        logger.debug("onOpen()+++++++++");

        // Super first, so the framework's open work is done before the read-only check.
        super.onOpen(db);

        // if the database is read-only, notify Scannable via an intent.
        if (db.isReadOnly()) {
            logger.debug("onOpen()::isReadOnly()=" + db.isReadOnly() + "++++++++++++++++++++++++++++++++++++");
            final Intent intent = new Intent("com.obnevio.scannable.action.DB_READ_ONLY");
            // No account extra is added here, unlike the read-only notice in openWritableDatabase.
            ScannableIntentKt.sendScannableBroadcast(appContext, intent);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        logger.debug("onUpgrade()::oldVersion=" + oldVersion + "::to::" + newVersion);

        if (!account.isInvalidated()) {
            logger.error("onUpgrade() account mismatch");
            SneakyThrow.sneak(new IOException());
        }

        SharedPreferences accountPrefs = PreferenceStore.getPreferences(appContext);

        // Clear the last promo code server check.
        DebugConfig.getPreferences(appContext).edit().remove("PROMO_CODE_LAST_SERVER_CHECKED").apply();

        long timeStart = System.currentTimeMillis();

        try {
            // The toast is posted to the main looper because onUpgrade runs on whichever thread
            // opened the database; failures to post or show are ignored.
            new Handler(appContext.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ToastUtils.show(R.string.upgrading_database, Toast.LENGTH_LONG);
                    } catch (Exception exc) {
                    }
                }
            });
        } catch (Exception exc) {
        }

        try {
            // Only these four steps share the catch below; their transactions are each committed
            // or rolled back on their own.
            if (oldVersion < 51) {
                upgradeNoteAttribsMap(db);
            }
            if (oldVersion < 53) {
                addContentClassIndexes(db);
            }
            if (oldVersion < 55) {
                upgradeLinkedNotebookTable(db);
            }
            if (oldVersion < 56) {
                upgradeLinkedNoteTable(db);
            }
        } catch (Exception exc) {
            logger.error("onUpgrade()::", exc);

            // Forgetting the path makes the next resolveDbFilePath create a new external file, so
            // the half-upgraded one is no longer used.
            account.getAccountInfo().setLastDBFilePath(null);
            account.getAccountInfo().setDbCreated(false);
            SneakyThrow.sneak(new IOException());
            return;
        }

        if (oldVersion < 57) {
            PrefKeys.legacyUpgradeDone.setValue(true);
        }
        if (oldVersion < 58) {
            upgradeUsnState(db);
        }
        // The file service is initialized first, then resources are marked for recognition,
        // offline search is enabled when it is available but off, and a forced, delayed indexing
        // intent is enqueued for this account.
        if (oldVersion < 59) {
            ServiceLocator.file().initialize(appContext);

            // trigger a full indexing of offline search table
            upgradeResourceRecognition(db);
            if (!SearchUtils.isOfflineSearchEnabled() && SearchUtils.isOfflineSearchAvailable()) {
                accountPrefs.edit().putBoolean("ENABLE_OFFLINE_SEARCH", true).apply();
            }
            Intent intent = new Intent("com.obnevio.scannable.action.START_SEARCH_INDEXING")
                    .putExtra("EXTRA_FORCED_RUN", true).putExtra("EXTRA_DELAY", true);
            ServiceLocator.accountManager().putAccountIntentExtra(intent, account);
            EvernoteService.enqueueIntent(intent);
        }
        if (oldVersion < 60) {
            // make sure smart tags table exists
            upgradeSmartTags(db);
        }
        if (oldVersion < 61) {
            // recreate shortcut tables and reset shortcut sync state
            upgradeShortcuts(db);
            // A usn of -1 and sync state 0 go with the recreated, empty shortcut tables, so
            // shortcut syncing starts over.
            account.getAccountInfo().setShortcutsUsn(-1L);
            account.getAccountInfo().setShortcutsSyncState(0);
        }
        if (oldVersion < 62) {
            // update note thumbnail descriptor tables
            upgradeThumbnails(db);
        }
        if (oldVersion < 63) {
            // set all business linked notebooks to SYNC_ALL if they were REVOKED
            upgradeBusinessSyncMode(db);
        }
        if (oldVersion < 64) {
            upgradeTagDuplicates(db);
        }
        if (oldVersion < 65) {
            upgradeLinkedBusinessFlag(db);
        }
        if (oldVersion < 67) {
            upgradeLinkedNotebooksSubscription(db);
        }
        if (oldVersion < 68) {
            resetSyncSchedule();
        }
        if (oldVersion < 70) {
            upgradeSnippetsToDb();
        }

        if (oldVersion < 71) {
            upgradeSearchTables(db);
        }
        if (oldVersion < 72) {
            triggerLinkedSync();
        }
        if (oldVersion < 73) {
            // Marks business info invalid only when the account has none.
            if (!account.getAccountInfo().hasBusinessInfo()) {
                account.getAccountInfo().setBusinessInfoValid(false);
            }
        }
        if (oldVersion < 74) {
            upgradeLinkedNotesAndClearCache(db);
        }
        if (oldVersion < 75) {
            upgradePinSecret(appContext);
        }
        if (oldVersion < 76) {
            upgradeResourcesTables(db);
        }
        if (oldVersion < 77) {
            upgradeSnippetsTable(db);
        }
        if (oldVersion < 78) {
            upgradeStickerIds(db);
        }
        if (oldVersion < 79) {
            upgradeThumbnailPrefs(db);
        }
        if (oldVersion < 80) {
            upgradeSyncErrorsTable(db);
        }
        if (oldVersion < 81) {
            upgradeLinkedNotebooksUserId(db);
        }
        if (oldVersion < 82) {
            // move the unsaved notes directory from /files/user-xxxx/unsaved_notes to /files/unsaved_notes
            moveUnsavedNotesDirectory();
        }
        // Upgrades from here on are handled by EvernoteDatabaseUpgradeHelper
        logger.info("Old DB upgrade logic ends, new starts");
        // Versions 83 and 84 are never handed over: anything below 85 becomes 85, and 85 or above
        // becomes oldVersion + 1. For example 82 gives 85 and 100 gives 101.
        int newOldVersion;
        if (oldVersion >= 85) {
            newOldVersion = oldVersion + 1;
        } else {
            newOldVersion = 85;
        }

        new EvernoteDatabaseUpgradeHelper(appContext, account).upgrade(db, newOldVersion);
        logger.info("DB Upgraded in " + (System.currentTimeMillis() - timeStart) + " ms");
    }

    /**
     * Turns the old app-data tables into attribute maps. Only guid and key are carried over; value
     * becomes NULL and map_type is CacheDataKey.APP_DATA's value. Personal and linked tables are
     * converted, then both old tables dropped, in one transaction, so any failure leaves the old
     * tables in place.
     */
    private void upgradeNoteAttribsMap(SQLiteDatabase db) {
        logger.debug("upgradeToVersion4_2");
        db.beginTransaction();
        try {
            logger.debug("upgrading table:" + "note_attribs_map_data");
            createNoteAttribsMapTable(db);

            // upgrade data
            final CacheDataKey dataKey = CacheDataKey.APP_DATA;
            db.execSQL("INSERT INTO " + "note_attribs_map_data" + "(" + "guid,key,value,map_type" + ")" + " SELECT "
                    + "guid,key, NULL, " + "\"" + dataKey.getValue() + "\"" + " FROM " + "note_app_data" + ";");

            logger.debug("upgrading table:" + "linked_note_attribs_map_data");
            createLinkedNoteAttribsMapTable(db);

            // upgrade data
            db.execSQL("INSERT INTO " + "linked_note_attribs_map_data" + "(" + "guid,key,value,map_type,linked_notebook_guid"
                    + ")" + " SELECT " + "guid,key,NULL, " + "\"" + dataKey.getValue() + "\"" + ",linked_notebook_guid FROM "
                    + "linked_note_app_data" + ";");

            logger.debug("dropping tables");
            db.execSQL("DROP TABLE " + "note_app_data");
            db.execSQL("DROP TABLE " + "linked_note_app_data");

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Adds content_class indexes to notes and linked_notes; IF NOT EXISTS makes a repeat run
     * harmless.
     */
    private void addContentClassIndexes(SQLiteDatabase db) {
        logger.debug("upgradeToVersion4_3");
        db.beginTransaction();
        try {
            db.execSQL("CREATE INDEX IF NOT EXISTS " + "notes_content_class" + " ON " + "notes" + " ("
                    + "content_class" + ");");
            db.execSQL("CREATE INDEX IF NOT EXISTS " + "linked_notes_content_class" + " ON " + "linked_notes" + " ("
                    + "content_class" + ");");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Despite the name, this builds the linked resource app-data layout: guid,
     * linked_notebook_guid, key, value, keyed on all three ids. upgradeResourceAppData copies into
     * it positionally in that column order.
     */
    private static void createLinkedResourcesTableNamed(SQLiteDatabase db, String tableName) throws SQLException {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "guid VARCHAR(36) NOT NULL,"
                + "linked_notebook_guid VARCHAR(36) NOT NULL," + "key TEXT NOT NULL," + "value TEXT, "
                + "PRIMARY KEY ( guid , key , linked_notebook_guid)" + ");");
    }

    /**
     * Rebuilds linked_notebooks with business_id, stack, dirty and permissions. The old writeable
     * value is first copied into permissions, then each row's permissions is replaced by
     * NotebookFlags.flagsOrDefault(writeable == 1). The finally block clears the
     * SYNC_LINKED_NOTEBOOKS upgrade task for the current account even when the rebuild fails.
     */
    private void upgradeLinkedNotebookTable(SQLiteDatabase db) {
        logger.debug("upgradeToVersion4_4_LinkedNotebookTable");
        db.beginTransaction();
        try {
            createLinkedNotebooksTableNamed(db, "linked_notebooks_temp");

            // upgrade data
            String insertSQL = "INSERT INTO " + "linked_notebooks_temp" + "( " + "guid" + "," + "usn" + "," + "share_name"
                    + "," + "user_name" + "," + "shard_id" + "," + "share_key" + "," + "uri" + "," + "uploaded" + ","
                    + "sync_mode" + "," + "notebook_guid" + "," + "notestore_url" + "," + "web_prefix_url" + ","
                    + "business_id" + "," + "stack" + "," + "dirty" + "," + "permissions" + ") SELECT " + "guid" + ","
                    + "usn" + "," + "share_name" + "," + "user_name" + "," + "shard_id" + "," + "share_key" + "," + "uri"
                    + "," + "uploaded" + "," + "sync_mode" + "," + "notebook_guid" + "," + "notestore_url" + ","
                    + "web_prefix_url" + "," + " NULL , NULL , NULL , writeable" + " FROM " + "linked_notebooks" + ";";

            // business_id, stack and dirty are filled with NULL; the old writeable column lands in
            // permissions for the pass below.
            db.execSQL(insertSQL);
            db.execSQL("DROP TABLE " + "linked_notebooks");
            db.execSQL("ALTER TABLE " + "linked_notebooks_temp" + " RENAME TO " + "linked_notebooks");

            // update permissions
            Cursor cursor = db
                    .query("linked_notebooks", new String[] { "guid", "permissions" }, null, null, null, null, null);
            // Each row is converted separately by guid; getInt(1) still holds the copied writeable
            // value, so 1 maps to flagsOrDefault(true) and anything else to flagsOrDefault(false).
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        ContentValues cv = new ContentValues();
                        cv.put("permissions",
                                NotebookFlags.flagsOrDefault(cursor.getInt(1) == 1));
                        db.update("linked_notebooks", cv, "guid =? ", new String[] { cursor.getString(0) });
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();

            // schedule a future sync to update all linked notebooks
            Account2 acc = ServiceLocator.accountManager().getCurrentAccount();
            if (acc.isInvalidated()) {
                acc.getAccountInfo().clearUpgradeTaskDone(AppAccountInfo.UpgradeTask.SYNC_LINKED_NOTEBOOKS);
            }
        }
    }

    /**
     * Rebuilds linked_notes with note_share_date and note_share_key set to NULL, then recreates
     * its two indexes, because dropping the old table also drops the indexes defined on it.
     */
    private void upgradeLinkedNoteTable(SQLiteDatabase db) {
        logger.debug("upgradeToVersion4_4_NoteTable");
        db.beginTransaction();
        try {
            createNotesTableNamed2(db, "linked_notes_temp");

            // upgrade data
            String insertSQL = "INSERT INTO " + "linked_notes_temp" + "( " + "guid" + "," + "notebook_guid" + "," + "title"
                    + "," + "content_length" + "," + "content_hash" + "," + "created" + "," + "updated" + "," + "deleted"
                    + "," + "is_active" + "," + "usn" + "," + "cached" + "," + "dirty" + "," + "city" + "," + "state" + ","
                    + "country" + "," + "subject_date" + "," + "latitude" + "," + "longitude" + "," + "altitude" + ","
                    + "author" + "," + "source" + "," + "source_url" + "," + "source_app" + "," + "task_date" + ","
                    + "task_complete_date" + "," + "task_due_date" + "," + "place_name" + "," + "content_class" + ","
                    + "note_share_date" + "," + "note_share_key" + "," + "linked_notebook_guid" + ") SELECT " + "guid" + ","
                    + "notebook_guid" + "," + "title" + "," + "content_length" + "," + "content_hash" + "," + "created"
                    + "," + "updated" + "," + "deleted" + "," + "is_active" + "," + "usn" + "," + "cached" + "," + "dirty"
                    + "," + "city" + "," + "state" + "," + "country" + "," + "subject_date" + "," + "latitude" + ","
                    + "longitude" + "," + "altitude" + "," + "author" + "," + "source" + "," + "source_url" + ","
                    + "source_app" + "," + "task_date" + "," + "task_complete_date" + "," + "task_due_date" + ","
                    + "place_name" + "," + "content_class" + "," + " NULL , NULL ," + "linked_notebook_guid" + " FROM "
                    + "linked_notes" + ";";

            db.execSQL(insertSQL);
            db.execSQL("DROP TABLE " + "linked_notes");
            db.execSQL("ALTER TABLE " + "linked_notes_temp" + " RENAME TO " + "linked_notes");

            // duplicate indexes
            db.execSQL("CREATE INDEX IF NOT EXISTS " + "linked_notes_linked_notebook_guid" + " ON " + "linked_notes" + " ("
                    + "linked_notebook_guid" + ");");
            db.execSQL("CREATE INDEX IF NOT EXISTS " + "linked_notes_content_class" + " ON " + "linked_notes" + " ("
                    + "content_class" + ");");

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Sets revoked business linked notebooks of a business user to sync all.
     */
    private void upgradeBusinessSyncMode(SQLiteDatabase db) {
        logger.debug("upgradeToVersion5_0_1");

        Account2 acc = ServiceLocator.accountManager().getCurrentAccount();
        if (acc.isInvalidated() && acc.getAccountInfo().isBusinessUser()) {
            logger.debug("upgradeToVersion5_0_1::user is Business");

            ContentValues cv = new ContentValues();
            cv.put("sync_mode", SharePrivilege.ALL.getValue());
            db.update("linked_notebooks", cv, "business_id=? and sync_mode =? ", new String[] {
                            String.valueOf(acc.getAccountInfo().getBusinessId()),
                            String.valueOf(SharePrivilege.REVOKED.getValue())});
        }
    }

    /**
     * Removes local duplicates of the default sticker tags. A tag name found more than once
     * case-insensitively has its exact-name rows with usn 0 and dirty 1 deleted, the shape
     * initSmartTags inserts. Example: server tag "X" (usn 7) and a local "x" (usn 0, dirty 1) with
     * array name "x" gives a count of 2, and only the local row is deleted. Errors are logged per
     * tag and the loop continues.
     */
    private void upgradeTagDuplicates(SQLiteDatabase db) {
        try {
            logger.debug("upgradeToVersion5_0_2");

            Account2 acc = ServiceLocator.accountManager().getCurrentAccount();
            if (!acc.isInvalidated()) {
                return;
            }

            logger.debug("upgradeToVersion5_0_1::user is signed in");

            String[] stickerTags = Evernote.getAppContext().getResources()
                    .getStringArray(R.array.amsc_smartnb_sticker_default_tag);

            String[] tagNames = CollectionUtils.removeEmptyStrings(stickerTags, false);

            for (int tagIndex = 0; tagIndex < tagNames.length; ++tagIndex) {
                String tagName = tagNames[tagIndex];
                Cursor cursor = null;
                try {
                    cursor = db.rawQuery("select guid from tags_table where (name =? COLLATE NOCASE)", new String[] {
                            tagName});
                    // A count of exactly 1 is left alone even if it is the local row, so a default
                    // tag is never removed when it is the only copy.
                    if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 1) {
                        db.delete("tags_table", "name=? AND usn=? AND dirty=?", new String[] {tagName,
                                        "0", String.valueOf(1)});
                    }
                } catch (Exception exc) {
                    logger.error("upgradeToVersion5_0_2:-continuing", exc);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } catch (Exception exc) {
            logger.error("upgradeToVersion5_0_2:", exc);
        }
    }

    /**
     * Linked resources layout with ink_signature and key (linked_notebook_guid, guid).
     * linked_notebook_guid sits before reco_cached, which the positional copy in
     * upgradeResourcesTables relies on.
     */
    private static void createLinkedResourcesTableNamed2(SQLiteDatabase db, String tableName) throws SQLException {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "guid VARCHAR(36)," + "note_guid VARCHAR(36) NOT NULL,"
                + "resource_file VARCHAR(256)," + "mime VARCHAR(256) NOT NULL," + "width INTEGER," + "height INTEGER,"
                + "usn INTEGER," + "hash char(16) NOT NULL," + "cached INTEGER NOT NULL," + "length INTEGER NOT NULL,"
                + "dirty INTEGER NOT NULL," + "has_recognition INTEGER NOT NULL," + "source_url TEXT," + "timestamp INTEGER,"
                + "latitude REAL," + "longitude REAL," + "altitude REAL," + "camera_make TEXT," + "camera_model TEXT,"
                + "filename TEXT," + "attachment INTEGER," + "linked_notebook_guid VARCHAR(36) NOT NULL,"
                + "reco_cached INTEGER NOT NULL," + "ink_signature TEXT,"
                + "PRIMARY KEY (linked_notebook_guid,guid)" + ");");
    }

    /**
     * Moves the usn from sync_state into a new usn_state table and drops sync_state in one
     * transaction. Every sync_state row is copied; if there were none, usn_state ends up empty
     * because the table is created without its initial row.
     */
    private void upgradeUsnState(SQLiteDatabase db) {
        logger.debug("upgradeToVersion5_0_Beta0");

        db.beginTransaction();
        try {
            createUsnStateTable(db, "usn_state", false);

            // upgrade data
            String insertSQL = "INSERT INTO " + "usn_state" + "( " + "usn" + ") SELECT " + "usn" + " FROM sync_state;";

            db.execSQL(insertSQL);
            db.execSQL("DROP TABLE " + "sync_state");

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Marks resources for document search: has_recognition is set to
     * ResourceType.DOCUMENT_SEARCH_STRING's value when the mime is in the list from
     * OfflineSearchQueries.getStopWordsSql() and the length is at most 10485760 bytes (10 × 1024 ×
     * 1024).
     */
    private void upgradeResourceRecognition(SQLiteDatabase db) {
        logger.debug("upgradeToVersion5_0_Beta2");

        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put("has_recognition", ResourceType.DOCUMENT_SEARCH_STRING.getValue());
            db.update("resources", cv, "mime IN (" + OfflineSearchQueries.getStopWordsSql() + " ) AND length <= "
                    + 10485760, null);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * createSmartTagsTableNamed inserts every default sticker id unconditionally and sticker_id is
     * the primary key, so this succeeds only when smart_tags_table is absent or lacks those ids;
     * otherwise the insert throws and the transaction rolls back.
     */
    private void upgradeSmartTags(SQLiteDatabase db) {
        logger.debug("upgradeToVersion5_0_Beta3");

        db.beginTransaction();
        try {
            ensureSmartTagsTable(db);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Dropping and recreating discards every stored shortcut and log row; onUpgrade resets the
     * shortcut usn and sync state right after this call.
     */
    private void upgradeShortcuts(SQLiteDatabase db) {
        logger.debug("upgradeToVersion5_0_Beta4");
        db.beginTransaction();
        try {
            db.execSQL("DROP TABLE IF EXISTS shortcuts");
            db.execSQL("DROP TABLE IF EXISTS shortcuts_log");

            // recreate the table with new layout
            createShortcutsTable(db);
            createShortcutsLogTable(db);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Adds download_failure_count (0 for every copied row) to both thumbnail tables. The two
     * rebuilds are separate transactions, so the personal table can be committed even if the
     * linked rebuild then fails. Both copies are positional and must follow the target tables'
     * column order.
     */
    private void upgradeThumbnails(SQLiteDatabase db) {
        logger.debug("upgradeToVersion5_0_Beta5");
        // migrate note thumbnails
        logger.debug("updating:" + "note_thumbnails");
        db.beginTransaction();
        try {
            createNoteThumbnailsTableNamed(db, "note_thumbnails_new");

            // upgrade data
            String insertSQL = "INSERT INTO " + "note_thumbnails_new" + " SELECT " + "note_guid" + "," + "mime_type" + ","
                    + "usn" + ", 0 AS " + "download_failure_count" + " FROM " + "note_thumbnails" + ";";
            db.execSQL(insertSQL);
            db.execSQL("DROP TABLE " + "note_thumbnails");
            db.execSQL("ALTER TABLE " + "note_thumbnails_new" + " RENAME TO " + "note_thumbnails");

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        logger.debug("updating:" + "linked_note_thumbnails");
        db.beginTransaction();
        try {
            // migrate linked note thumbnails
            createNotesTableNamed(db, "linked_note_thumbnails_new");

            // upgrade data
            String insertSQL = "INSERT INTO " + "linked_note_thumbnails_new" + " SELECT " + "note_guid" + "," + "mime_type"
                    + "," + "usn" + "," + "linked_notebook_guid" + ", 0 AS " + "download_failure_count" + " FROM "
                    + "linked_note_thumbnails" + ";";
            db.execSQL(insertSQL);
            db.execSQL("DROP TABLE " + "linked_note_thumbnails");
            db.execSQL("ALTER TABLE " + "linked_note_thumbnails_new" + " RENAME TO " + "linked_note_thumbnails");

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * One row per note guid (primary key), with a failure counter that every row must have.
     */
    private static void createNoteThumbnailsTableNamed(SQLiteDatabase db, String tableName) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "note_guid VARCHAR(36) PRIMARY KEY,"
                + "mime_type VARCHAR(256)," + "usn INTEGER NOT NULL," + "download_failure_count INTEGER NOT NULL" + ");");
    }

    /*
     * If the stored sync interval is -1, turns auto sync off and restores the default interval;
     * otherwise reschedules syncing.
     */
    private void resetSyncSchedule() {
        final SharedPreferences prefs = PreferenceStore.getPreferences(appContext);
        final String defaultInterval;

        long syncInterval;
        try {
            defaultInterval = PreferenceStore.ONE_HOUR_MS;
            syncInterval = Long.parseLong(prefs.getString(
                    "sync_interval", defaultInterval));
        } catch (NumberFormatException e) {
            return;
        }

        if (syncInterval == -1) {
            prefs.edit().putBoolean("auto_sync", false)
                    .putString("sync_interval", defaultInterval).apply();
            ReminderScheduler.getInstance().cancel(appContext);
        } else {
            ReminderScheduler.getInstance().schedule(appContext);
        }
    }

    /**
     * Generic (guid, key) app-data layout with a nullable value, used for resource_app_data and
     * its rebuild.
     */
    private static void createAppDataTableNamed(SQLiteDatabase db, String tableName) throws SQLException {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "guid VARCHAR(36) NOT NULL,"
                + "key TEXT NOT NULL," + "value TEXT, " + "PRIMARY KEY ( guid,key)" + ");");
    }

    /**
     * Keeps every guid/key pair but sets value to NULL, for personal and linked resources, in one
     * transaction. The linked copy lists guid, linked_notebook_guid, key in the order
     * createLinkedResourcesTableNamed defines.
     */
    private void upgradeResourceAppData(SQLiteDatabase db) {
        logger.debug("upgradeToFullResourceAppDataTable");
        db.beginTransaction();
        try {
            // note resources first
            createAppDataTableNamed(db, "resource_app_data_new");

            // upgrade data
            String insertSQL = "INSERT INTO " + "resource_app_data_new" + " SELECT " + "guid" + " ," + "key" + " ,null AS "
                    + "value" + " FROM " + "resource_app_data" + ";";
            db.execSQL(insertSQL);
            db.execSQL("DROP TABLE " + "resource_app_data");
            db.execSQL("ALTER TABLE " + "resource_app_data_new" + " RENAME TO " + "resource_app_data");

            // linked resources
            createLinkedResourcesTableNamed(db, "linked_resource_app_data_new");

            // upgrade data
            insertSQL = "INSERT INTO " + "linked_resource_app_data_new" + " SELECT " + "guid" + " ," + "linked_notebook_guid"
                    + " ," + "key" + " ,null AS " + "value" + " FROM " + "linked_resource_app_data" + ";";
            db.execSQL(insertSQL);
            db.execSQL("DROP TABLE " + "linked_resource_app_data");
            db.execSQL("ALTER TABLE " + "linked_resource_app_data_new" + " RENAME TO " + "linked_resource_app_data");

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Creates the snippets table and flags the linked business upgrade on the account.
     */
    private void upgradeLinkedBusinessFlag(final SQLiteDatabase db) {
        logger.debug("upgradeToVersion5_1_Beta0");
        db.beginTransaction();
        try {
            createSnippetsTable(db);

            Account2 acc = ServiceLocator.accountManager().getCurrentAccount();
            if (acc.isInvalidated()) {
                acc.getAccountInfo().setLinkedBusinessUpgradePending(true);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Personal resources layout with guid as primary key and ink_signature last;
     * upgradeResourcesTables' SELECT must list columns in this order.
     */
    private static void createResourcesTableNamed(SQLiteDatabase db, String tableName) throws SQLException {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "guid VARCHAR(36) PRIMARY KEY,"
                + "note_guid VARCHAR(36) NOT NULL," + "resource_file VARCHAR(256)," + "mime VARCHAR(256),"
                + "width INTEGER," + "height INTEGER," + "usn INTEGER," + "hash char(16) NOT NULL,"
                + "cached INTEGER NOT NULL," + "length INTEGER," + "dirty INTEGER NOT NULL,"
                + "has_recognition INTEGER NOT NULL," + "source_url TEXT," + "timestamp INTEGER," + "latitude REAL,"
                + "longitude REAL," + "altitude REAL," + "camera_make TEXT," + "camera_model TEXT," + "filename TEXT,"
                + "attachment INTEGER," + "reco_cached INTEGER NOT NULL," + "ink_signature TEXT"
                + ");");
    }

    /**
     * Adds subscription_settings, are_subscription_settings_dirty and share_id to
     * linked_notebooks, all 0 for existing rows, by a positional copy. The finally block clears
     * the SYNC_LINKED_NOTEBOOKS task before ending the transaction, so it is cleared whether or
     * not the copy succeeds.
     */
    private void upgradeLinkedNotebooksSubscription(SQLiteDatabase db) {
        logger.debug("upgradeToVersion5_1_Beta2");
        db.beginTransaction();
        try {
            // upgrade the linked notebooks table
            createLinkedNotebooksSubscriptionTableNamed(db, "linked_notebooks_new");

            // upgrade data
            String insertSQL = "INSERT INTO " + "linked_notebooks_new" + " SELECT " + "guid" + "," + "usn" + "," + "share_name"
                    + "," + "user_name" + "," + "shard_id" + "," + "share_key" + "," + "uri" + "," + "uploaded" + ","
                    + "sync_mode" + " ," + "notebook_guid" + "," + "notestore_url" + "," + "web_prefix_url" + "," + "stack" + ","
                    + "dirty" + "," + "permissions" + "," + "business_id" + "," + "0 AS " + "subscription_settings" + ","
                    + "0 AS " + "are_subscription_settings_dirty" + "," + "0 AS " + "share_id" + " FROM " + "linked_notebooks";
            db.execSQL(insertSQL);
            db.execSQL("DROP TABLE " + "linked_notebooks");
            db.execSQL("ALTER TABLE " + "linked_notebooks_new" + " RENAME TO " + "linked_notebooks");

            db.setTransactionSuccessful();
        } finally {
            // schedule a future sync to update all linked notebooks
            Account2 acc = ServiceLocator.accountManager().getCurrentAccount();
            if (acc.isInvalidated()) {
                acc.getAccountInfo().clearUpgradeTaskDone(AppAccountInfo.UpgradeTask.SYNC_LINKED_NOTEBOOKS);
            }
            db.endTransaction();
        }
    }

    /**
     * Creates the table, then inserts one row per entry in STICKER_IDS with NULL tag and notebook
     * and zero flags. Both callers that rebuild or ensure this table depend on those default rows.
     * The COUNT on tags_table means tags_table must already exist; hasTags only changes which log
     * line is written.
     */
    private static void createSmartTagsTableNamed(SQLiteDatabase db, String tableName) throws SQLException {
        logger.info("createSmartTagsTable");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "sticker_id INTEGER NOT NULL PRIMARY KEY,"
                + "tag_guid VARCHAR(36)," + "notebook_guid VARCHAR(36)," + "tag_linked INTEGER,"
                + "notebook_linked INTEGER," + "notebook_business INTEGER" + ");");

        // insert the default set of stickers
        for (int index = 0; index < SmartNotebookSettingsActivity.SmartTagList.STICKER_IDS.length; ++index) {
            int id = SmartNotebookSettingsActivity.SmartTagList.STICKER_IDS[index];
            db.execSQL("INSERT INTO " + tableName + " VALUES ( " + id + " , NULL,NULL,0,0,0 );");
        }

        boolean hasTags = false;

        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT COUNT(*) from tags_table", null);

            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                hasTags = cursor.getInt(0) > 0;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (hasTags) {
            logger.info("createSmartTagsTable:tags available");
        } else {
            logger.info("createSmartTagsTable:tags not available");
        }
    }

    /**
     * Only clears the MOVE_SNIPPET_TO_DB upgrade task for the current account; no table is touched
     * here.
     */
    private void upgradeSnippetsToDb() {
        logger.debug("upgradeToVersion5_2");
        // this will schedule moving all snippet data
        // to new snippets table
        Account2 acc = ServiceLocator.accountManager().getCurrentAccount();
        if (acc.isInvalidated()) {
            acc.getAccountInfo().clearUpgradeTaskDone(AppAccountInfo.UpgradeTask.MOVE_SNIPPET_TO_DB);
        }
    }

    /**
     * One snippet row per note guid. bit_mask defaults to 0, and upgradeSnippetsTable uses it to
     * keep linked post-it matches from being overwritten.
     */
    private static void createSnippetsTableNamed(SQLiteDatabase db, String tableName) throws SQLException {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "(" + "note_guid VARCHAR(36) PRIMARY KEY,"
                + "usn INTEGER NOT NULL," + "mime_type VARCHAR(255)," + "res_count INTEGER DEFAULT 0,"
                + "has_multiple_mime_types INTEGER(1) DEFAULT 0," + "snippet VARCHAR(255)," + "res_guid VARCHAR(36),"
                + "bit_mask INTEGER DEFAULT 0" + ");");
    }

    /**
     * Plain DROP TABLE needs all four search tables to exist; a missing one throws and rolls back.
     * Only search_definitions and search_results are recreated here.
     */
    private void upgradeSearchTables(SQLiteDatabase db) {
        logger.debug("upgradeToVersion5_3_Beta1");
        db.beginTransaction();
        try {
            // all normal search tables are
            // dropped
            db.execSQL("DROP TABLE " + "search_definitions");
            db.execSQL("DROP TABLE " + "search_results");

            db.execSQL("DROP TABLE " + "linked_search_definitions");
            db.execSQL("DROP TABLE " + "linked_search_results");

            createSearchDefinitionsTable(db);
            createSearchResultsTable(db);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Keyed on (guid, linked_notebook_guid) with a nullable linked_notebook_guid. Under SQLite's
     * rules NULLs in that key do not collide with each other.
     */
    private static void createSyncErrorsTableNamed(SQLiteDatabase db, String tableName) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "guid VARCHAR(36) NOT NULL," // note or resource guid
                + "linked_notebook_guid VARCHAR(36),"
                + "type INTEGER NOT NULL," + "date INTEGER NOT NULL," + "count INTEGER,"
                + "error TEXT," // error description
                + "usn INTEGER," // the USN of the note when we hit this error
                + "time INTEGER," // the last modified time of the note when we hit this error
                + "content_hash char(16)," // the hash of the note's content at the usn where we failed
                + "title_hash char(16)," // the hash of the note's title at the usn where we failed
                + "recoverable_err INTEGER, "
                + "PRIMARY KEY (guid,linked_notebook_guid)" + ");");
    }

    /**
     * Same upgrade-task reset as the linked notebook rebuilds, but without touching any table.
     */
    private void triggerLinkedSync() {
        logger.debug("upgradeToVersion5_3_Beta2");

        // schedule a future sync to update all linked notebooks
        Account2 acc = ServiceLocator.accountManager().getCurrentAccount();
        if (acc.isInvalidated()) {
            acc.getAccountInfo().clearUpgradeTaskDone(AppAccountInfo.UpgradeTask.SYNC_LINKED_NOTEBOOKS);
        }
    }

    /**
     * Linked counterpart of note_attribs_map_data, keyed on guid, key and linked_notebook_guid so
     * the same note guid may carry keys per linked notebook.
     */
    private static void createLinkedNoteAttribsMapTable(SQLiteDatabase db) throws SQLException {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "linked_note_attribs_map_data" + " (" + "guid VARCHAR(36) NOT NULL,"
                + "key TEXT NOT NULL," + "value TEXT," + "map_type TEXT NOT NULL,"
                + "linked_notebook_guid VARCHAR(36) NOT NULL, " + "PRIMARY KEY ( guid , key , linked_notebook_guid)" + ");");
    }

    // Clears the thumbnail cache and rebuilds the linked notes table
    // with creator and last editor columns.
    private void upgradeLinkedNotesAndClearCache(final SQLiteDatabase db) {
        logger.debug("upgradeToVersion5_5");
        new Thread(new Runnable() {
            @Override
            public void run() {
                logger.debug("clearing krati");
                ProviderUtils.removeThumbnailDbForUser(account.getId());
            }
        }).start();

        db.beginTransaction();
        try {
            // Target layout has creator_id and last_editor_id as its last two columns, filled by
            // the trailing "0, 0" of the positional SELECT.
            createNotesTableNamed3(db, "linked_notes_new");

            // upgrade data
            String insertSQL =
                    "INSERT INTO " + "linked_notes_new" + " SELECT " + "guid" + ", " + "notebook_guid" + ", " + "title" + ", "
                            + "content_length" + ", " + "content_hash" + ", " + "created" + ", " + "updated" + ", "
                            + "deleted" + ", " + "is_active" + ", " + "usn" + ", " + "cached" + ", " + "dirty" + ", " + "city"
                            + ", " + "state" + ", " + "country" + ", " + "subject_date" + ", " + "latitude" + ", "
                            + "longitude" + ", " + "altitude" + ", " + "author" + ", " + "source" + ", " + "source_url" + ", "
                            + "source_app" + ", " + "task_date" + ", " + "task_complete_date" + ", " + "task_due_date" + ", "
                            + "place_name" + ", " + "content_class" + ", " + "note_share_date" + ", " + "note_share_key" + ", "
                            + "linked_notebook_guid" + ", 0, 0 FROM " + "linked_notes";
            // creator and last editor ids start at 0

            db.execSQL(insertSQL);
            db.execSQL("DROP TABLE " + "linked_notes");
            db.execSQL("ALTER TABLE " + "linked_notes_new" + " RENAME TO " + "linked_notes");

            // The indexes are recreated because dropping the old table removed them.
            createLinkedNotesIndexes(db);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Join table between linked notes and tags, keyed per linked notebook so the same note/tag
     * pair may exist in several linked notebooks.
     */
    private static void createLinkedNoteTagTable(SQLiteDatabase db) throws SQLException {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "linked_note_tag" + " (" + "note_guid VARCHAR(36) NOT NULL,"
                + "tag_guid VARCHAR(36) NOT NULL," + "linked_notebook_guid VARCHAR(36) NOT NULL,"
                + "PRIMARY KEY (linked_notebook_guid,note_guid,tag_guid)" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + "tag_note_idx" + " ON " + "linked_note_tag" + "(" + "note_guid" + ", " + "tag_guid" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + "note_tag_idx" + " ON " + "linked_note_tag" + "(" + "tag_guid" + ", " + "note_guid" + ");");
    }

    /**
     * Converts a stored PIN once both PIN_SECRET and PIN are present. PIN is Base64-decoded,
     * passed through PreferenceStore.encrypt2 with the secret, then PreferenceStore.hashSha256
     * with the secret, and the result is Base64-encoded back into PIN. Byte arrays become Strings
     * with the platform default charset. Any exception is logged and the stored PIN is left as it
     * was.
     */
    private void upgradePinSecret(final Context context) {
        logger.debug("upgradeToVersion5_5_1");
        try {
            final SharedPreferences prefs = PreferenceStore.getPreferences(context);
            String secret = prefs.getString("PIN_SECRET", null);
            if (secret != null) {
                String currentPin = prefs.getString("PIN", null);
                if (currentPin != null) {
                    logger.debug("upgradeToVersion5_5_1:pin exists");
                    byte[] bPin = Base64Util.decode(currentPin);
                    if (bPin != null) {
                        byte[] eBPin = PreferenceStore.encrypt2(new String(bPin), secret);
                        byte[] finalPin = PreferenceStore.hashSha256(new String(eBPin), secret);

                        // PIN is rewritten only when every step produced a value.
                        if (finalPin != null) {
                            prefs.edit().putString("PIN", Base64Util.encode(finalPin)).apply();
                            logger.debug("upgradeToVersion5_5_1:setPin() conversion done");
                        }
                    }
                }
            }
        } catch (Exception exc) {
            logger.error("upgradeToVersion5_5_1", exc);
        }
        logger.debug("upgradeToVersion5_5_1:done");
    }

    /**
     * Linked notebooks layout with the subscription columns and user_id (default 0) last;
     * upgradeLinkedNotebooksUserId fills it positionally.
     */
    private static void createLinkedNotebooksUserTableNamed(SQLiteDatabase db, String tableName) throws SQLException {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "guid VARCHAR(36) PRIMARY KEY," + "usn INTEGER NOT NULL,"
                + "share_name TEXT,"
                + // UI name
                "user_name TEXT," + "shard_id TEXT," + "share_key TEXT," + "uri TEXT," + "uploaded INTEGER NOT NULL,"
                + "sync_mode INTEGER NOT NULL," + "notebook_guid VARCHAR(36)," + "notestore_url TEXT," + "web_prefix_url TEXT,"
                + "stack VARCHAR(100)," + "dirty INTEGER," + "permissions INTEGER," + "business_id INTEGER,"
                + "subscription_settings INTEGER DEFAULT 0," + "are_subscription_settings_dirty INTEGER DEFAULT 0,"
                + "share_id INTEGER," + "user_id INTEGER DEFAULT 0" + ");");
    }

    /**
     * Adds ink_signature (NULL) to resources and linked_resources by rebuilding each table with a
     * positional copy; both rebuilds share one transaction. The linked SELECT puts
     * linked_notebook_guid before reco_cached to match createLinkedResourcesTableNamed2.
     */
    private void upgradeResourcesTables(SQLiteDatabase db) {
        logger.debug("upgradeToVersion5_6");
        db.beginTransaction();
        try {
            // note resources first
            createResourcesTableNamed(db, "resources_new");

            // upgrade data
            StringBuilder insertSQL = new StringBuilder();
            insertSQL.append("INSERT INTO ").append("resources_new").append(" SELECT ").append("guid").append(" ,")
                    .append("note_guid").append(" ,").append("resource_file").append(" ,").append("mime").append(" ,")
                    .append("width").append(" ,").append("height").append(" ,").append("usn").append(" ,").append("hash")
                    .append(" ,").append("cached").append(" ,").append("length").append(" ,").append("dirty").append(" ,")
                    .append("has_recognition").append(" ,").append("source_url").append(" ,").append("timestamp").append(" ,")
                    .append("latitude").append(" ,").append("longitude").append(" ,").append("altitude").append(" ,")
                    .append("camera_make").append(" ,").append("camera_model").append(" ,").append("filename").append(" ,")
                    .append("attachment").append(" ,").append("reco_cached").append(" ,null AS ").append("ink_signature")
                    .append(" FROM ").append("resources").append(";");
            db.execSQL(insertSQL.toString());
            db.execSQL("DROP TABLE resources");
            db.execSQL("ALTER TABLE " + "resources_new" + " RENAME TO " + "resources");

            // linked resources
            createLinkedResourcesTableNamed2(db, "linked_resources_new");

            // upgrade data
            insertSQL = new StringBuilder();
            insertSQL.append("INSERT INTO ").append("linked_resources_new").append(" SELECT ").append("guid").append(" ,")
                    .append("note_guid").append(" ,").append("resource_file").append(" ,").append("mime").append(" ,")
                    .append("width").append(" ,").append("height").append(" ,").append("usn").append(" ,").append("hash")
                    .append(" ,").append("cached").append(" ,").append("length").append(" ,").append("dirty").append(" ,")
                    .append("has_recognition").append(" ,").append("source_url").append(" ,").append("timestamp").append(" ,")
                    .append("latitude").append(" ,").append("longitude").append(" ,").append("altitude").append(" ,")
                    .append("camera_make").append(" ,").append("camera_model").append(" ,").append("filename").append(" ,")
                    .append("attachment").append(" ,").append("linked_notebook_guid").append(" ,").append("reco_cached")
                    .append(" ,null AS ").append("ink_signature").append(" FROM ").append("linked_resources").append(";");
            db.execSQL(insertSQL.toString());
            db.execSQL("DROP TABLE linked_resources");
            db.execSQL("ALTER TABLE " + "linked_resources_new" + " RENAME TO " + "linked_resources");

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Accepts the internal file only if it opens, then ends any transaction left open, VACUUMs and
     * closes it. Open failures, including a missing file since no create flag is passed, return
     * false. Errors after opening are logged and the handle closed, and the result is then decided
     * only by whether the file exists and is readable.
     */
    private static boolean checkInternalDatabase(String internalDBFilePath) {
        logger.debug("checkInternalDataBase()" + internalDBFilePath);

        SQLiteDatabase internalDatabase;
        try {
            // NO_LOCALIZED_COLLATORS skips setting up the Android locale collator, and without
            // OPEN_READONLY the file is opened read-write, which VACUUM needs.
            internalDatabase = SQLiteDatabase.openDatabase(internalDBFilePath, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (SQLiteException e) {
            logger.error("checkInternalDataBase::opening error" + e.toString());
            // Could not open database so no point in checking this
            return false;
        }

        if (internalDatabase == null) {
            return false;
        }

        try {
            logger.debug("inTransaction=" + internalDatabase.inTransaction());
            if (internalDatabase.inTransaction()) {
                internalDatabase.endTransaction();
            }

            if (internalDatabase.isDbLockedByCurrentThread()) {
                logger.debug("Internal db is locked");
            }
            internalDatabase.execSQL("VACUUM");
            internalDatabase.close();
        } catch (Exception exception2) {
            logger.error("checkInternalDataBase::operation error" + exception2.toString());
            if (internalDatabase.isOpen()) {
                internalDatabase.close();
            }
        }

        File f = new File(internalDBFilePath);
        // A file that opened but failed VACUUM still passes here when it exists and is readable.
        return (f.exists() && f.canRead());
    }

    /**
     * Linked notebooks layout with business_id, stack, dirty and permissions; used only as the
     * temporary target in upgradeLinkedNotebookTable.
     */
    private static void createLinkedNotebooksTableNamed(SQLiteDatabase db, String tableName) throws SQLException {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "guid VARCHAR(36) PRIMARY KEY," + "usn INTEGER NOT NULL,"
                + "share_name TEXT,"
                + // UI name
                "user_name TEXT," + "shard_id TEXT," + "share_key TEXT," + "uri TEXT," + "uploaded INTEGER NOT NULL,"
                + "sync_mode INTEGER NOT NULL," + "notebook_guid VARCHAR(36)," + "notestore_url TEXT," + "web_prefix_url TEXT,"
                + "stack VARCHAR(100)," + "dirty INTEGER," + "permissions INTEGER," + "business_id INTEGER" + ");");
    }

    /**
     * Two phases. First a transaction rebuilds snippets_table with res_guid NULL and bit_mask 0.
     * Then, outside any transaction, every resource tagged "postit" in app data is traced to its
     * note and that note's snippet is pointed at the resource as image/jpeg. Personal matches keep
     * bit_mask 0 and linked matches set 1. Errors in the second phase are logged and swallowed, so
     * the rebuilt table stays.
     */
    private void upgradeSnippetsTable(final SQLiteDatabase database) {
        logger.debug("upgradeToVersion5_6_1");
        database.beginTransaction();
        try {
            logger.debug("upgradeToVersion5_6_1:" + "creating temp table");
            createSnippetsTableNamed(database, "snippets_table_new");
            logger.debug("upgradeToVersion5_6_1:" + "created temp table");

            String insertSql =
                    "INSERT INTO " + "snippets_table_new" + " SELECT " + "note_guid" + " ," + "usn" + " ," + "mime_type"
                            + " ," + "res_count" + " ," + "has_multiple_mime_types" + " ," + "snippet" + " ,null AS "
                            + "res_guid" + ",0 AS " + "bit_mask" + " FROM " + "snippets_table" + ";";

            database.execSQL(insertSql);
            logger.debug("upgradeToVersion5_6_1:" + "inserted rows from old to new table");

            database.execSQL("DROP TABLE " + "snippets_table");
            logger.debug("upgradeToVersion5_6_1:" + "drop old table");

            database.execSQL("ALTER TABLE " + "snippets_table_new" + " RENAME TO " + "snippets_table");
            logger.debug("upgradeToVersion5_6_1:" + "renamed new table");

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        // determine which notes have
        // post it stickers and updated
        // the snippet table
        Cursor appDataCursor = null;
        Cursor resourcesCursor = null;
        String guid = null;

        try {
            logger.debug("upgradeToVersion5_6_1:" + "scanning for existing post it:personal");
            // scan 1
            appDataCursor =
                    database.query("resource_app_data", new String[] { "guid" }, "key=?", new String[] { "postit" }, null,
                            null, null);
            if (appDataCursor != null && appDataCursor.moveToFirst()) {
                while (!appDataCursor.isAfterLast()) {
                    guid = appDataCursor.getString(0);

                    if (!TextUtils.isEmpty(guid)) {
                        // load the note guid
                        if (resourcesCursor != null) {
                            resourcesCursor.close();
                        }
                        resourcesCursor =
                                database.query("resources", new String[] { "note_guid" }, "guid=?", new String[] { guid },
                                        null, null, null);
                        if (resourcesCursor != null && resourcesCursor.moveToFirst()) {
                            while (!resourcesCursor.isAfterLast()) {
                                String noteGuid = resourcesCursor.getString(0);

                                if (!TextUtils.isEmpty(noteGuid)) {
                                    // update the mime type and res guid
                                    ContentValues cv = new ContentValues();
                                    cv.put("mime_type", "image/jpeg");
                                    cv.put("res_guid", guid);
                                    cv.put("bit_mask", 0);
                                    // Only rows still at bit_mask 0 change. A personal match
                                    // writes 0 again, so a later linked match for the same note
                                    // can still take over.
                                    int count =
                                            database.update("snippets_table", cv, "note_guid=? AND bit_mask=0",
                                                    new String[] { noteGuid });
                                    logger.debug("upgradeToVersion5_6_1:"
                                            + "post it snippet updated for note guid = " + noteGuid + " rows changed = "
                                            + count);
                                }

                                resourcesCursor.moveToNext();
                            }
                        }
                    }

                    appDataCursor.moveToNext();
                }
            }

            // The personal-pass cursors are closed and nulled so the linked pass can reuse the
            // variables and the finally does not close them twice.
            if (appDataCursor != null) {
                appDataCursor.close();
                appDataCursor = null;
            }
            if (resourcesCursor != null) {
                resourcesCursor.close();
                resourcesCursor = null;
            }

            logger.debug("upgradeToVersion5_6_1:" + "done scanning for existing post it:personal");
            logger.debug("upgradeToVersion5_6_1:" + "scanning for existing post it:linked");

            // linked
            appDataCursor =
                    database.query("linked_resource_app_data", new String[] { "guid" }, "key=?",
                            new String[] { "postit" }, null, null, null);
            if (appDataCursor != null && appDataCursor.moveToFirst()) {
                while (!appDataCursor.isAfterLast()) {
                    guid = appDataCursor.getString(0);

                    if (!TextUtils.isEmpty(guid)) {
                        // load the note guid
                        if (resourcesCursor != null) {
                            resourcesCursor.close();
                        }
                        resourcesCursor =
                                database.query("linked_resources", new String[] { "note_guid" }, "guid=?",
                                        new String[] { guid }, null, null, null);
                        if (resourcesCursor != null && resourcesCursor.moveToFirst()) {
                            while (!resourcesCursor.isAfterLast()) {
                                String noteGuid = resourcesCursor.getString(0);

                                if (!TextUtils.isEmpty(noteGuid)) {
                                    // update the mime type and res guid
                                    ContentValues cv = new ContentValues();
                                    cv.put("mime_type", "image/jpeg");
                                    cv.put("res_guid", guid);
                                    cv.put("bit_mask", 1);
                                    // Setting bit_mask 1 means a second linked post-it resource
                                    // for the same note updates 0 rows: e.g. resources r1 then r2
                                    // both on note n, and n keeps r1.
                                    int count =
                                            database.update("snippets_table", cv, "note_guid=? AND bit_mask=0",
                                                    new String[] { noteGuid });
                                    logger.debug("upgradeToVersion5_6_1:"
                                            + "post it snippet updated for linked note guid = " + noteGuid
                                            + " rows changed = " + count);
                                }

                                resourcesCursor.moveToNext();
                            }
                        }
                    }

                    appDataCursor.moveToNext();
                }
            }
            logger.debug("upgradeToVersion5_6_1:" + "done scanning for existing post it:linked");
        } catch (Throwable exc) {
            logger.error("upgradeToVersion5_6_1:", exc);
        } finally {
            // close all the cursors
            if (appDataCursor != null) {
                try {
                    appDataCursor.close();
                } catch (Throwable exc) {
                }
            }
            if (resourcesCursor != null) {
                try {
                    resourcesCursor.close();
                } catch (Throwable exc) {
                }
            }
        }

        logger.debug("upgradeToVersion5_6_1:" + "done");
    }

    /**
     * Linked notebooks layout with the three subscription columns but no user_id; target of
     * upgradeLinkedNotebooksSubscription.
     */
    private static void createLinkedNotebooksSubscriptionTableNamed(SQLiteDatabase db, String tableName) throws SQLException {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "guid VARCHAR(36) PRIMARY KEY," + "usn INTEGER NOT NULL,"
                + "share_name TEXT,"
                + // UI name
                "user_name TEXT," + "shard_id TEXT," + "share_key TEXT," + "uri TEXT," + "uploaded INTEGER NOT NULL,"
                + "sync_mode INTEGER NOT NULL," + "notebook_guid VARCHAR(36)," + "notestore_url TEXT," + "web_prefix_url TEXT,"
                + "stack VARCHAR(100)," + "dirty INTEGER," + "permissions INTEGER," + "business_id INTEGER,"
                + "subscription_settings INTEGER DEFAULT 0," + "are_subscription_settings_dirty INTEGER DEFAULT 0,"
                + "share_id INTEGER" + ");");
    }

    /**
     * Detects the older sticker numbering by the presence of sticker_id 128 and, if found, remaps
     * ids 2, 8, 16, 32, 64 and 128 to the ItemLabel values in that order. Each UPDATE matches on
     * the current sticker_id, so the order matters if a new value equals an old id still to be
     * processed.
     */
    private void upgradeStickerIds(final SQLiteDatabase database) {
        logger.debug("upgradeToVersion5_6_1_1");

        // scan old sticker id's
        boolean stickerIsBeta = false;
        Cursor cursor = null;
        try {
            cursor = database.query("smart_tags_table", new String[] { "sticker_id" }, null, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    int stickerId = cursor.getInt(0);

                    logger.debug("stickerID = " + stickerId);

                    if (stickerId == 128) {
                        logger.debug("found old work sticker ID");
                        // found an id that matches the old sticker ID values
                        stickerIsBeta = true;
                    }

                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (stickerIsBeta) {
            logger.debug("DB has old sticker IDs, updating to new values");
            ContentValues cv = new ContentValues();

            // The same ContentValues is reused; each put replaces sticker_id before the next
            // UPDATE.
            cv.put("sticker_id", ItemLabel.HOME.getValue());
            database.update("smart_tags_table", cv, "sticker_id=?", new String[] { Integer.toString(2) });

            cv.put("sticker_id", ItemLabel.ACTION.getValue());
            database.update("smart_tags_table", cv, "sticker_id=?", new String[] { Integer.toString(8) });

            cv.put("sticker_id", ItemLabel.REJECTED.getValue());
            database.update("smart_tags_table", cv, "sticker_id=?", new String[] { Integer.toString(16) });

            cv.put("sticker_id", ItemLabel.APPROVED.getValue());
            database.update("smart_tags_table", cv, "sticker_id=?", new String[] { Integer.toString(32) });

            cv.put("sticker_id", ItemLabel.TRAVEL.getValue());
            database.update("smart_tags_table", cv, "sticker_id=?", new String[] { Integer.toString(64) });

            cv.put("sticker_id", ItemLabel.WORK.getValue());
            database.update("smart_tags_table", cv, "sticker_id=?", new String[] { Integer.toString(128) });
        }
    }

    /**
     * Shared by the linked_notes rebuild so the two indexes come back after the table is dropped
     * and renamed.
     */
    private static void createLinkedNotesIndexes(SQLiteDatabase db) throws SQLException {
        db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_linked_notebook_guid ON linked_notes (linked_notebook_guid);");
        db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_content_class ON linked_notes (content_class);");
    }

    /**
     * Preference changes are guarded and only logged on failure. The two table rebuilds that
     * follow have no guard, so their exceptions leave onUpgrade.
     */
    private void upgradeThumbnailPrefs(SQLiteDatabase db) {
        logger.debug("upgradeToVersion5_6_2");
        try {
            final SharedPreferences prefs = PreferenceStore.getPreferences(appContext);
            boolean isCorrupted = prefs.getBoolean("THUMBNAIL_DB_CORRUPTED", false);
            boolean onInternal = prefs.getBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", false);

            // Only when the thumbnail store was flagged corrupted and is not already internal:
            // both corruption flags are removed and internal thumbnail storage is switched on.
            if (isCorrupted && !onInternal) {
                // clear the corruption preferences and keep thumbnails on internal storage
                logger.debug("upgradeToVersion5_6_2:removing corrupted pref.");
                SharedPreferences.Editor editor = prefs.edit();
                editor.remove("THUMBNAIL_DB_CORRUPTED_DELETED");
                editor.remove("THUMBNAIL_DB_CORRUPTED");
                editor.putBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", true);
                editor.apply();
                logger.debug("upgradeToVersion5_6_2:added thumb internal storage pref.");
            }
        } catch (Throwable exc) {
            logger.error("upgradeToVersion5_6_2", exc);
        }

        upgradeResourceAppData(db);

        rebuildSmartTagsTable(db);
    }

    private static void createLinkedResourceAppDataTable(SQLiteDatabase db) throws SQLException {
        createLinkedResourcesTableNamed(db, "linked_resource_app_data");
    }

    /**
     * Rebuilds smart_tags_table keeping sticker_id, tag_guid and notebook_guid and resetting
     * tag_linked, notebook_linked and notebook_business to 0, in one transaction.
     */
    private void rebuildSmartTagsTable(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            logger.debug("upgradeToVersion5_6_2:" + "creating table:" + "smart_tags_table_new");
            createSmartTagsTableNamed(db, "smart_tags_table_new");
            logger.debug("upgradeToVersion5_6_2:" + "created table:" + "smart_tags_table_new");

            // The builder just inserted the default sticker rows; they are cleared so copying the
            // existing rows does not hit the sticker_id primary key.
            db.execSQL("DELETE FROM " + "smart_tags_table_new" + ";");

            String insertSQL =
                    "INSERT INTO " + "smart_tags_table_new" + " SELECT " + "sticker_id" + " ," + "tag_guid" + " ,"
                            + "notebook_guid" + " ,0 AS " + "tag_linked" + " ,0 AS " + "notebook_linked" + " ,0 AS "
                            + "notebook_business" + " FROM " + "smart_tags_table" + ";";

            db.execSQL(insertSQL);
            logger.debug("upgradeToVersion5_6_2:" + "inserted rows from old to new table");

            db.execSQL("DROP TABLE " + "smart_tags_table");
            logger.debug("upgradeToVersion5_6_2:" + "drop old table");

            db.execSQL("ALTER TABLE " + "smart_tags_table_new" + " RENAME TO " + "smart_tags_table");
            logger.debug("upgradeToVersion5_6_2:" + "renamed new table");

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Clears the stored database file path and the database created flag.
     */
    public static void resetDbFilePath(AppAccountInfo accountInfo) {
        logger.debug("clearDBFilePath()");
        accountInfo.setLastDBFilePath(null);
        accountInfo.setDbCreated(false);
    }

    /**
     * Adds a note_guid index to linked_resources.
     */
    private static void createLinkedResourcesTable(SQLiteDatabase db) {
        createLinkedResourcesTableNamed2(db, "linked_resources");

        // create index for resources
        db.execSQL("CREATE INDEX IF NOT EXISTS " + "linked_resources_note_guid" + " ON " + "linked_resources" + " ("
                + "note_guid" + ");");
    }

    /**
     * Adds usn, time, content_hash, title_hash and recoverable_err to sync_errors with 0 or NULL
     * for existing rows, by create-copy-drop-rename in one transaction.
     */
    private void upgradeSyncErrorsTable(SQLiteDatabase db) {
        logger.debug("upgradeToVersion5_7_1:");
        db.beginTransaction();
        try {
            logger.debug("upgradeToVersion5_7_1:" + "creating table:" + "sync_errors_new");
            createSyncErrorsTableNamed(db, "sync_errors_new");
            logger.debug("upgradeToVersion5_7_1:" + "created table:" + "sync_errors_new");

            // CREATE TABLE IF NOT EXISTS would keep a leftover sync_errors_new with its rows;
            // emptying it first means only rows from sync_errors are copied in.
            db.execSQL("DELETE FROM " + "sync_errors_new" + ";");

            String insertSQL =
                    "INSERT INTO " + "sync_errors_new" + " SELECT " + "guid" + " ," + "linked_notebook_guid" + " ,"
                            + "type" + " ," + "date" + " ," + "count" + " ," + "error" + " ,0 AS " + "usn" + " ,0 AS "
                            + "time" + " ,NULL AS " + "content_hash" + " ,NULL AS " + "title_hash" + " ,0 AS "
                            + "recoverable_err" + " FROM " + "sync_errors" + ";";

            db.execSQL(insertSQL);
            logger.debug("upgradeToVersion5_7_1:" + "inserted rows from old to new table");

            db.execSQL("DROP TABLE " + "sync_errors");
            logger.debug("upgradeToVersion5_7_1:" + "drop old table");

            db.execSQL("ALTER TABLE " + "sync_errors_new" + " RENAME TO " + "sync_errors");
            logger.debug("upgradeToVersion5_7_1:" + "renamed new table");

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Autoincrement id keeps log entries in insertion order; message is limited by its declared
     * VARCHAR(4096) type only, since SQLite does not enforce declared lengths.
     */
    private static void createErrorLogTable(SQLiteDatabase db) throws SQLException {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "error_log_table" + " (" + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "operation VARCHAR(64) NOT NULL,"
                + "err_time INTEGER NOT NULL,"
                + "message VARCHAR(4096)" + ");");
    }

    /**
     * query is UNIQUE across the whole table, not per linked notebook, so the same query text can
     * be stored only once.
     */
    private static void createLinkedSearchHistoryTable(SQLiteDatabase db) throws SQLException {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "linked_search_history" + " (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "query TEXT NOT NULL UNIQUE," + "updated INTEGER," + "linked_notebook_guid VARCHAR(36)" + ");");
    }

    /**
     * Adds user_id (0 for existing rows) to linked_notebooks; the preceding DELETE has the same
     * reason as in upgradeSyncErrorsTable.
     */
    private void upgradeLinkedNotebooksUserId(SQLiteDatabase db) {
        logger.debug("upgradeToVersion5_7_1_1:");
        db.beginTransaction();
        try {
            logger.debug("upgradeToVersion5_7_1_1:" + "creating table:" + "linked_notebooks_new");
            createLinkedNotebooksUserTableNamed(db, "linked_notebooks_new");
            logger.debug("upgradeToVersion5_7_1_1:" + "created table:" + "linked_notebooks_new");

            db.execSQL("DELETE FROM " + "linked_notebooks_new" + ";");

            String insertSQL =
                    "INSERT INTO " + "linked_notebooks_new" + " SELECT " + "guid" + "," + "usn" + "," + "share_name"
                            + " ," + "user_name" + " ," + "shard_id" + " ," + "share_key" + " ," + "uri" + " ,"
                            + "uploaded" + " ," + "sync_mode" + " ," + "notebook_guid" + " ," + "notestore_url" + " ,"
                            + "web_prefix_url" + " ," + "stack" + " ," + "dirty" + " ," + "permissions" + " ," + "business_id"
                            + " ," + "subscription_settings" + " ," + "are_subscription_settings_dirty" + " ," + "share_id"
                            + " ,0 AS " + "user_id" + " FROM " + "linked_notebooks" + ";";

            db.execSQL(insertSQL);
            logger.debug("upgradeToVersion5_7_1_1:" + "inserted rows from old to new table");

            db.execSQL("DROP TABLE " + "linked_notebooks");
            logger.debug("upgradeToVersion5_7_1_1:" + "drop old table");

            db.execSQL("ALTER TABLE " + "linked_notebooks_new" + " RENAME TO " + "linked_notebooks");
            logger.debug("upgradeToVersion5_7_1_1:" + "renamed new table");

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Current personal note attribute map; keyed on (guid, key), with map_type telling which kind
     * of map a row belongs to.
     */
    private static void createNoteAttribsMapTable(SQLiteDatabase db) throws SQLException {
        // creates new version of note attribute map table
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "note_attribs_map_data" + " (" + "guid VARCHAR(36) NOT NULL,"
                + "key TEXT NOT NULL," + "value TEXT ," + "map_type TEXT NOT NULL, " + "PRIMARY KEY (guid,key)" + ");");
    }

    /**
     * Starts a background thread and returns at once. For the current account, if its resource
     * directory has an unsaved_notes folder, the folder is moved to the cache root directory. Any
     * failure is only logged.
     */
    private void moveUnsavedNotesDirectory() {
        try {
            new Thread() {
                @Override
                public void run() {
                    try {
                        logger.debug("moving files/user-xxxx/unsaved_notes directory to files/unsaved_notes ...");
                        final Account2 acc = ServiceLocator.accountManager().getCurrentAccount();
                        if (acc.isInvalidated()) {
                            String unsavedNotesPath = ServiceLocator.file().getResourceDirectory(
                                    acc.getAccountInfo().getAccountType(), false) + "/unsaved_notes";
                            final java.io.File unsavedNotesDir = new java.io.File(unsavedNotesPath);
                            final java.io.File unsavedNotesDestinationDir =
                                    new java.io.File(ServiceLocator.file().getCacheRootDirectory());
                            if (unsavedNotesDir.exists()) {
                                FileUtils2.moveDirectory(unsavedNotesDir, unsavedNotesDestinationDir);
                            }
                            logger.debug("... done");
                        }
                    } catch (Throwable ex) {
                        logger.error("... failed to delete temporary files in unsaved notes path");
                    }
                }
            }.start();
        } catch (Throwable exc) {
            logger.error("... failed to delete temporary files in unsaved notes path");
        }
    }

    /**
     * Note/tag join table with indexes in both column orders, so lookups by note and by tag can
     * each use an index.
     */
    private static void createNoteTagTable(SQLiteDatabase db) throws SQLException {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "note_tag" + " (" + "note_guid VARCHAR(36) NOT NULL,"
                + "tag_guid VARCHAR(36) NOT NULL," + "PRIMARY KEY (note_guid,tag_guid)" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + "tag_note_idx" + " ON " + "note_tag" + "(" + "note_guid" + ", " + "tag_guid" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + "note_tag_idx" + " ON " + "note_tag" + "(" + "tag_guid" + ", " + "note_guid" + ");");
    }

    // Creates the resource app data table
    private static void createResourceAppDataTable(SQLiteDatabase db) throws SQLException {
        createAppDataTableNamed(db, "resource_app_data");
    }

    /**
     * The index name is built from the table name, giving resources_note_guid.
     */
    private static void createResourcesTable(SQLiteDatabase db) {
        String tableName = "resources";
        createResourcesTableNamed(db, tableName);

        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_note_guid ON " + tableName + " (" + "note_guid"
                + ");");
    }

    /**
     * Plain CREATE TABLE, so the table must not exist yet; upgradeSearchTables drops it right
     * before calling this. type defaults to 0.
     */
    private static void createSearchDefinitionsTable(SQLiteDatabase db) throws SQLException {
        db.execSQL("CREATE TABLE " + "search_definitions" + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "grammar TEXT NOT NULL,"
                + "words TEXT,"
                + "type INTEGER NOT NULL DEFAULT "
                + 0
                + ","
                + "linked_notebook_guid VARCHAR(36),"
                + "usn INTEGER NOT NULL"
                + ");");
    }

    /**
     * No IF NOT EXISTS on the FTS3 virtual table, so a repeat call throws; that and any other
     * creation error is swallowed so the callers go on.
     */
    private static void createSearchIndexTable(SQLiteDatabase db) {
        // creation failures are ignored
        try {
            db.execSQL("CREATE VIRTUAL TABLE " + "search_index" + " USING fts3 (" + "note_guid VARCHAR(36) NOT NULL,"
                    + // guid of note
                    "content_id VARCHAR(36)," +
                    "dirty INTEGER NOT NULL," + "keywords" + ");");
        } catch (Exception ex) {
        }
    }

    /**
     * Plain CREATE TABLE as well; both createAllTables and upgradeSearchTables rely on the table
     * being absent.
     */
    private static void createSearchResultsTable(SQLiteDatabase db) throws SQLException {
        db.execSQL("CREATE TABLE " + "search_results" + " (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "search_def_id INTEGER NOT NULL," + "guid TEXT NOT NULL" + ");");
    }

    // creates the shortcuts log table
    private static void createShortcutsLogTable(SQLiteDatabase db) throws SQLException {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "shortcuts_log" + "("
                + "shortcut_type VARCHAR NOT NULL," // Shortcut type 'saved_search,linked_notebooks,tag'
                + "identifier VARCHAR(36),"         // refering to 'notebooks.guid,saved_search.guid'
                + "linked_notebook_guid VARCHAR(36)," // linked notebook guid 'linked_notebooks.guid'
                + "caused_local_modification integer default 0"
                + ");");
    }

    // creates the user defined shortcuts table
    private static void createShortcutsTable(SQLiteDatabase db) throws SQLException {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "shortcuts" + " ("
                + "shortcut_order INTEGER NOT NULL,"            // integer that specifies the order
                + "shortcut_type VARCHAR NOT NULL,"             // Shortcut type 'saved_search,linked_notebooks,tag'
                + "identifier VARCHAR(100),"                    // refering to 'notebooks.guid,saved_search.guid'
                + "linked_notebook_guid VARCHAR(36)"            // linked notebook guid 'linked_notebooks.guid'
                + ");");

        // create a unique index, prevents from having duplicates of the same shortcut
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " + "shortcuts_identifier" + " ON " + "shortcuts"
                + " ("
                + "shortcut_type" + ","
                + "identifier"
                + ");");
    }

    // creates our smart tags table
    private static void ensureSmartTagsTable(SQLiteDatabase db) throws SQLException {
        createSmartTagsTableNamed(db, "smart_tags_table");
    }

    // creates the note snippets table
    private static void createSnippetsTable(SQLiteDatabase db) throws SQLException {
        createSnippetsTableNamed(db, "snippets_table");
    }
}
