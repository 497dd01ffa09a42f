/*
 * Measures and formats device storage and reacts when free space drops below CACHE_SIZE_LIMIT (100
 * MB, 104857600 bytes). getAvailableSpace chooses internal or external storage depending on the
 * file service, or uses a test override in builds that are neither public nor beta, and returns -1
 * on failure. clearCacheIfNeeded clears the other accounts' caches first, then the active
 * account's cache if space is still low, and records a LowDeviceMemory preference that
 * isLowDeviceMemory reads. enoughMemoryOrThrow2 and enoughMemoryToContinue2 run that cleanup,
 * measure again, and notify the user when space is still short. A memory dump for CI and
 * development builds and byte formatting helpers complete the class.
 */
package com.evernote.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.PreferenceStore;
import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.provider.ProviderUtils;

import app.config.AppConfig;
import logging2.TagLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class MemoryUtils {
    protected static final TagLogger LOG = TagLogger.forClass(MemoryUtils.class);

    /**
     * Indexes 0 to 4 run from bytes to terabytes; formatSize moves up one index per division by
     * 1024.
     */
    static final int[] UNIT_RES_IDS = new int[]{R.string.unit_bytes, R.string.unit_kilobytes, R.string.unit_megabytes,
            R.string.unit_gigabytes, R.string.unit_terabytes};

    /**
     * dumpMemoryInfo reports a process only when the last token of its output line equals one of
     * these names, ignoring case.
     */
    private static final String[] processNames = new String[]{"com.evernote", "com.evernote:camera"};


    /**
     * Carries the free byte count measured when it was thrown.
     */
    public static class LowMemoryException extends Exception {

        private long mSpaceLeft = 0;

        public LowMemoryException(long spaceLeft) {
            mSpaceLeft = spaceLeft;
        }

        public long getSpaceLeft() {
            return mSpaceLeft;
        }

        public String toString() {
            return super.toString() + "free Memory=" + mSpaceLeft;
        }
    }


    /**
     * Clears account caches when free space is below {@link #CACHE_SIZE_LIMIT}.
     *
     * @return false when no cleanup tasks were performed. Otherwise true.
     */
    public static boolean clearCacheIfNeeded(Context context) {
        // With no accounts there is no cache to clear, so no cleanup is reported.
        if (!ServiceLocator.accountManager().hasAccounts()) {
            return false;
        }

        long freeMemory = MemoryUtils.getAvailableSpace();
        // A negative value means measuring failed and is treated like enough space. For example,
        // 150 MB free returns false here.
        if (freeMemory < 0 || freeMemory >= CACHE_SIZE_LIMIT) {
            return false;
        }

        Account2 activeAcctInfo = ServiceLocator.accountManager().getActiveOrDefault();
        boolean performedFullCleanup = false;

        for (Account2  accountInfo2 : ServiceLocator.accountManager().getAllAccounts()) {
            // Ids are compared so the first pass keeps the active account's cache.
            if (activeAcctInfo.getId() != accountInfo2.getId()) {
                ProviderUtils.clearCache(context, accountInfo2, false);
                performedFullCleanup = true;
            }
        }

        // recheck if there is still low memory
        boolean stillLowMemory;
        // With no other account cleared there is nothing to remeasure, and space is already known
        // to be low, so the active cache is cleared directly.
        if (performedFullCleanup) {
            freeMemory = MemoryUtils.getAvailableSpace();
            // A failed measurement (-1) after cleanup counts as not low, which keeps the active
            // cache.
            stillLowMemory = freeMemory >= 0 && freeMemory < CACHE_SIZE_LIMIT;
        } else {
            stillLowMemory = true;
        }

        // This logic clears the active account's cache if there is still an issue freeing up memory.
        if (stillLowMemory) {
            LOG.debug("clearCacheIfNeeded()::cleaning activeAccInfo" + activeAcctInfo.getAccountInfo().getUsername());
            ProviderUtils.clearCache(context, activeAcctInfo, false);
            performedFullCleanup = true;
        }

        // Remember that a cache had to be cleared because of low device memory
        if (performedFullCleanup) {
            // Reaching here always means at least one cache was cleared. Nothing in this class
            // resets this flag.
            SharedPreferences pref = PreferenceStore.getDefaultPreferences();
            if (!pref.getBoolean("LowDeviceMemory", false)) {
                pref.edit().putBoolean("LowDeviceMemory", true).apply();
            }
        }

        // True whenever cleanup ran, even if space is still low, so callers must measure again.
        return true;
    }

    /**
     * Dump the memory info of the app's process(es)
     */
    public static void dumpMemoryInfo() {
        try {
            // Returns without doing anything unless this is a continuous-integration or
            // development build.
            if (!AppConfig.getInstance(Evernote.getAppContext()).isContinuousIntegrationBuild() && !AppConfig.getInstance(Evernote.getAppContext()).isDevelopmentBuild()) {
                return;
            }

            Runtime runtime = Runtime.getRuntime();
            // The process output is read as a table. Empty lines are skipped, the first three
            // non-empty lines are skipped as header, the first token of a row is the pid, and the
            // last token is the process name.
            Process pp = runtime.exec("");
            BufferedReader b = new BufferedReader(new InputStreamReader(pp.getInputStream()));
            String line = "";
            // One-element array because getProcessMemoryInfo takes an array of pids and returns
            // one entry per pid.
            int pids[] = new int[1];
            int counter = 0;
            int headerSkipCounter = 0;

            int cnt = processNames.length;
            // Stops at end of output or after as many matched rows as there are names in
            // processNames.
            while ((line = b.readLine()) != null && counter != cnt) {
                //skip empty lines
                if (line.length() == 0)
                    continue;

                // header starts after line 3
                if (headerSkipCounter < 3) {
                    headerSkipCounter++;
                    continue;
                }

                for (String currentProcess : processNames) {
                    // If we find the process that we're interested in then continue.
                    if (line.indexOf(currentProcess) != -1) {
                        StringTokenizer tokenizer = new StringTokenizer(line, " ");
                        String pid = tokenizer.nextToken();

                        String lastWord = "";
                        while (tokenizer.hasMoreTokens()) {
                            lastWord = tokenizer.nextToken();
                        }

                        if (currentProcess.equalsIgnoreCase(lastWord)) {
                            pids[0] = Integer.parseInt(pid);

                            Context appCtx = Evernote.getAppContext();
                            ActivityManager am = (ActivityManager) appCtx.getSystemService(Context.ACTIVITY_SERVICE);

                            if (am != null) {
                                Debug.MemoryInfo[] memory = am.getProcessMemoryInfo(pids);
                                if (memory.length > 0) {
                                    LOG.info("Process [ " + currentProcess + " ] ******************\n"
                                            + "  Dalvik Private Memory  = " + memory[0].dalvikPrivateDirty + " KB\n"
                                            + "  Dalvik PSS(Proportional)  Memory     = " + memory[0].dalvikPss + " KB\n"
                                            + "  Native Private  Memory = " + memory[0].nativePrivateDirty + " KB\n"
                                            + "  Native PSS(Proportional)  Memory     = " + memory[0].nativePss + " KB\n"
                                            + "  Total Private  Memory  = " + memory[0].getTotalPrivateDirty() + " KB\n"
                                            + "  Total PSS(Proportional)  Memory      = " + memory[0].getTotalPss() + "");
                                }
                            }
                            // The break stops checking further names for this row once one name
                            // matched.
                            counter++;
                            break;
                        }
                    }
                }
            }

            b.close();
        } catch (Throwable th) {
            // Any failure, including failures to start or read the process, is logged and not
            // propagated.
            LOG.error("SystemUtils:dumpMemoryInfo", th);
        }

    }


    /**
     * @throws LowMemoryException when a cache cleanup was needed and free space is still below the limit
     */
    public static void enoughMemoryOrThrow2(Context ctx) throws LowMemoryException {
        // Throws only when cleanup actually ran; enough space or a failed measurement never
        // throws.
        if (clearCacheIfNeeded(ctx)) {
            long freeMemory = MemoryUtils.getAvailableSpace();
            // A failed remeasure (-1) does not throw.
            if (freeMemory >= 0) {
                if (freeMemory < CACHE_SIZE_LIMIT) {
                    NotificationUtil.notifyInsufficientStorage2(ctx.getApplicationContext());
                    LOG.error("enoughMemoryOrThrow()::false");
                    Tracker.trackEvent("internal_android_exception", "MemmoryStatus", "LowCacheMemory", 0L);
                    throw new LowMemoryException(freeMemory);
                }
            }
        }
    }

    /**
     * @return true if everything's fine. false if cache cleanup was needed but could not free enough space
     */
    public static boolean enoughMemoryToContinue2(Context ctx) {
        // Same checks as enoughMemoryOrThrow2, but it returns false instead of throwing and tracks
        // no event.
        if (clearCacheIfNeeded(ctx)) {
            long freeMemory = MemoryUtils.getAvailableSpace();
            if (freeMemory >= 0) {
                if (freeMemory < CACHE_SIZE_LIMIT) {
                    NotificationUtil.notifyInsufficientStorage2(ctx.getApplicationContext());
                    LOG.error("enoughMemoryToContinue()::false");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * External storage is writable if on mounted state
     */
    public static boolean isExternalStorageMounted() {
        // Only the fully mounted state counts; for example, a read-only mount returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }


    /**
     * convert value of bytes to human readable format,
     * starting at the unit at the given index
     */
    private static String formatSize(int idx, long size) {
        // Integer division truncates. For example, formatSize(0, 5000000) goes 5000000 to 4882 at
        // index 1, then to 4 at index 2.
        while (idx < UNIT_RES_IDS.length) {
            if (size < 1024) {
                break;
            }
            size /= 1024;
            ++idx;
        }

        return new java.util.Formatter().format("%d %s", size, Evernote.getAppContext().getString(UNIT_RES_IDS[idx])).toString();
    }

    /**
     * convert value of bytes to human readable format
     */
    public static String formatBytes(long size) {
        return formatSize(0, size);
    }

    /**
     * convert value of kilobytes to human readable format
     */
    public static String formatKilobytes(long size) {
        // Negative input gives an empty string.
        if (size < 0) {
            return "";
        } else if (size == 0) {
            return new java.util.Formatter().format("%d %s", size, Evernote.getAppContext().getString(UNIT_RES_IDS[1])).toString();
        } else {
            // The value is divided by 1024 and clamped to at least 1, then formatted starting from
            // index 1; 500 becomes 1 and 3000 becomes 2.
            return formatSize(1, Math.max(1, size / 1024));
        }
    }

    /**
     * Passing false lets the test override apply.
     */
    public static long getAvailableSpace() {
        return getAvailableSpaceChecked(false);
    }

    public static long getAvailableSpaceChecked(boolean isCacheMethod) {
        try {
            // The override is read only when the caller is not the cache method and the build is
            // neither public nor beta.
            if (!isCacheMethod && !ServiceLocator.features().isPublicBuild() && !ServiceLocator.features().isBetaBuild()) {
                String freeMem = PrefKeys.TestPrefKeys.FREE_SPACE_OVERRIDE.getValue();
                if (freeMem != null) {
                    try {
                        long space = Long.parseLong(freeMem);
                        // Only a positive parsed value is used; an unparsable, zero or negative
                        // value falls through to the real measurement.
                        if (space > 0) {
                            return space;
                        }
                    } catch (Exception e) {
                    }
                }
            }
            // Any exception from either measurement becomes -1.
            return ServiceLocator.file().isStorageAvailable() ?
                    MemoryUtils.getInternalAvailableSpace() : getExternalAvailableSpace();
        } catch (Exception exception) {
            return -1;
        }
    }

    public static long getExternalAvailableSpace() {
        // Stays -1 when storage is not mounted or StatFs fails.
        long availableBlocks = -1;
        long blockSize = 0;
        try {
            if (isExternalStorageMounted()) {
                File externalStorageDirectory = Environment.getExternalStorageDirectory();

                StatFs stat = new StatFs(externalStorageDirectory.getPath());
                blockSize = stat.getBlockSize();
                // blockSize is a long, so the product is computed in long. For example, 1000000
                // blocks of 4096 bytes is 4096000000, which is beyond the int range.
                availableBlocks = (stat.getAvailableBlocks() * blockSize);
            }
        } catch (Exception exception) {
        }

        return availableBlocks;
    }

    public static long getInternalAvailableSpace() {
        // In bytes...
        File root = Environment.getDataDirectory();
        StatFs stat = new StatFs(root.getPath());
        long blockSize = stat.getBlockSize();
        // Unlike the external variant, exceptions propagate here; getAvailableSpaceChecked catches
        // them.
        return (stat.getAvailableBlocks() * blockSize);
    }

    public static long getExternalBlockSize() {
        // Stays -1 when storage is not mounted or on error.
        long blockSize = -1;
        try {
            if (isExternalStorageMounted()) {
                File externalStorageDirectory = Environment.getExternalStorageDirectory();

                StatFs stat = new StatFs(externalStorageDirectory.getPath());
                blockSize = stat.getBlockSize();
            }
        } catch (Exception e) {
        }

        return blockSize;
    }

    public static String getExternalStorageLabel(Context context) {
        if (Environment.isExternalStorageRemovable()) {
            return context.getString(R.string.app_pref_sdcard);
        } else {
            return context.getString(R.string.internal_shared_memory);
        }
    }

    public static String getExternalStorageDescription(Context context) {
        if (Environment.isExternalStorageRemovable()) {
            return context.getString(R.string.sdcard_for_image_storage_format);
        } else {
            return context.getString(R.string.external_storage_for_image_storage_format);
        }
    }

    /**
     * Returns -1 if the files directory cannot be examined.
     */
    public static long getFilesBlockSize(Context context) {
        try {
            File f = context.getFilesDir();

            StatFs stat = new StatFs(f.getPath());
            return stat.getBlockSize();
        } catch (Exception e) {
        }

        return -1;
    }

    /**
     * Uses the same storage choice as getAvailableSpaceChecked, but has no test override.
     */
    public static long getTotalSpace() {
        try {
            return ServiceLocator.file().isStorageAvailable() ?
                    MemoryUtils.getInternalTotalSpace() : getExternalTotalSpace();
        } catch (Exception exception) {
            return -1;
        }
    }


    /**
     * Total size of the external storage in bytes, -1 if it is not mounted or on errors.
     */
    public static long getExternalTotalSpace() {
        // Stays -1 when storage is not mounted or on error.
        long totalBlocks = -1;
        long blockSize = 0;
        try {
            if (isExternalStorageMounted()) {
                File externalStorageDirectory = Environment.getExternalStorageDirectory();

                StatFs stat = new StatFs(externalStorageDirectory.getPath());
                blockSize = stat.getBlockSize();
                totalBlocks = (stat.getBlockCount() * blockSize);
            }
        } catch (Exception exception) {
        }

        return totalBlocks;
    }

    public static long getInternalTotalSpace() {
        // In bytes...
        File root = Environment.getDataDirectory();
        StatFs stat = new StatFs(root.getPath());
        long blockSize = stat.getBlockSize();
        // Multiplied in long because blockSize is a long.
        return (stat.getBlockCount() * blockSize);
    }

    /** One should have 100MB for cache cleanup */
    static final private long CACHE_SIZE_LIMIT = 1024 * 1024 * 100;

    /**
     * True once clearCacheIfNeeded has cleared any cache.
     */
    public static boolean isLowDeviceMemory() {
        SharedPreferences pref = PreferenceStore.getDefaultPreferences();
        return pref.getBoolean("LowDeviceMemory", false);
    }
}
