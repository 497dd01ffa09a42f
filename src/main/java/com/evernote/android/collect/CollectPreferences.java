/*
 * Stores collect state in the private SharedPreferences file collect_prefs and owns a
 * collect_storage directory under the app's files directory. Getters return fixed defaults when a
 * key is absent. Every write goes through apply, so the value is visible in memory at once and
 * written to disk in the background. reset wipes both the directory and all preferences.
 */
package com.evernote.android.collect;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.android.multishotcamera.util.MagicFileHelper;

import java.io.File;
import java.io.IOException;

import logging2.TagLogger;

public class CollectPreferences {
    /**
     * These strings are the stored keys. Renaming one makes values already saved under the old key
     * unreachable.
     */
    private static final String PREF_SHOW_NOTIFICATION_FLE = "PREF_SHOW_NOTIFICATION_FLE";
    private static final String PREF_NOTIFICATION_FLE_COUNT = "PREF_NOTIFICATION_FLE_COUNT";
    private static final String PREF_NEW_IMAGES_TO_REVIEW_COUNT = "PREF_NEW_IMAGES_TO_REVIEW_COUNT";
    private static final String PREF_COLLECT_BLOCKED_DATE = "PREF_COLLECT_BLOCKED_DATE";
    private static final String PREF_COLLECT_JOB_RUN_COUNT = "PREF_COLLECT_JOB_RUN_COUNT";
    private static final String PREF_LAST_ATTEMPTED_JOB_ID = "PREF_LAST_ATTEMPTED_JOB_ID";
    private static final String PREF_COLLECT_SCREEN_OPENED = "PREF_COLLECT_SCREEN_OPENED";
    private static final String PREF_RECENT_IMAGES_SCAN_REQUIRED = "PREF_RECENT_IMAGES_SCAN_REQUIRED";
    private static final String PREF_STORAGE_PERMISSION_TRACKED = "PREF_STORAGE_PERMISSION_TRACKED";
    private static final String PREF_SHOW_FLE = "PREF_SHOW_FLE";
    private static final String PREF_STORAGE_ENABLED = "PREF_STORAGE_ENABLED";
    private static final String PREF_ENABLE_TYPE = "PREF_ENABLE_TYPE";

    private final SharedPreferences prefs;
    private final File storageDir;

    CollectPreferences(Context context) {
        // Only computes the path; ensureStorageDir or reset creates the directory.
        this.storageDir = new File(context.getFilesDir(), "collect_storage");
        this.prefs = context.getSharedPreferences("collect_prefs", Context.MODE_PRIVATE);

        // notification FLE switched off but never counted
        if(!prefs.getBoolean(PREF_SHOW_NOTIFICATION_FLE, true)
                && getNotificationFleCount() == 0) {
            setNotificationFleCount(2);
        }
    }

    public void setStoragePermissionTracked(boolean isPermissionTracked) {
        prefs.edit().putBoolean(PREF_STORAGE_PERMISSION_TRACKED, isPermissionTracked).apply();
    }

    boolean isStoragePermissionTracked() {
        // Defaults to false until it is explicitly set.
        return prefs.getBoolean(PREF_STORAGE_PERMISSION_TRACKED, false);
    }

    public boolean ensureStorageDir() {
        // Returns true when the path already exists, even if it is a plain file, or when mkdirs
        // succeeds.
        return storageDir.exists() || storageDir.mkdirs();
    }

    public File getStorageDir() {
        return storageDir;
    }

    public int getJobRunCount() {
        return prefs.getInt(PREF_COLLECT_JOB_RUN_COUNT, 0);
    }

    public void incrementJobRunCount() {
        // Counts up from 0 when no value is stored yet.
        prefs.edit().putInt(PREF_COLLECT_JOB_RUN_COUNT, getJobRunCount() + 1).apply();
    }

    public int getLastAttemptedJobId() {
        // Returns -1 when no job id has been recorded.
        return prefs.getInt(PREF_LAST_ATTEMPTED_JOB_ID, -1);
    }

    public void setLastAttemptedJobId(int id) {
        prefs.edit().putInt(PREF_LAST_ATTEMPTED_JOB_ID, id).apply();
    }

    public boolean isBlocked() {
        // Only a positive date counts as blocked. The default of -1, a cleared key and a stored 0
        // all read as not blocked.
        return getBlockedDate() > 0L;
    }

    public long getBlockedDate() {
        return prefs.getLong(PREF_COLLECT_BLOCKED_DATE, -1L);
    }

    public void setBlockedDate(long date) {
        prefs.edit().putLong(PREF_COLLECT_BLOCKED_DATE, date).apply();
    }

    public void clearBlockedDate() {
        prefs.edit().remove(PREF_COLLECT_BLOCKED_DATE).apply();
    }

    public void setCollectScreenOpened(boolean opened) {
        prefs.edit().putBoolean(PREF_COLLECT_SCREEN_OPENED, opened).apply();
    }

    public boolean isCollectScreenOpened() {
        return prefs.getBoolean(PREF_COLLECT_SCREEN_OPENED, false);
    }

    public void setNewImagesToReviewCount(int count) {
        prefs.edit().putInt(PREF_NEW_IMAGES_TO_REVIEW_COUNT, count).apply();
    }

    public int getNewImagesToReviewCount() {
        return prefs.getInt(PREF_NEW_IMAGES_TO_REVIEW_COUNT, 0);
    }

    public void incrementReviewCount() {
        int currentCount = getNewImagesToReviewCount();
        prefs.edit().putInt(PREF_NEW_IMAGES_TO_REVIEW_COUNT, currentCount + 1).apply();
    }

    public void decrementReviewCount() {
        // Stops at 0; when the count is already 0, nothing is written.
        int currentCount = getNewImagesToReviewCount();
        if (currentCount > 0) {
            currentCount--;
            prefs.edit().putInt(PREF_NEW_IMAGES_TO_REVIEW_COUNT, currentCount).apply();
        }
    }

    void setRecentImagesScanRequired(boolean isRequired) {
        prefs.edit().putBoolean(PREF_RECENT_IMAGES_SCAN_REQUIRED, isRequired).apply();
    }

    boolean isRecentImagesScanRequired() {
        // Defaults to true, so a scan is reported as required until it is set to false.
        return prefs.getBoolean(PREF_RECENT_IMAGES_SCAN_REQUIRED, true);
    }

    public void reset() {
        try {
            // An IOException here is only logged and skips recreating the directory, but the
            // preferences below are still cleared.
            MagicFileHelper.delete(storageDir);
            if (!storageDir.mkdirs()) {
                TagLogger.error("Failed to create new empty storage directory: " + storageDir);
            }
        } catch (IOException e) {
            TagLogger.error(e);
        }
        // Clearing brings back every default; for example, isShowFle and
        // isRecentImagesScanRequired both return true again.
        prefs.edit().clear().apply();
    }

    public void setNotificationFleCount(int notificationFleCount) {
        prefs.edit().putInt(PREF_NOTIFICATION_FLE_COUNT, notificationFleCount).apply();
    }

    public int getNotificationFleCount() {
        // Defaults to 0, which is the value the constructor treats as never counted.
        return prefs.getInt(PREF_NOTIFICATION_FLE_COUNT, 0);
    }

    public void setShowFle(boolean showFle) {
        prefs.edit().putBoolean(PREF_SHOW_FLE, showFle).apply();
    }

    public boolean isShowFle() {
        // Defaults to true until it is set to false.
        return prefs.getBoolean(PREF_SHOW_FLE, true);
    }

    /**
     * Set once the storage permission was granted from the explanation screen.
     */
    public void setStorageEnabled(boolean enabled) {
        prefs.edit().putBoolean(PREF_STORAGE_ENABLED, enabled).apply();
    }

    /**
     * How the feature was switched on (the explanation screen stores 2 after the permission grant).
     */
    public void setEnableType(int enableType) {
        prefs.edit().putInt(PREF_ENABLE_TYPE, enableType).apply();
    }
}
