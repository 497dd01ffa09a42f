/*
 * Decides whether an account's data goes to internal or external app storage, and gathers storage
 * statistics for analytics. canUseInternalStorageForLogin compares free space on both volumes and,
 * if needed, estimates the account's size as server note counts times a fixed number of bytes per
 * note. prepareStorage picks the location for an account, following the database path of an
 * existing account where it can, and hands the choice to the file service.
 * trackExistingUserStorageStats measures folders with getDirSize, reports sizes and counts as
 * tracker events, skips the user id it tracked last, and reuses the login decision. Path checks
 * throughout rely on isInAppDataDir's prefix match against the migrator's external folders.
 */
package com.evernote.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import app.account.StorageMigrator;
import app.db.ThumbnailStoreManager;
import app.notestore.NoteStoreClient;
import app.notestore.NoteFilter;
import com.evernote.Evernote;
import com.evernote.PreferenceStore;
import com.evernote.android.edam.HashUtil;
import com.evernote.client.Account2;
import com.evernote.client.AccountUtils;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.StorageMigrationJob;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.MemoryUtils;
import com.evernote.util.ServiceLocator;
import com.evernote.util.TextHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

import logging2.TagLogger;

/**
 * Storage helper
 */
public final class StorageHelper2 {

    protected static final TagLogger LOG = TagLogger.forClass(StorageHelper2.class);

    /**
     * True for SQLite's in-memory database name or for any path outside the app data folder;
     * prepareStorage uses the result directly as its internal-storage choice.
     */
    private boolean isMemoryOrExternalPath(String lastDBPath, Context context) {
        return lastDBPath.equals(":memory:") || isOutsideAppDataDir(context, lastDBPath);
    }

    // Returns true if and only if the storages share the same space, no need for extra checks
    public static boolean storagesShareSpace() {
        // Homogeneous storage space only when storages are really emulated
        if (Environment.isExternalStorageRemovable() || !Environment.isExternalStorageEmulated()) {
            return false;
        }

        // Example: 64 GB internal total against 62 GB external differs by about 3%, within the 10%
        // limit. Then 20 GB against 19.5 GB available differs by 2.5%, under 5%, so the volumes
        // count as one shared space.
        final long internalTotal = MemoryUtils.getInternalTotalSpace();
        if ((double) Math.abs(internalTotal - MemoryUtils.getExternalTotalSpace()) / internalTotal > 0.1) {
            return false;
        }
        final long internalAvailable = MemoryUtils.getInternalAvailableSpace();
        if ((double) Math.abs(internalAvailable - MemoryUtils.getExternalAvailableSpace()) / internalAvailable < 0.05) {
            return true;
        }

        return false;
    }

    /**
     * Returns true as soon as one test passes: shared space, internal free space above 90% of
     * external free space, or internal free space above the account estimate plus 100 MiB. The
     * estimate makes server calls, so it is skipped and treated as 0 when isBeforeStorageMigration
     * is true or the account has no info. Failures from those calls reach the caller.
     */
    public static boolean canUseInternalStorageForLogin(final Context context, Account2 account, final boolean isBeforeStorageMigration) throws Exception {
        if (storagesShareSpace()) {
            TagLogger.verbose("canUseInternalStorageForLoginUser: InternalAndExternalStoragesShareSameSpace=true => use internal storage");
            return true;
        }

        final long freeBytesInternal = new File(context.getFilesDir().getAbsoluteFile().toString()).getFreeSpace();
        final long freeBytesExternal = new File(context.getExternalFilesDir(null).toString()).getFreeSpace();

        final long BASE_MEMORY_SIZE = 100 * 1024 * 1024;
        // Example: 9 GB free internal and 10 GB free external gives 9 > 9.0, which is false, so
        // the size estimate is consulted next.
        if (freeBytesInternal > freeBytesExternal * 0.9) {
            TagLogger.verbose("canUseInternalStorageForLoginUser: freeBytesInternal>freeBytesExternal*0.9 => use internal storage");
            return true;
        }

        final AppAccountInfo currentAccountInfo = account.getAccountInfo();
        final long required =
            !isBeforeStorageMigration && currentAccountInfo != null ?
            getTotalStorageBytes(currentAccountInfo) :
            0L;

        // Example: 50,000 notes estimate 50,000 × 13336 = 666,800,000 bytes, so internal storage
        // needs more than 771,657,600 bytes free once the 104,857,600-byte headroom is added.
        if (required + BASE_MEMORY_SIZE < freeBytesInternal) {
            TagLogger.verbose("canUseInternalStorageForLoginUser: required+BASE_MEMORY_SIZE<freeBytesInternal => use internal storage");
            return true;
        }

        // use external storage
        TagLogger.verbose("canUseInternalStorageForLoginUser: use external storage");
        return false;
    }

    /**
     * Both byte estimates multiply a note count by the same fixed 13336 bytes per note.
     */
    private static long getBusinessStorageBytes(AppAccountInfo appAccountInfo) throws Exception {
        return getApproximateBusinessStorage(appAccountInfo) * 13336L;
    }

    private static long getPersonalStorageBytes(AppAccountInfo appAccountInfo) throws Exception {
        return getApproximatePersonalStorage(appAccountInfo) * 13336L;
    }

    /**
     * Each side opens its own note store client and queries the server, so this makes two separate
     * round trips.
     */
    private static long getTotalStorageBytes(AppAccountInfo appAccountInfo) throws Exception {
        return getPersonalStorageBytes(appAccountInfo) + getBusinessStorageBytes(appAccountInfo);
    }

    /**
     * Counts business notes by summing the per-notebook counts that the business note store
     * reports for an unrestricted filter. An account with no business session yields 0 without any
     * server call. The client is closed in finally even when the query throws, and the exception
     * reaches the caller.
     */
    private static long getApproximateBusinessStorage(AppAccountInfo appAccount) throws Exception {
        final File noteStoreCacheDir = new File(ServiceLocator.file().getRecoDirectory(appAccount.getAccountType()));
        long totalAdjustedBusinessNoteCount = 0;
        NoteStoreClient noteStore = null;
        try {
            final Context context = Evernote.getAppContext();
            final BaseSession businessSession = EvernoteService.getSession2(context, appAccount).getBusinessSession(context);
            if (businessSession == null) {
                return 0;
            }
            final String authToken = businessSession.getAuthenticationToken();
            noteStore = HashUtil.createNoteStoreClient(businessSession.getNoteStoreUrl(), noteStoreCacheDir);

            final Map<String, Integer> counts = noteStore.findNoteCounts(authToken, new NoteFilter(), false).getNotebookCounts();
            for (Map.Entry<String, Integer> entry : counts.entrySet()) {
                totalAdjustedBusinessNoteCount += entry.getValue();
            }
        } finally {
            if (noteStore != null) {
                HashUtil.closeNoteStoreClient(noteStore);
            }
        }
        TagLogger.verbose("getApproximateBusinessStorage: count=" + totalAdjustedBusinessNoteCount
            + " count*SIZE_MULTIPLICATION_FACTOR=" + (13336L * totalAdjustedBusinessNoteCount));
        return totalAdjustedBusinessNoteCount;
    }

    /**
     * Returns the total size of all files in the folder and its subfolders,
     * each file size rounded up to the storage block size.
     */
    static public long getDirSize(File dir, long blockSize) {
        long result = 0;
        // A path that cannot be listed, because it is not a folder or an I/O error occurred,
        // counts as 0; subfolders are added by recursion.
        File[] fileList = dir.listFiles();
        if (fileList != null) {
            for (File aFileList : fileList) {
                if (aFileList.isDirectory()) {
                    result += getDirSize(aFileList, blockSize);
                } else {
                    long size = aFileList.length();
                    if (size <= 0) {  // empty files or broken symlinks
                        continue;
                    } else if (blockSize > 1) {
                        // Example with blockSize 4096: a 5000-byte file becomes (5000 + 4095) /
                        // 4096 = 2 blocks, or 8192 bytes. A blockSize of 0 or 1 keeps the raw
                        // length.
                        long num = (size + blockSize - 1) / blockSize;
                        size = num * blockSize;
                    }
                    result += size;
                }

            }
        }
        return result;
    }

    /**
     * Counts notes the same way as the business estimate, but against the account's own note store
     * URL and token; the annotation marks it for worker threads because it queries the server.
     */
    @WorkerThread
    private static long getApproximatePersonalStorage(AppAccountInfo appAccount) throws Exception {
        final File noteStoreCacheDir = new File(ServiceLocator.file().getRecoDirectory(appAccount.getAccountType()));
        long totalAdjustedPersonalNoteCount = 0;
        NoteStoreClient noteStore = null;
        try {
            final String authToken = appAccount.getAuthToken();
            noteStore = HashUtil.createNoteStoreClient(appAccount.getNoteStoreUrl(), noteStoreCacheDir);

            final Map<String, Integer> counts = noteStore.findNoteCounts(authToken, new NoteFilter(), false).getNotebookCounts();
            for (Map.Entry<String, Integer> entry : counts.entrySet()) {
                totalAdjustedPersonalNoteCount += entry.getValue();
            }
        } finally {
            if (noteStore != null) {
                HashUtil.closeNoteStoreClient(noteStore);
            }
        }
        TagLogger.verbose("getApproximatePersonalStorage: count=" + totalAdjustedPersonalNoteCount
            + " count*SIZE_MULTIPLICATION_FACTOR=" + (13336L * totalAdjustedPersonalNoteCount));
        return totalAdjustedPersonalNoteCount;
    }

    /**
     * This checks if the path is on removable or not
     *
     * @return True if the path is inside the app data directory and its storage device is removable
     */
    public static boolean isOnRemovableStorage(final Context context, final String dbPath) {
        // A null path, a path outside the app data folder and a missing file each return false
        // before the system is asked.
        if (dbPath == null) {
            return false;
        }
        final File pathFile = new File(dbPath);
        final String path = pathFile.getAbsolutePath();
        final boolean pathOutsideOfEvernoteDirectory = isOutsideAppDataDir(context, path);
        if (pathOutsideOfEvernoteDirectory) {
            return false;
        }
        try {
            if (!pathFile.exists()) {
                TagLogger.verbose("File does not exist: " + path);
                return false;
            }
            // Environment.isExternalStorageRemovable(File) throws IllegalArgumentException for a
            // path on no known storage device, and that case is reported as not removable.
            return Environment.isExternalStorageRemovable(pathFile);
        } catch (IllegalArgumentException e) {
            TagLogger.verbose(e, "Failed to find storage device");
            return false;
        }
    }

    private static boolean isInAppDataDir(Context context, String path) {
        // Null or empty paths are not inside, so isOutsideAppDataDir reports them as outside.
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        final File dataDir = StorageMigrator.getInstance().getExternalDir(context);
        if (dataDir != null) {
            // Compares by plain string prefix against both the absolute form and the as-given form
            // of the folder, so a path passes under either spelling.
            if (path.startsWith(dataDir.getAbsolutePath()) ||
                path.startsWith(dataDir.getPath())) {
                return true;
            }
        }

        // Falls back to the second folder the migrator reports; if that is null too, the path
        // counts as outside.
        final File dataDirFile = StorageMigrator.getInstance().getExternalDirFile(context);
        if (dataDirFile == null) {
            return false;
        }

        return path.startsWith(dataDirFile.getAbsolutePath()) ||
            path.startsWith(dataDirFile.getPath());
    }

    public static boolean isOutsideAppDataDir(Context context, String path) {
        return !isInAppDataDir(context, path);
    }

    /**
     * Starts a new plain thread on each call and returns at once; nothing reports completion or
     * failure back to the caller.
     */
    public static void trackExistingUserStorageStatsAsync(final Context context, final Account2 account) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                trackExistingUserStorageStats(context, account);
            }
        }).start();
    }

    public static void trackExistingUserStorageStats(final Context context, final Account2 account) {
        // Skips accounts with no info or with id 0. It also skips when the search index directory
        // lies outside the app data folder or cannot be resolved.
        final AppAccountInfo accountInfo = account == null ? null : account.getAccountInfo();
        if (accountInfo == null || account.getId() == 0) {
            return;
        }

        try {
            final String databasePath = ServiceLocator.file().getSearchIndexDirectory();
            final boolean wasInvalidActiveUserSomehow = isOutsideAppDataDir(context, databasePath);
            if (wasInvalidActiveUserSomehow) {
                return;
            }
        } catch (Exception e) {
            return;
        }

        // check last logged user
        final SharedPreferences prefs = PreferenceStore.getPreferences(context);
        // Only the last tracked user id is remembered, so switching back and forth between two
        // users tracks each of them again on every switch.
        if (prefs.getInt("PREF_STORAGETRACK_LAST_USER_ID_V770", 0) == account.getId()) {
            // already checked for this user.
            return;
        }

        // stored before tracking so repeated crashes will not force re-tracking at next relaunch
        prefs.edit().putInt("PREF_STORAGETRACK_LAST_USER_ID_V770", account.getId()).apply();
        try {
            final boolean bSameSpace = StorageHelper2.storagesShareSpace();
            final boolean externalRemovable = Environment.isExternalStorageRemovable();
            final boolean externalEmulated = Environment.isExternalStorageEmulated();
            final long freeBytesInternal = new File(context.getFilesDir().getAbsoluteFile().toString()).getFreeSpace();
            final long freeBytesExternal = new File(context.getExternalFilesDir(null).toString()).getFreeSpace();
            final long totalBytesInternal = new File(context.getFilesDir().getAbsoluteFile().toString()).getTotalSpace();
            final long totalBytesExternal = new File(context.getExternalFilesDir(null).toString()).getTotalSpace();

            final long timeStart = SystemClock.uptimeMillis();
            // Measures the whole external files folder rounded to the external block size. The
            // time taken by this and by the thumbnail measurement goes into the log.
            final long occupied = getDirSize(context.getExternalFilesDir(null), MemoryUtils.getExternalBlockSize());
            long thumbDbSize = 0;
            try {
                File mediaDir = ThumbnailStoreManager.getThumbnailDirectory(account.getId());
                // Thumbnails outside the app data folder are sized with the internal files block
                // size, and those inside with the external block size. Any failure leaves the size
                // at 0, which the 20 MiB floor below then raises.
                if (StorageHelper2.isOutsideAppDataDir(context, mediaDir.getPath())) {
                    thumbDbSize = getDirSize(mediaDir, MemoryUtils.getFilesBlockSize(context));
                } else {
                    thumbDbSize = getDirSize(mediaDir, MemoryUtils.getExternalBlockSize());
                }
            } catch (Exception e) {
                // ignore
            }

            if (thumbDbSize < 20 * 1024 * 1024) { // minimum assumed size
                thumbDbSize = 20 * 1024 * 1024;
            }
            final long timeEnd = SystemClock.uptimeMillis();
            TagLogger.verbose(String.format("\nlogExistingUserStorageStats:\n   internalTotal=%d internalAvailable=%d\n   externalTotal=%d externalAvailable=%d\n   occupied=%d thumbdbTotal=%d timeToCountDirSize=%d\n"
                    + "   externalRemovable=%b, externalEmulated=%b, bSameSpace=%b",
                totalBytesInternal, freeBytesInternal, totalBytesExternal, freeBytesExternal, occupied, thumbDbSize, (timeEnd - timeStart),
                externalRemovable, externalEmulated, bSameSpace));
            Tracker.logEvent("internal_android_data_storage", "storage_info_collect_v3", "using_external_memory");
            Tracker.logEventWithValue("internal_android_data_storage", "storage_info_collect_v3", bSameSpace ? "storages_share_space_YES" : "storages_share_space_NO", 0L);
            // Example: with 300 MiB occupied, internal free space above 600 MiB reports YES, 400
            // MiB reports RISKY and 250 MiB reports NO. With 10 MiB occupied, the 50 MiB floor
            // applies instead of 20 MiB.
            final boolean privilegedInternalSpace = freeBytesInternal > Math.max(occupied * 2, 50 * 1024 * 1024);
            Tracker.logEventWithValue("internal_android_data_storage", "storage_info_collect_v3",
                privilegedInternalSpace ?
                        "can_moveto_internal_storage_YES"
                        : (freeBytesInternal > occupied ?
                        "can_moveto_internal_storage_RISKY" : "can_moveto_internal_storage_NO")
                , 0L);
            // Integer division drops the remainder before 1 is added, so 0 bytes reports 1 and
            // exactly 1 MiB reports 2.
            Tracker.logEventWithValue("internal_android_data_storage", "storage_info_collect_v3", "occupied_mem_mb", ((occupied / 1024 / 1024) + 1));
            Tracker.logEventWithValue("internal_android_data_storage", "storage_info_collect_v3", "thumbstore_mem_mb", ((thumbDbSize / 1024 / 1024) + 1));

            final long currentNbCount = accountInfo.getNotebookCount();
            final long currentLnbCount = accountInfo.getLinkedNotebookCount();
            long personalNoteCount = accountInfo.getNoteCount();
            long businessNoteCount = accountInfo.getCount("NUMBER_OF_BUSINESS_NOTES");
            // Negative stored counts are clamped to 0 before they are reported and summed.
            if (personalNoteCount < 0) {
                personalNoteCount = 0;
            }
            if (businessNoteCount < 0) {
                businessNoteCount = 0;
            }
            TagLogger.verbose("logExistingUserStorageStats: nbCount=" + currentNbCount + " lnbCount=" + currentLnbCount + " noteCount=" + personalNoteCount + " businessNoteCount=" + businessNoteCount);

            final long totalNoteCount = personalNoteCount + businessNoteCount;
            Tracker.logEventWithValue("internal_android_data_storage", "storage_info_collect_v3", "personal_notes_count", personalNoteCount);
            Tracker.logEventWithValue("internal_android_data_storage", "storage_info_collect_v3", "business_notes_count", businessNoteCount);
            // Example: 500 MiB occupied, 20 MiB of thumbnails and 1000 notes report (524,288,000 −
            // 20,971,520) / 1000 = 503,316 bytes per note. The guard keeps out division by zero
            // and negative values.
            if (totalNoteCount > 0 && occupied > thumbDbSize) {
                Tracker.logEventWithValue("internal_android_data_storage", "storage_info_collect_v3", "mem_per_note_factor", ((occupied - thumbDbSize) / totalNoteCount));
            }

            // report if external storage will be chosen on login
            final boolean willChooseExternalStorageLoginInstead = !StorageHelper2.canUseInternalStorageForLogin(context, account, false);
            // Passing false lets the login check fetch note counts from the server, so this step
            // can be slow or throw. Any throwable ends tracking, and events already logged stay
            // logged.
            if (willChooseExternalStorageLoginInstead) {
                Tracker.logEvent("internal_android_data_storage", "storage_info_collect_v3", "will_choose_external_on_login");
            }

            // Buckets accounts that have room to move by total note count; totals from 100 to 1000
            // inclusive log no bucket event.
            if (privilegedInternalSpace) {
                if (totalNoteCount < 100) {
                    Tracker.logEvent("internal_android_data_storage", "storage_info_collect_v3", "can_moveto_internal_less_100");
                } else if (totalNoteCount > 1000) {
                    Tracker.logEvent("internal_android_data_storage", "storage_info_collect_v3", "can_moveto_internal_over_1000");
                }
                if (willChooseExternalStorageLoginInstead) {
                    Tracker.logEvent("internal_android_data_storage", "storage_info_collect_v3", "moveable_but_will_choose_external_on_login");
                }
            }

        } catch (Throwable e) {
            TagLogger.verbose("trackExistingUserStorageStatsSynch::", e);
        }
    }

    /**
     * Picks internal or external storage for the account and asks the file service to migrate to
     * it. An account that isInvalidated reports and that has a recorded database path keeps the
     * choice derived from that path.
     */
    public void prepareStorage(Account2 account,
                               final Iterable<Account2> availableAccounts) {
        LOG.debug("prepareStorage:: " + account);
        String lastDBPath = account.getAccountInfo().getLastDBFilePath();
        final Context context = Evernote.getAppContext();
        LOG.debug("prepareStorage:: lastDBPath = " + lastDBPath);
        final boolean atStartupForLastUsed = account.isInvalidated();
        boolean useInternalStorage = false;
        if (atStartupForLastUsed && !TextHelper.isEmpty(lastDBPath)) {
            LOG.debug("prepareStorage: switch to previously instantiated account (no switch storage space) (DRDNOTE-25667)");
            useInternalStorage = isMemoryOrExternalPath(lastDBPath, context);
        } else {
            LOG.debug("prepareStorage: new account => create storage in internal");
            // Stays true when there is no other account, or when reading the other account's path
            // throws.
            boolean canUseInternalStorageForLoginUser = true;
            try {
                // follow the storage of the first other account, if any
                for (Account2 user : availableAccounts) {
                    // Only the first account with a different key decides, and finding one also
                    // disables the migration service.
                    if (AccountUtils.getAccountKey(user) == AccountUtils.getAccountKey(account)) {
                        continue;
                    }
                    String dbPath = user.getAccountInfo().getLastDBFilePath();
                    canUseInternalStorageForLoginUser = isMemoryOrExternalPath(dbPath, context);
                    StorageMigrationJob.disableMigrationService();
                    break;
                }
                LOG.debug("prepareStorage: canUseInternalStorageForLoginUser is " + canUseInternalStorageForLoginUser);
            } catch (Exception e) {
                LOG.debug("prepareStorage: canUseInternalStorageForLoginUser exception", e);
            }
            // When either storage lock feature is on, the derived choice is used as it is.
            // Otherwise test scenario 1 leaves useInternalStorage false, which forces external
            // storage.
            if (ServiceLocator.features().isLegacyStorageLocked() ||
                    ServiceLocator.features().isSharedStorageLocked()) {
                useInternalStorage = canUseInternalStorageForLoginUser;
            } else {
                final int testScenario = StorageMigrationJob.loadTestScenario();
                // testScenario == 1 forces external storage
                final boolean useExternalMemoryOnLogin = testScenario == 1;
                LOG.debug("prepareStorage: useExternalMemoryOnLogin = " + (useExternalMemoryOnLogin));
                if (!useExternalMemoryOnLogin) {
                    useInternalStorage = canUseInternalStorageForLoginUser;
                }
            }
        }
        // A FileNotFoundException from the migration is only logged, so the caller is not told it
        // failed.
        try {
            ServiceLocator.file().migrateStorage(useInternalStorage, account);
        } catch (FileNotFoundException e) {
            LOG.error("setActiveUser:setEvernoteDataPath: exception", e);
        }
    }
}
