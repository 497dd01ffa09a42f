/*
 * Keeps sync-task state in the PREF_SYNC_TASKS preferences file: a JSON copy of each task's
 * arguments under the task's string id, and a counter per class under the class name plus
 * "_count".
 */
package com.evernote;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import com.evernote.sync.SyncTask;

import logging2.TagLogger;

public class SyncTaskStore {

    protected static final TagLogger log = TagLogger.forTag(SyncTaskStore.class.getSimpleName());

    /**
     * PreferenceStore.clearPreferences clears this whole file.
     */
    public static SharedPreferences getSyncTaskPreferences(Context context) {
        return PreferenceStore.getPreferencesFile(context, "PREF_SYNC_TASKS");
    }

    /**
     * Returns the count from before the increment, so the first call for a class returns 0 and
     * stores 1. All tasks of the same class share one counter.
     */
    public static int incrementAndGetCount2(Context context, SyncTask syncTask) {
        SharedPreferences syncTasksPrefs = getSyncTaskPreferences(context);

        String key = syncTask.getClass().getName() + "_count";
        int currentCount = syncTasksPrefs.getInt(key, 0);
        SharedPreferences.Editor tasksPrefseditor = syncTasksPrefs.edit();
        int newCount = currentCount + 1;
        tasksPrefseditor.putInt(key, newCount).apply();

        log.debug("incrementAndGetCount(): Increment SyncTask " + syncTask.getClass().getName() + " count to " + newCount);
        return currentCount;
    }

    /**
     * Removes only the argument entry; the class counter stays.
     */
    public static void removeSyncTask2(Context context, SyncTask syncTask) {
        log.debug("removeSyncTask(): Removing " + syncTask.getStringId());

        SharedPreferences tasksPrefs = getSyncTaskPreferences(context);
        SharedPreferences.Editor tasksPrefsEditor = tasksPrefs.edit();
        tasksPrefsEditor.remove(syncTask.getStringId()).apply();
    }

    public static void saveSyncTask2(Context context, SyncTask syncTask) {
        JSONObject argsJson = syncTask.convertArgsToJSON();

        log.debug("saveSyncTask(): Saving " + syncTask.getStringId() + " which we tried " + syncTask.getTimesTried());

        SharedPreferences tasksPrefs = getSyncTaskPreferences(context);
        SharedPreferences.Editor tasksPrefsEditor = tasksPrefs.edit();
        // Saving again under the same id overwrites the earlier arguments.
        tasksPrefsEditor.putString(syncTask.getStringId(), argsJson.toString()).apply();
    }

}
