/*
 * Caches split-test entries in memory, keyed by test key, and mirrors them into a private shared
 * preferences file as one JSON string per key. loadSavedEntries rebuilds the map from that file,
 * and clearStorage empties both. getEntry serves lookups, firing one analytics event the first
 * time an entry is read with tracking and persisting its sent flag. A single instance is built
 * lazily on the application context; the manager drives it from its loader thread and from value
 * reads.
 */
package com.evernote.client.gtm;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.SystemUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import logging2.TagLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local store of split test entries, kept in shared preferences.
 *
 * For internal use only to the SplitTestManager.
 */
class SplitTestContainer {

    protected static final TagLogger log = TagLogger.forClass(SplitTestContainer.class);
    private static final String STORE_NAME = "en_split_testing_store";

    private static SplitTestContainer instance;
    private Context context;
    /**
     * Volatile because loadSavedEntries and clearStorage swap in a whole new map, which other
     * threads then read; the map itself has no locking.
     */
    private volatile HashMap<String, Entry> entries;

    private SplitTestContainer(Context context) {
        this.context = context;
        entries = new HashMap<String, Entry>();
    }

    /**
     * Get the singleton instance.
     *
     * @return The SplitTestContainer instance.
     */
    static synchronized SplitTestContainer getInstance() {
        // The method is synchronized, so concurrent first calls still create only one instance.
        if (instance == null) {
            instance = new SplitTestContainer(Evernote.getAppContext());
        }
        return instance;
    }

    /**
     * Internal use only. Clears all cached container data from disk.
     */
    void clearStorage() {
        SharedPreferences prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        prefs.edit().clear().apply();

        // create a new entries hashmap so we don't carry over old data
        entries = new HashMap<String, Entry>();
    }

    void dumpLocalContainer() {
        log.debug("--------------- LOCAL CONTAINER DUMP --------------- ");
        Iterator iter = entries.values().iterator();
        while (iter.hasNext()) {

            Entry entry = (Entry) iter.next();
            log.debug("\t" + entry.toJson());

        }
        log.debug("\n");
    }

    /**
     * Used only by the SplitTestManager. Client code should use the methods
     * offered by SplitTestManager to fetch values.
     *  @param key containerId of the entry to get
     * @param track if true, the access will be recorded
     */
    public SplitTestContainer.Entry getEntry(String key, boolean track) throws Exception {
        Entry entry = entries.get(key);

        // Entries already marked sent skip this block and are returned as they are; with track
        // false, an unsent entry is still rewritten unchanged.
        if (entry != null && !entry.sent) {
            if (track) {
                Tracker.trackEvent(entry.campaign, entry.account, entry.label);
                // Marked after the event and written below, so the event fires at most once per
                // entry, even across restarts.
                entry.sent = true;
            }

            SharedPreferences preferences = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
            JSONObject json = entry.toJson();
            // toJson returns null when building fails; then nothing is written.
            if (json != null) {
                preferences.edit().putString(entry.key, json.toString()).apply();
            }
        }

        return entry;
    }

    boolean loadSavedEntries() throws Exception {
        SharedPreferences prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        Map<String, ?> keys = prefs.getAll();

        // An empty store returns false, which the manager only logs.
        if (keys == null || keys.isEmpty()) {
            return false;
        }

        Iterator<?> iterator = keys.values().iterator();
        HashMap<String, Entry> containerMap = new HashMap<String, Entry>();

        while (iterator.hasNext()) {
            Object object = iterator.next();

            // Non-string values are skipped, as are strings lacking any of the six fields, since
            // fromJson then throws JSONException.
            if (object instanceof String) {
                try {
                    Entry entryOut = Entry.fromJson((String) object);
                    containerMap.put(entryOut.key, entryOut);
                } catch (JSONException ex) {
                    //do nothing, its not a test group
                }
            }
        }

        // Swapped in only after the full pass, so readers never see a half-built map; entries
        // absent from storage are dropped.
        entries = containerMap;

        return true;
    }

    public void trackEntryAccess(String testId) {
        try {
            // An unknown testId yields a null entry and does nothing; errors are logged, not
            // thrown.
            getEntry(testId, true);
        } catch (Exception e) {
            log.error("trackEntryAccessToAnalytics - exception thrown: ", e);
        }
    }

    //region JSON

    static class Entry {

        String key = null;
        String value = null;
        String campaign = null;
        String account = null;
        String label = null;
        boolean sent = false;

        public Entry() {
        }

        static Entry fromJson(String json) throws JSONException {
            Entry result = new Entry();
            JSONObject object = new JSONObject(json);
            // getString and getBoolean throw if a key is missing, so all six fields are required.
            result.key = object.getString("k");
            result.value = object.getString("v");
            result.campaign = object.getString("c");
            result.account = object.getString("a");
            result.label = object.getString("l");
            result.sent = object.getBoolean("s");
            return result;
        }

        JSONObject toJson() {
            JSONObject root = new JSONObject();
            try {
                // These single-letter keys must match those read in fromJson.
                root.put("v", value);
                root.put("s", sent);
                root.put("c", campaign);
                root.put("a", account);
                root.put("l", label);
                root.put("k", key);
                return root;
            } catch (Exception ex) {
                log.error("parse failed", ex);
                SystemUtils.reportException(ex);
                return null;
            }
        }

    }

    //endregion

}
