/*
 * Moves a signed-in account's data from the app's external files area to internal storage, as a
 * background job whose progress is a persisted status value shared through static fields.
 * setupMigrateService decides at startup whether migration is wanted, enables it, finishes a past
 * attempt or starts a resync. runMigration and migrateUserData then either copy the data with an
 * MD5 check or, when space is short, move it. Either way they rewrite the stored database path and
 * end the process. Lifecycle and power callbacks interrupt a running copy through a shared flag,
 * while recheckRequiredMemory and the sync-done receiver move rejected states back to enabled.
 * Status changes go through setMigrationStatus under one lock, which persists the value and
 * notifies listeners.
 */
package com.evernote.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.PreferenceStore;
import com.evernote.android.job.Job;
import com.evernote.messages.MessageManager;
import com.evernote.provider.AccountDatabaseHelper;
import com.evernote.provider.ProviderUtils;
import com.evernote.util.FileUtils2;
import com.evernote.util.FileUtils2.InterruptException;
import com.evernote.util.FileUtils2.InterruptFlag;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SystemUtils;
import com.evernote.util.MemoryUtils;
import logging2.TagLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The job for the migration of the user data from Android external to internal storage
 */
@SuppressLint("CommitPrefEdits")
public class StorageMigrationJob extends Job {

    protected static final TagLogger logger = TagLogger.forClass(StorageMigrationJob.class);

    /**
     * Read once at class load; it gates the extra debug logging throughout, including the extra
     * source-size calculation that copyOrMoveUserData runs only for its log line.
     */
    public static final boolean debugLogging = ServiceLocator.features().isDebug();
    /**
     * Set to false, so every guard written as !skipAnalytics reports its event, and every
     * skipAnalytics term joined by || or && drops out of its condition.
     */
    public static final boolean skipAnalytics = false;

    /**
     * Ten minutes, 600,000 ms, handed to scheduleMigrationJob when the app goes to the background
     * or the power is disconnected.
     */
    protected static final long backgroundDelayMillis = TimeUnit.MINUTES.toMillis(10);
    private static final long shortDelayMillis = TimeUnit.MINUTES.toMillis(5);


    /**
     * Monitor guarding status, paused, runningContext, cancelSignal updates and
     * syncReceiverRegistered. Java monitors are reentrant, so the nested locking in
     * setMigrationStatus, getMigrationStatus and compareAndSetMigrationStatus does not deadlock.
     */
    protected static final Object lock = new Object();
    /**
     * While true, runMigration, onAppBackground and the power receiver return early; pauseService
     * sets it and resumeService clears it.
     */
    protected static boolean paused = false;
	/**
	 * Context of the run in progress, or null. runMigration clears it on exit only if it still
	 * holds that run's own context, so a value stored by a newer run is kept.
	 */
	protected static Context runningContext = null;
    /**
     * Shared cancellation flag handed to the copy and to cache clearing. interruptRunningInstance
     * sets it, and runMigration resets it at the start of each run, so an interrupt raised before
     * a run starts does not affect that run.
     */
    protected static InterruptFlag cancelSignal = new InterruptFlag(false);
    protected static PowerConnectionReceiver powerReceiver = null;

    /**
     * Single receiver instance, registered by startSyncAndSetReceiver and unregistering itself
     * after the sync-done broadcast; syncReceiverRegistered tracks whether it is currently
     * registered.
     */
    private static SyncDoneReceiver syncDoneReceiver = new SyncDoneReceiver();
    protected static boolean syncReceiverRegistered = false;


    /**
     * Called by setMigrationStatus on the changing thread while lock is held, so an implementation
     * that blocks holds up every other status change.
     */
    public interface MigrationStatusListener {
        void onStatusChanged(MigrationStatus oldStatus, MigrationStatus newStatus);
    }

    /**
     * Migration states, each persisted as its int value in preferences; recheckRequiredMemory
     * toggles between the NOTIFY variants and their plain counterparts.
     */
    public enum MigrationStatus {
        MIGRATION_STATUS_DISABLED(0),
        MIGRATION_STATUS_AUTO(1),
        MIGRATION_STATUS_DONE(2),
        MIGRATION_STATUS_FAILED(3),
        MIGRATION_STATUS_REJECTED(4),
        MIGRATION_STATUS_REJECTED_NOTIFY(5),
        MIGRATION_STATUS_REJECTED_DIRTY(6),
        MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY(7),
        MIGRATION_STATUS_REJECTED_RECHECKING(8),
        MIGRATION_STATUS_UNREJECTED_NOTIFY(9),
        MIGRATION_STATUS_MANUAL_READY(10),
        MIGRATION_STATUS_RESYNC_IN_PROGRESS(11),
        MIGRATION_STATUS_RESYNC_IN_PROGRESS_NOTIFY(12),
        MIGRATION_STATUS_MANUAL_SUCCESS(13);

        private int mValue;

        MigrationStatus(int v) {
            this.mValue = v;
        }

        /**
         * Maps a stored int back to its constant, e.g. 8 gives
         * MIGRATION_STATUS_REJECTED_RECHECKING; any value outside 0 to 13 returns null, which
         * isMigrationEnabled treats as disabled.
         */
        public static MigrationStatus fromValue(int v) {
            switch (v) {
                case 0:
                    return MIGRATION_STATUS_DISABLED;
                case 1:
                    return MIGRATION_STATUS_AUTO;
                case 2:
                    return MIGRATION_STATUS_DONE;
                case 3:
                    return MIGRATION_STATUS_FAILED;
                case 4:
                    return MIGRATION_STATUS_REJECTED;
                case 5:
                    return MIGRATION_STATUS_REJECTED_NOTIFY;
                case 6:
                    return MIGRATION_STATUS_REJECTED_DIRTY;
                case 7:
                    return MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY;
                case 8:
                    return MIGRATION_STATUS_REJECTED_RECHECKING;
                case 9:
                    return MIGRATION_STATUS_UNREJECTED_NOTIFY;
                case 10:
                    return MIGRATION_STATUS_MANUAL_READY;
                case 11:
                    return MIGRATION_STATUS_RESYNC_IN_PROGRESS;
                case 12:
                    return MIGRATION_STATUS_RESYNC_IN_PROGRESS_NOTIFY;
                case 13:
                    return MIGRATION_STATUS_MANUAL_SUCCESS;
            }
            return null;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Returns the constant name, so log lines show e.g. MIGRATION_STATUS_DONE rather than the
         * int.
         */
        @Override
        public String toString() {
            return this.name();
        }
    }

    /**
     * Thrown when the source and destination MD5 digests differ; migrateUserData reports an extra
     * md5_mismatch event when it catches one.
     */
    public static class MigrationException extends Exception {
        public MigrationException(String message) {
            super(message);
        }
    }

    /**
     * Current status; null means it has not yet been loaded from preferences, and
     * getMigrationStatus loads it lazily.
     */
    static MigrationStatus status = null;


    // active test scenario, 0 = none
	public static int testScenario = 0;


	// leave 20 MB headroom above the used external space
	private static final long REQUIRED_EXTRA_BUFFER = 20L * 1024 * 1024;


    /**
     * Set by setupMigrateService when the data is already internal; isMigrationEnabled,
     * runMigration and migrateUserData all stop when it is true.
     */
    protected static boolean usesInternalStorage = false;

    /**
     * Copy-on-write list, so notifyListeners iterates a snapshot and a callback may add or remove
     * listeners without a ConcurrentModificationException.
     */
    private static List<MigrationStatusListener> listeners = new CopyOnWriteArrayList<MigrationStatusListener>();

    protected static int initialCounter = 1;

    /**
     * Runs the migration on the job's thread and reports SUCCESS whatever the outcome, because
     * runMigration logs and swallows its own exceptions; a successful copy ends the process before
     * this returns.
     */
    @Override
    @NonNull
    protected Job.Result onRunJob(Job.Params params) {
        runMigration(getContext());
        return Job.Result.SUCCESS;
    }

    protected static void scheduleMigrationJob(Context context, long delayMillis) {
    }

    /**
     * Starts the actual migration code
     */
    protected static void runMigration(Context context) {
        long start;
        // The enable and pause check and the claim of runningContext happen together under lock,
        // so a concurrent pause or disable cannot fall between them.
        synchronized (lock) {
            cancelSignal.setInterrupted(false); // reset interrupt state at the start of the job
            if ( (!isMigrationEnabled() || paused) ) {
                // migration is not enabled or paused: nothing to do
                if (!skipAnalytics) {
                    reportGAEvent("copying_not_ready");
                }
                return;
            }
            runningContext = context;
        }
        start = System.currentTimeMillis();
        try {

            // Checked again after the lock is released, so an interrupt, pause or disable arriving
            // between the two checks stops the run before any file is touched.
            if (cancelSignal.isInterrupted() || !isMigrationEnabled() || paused) {
                logger.info("onHandleIntent: Service is interrupted, return");
                if (!skipAnalytics) {
                    reportGAEvent("copying_not_ready");
                }

                return;
            }

            // Data that is already internal leaves nothing to migrate.
            if (usesInternalStorage) {
                logger.error("onHandleIntent(): ALREADY INTERNAL");
                return;
            }

            // clear cache dir
            File cacheDir = new File(ServiceLocator.file().getTempDirectory());
            // Empties the temp directory, keeping hidden, ga-prefixed and bootstrap entries; this
            // happens on every enabled run, before migrateUserData looks at the account.
            clearDirectory(cacheDir, true);

            // Passes the application context rather than the job's context.
            migrateUserData(Evernote.getAppContext());
        } catch (Exception e) {
            logger.error("onHandleIntent: StorageMigrationService error", e);
        } finally {
            logger.debug("onHandleIntent: total time to run = " + (System.currentTimeMillis() - start) + " millis");
            synchronized (lock) {
                if(runningContext == context) {
                    runningContext = null;
                }
            }
        }

    }

    /**
     * Interrupts the running migration
     */
    protected static void interruptMigration() {
        // Always cancels immediately, setting the shared cancelSignal that the copy and the cache
        // clearing receive.
        interruptRunningInstance(true);
    }

    /**
     * Returns true if migration is enabled based on known status
     *
     * @return if migration is currently enabled
     */
    protected static boolean isMigrationEnabled() {
        // Enabled means the status is loaded, is not DISABLED, and the data is not already
        // internal. The field is read directly, so before the first getMigrationStatus call a null
        // status counts as disabled.
        return (status != null) && (status != MigrationStatus.MIGRATION_STATUS_DISABLED) && !usesInternalStorage;
    }

    /**
     * Test scenarios 2, 3, 6, 7 and 8 send migrateUserData past the direct copy into the
     * cache-clearing branch; with the default scenario 0 this is false.
     */
    private static boolean needsCopy() {
        return testScenario == 2
                || testScenario == 3
                || testScenario == 6
                || testScenario == 7
                || testScenario == 8;
    }

    /**
     * Test scenarios 3, 6, 7 and 8 force the move path after the cache is cleared. Scenario 2 is
     * in needsCopy but not here, so it clears the cache and then copies.
     */
    private static boolean shouldMove() {
        return testScenario == 3
                || testScenario == 6
                || testScenario == 7
                || testScenario == 8;
    }

    /**
     * On builds that are neither release nor beta, the checks are skipped and the result is false
     * unless the root check feature is on. Otherwise the four checks run in order and stop at the
     * first hit, and any Throwable yields false.
     */
    public static boolean isDeviceRooted() {
        if (!ServiceLocator.features().isReleaseBuild() && !ServiceLocator.features().isBetaBuild()
                && !ServiceLocator.features().isRootCheckEnabled()) {
            return false;
        }
        try {

            long time = System.currentTimeMillis();
            boolean result = isRootedByBuildTags() || hasSuperuserApk() || hasSuBinary() || hasSuViaWhich();
            if(debugLogging) {
                logger.debug("isDeviceRooted: result: " + result + "; time = " + (System.currentTimeMillis() - time));
            }
            return result;
        } catch (Throwable e) {
            logger.error("isDeviceRooted: error", e);
        }
        return false;
    }

    /**
     * True only when free internal bytes strictly exceed used external bytes plus 20 MiB
     * (20,971,520 bytes). For example, 500 MiB free passes against 470 MiB used, but fails against
     * 480 MiB used because 500 is not greater than 500.
     */
    private static boolean hasEnoughInternalRoom(final Context context) {

        long freeSpace = getFreeInternalSpace(context);
        long usedExternal = getUsedExternalSpace(context);

        if(freeSpace > (usedExternal + REQUIRED_EXTRA_BUFFER)) {
            return  true;
        } else {
            return false;
        }
    }

    /**
     * Looks for test-keys or dev-keys in the build tags; a null tag string counts as not rooted.
     */
    private static boolean isRootedByBuildTags() {
        String buildTags = android.os.Build.TAGS;
        if (debugLogging) {
            logger.debug("isRooted: checkRootMethod1(): buildTags=" + buildTags);
        }
        return buildTags != null && (buildTags.contains("test-keys") || buildTags.contains("dev-keys"));
    }

    /**
     * Reports rooted when the Superuser.apk file exists at the system app path.
     */
    private static boolean hasSuperuserApk() {
        File file = new File("/system/app/Superuser.apk");
        if (file.exists()) {
            if (debugLogging) {
                logger.debug("isRooted: checkRootMethod2(): '/system/app/Superuser.apk' exists");
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true at the first listed su path that exists, and false when none exists.
     */
    private static boolean hasSuBinary() {
        String[] paths = {"/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su"};
        for (String path : paths) {
            if ((new File(path)).exists()) {
                if (debugLogging) {
                    logger.debug("isRooted: checkRootMethod3(): file exists for path=" + path);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Runs which su and treats any output line as a found binary. A missing which binary or any
     * other error lands in the catch and gives false, and the process is destroyed in every case.
     */
    private static boolean hasSuViaWhich() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String firstLine = in.readLine();
            if(debugLogging) {
                logger.debug("isRooted: checkRootMethod4(): firstLine=" + firstLine);
            }
            return firstLine != null;
        } catch (Throwable e) {
            // not rooted as far as this check can tell
        } finally {
            if(process != null) {
                process.destroy();
            }
        }
        return false;
    }

    public static Uri getHelpUri() {
        return Uri.parse("https://help.example/guide/android-data/");
    }

    /**
     * Free bytes on the volume that holds the app's internal files directory, as File.getFreeSpace
     * reports them.
     */
    protected static long getFreeInternalSpace(final Context context) {
        File internalDir =  new File(context.getFilesDir().getAbsoluteFile().toString());

        return internalDir.getFreeSpace();
    }

    /**
     * Size of the app's external files directory as computed by StorageHelper2.getDirSize with the
     * external block size; hasEnoughInternalRoom compares this with the free internal space.
     */
    protected static long getUsedExternalSpace(final Context context) {
        File externalDir = context.getExternalFilesDir(null);
        return com.evernote.storage.StorageHelper2.getDirSize(externalDir, MemoryUtils.getExternalBlockSize());
    }

    /**
     * Deletes the content of a directory.
     *
     * @param dir directory to clear
     * @param keepHiddenFiles if true, hidden files, "ga" files and "bootstrap" are left in place
     */
    public static void clearDirectory(File dir, boolean keepHiddenFiles) {
        // Only top-level names are filtered. A kept name such as .nomedia, gallery (it starts with
        // ga) or bootstrap stays, while any other directory is deleted with everything inside it.
        // A missing directory or a null listing does nothing.
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (keepHiddenFiles) {
                        String name = file.getName();
                        if (name.startsWith(".") || name.startsWith("ga") || name.equals("bootstrap")) {
                            continue;
                        }
                    }
                    if (file.isDirectory()) {
                        FileUtils2.deleteDirectoryRecursively(file);
                    } else {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Copies or moves srcDir into dstDir, reusing one buffer for both the copy and the later MD5
     * pass.
     */
    private static void copyOrMoveUserData(Context context, File srcDir, File dstDir, int bufferSize,
            boolean clearDestination, boolean verifyMd5, InterruptFlag interruptFlag, boolean move) throws Exception {
        byte[] buffer = new byte[bufferSize];
        long start = System.currentTimeMillis();
        if (debugLogging) {
            long occupied = getUsedExternalSpace(context);
            logger.debug("copyOrMoveUserData(): ============= " + (move ? "MOVE" : "COPY") + " from: "
                    + srcDir.getAbsolutePath() + "\n to: " + dstDir.getAbsolutePath() + "\n ocupied = " + occupied
                    + " time_for_calcsize=" + (System.currentTimeMillis() - start));
        } else {
            logger.debug("copyOrMoveUserData(): ============= " + (move ? "MOVE" : "COPY") + " from: "
                    + srcDir.getAbsolutePath() + "\n to: " + dstDir.getAbsolutePath());
        }
        // Empties the destination first, keeping hidden, ga-prefixed and bootstrap entries, so
        // leftovers from an earlier attempt do not remain beside the new data.
        if (clearDestination) {
            clearDirectory(dstDir, true);
        }
        long copyStart = System.currentTimeMillis();
        // the digest collects the MD5 of the written data
        MessageDigest destinationDigest = MessageDigest.getInstance("MD5");
        // copyFolder receives destinationDigest and interruptFlag, so the same cancelSignal that
        // the lifecycle callbacks set reaches the copy.
        FileUtils2.copyFolder(srcDir, dstDir, buffer, destinationDigest, interruptFlag, true, move);
        logger.debug("copyOrMoveUserData(): COPY end - time: " + (System.currentTimeMillis() - copyStart));
        // Verification runs only for a copy. The source is read a second time with computeMd5 and
        // compared with the digest of what was written, and a difference throws
        // MigrationException. A move skips this step even when verifyMd5 is true.
        if (verifyMd5 && !move) {
            long md5Start = System.currentTimeMillis();
            byte[] srcMd5 = FileUtils2.computeMd5(srcDir, buffer, interruptFlag, true);
            byte[] dstMd5 = destinationDigest.digest();
            logger.debug("copyOrMoveUserData(): MD5 end - time: " + (System.currentTimeMillis() - md5Start));
            logger.debug("copyOrMoveUserData(): srcMd5=" + Arrays.toString(srcMd5));
            logger.debug("copyOrMoveUserData(): desteMD5=" + Arrays.toString(dstMd5));
            logger.debug("copyOrMoveUserData(): MD5s are equal = " + Arrays.equals(srcMd5, dstMd5));
            if (!Arrays.equals(srcMd5, dstMd5)) {
                throw new MigrationException("copyOrMoveUserData(): MD5s are not equal");
            }
        }
        logger.debug("copyOrMoveUserData(): ============= " + (!move ? "COPY" : "MOVE") + " END =============");
    }

    /**
     * Copy variant; every caller passes a 32768-byte buffer with destination clearing and MD5
     * checking turned on.
     */
    private static void copyUserData(Context context, File srcDir, File dstDir, int bufferSize,
            boolean clearDestination, boolean verifyMd5, InterruptFlag interruptFlag) throws Exception {
        copyOrMoveUserData(context, srcDir, dstDir, bufferSize, clearDestination, verifyMd5, interruptFlag, false);
    }

    /**
     * Move variant; its verifyMd5 argument has no effect, because copyOrMoveUserData checks
     * digests only when move is false.
     */
    private static void moveUserData(Context context, File srcDir, File dstDir, int bufferSize,
            boolean clearDestination, boolean verifyMd5, InterruptFlag interruptFlag) throws Exception {
        copyOrMoveUserData(context, srcDir, dstDir, bufferSize, clearDestination, verifyMd5, interruptFlag, true);
    }

    /**
     * Copies or moves the user data from external to internal storage and kills the process on success
     *
     * @param context Calling context.
     */
    private static void migrateUserData(Context context) {
        Account2 account = ServiceLocator.defaultAccount();
        if (!account.isInvalidated()) {
            // Exit immediately if not logged in.
            logger.debug("migrateUserData(): not logged in");
            return;
        }

        logger.debug("migrateUserData(): start");

        // once the migration has started, the process kill is prepared on every exit
        boolean migrationStarted = false;


        // Once migrationStarted is set, every exit from this try runs prepareProcessKill in
        // finally. That includes the dirty-note and rejection returns, which do not end the
        // process.
        try {
            if(usesInternalStorage) {
                logger.debug("migrateUserData(): already internal");
                disableMigrationService();
                return;
            }

            if(!skipAnalytics) {
                reportGAEvent("copying_started");
            }
            migrationStarted = true;

            // Waits for any running sync to stop before data is read or moved.
            EvernoteService.waitForSyncStop();

            // Scenario 8 simulates a rejection without touching any data.
            if(testScenario == 8) {
                logger.debug("migrateUserData(): MOVING: set MIGRATION_STATUS_REJECTED_NOTIFY");
                if(!skipAnalytics) {
                    reportGAEvent("copying_rejected");
                }
                // for test case set the flag and quit
                setMigrationStatus(MigrationStatus.MIGRATION_STATUS_REJECTED_NOTIFY);
                return;
            }

            // The source is the root directory and the destination is the directory named by
            // getStorageStatus; switchPrefsToInternalStorage maps database paths between the same
            // two values.
            final File externalDir = new File(ServiceLocator.file().getRootDirectory());
            final File internalDir = new File(ServiceLocator.file().getStorageStatus());

            // The direct copy is taken when internal room suffices and no test scenario forces
            // otherwise, and cancelSignal makes it interruptible. Otherwise the cache is cleared
            // first; with scenario 2, for example, the cache is cleared and then, if room
            // suffices, the copy at the end of the else branch runs.
            if(!skipAnalytics && hasEnoughInternalRoom(context) && !needsCopy()) {
                if(testScenario == 4) {
                    playTone(100, 50);
                    // delay just to simulate online copying
                    Thread.sleep(10000);
                    playTone(200, 100);
                }
                copyUserData(context, externalDir, internalDir, 32768, true, true, cancelSignal);
                if(testScenario == 5) {
                    throw new Exception("Simulated exception for TEST_SCENARIO_EXCEPTION_ON_COPY");
                }
            } else {
                long time = System.currentTimeMillis();
                // Clearing the cache can free enough room for a full copy, which the next
                // condition measures again; cancelSignal lets an interrupt stop the clearing.
                ProviderUtils.clearCacheInternal(context, account, false, cancelSignal);
                logger.debug("migrateUserData: clearCache time: " + (System.currentTimeMillis() - time));

                // If there is still too little room, or a test scenario forces it, the data is
                // moved instead of copied. A move is only tried when both storages share space;
                // otherwise the status becomes REJECTED_NOTIFY.
                if(skipAnalytics || !hasEnoughInternalRoom(context) || shouldMove()) {

                    if (com.evernote.storage.StorageHelper2.storagesShareSpace()) {
                        // if sync not finished do nothing and wait for the recheckRequiredMemory() to move data
                        if (account.getSearchHelper().getDirtyNoteCount() != 0) {
                            logger.debug("migrateUserData(): MOVING: no moving because there are dirty notes");
                            if (!skipAnalytics) {
                                reportGAEvent("moving_dirty");
                            }
                            setMigrationStatus(MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY);
                            return;
                        }

                        try {
                            // The database path switch, the move and the DONE status run under
                            // lock, so no other status change interleaves. The path is switched
                            // before the move, so a failure part way leaves the status short of
                            // DONE, which setupMigrateService treats as a failed migration when it
                            // next finds the data internal.
                            synchronized (lock) {
                                switchPrefsToInternalStorage(account);

                                if(skipAnalytics) {
                                    throw new Exception("TEST-TEST");
                                }
                                if(testScenario == 6) {
                                    playTone(100, 50);
                                    // delay just to simulate online copying
                                    Thread.sleep(10000);
                                    playTone(200, 100);
                                }

                                if(!skipAnalytics) {
                                    reportGAEvent("moving_started");
                                }
                                // The move receives null instead of cancelSignal, so lifecycle
                                // interrupts are not handed to it.
                                moveUserData(context, externalDir, internalDir, 32768, true, true, null);
                                if(testScenario == 7) {
                                    throw new Exception("Simulated exception for TEST_SCENARIO_EXCEPTION_ON_MOVE");
                                }

                                setMigrationStatus(MigrationStatus.MIGRATION_STATUS_DONE);
                                if(!skipAnalytics) {
                                    reportGAEvent("moving_success");
                                }
                                logger.debug("migrateUserData(): MOVING SUCCESS");
                            }
                        } catch (Throwable e) {
                            // Reporting is wrapped separately so that an analytics or logging
                            // error cannot stop the process from being ended below.
                            try {
                                if(!skipAnalytics) {
                                    reportGAEvent("moving_failure");
                                    if(e instanceof MigrationException) {
                                        reportGAEvent("md5_mismatch");
                                    }
                                }
                                logger.debug("migrateUserData(): MOVING: error", e);
                            } catch (Throwable reportError) {
                                // the process is killed below anyway
                            }

                            logger.debug("migrateUserData(): MOVING: BEFORE KILL PROCESS");
                            // Both the failure and the success paths of a move call
                            // prepareProcessKill, wait two seconds and then terminate through the
                            // service locator's process handle.
                            prepareProcessKill();
                            Thread.sleep(2000);
                            ServiceLocator.evernoteProcess().terminate();
                            return;
                        }
                        // kill the app instead of switching the tabs
                        logger.debug("migrateUserData(): MOVING: BEFORE KILL PROCESS");
                        prepareProcessKill();
                        Thread.sleep(2000);
                        ServiceLocator.evernoteProcess().terminate();
                        return;
                    } else {
                        // Without shared storage the data cannot be moved, so the status becomes
                        // REJECTED_NOTIFY and recheckRequiredMemory may lift it later.
                        logger.debug("migrateUserData(): MOVING: set MIGRATION_STATUS_REJECTED_NOTIFY");
                        if(!skipAnalytics) {
                            reportGAEvent("copying_rejected");
                        }
                        setMigrationStatus(MigrationStatus.MIGRATION_STATUS_REJECTED_NOTIFY);
                        return;
                    }

                } else {
                    // Cache clearing freed enough room, so a normal verified copy runs with
                    // cancelSignal.
                    copyUserData(context, externalDir, internalDir, 32768, true, true, cancelSignal);
                }
            }
            // On copy success, the database path switch, the DONE status and the analytics event
            // all happen before killProcess. killProcess runs after a two-second pause, with lock
            // still held.
            synchronized (lock) {
                switchPrefsToInternalStorage(account);
                setMigrationStatus(MigrationStatus.MIGRATION_STATUS_DONE);
                if(!skipAnalytics) {
                    reportGAEvent("copying_success");
                }
                prepareProcessKill();
                Thread.sleep(2000);

                logger.debug("migrateUserData(): SUCCESS: BEFORE KILL PROCESS");
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        } catch (Throwable e) {
            // An InterruptException from a cancelled copy is only reported, and the status stays
            // as it was, so a later run starts over. Any other error, including an MD5 mismatch or
            // an InterruptedException from the test sleeps, is reported as a failure.
            if (e instanceof InterruptException) {
                if(!skipAnalytics) {
                    reportGAEvent("copying_interrupted");
                }
                logger.debug("migrateUserData(): interrupted ");
            } else {
                if (!skipAnalytics) {
                    reportGAEvent("copying_failure");
                    if(e instanceof MigrationException) {
                        reportGAEvent("md5_mismatch");
                    }
                }
                SystemUtils.reportException(e);
            }
        } finally {
            if (migrationStarted) {
                prepareProcessKill();
            }
        }
        logger.debug("migrateUserData():  end");
    }

    public static int getTestScenario() {
        return testScenario;
    }


    /**
     * Sends the event as the label under fixed category and action strings.
     */
    public static void reportGAEvent(String event) {
        com.evernote.client.tracker.Tracker.trackEvent("internal_android_data_storage", "copying_from_external_v705", event);
    }

    /**
     * Reports from a new thread after delay milliseconds. An interrupted sleep still reports and
     * any error is logged, so setupMigrateService, which calls this while holding lock, never
     * waits on analytics.
     */
    private static void reportGaEventAsync(final String event, final int delay) {
        new Thread() {
            @Override
            public void run() {
                try {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        // report anyway
                    }
                    reportGAEvent(event);
                } catch (Throwable e) {
                    logger.error("reportGAEventAsync: error: ", e);
                }
            }
        }.start();
    }

    /**
     * Runs a migration on the calling thread only when migration is enabled, the app is not
     * visible and no account is in use. That state is sampled again after a three-second sleep,
     * and if the app became active meanwhile the run is skipped with copying_not_bgr.
     */
    public static void doExternalMigrationRequest(Context context) {
        if (isMigrationEnabled()) {
            if (debugLogging) {
                logger.debug("doExternalMigrationRequest:  service=" + context);
            }

            if(!ServiceLocator.visibility().isActive() && !ServiceLocator.accountManager().isInUse()) {

                // sleep for 3 seconds to check again
                try {
                    Thread.sleep(3000);
                } catch(InterruptedException e) {
                    // don't care
                }
                if(ServiceLocator.visibility().isActive() || ServiceLocator.accountManager().isInUse()) {
                    if(!skipAnalytics) {
                        reportGAEvent("copying_not_bgr");
                    }
                    return;
                }
                runMigration(context);
            } else if(!skipAnalytics) {
                reportGAEvent("copying_not_bgr");
            }
        }
    }

    /**
     * Returns the current migration status
     *
     * @return Persistent migration service status when called from UI, or runtime status when called from service
     */
    public static MigrationStatus getMigrationStatus() {
        synchronized (lock) {
            // Reads preferences only while status is null, so every later call returns the
            // in-memory value.
            loadMigrationPersistencesIfNeeded();
            return status;
        }
    }

    /**
     * Test-only audible marker on the alarm stream; scenarios 4 and 6 play one before and one
     * after a ten-second sleep.
     */
    protected static void playTone(int duration, int volume) {
        ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_ALARM, volume);
        toneG.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, duration);
    }

    /**
     * Picks the external root directory when external is true, otherwise the getStorageStatus
     * directory. Each top-level entry except hidden, ga-prefixed and bootstrap ones goes to
     * ProviderUtils.moveFileToTrash with out passed along, and any error is logged rather than
     * thrown.
     */
    public static void moveDataFilesToTrash(Boolean external, List<File> out) {
        try {
            String dir = external ? ServiceLocator.file().getRootDirectory() : ServiceLocator.file().getStorageStatus();
            File rootDir = new File(dir);
            if(rootDir.exists()) {
                File[] files = rootDir.listFiles();
                if (files != null) {
                    for (File f : files) {
                        // leave hidden files, "ga" files and "bootstrap"
                        String name = f.getName();
                        if (name.startsWith(".") || name.startsWith("ga") || name.equals("bootstrap") ) {
                            continue;
                        }
                        ProviderUtils.moveFileToTrash(f, out);
                    }
                }
            }
        } catch (Throwable e) {
            logger.error("moveStorageDirectoryDataFilesToTrash(): error: ", e);
        }
    }

    /**
     * Calls each listener in turn on the caller's thread; an exception from one listener skips the
     * rest and propagates to the caller.
     */
    private static void notifyListeners(MigrationStatus oldStatus, MigrationStatus newStatus) {
        for (MigrationStatusListener listener : listeners) {
            listener.onStatusChanged(oldStatus, newStatus);
        }
    }

    /**
     * Reads the old value through getMigrationStatus, which loads it if still null. It then
     * updates the field, persists it and notifies listeners, all under lock so listeners see
     * changes in order.
     */
    protected static void setMigrationStatus(MigrationStatus newStatus) {
        synchronized(lock) {
            if(debugLogging) {
                logger.debug("setMigrationStatus: old status = " + status + "  new status = " +  newStatus);
            }
            // Listeners are notified even when newStatus equals the old value.
            MigrationStatus oldStatus = getMigrationStatus();
            status = newStatus;
            savePersistedStatus();
            notifyListeners(oldStatus, status);
        }
    }

    /**
     * Sets newStatus only if the current status is knownCurrent. Check and set happen under one
     * lock, so no other status change can fall between them; passing REJECTED while the status is
     * AUTO logs a warning and returns false.
     */
    public static boolean compareAndSetMigrationStatus(MigrationStatus knownCurrent, MigrationStatus newStatus) {

        synchronized(lock) {
            if(knownCurrent != getMigrationStatus()) {
                logger.warn("setMigrationStatus - couldn't set because known status passed in didn't match actual: " + getMigrationStatus().name() + " currentKnown: " +
                        knownCurrent.name() +
                        " newStatus: " + newStatus);
                return false;
            }
            setMigrationStatus(newStatus);
            return true;
        }
    }


    /**
     * Returns true if internal room already suffices. Otherwise, when cleanCache is true, it
     * clears the current account's cache with no cancel flag and measures again. Cache errors are
     * logged and fall through to the second check, any other error returns false, and no status is
     * changed here.
     */
    public static boolean switchToAutoupdateIfEnoughRoom(boolean cleanCache) {
        Context context = Evernote.getAppContext();
        try {
            if (hasEnoughInternalRoom(context)) {
                return true;
            }

            if(cleanCache) {
                // let's try to clean the cache
                Account2 account = ServiceLocator.accountManager().getCurrentAccount();
                try {
                    ProviderUtils.clearCacheInternal(context, account, false, null);
                } catch (Exception e) {
                    logger.error("switchToAutoupdateIfEnoughRoom():clearCache error: ", e);
                }
                if (hasEnoughInternalRoom(context)) {
                    return true;
                }
            }
        } catch (Throwable e) {
            logger.error("switchToAutoupdateIfEnoughRoom():  error: ", e);

        }
        return false;
    }

    /**
     * Check dirty notes and also switch the migration mode to MIGRATION_STATUS_REJECTED if there is no room
     * for full data in the internal storage
     *
     * @param account account whose dirty notes are checked
     * @param cleanCacheTest whether the cache may be cleared to make room
     */
    public static void recheckRequiredMemory(final Account2 account, final boolean cleanCacheTest) {
        // Logs the current status, then does all the work on a new thread, so the caller returns
        // at once.
        logger.debug("recheckRequiredMemory: current state:" + getMigrationStatus() );
        // run in thread
        new Thread() {
            @Override
            public void run() {
                try {
                    MigrationStatus oldStatus = getMigrationStatus();
                    // Only the four rejected states are rechecked. RECHECKING itself is excluded,
                    // so a second recheck started while one is running exits here.
                    if(oldStatus != MigrationStatus.MIGRATION_STATUS_REJECTED &&
                            oldStatus != MigrationStatus.MIGRATION_STATUS_REJECTED_NOTIFY &&
                            oldStatus != MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY &&
                            oldStatus != MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY) {

                        logger.info("recheckRequiredMemory status isn't in a place to need rechecking, so skipping - current state:" + oldStatus);
                        return;
                    }
                    // mark status as rechecking
                    setMigrationStatus(MigrationStatus.MIGRATION_STATUS_REJECTED_RECHECKING);

                    if(testScenario == 9 || testScenario == 10 ) {
                        Thread.sleep(2000);
                    }

                    // If room is found, cleaning the cache first when cleanCacheTest is set,
                    // migration is re-enabled as user-driven, giving UNREJECTED_NOTIFY; scenarios
                    // 9 and 10 skip this test.
                    if(testScenario != 9 && testScenario != 10 && switchToAutoupdateIfEnoughRoom(cleanCacheTest)) {
                        enableAutoMigration(true);
                    } else {
                        // With no room, shared storage still allows a later move. Unsynced notes
                        // keep the status rejected as dirty, otherwise migration is re-enabled.
                        // REJECTED_DIRTY_NOTIFY becomes REJECTED_DIRTY and any other old status
                        // becomes REJECTED_DIRTY_NOTIFY, so repeated rechecks alternate.
                        if(testScenario != 9 && (testScenario == 10 || com.evernote.storage.StorageHelper2.storagesShareSpace())) {
                            if(testScenario == 10 || (account.getSearchHelper().getDirtyNoteCount() > 0)) {
                                // dirty notes: wait with the move until they are synced
                                if (oldStatus == MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY) {
                                    setMigrationStatus(MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY);
                                } else {
                                    setMigrationStatus(MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY);
                                }
                            } else {
                                enableAutoMigration(true);
                            }
                        } else {
                            // With separate storages and no room, REJECTED_NOTIFY becomes REJECTED
                            // and the other rejected states become REJECTED_NOTIFY.
                            if(oldStatus == MigrationStatus.MIGRATION_STATUS_REJECTED_NOTIFY) {
                                setMigrationStatus(MigrationStatus.MIGRATION_STATUS_REJECTED);
                            } else {
                                setMigrationStatus(MigrationStatus.MIGRATION_STATUS_REJECTED_NOTIFY);
                            }
                        }
                    }
                } catch (Throwable e) {
                    logger.error("Error rechecking memory", e);
                }
            }
        }.start();
    }

    /**
     * Moves to RESYNC_IN_PROGRESS_NOTIFY unless a resync status is already set. It then starts the
     * sync on a new thread after three seconds, so setupMigrateService, which calls this under
     * lock, returns first.
     */
    private static void startResync() {

        MigrationStatus oldStatus = getMigrationStatus();

        if(oldStatus != MigrationStatus.MIGRATION_STATUS_RESYNC_IN_PROGRESS &&  oldStatus != MigrationStatus.MIGRATION_STATUS_RESYNC_IN_PROGRESS_NOTIFY) {
            setMigrationStatus(MigrationStatus.MIGRATION_STATUS_RESYNC_IN_PROGRESS_NOTIFY);
        }

        new Thread(new Runnable(){
            @Override
            public void run(){
                try
                {
                    Thread.sleep(3000);
                } catch(InterruptedException e) {
                    // don't care
                }
                startSyncAndSetReceiver();
            }
        }).start();
    }

    /**
     * When data is internal or notes are unsynced, it registers syncDoneReceiver, requests a sync
     * and returns true, even if the receiver was already registered. Otherwise it starts
     * recheckRequiredMemory with cache clearing and returns false.
     */
    public static boolean startSyncAndSetReceiver() {
        boolean logSyncReceiver = debugLogging;
        if (logSyncReceiver) {
            logger.debug("startSyncAndSetReceiver(): start");
        }

                Account2 account = ServiceLocator.defaultAccount();
                if(usesInternalStorage || (account.getSearchHelper().getDirtyNoteCount() > 0)) {


                    synchronized (lock) {

                        // The flag keeps a second call from registering the same receiver twice;
                        // SyncDoneReceiver clears it when it unregisters.
                        if (!syncReceiverRegistered) {

                            Context context = Evernote.getAppContext();
                            IntentFilter syncFilter = new IntentFilter();
                            syncFilter.addAction("com.obnevio.scannable.action.SYNC_DONE");
                            context.registerReceiver(syncDoneReceiver, syncFilter);

                            // start a sync unless one is already running
                            if(!SyncService.isSyncInProgress()) {
                                // A sync is requested only when none is already in progress.
                                SyncService.requestSync(context, null, "Process start sync from StorageMigrationService");
                                if (logSyncReceiver) {
                                    logger.debug("startSyncAndSetReceiver(): === startSync");
                                }
                            }

                            syncReceiverRegistered = true;
                            if (logSyncReceiver) {
                                logger.debug("startSyncAndSetReceiver(): SyncDoneReceiver Registered");
                            }
                        }
                        return true;
                    }
                } else {

                    // run recheck
                    recheckRequiredMemory(account, true);
                    return false;
                }


    }

    /**
     * Same as startSyncAndSetReceiver but run on a new thread, with the result discarded.
     */
    public static void startSyncAsync() {
        new Thread(new Runnable(){
            @Override
            public void run(){
                startSyncAndSetReceiver();
            }
        }).start();
    }

    /**
     * Adds a listener once; one already present by equals is not added again, so it is not called
     * twice per change.
     */
    public static void addListener(MigrationStatusListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }


    public static boolean removeListener(MigrationStatusListener listener) {
        return listeners.remove(listener);
    }


    /**
     * A user request always sets UNREJECTED_NOTIFY, while an automatic request sets AUTO only if
     * migration is not already enabled. For example, a stored REJECTED status survives
     * setupMigrateService's automatic call, while a null or DISABLED status becomes AUTO.
     */
    public static void enableAutoMigration(boolean byUser) {
        synchronized (lock) {
            if (debugLogging) {
                logger.debug("enableAutoMigration(): sServiceEnabled(old)=" + (status == null ? null : status.name()));
            }
            boolean shouldResetLock = true;
            	if(isMigrationEnabled() && !byUser) {
                shouldResetLock = false;
            }
            if(shouldResetLock) {
                setMigrationStatus(byUser ? MigrationStatus.MIGRATION_STATUS_UNREJECTED_NOTIFY : MigrationStatus.MIGRATION_STATUS_AUTO);
            }

        }

    }

    /**
     * Interrupts a running migration on either power change while migration is enabled and not
     * paused; a disconnect also passes the background delay to scheduleMigrationJob.
     */
    public static class PowerConnectionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            logger.debug("StorageMigrationService: PowerConnectionReceiver: onReceive: action = " + action);
            if ("android.intent.action.ACTION_POWER_CONNECTED".equals(action)) {
                synchronized (lock) {
                    if (!isMigrationEnabled() || paused) {
                        return;
                    }
                    interruptMigration();
                }
            } else if ("android.intent.action.ACTION_POWER_DISCONNECTED".equals(action)) {
                synchronized (lock) {
                    if (!isMigrationEnabled() || paused) {
                        return;
                    }
                    interruptMigration();
                    scheduleMigrationJob(context, backgroundDelayMillis);
                }
            }
        }
    }

    /**
     * With external data, a dirty rejection is lifted by a user-style enable, giving
     * UNREJECTED_NOTIFY. With internal data the status becomes MANUAL_SUCCESS, which
     * setupMigrateService treats as success on the next start. Either way the receiver unregisters
     * itself and clears syncReceiverRegistered, so startSyncAndSetReceiver can register it again.
     */
    public static class SyncDoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            logger.debug("SyncDoneReceiver: onReceive: action = " + action);
            if ("com.obnevio.scannable.action.SYNC_DONE".equals(action)) {

                synchronized (lock) {
                    if(!usesInternalStorage) {
                        if(status == MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY || status == MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY) {
                            enableAutoMigration(true);
                        }
                    } else {
                        setMigrationStatus(MigrationStatus.MIGRATION_STATUS_MANUAL_SUCCESS);
                    }
                    // Unregister the SyncDoneReceiver
                    syncReceiverRegistered = false;
                    Evernote.getAppContext().unregisterReceiver(this);


                }
            }
        }
    }

    /**
     * Interrupts any run, then, if not already disabled, removes the stored status and notifies
     * listeners of DISABLED before setting the field. Because the listeners run first, a listener
     * reading status still sees the old value.
     */
    public static void disableMigrationService() {
        synchronized (lock) {
            if (debugLogging) {
                logger.debug("disableMigrationService(): sServiceEnabled(old)=" + (status == null ? null : status.name()));
            }
            interruptMigration();
            if (status != MigrationStatus.MIGRATION_STATUS_DISABLED) {
                saveMigrationPersistences();
                status = MigrationStatus.MIGRATION_STATUS_DISABLED;
            }
        }
    }


    private static void interruptRunningInstance(boolean cancelImmediately) {
        if (debugLogging) {
            logger.debug("interruptRunningInstance(): before lock() sRunningContext=" +runningContext);
        }
        if(cancelImmediately) {
            cancelRunningWork();
        }

        synchronized(lock) {
            cancelSignal.setInterrupted(true);
        }
    }

    private static void cancelRunningWork() {
    }

    /**
     * Removes the persisted migration status and notifies the listeners that migration is disabled
     */
    private static void saveMigrationPersistences() {
        synchronized (lock) {
            try {
                MigrationStatus oldStatus = getMigrationStatus();
                // Removing the key gives DISABLED on the next load, because that is the default
                // value there; commit writes synchronously.
                PreferenceStore.getPreferences(Evernote.getAppContext())
                    .edit()
                    .remove("MIGRATION_SERVICE_STATUS_PREF")
                    .commit();
                notifyListeners(oldStatus, MigrationStatus.MIGRATION_STATUS_DISABLED);
            } catch (final Throwable e) {
                logger.error("saveMigrationPersistences(): error: ", e);
            }
        }
    }

    /**
     * Stores the current status as its int, except that DISABLED is stored by removing the key
     * through saveMigrationPersistences.
     */
    private static void savePersistedStatus() {
        synchronized (lock) {
            if (status == MigrationStatus.MIGRATION_STATUS_DISABLED) {
                saveMigrationPersistences();
            } else {
                try {
                    PreferenceStore.getPreferences(Evernote.getAppContext())
                        .edit()
                        .putInt("MIGRATION_SERVICE_STATUS_PREF", status.getValue())
                        .commit()
                        ;
                } catch (final Throwable e) {
                    logger.error("saveMigrationPersistences(): error: ", e);
                }
            }
        }
    }

    /**
     * Loads the persistent migration status if needed.
     */
    private static void loadMigrationPersistencesIfNeeded() {
        synchronized (lock) {
            // Only the first call reads preferences. A missing key yields DISABLED, an unknown int
            // leaves status null so the next call reads again, and a read error falls back to
            // DISABLED.
            if (status == null) {
                try {
                    status = MigrationStatus.fromValue(
                            PreferenceStore.getPreferences(Evernote.getAppContext()).getInt("MIGRATION_SERVICE_STATUS_PREF", MigrationStatus.MIGRATION_STATUS_DISABLED.getValue()));
                } catch (final Throwable e) {
                    logger.error("loadMigrationPersistencesIfNeeded(): error: ", e);
                    status = MigrationStatus.MIGRATION_STATUS_DISABLED;
                }
            }
        }
    }

    /**
     * Resumes a paused service
     */
    public static void resumeService() {
        if (debugLogging) {
            logger.debug("resumeService(): ===========");
        }
        synchronized (lock) {
            // Clearing the flag does not restart an interrupted run; a later runMigration call is
            // needed.
            paused = false;
        }
    }

    /**
     * Pauses a running service until the next resume
     */
    public static void pauseService() {
        if (debugLogging) {
            logger.debug("pauseService(): ===========");
        }
        synchronized (lock) {
            // Interrupts first, then sets paused, so runMigration and the lifecycle handlers stay
            // idle until resumeService.
            interruptMigration();
            paused = true;
        }
    }

    /**
     * Handles Activity lifecycle - called when each activity starts.
     *
     * @param activity started activity
     */
    public static void onActivityStarted(Activity activity) {
        // Unpauses only when migration is enabled; with migration disabled, a started activity
        // leaves paused unchanged.
        if (!isMigrationEnabled()) {
            return;
        }

        if (debugLogging) {
            logger.debug("onActivityStarted(): =========== activity=" + activity);
        }

        resumeService();
    }

    /**
     * Handles Activity lifecycle - called when the application was brought to the background (will delay migration)
     */
    public static void onAppBackground() {
        synchronized (lock) {
            if (!isMigrationEnabled() || paused) {
                return;
            }

            if (debugLogging) {
                logger.debug("onAppBackground(): ===========");
            }

            // Interrupts the running copy and passes the ten-minute background delay to
            // scheduleMigrationJob, all under lock.
            interruptMigration();
            scheduleMigrationJob(Evernote.getAppContext(), backgroundDelayMillis);
        }
    }

    /**
     * Handles Activity lifecycle - called when the application was brought to the foreground (interrupts a
     * running migration)
     */
    public static void onAppForeground() {
        // Unlike onAppBackground, this checks without taking lock and only interrupts, with no
        // call to scheduleMigrationJob.
        if (!isMigrationEnabled() || paused) {
            return;
        }

        if (debugLogging) {
            logger.debug("onAppForeground(): ===========");
        }

        interruptMigration();
    }

    /**
     * At startup, external data on an unrooted device enables automatic migration, and a resync
     * status restarts the resync. Internal data with DONE or MANUAL_SUCCESS trashes the external
     * copy, while any other non-disabled status counts as a failed attempt: both copies are
     * trashed and a resync starts. Every other path, including rooted external devices and a
     * FileNotFoundException, ends disabled.
     */
    @SuppressWarnings("ConstantConditions")
    public static void setupMigrateService(AppAccountInfo appAccount) {

            // Test scenarios load only on builds that are neither release nor beta; scenario 1
            // keeps data external by disabling migration before any status is read.
            if(!ServiceLocator.features().isReleaseBuild() && !ServiceLocator.features().isBetaBuild()) {
                loadTestScenario();
                if (testScenario == 1) {
                    logger.debug("setupMigrateService(): disabled because TEST_SCENARIO_USE_EXTERNAL_MEMORY_ON_LOGIN");
                    disableMigrationService();
                    return;
                }
            }

        synchronized (lock) {
            try {
                loadMigrationPersistencesIfNeeded();
                usesInternalStorage = ServiceLocator.file().isStorageAvailable();
                // A rooted device with external data enables no migration; it falls through to the
                // resync check and then to disableMigrationService.
                if(usesInternalStorage || isDeviceRooted()) {
                    if(!usesInternalStorage) {
                        if(debugLogging) {
                            logger.debug("setupMigrateService(): account uses external storage rooted device!");
                        }
                        if(!skipAnalytics) {
                            reportGaEventAsync("disabled_for_rooted_device", 500);
                        }
                    } else if(debugLogging) {
                        logger.debug("setupMigrateService(): account uses internal storage");
                    }
                } else {
                    if(debugLogging) {
                        logger.debug("setupMigrateService(): account uses external storage!");
                    }

                    enableAutoMigration(false);
                    if(!skipAnalytics) {
                        reportGaEventAsync("using_external", 500);
                    }
                    return;
                }

                if(status == MigrationStatus.MIGRATION_STATUS_RESYNC_IN_PROGRESS || status == MigrationStatus.MIGRATION_STATUS_RESYNC_IN_PROGRESS_NOTIFY) {
                    startResync();
                    return;
                }

                // With internal data, any status other than DISABLED here ends a past migration. DONE or
                // MANUAL_SUCCESS counts as success; anything else is a failure, and both data sets
                // are trashed and a resync starts.
                if (usesInternalStorage && status != MigrationStatus.MIGRATION_STATUS_DISABLED) {

                    if(debugLogging) {
                        logger.debug("setupMigrateService(): Internal.First_TIME sMigrationStatus=" + status.name());
                    }
                    if(status == MigrationStatus.MIGRATION_STATUS_DONE || status == MigrationStatus.MIGRATION_STATUS_MANUAL_SUCCESS) {
                        // successful migration - drop the external data
                        moveDataFilesToTrash(true, null);
                        ProviderUtils.cleanTrashes2(false);
                    } else {
                        logger.debug("setupMigrateService(): Internal.First_TIME after migration FAILURE discovered");
                        // The database path is reset only when account info is supplied.
                        if(appAccount != null) {
                            AccountDatabaseHelper.resetDbFilePath(appAccount);
                        }
                        if(!skipAnalytics) {
                            reportGaEventAsync("last_migration_failure_detected", 500);
                        }
                        moveDataFilesToTrash(false, null);
                        moveDataFilesToTrash(true, null);
                        ProviderUtils.cleanTrashes2(false);

                        startResync();
                        return;
                    }
                }
            } catch (FileNotFoundException e) {
                logger.error("setupMigrateService: EvernoteProvider.isEvernoteDataPathInternal() failed -> migration disabled");
            }
            disableMigrationService();
        }
    }

    /**
     * Rewrites the account's stored database path by replacing every occurrence of the external
     * root path with the internal one. With externalPath A and internalPath B, A/db/x.db becomes
     * B/db/x.db; scenario 11 leaves the path unchanged.
     */
    private static void switchPrefsToInternalStorage(Account2 account) throws Exception {
        String externalPath = ServiceLocator.file().getRootDirectory();
        String internalPath = ServiceLocator.file().getStorageStatus();

        String lastDBPath = account.getAccountInfo().getLastDBFilePath();
        logger.debug("switchPrefsToInternalStorage(): EXTERNAL->TO->INTERNAL SWITCH preferences");

        if (testScenario == 11) {
            logger.debug ("setupMigrateService(): setLastDBFilePath is skipped, because of TEST_SCENARIO_SKIP_CHANGE_DB_PATH" );
        } else {
            String newDBPath = lastDBPath.replace(externalPath, internalPath);
            account.getAccountInfo().setLastDBFilePath(newDBPath);
        }
    }


    /**
     * Prepares the app before the current process is killed
     */
    private static void prepareProcessKill() {
        // Called before each process end, and from migrateUserData's finally once migration has
        // started.
        PrefKeys.processRestart.prepare();
    }

    /**
     * Sets the scenario in memory only and refreshes messages; the next loadTestScenario replaces
     * it with the stored preference.
     */
    public static void updateTestScenario(int newValue) {
        logger.debug("=======updateTestScenario(): newValue=" + newValue);
        testScenario = newValue;
        // refresh settings
        MessageManager.getInstance2().refreshFromOutside(true);
    }

    /**
     * Resets to 0, then on builds that are neither release nor beta parses the stored preference.
     * A non-numeric value leaves 0, while "6", for example, selects the scenario that plays tones
     * around the move.
     */
    public static int loadTestScenario() {

        testScenario = 0;

            if(!ServiceLocator.features().isReleaseBuild() && !ServiceLocator.features().isBetaBuild()) {
                String newValue = PrefKeys.TestPrefKeys.storageMigrationScenario.getValue();

                testScenario = 0;
                try {
                    testScenario = Integer.parseInt(newValue);
                } catch (Exception e) {
                    // ignore
                }
            }
        return testScenario;
    }
}
