package com.evernote.client;

import android.database.Cursor;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * The shortcuts of one account, kept in memory. Keys have the form "<shortcut type value>_<identifier>"
 * and map to the shortcut's order. The rows are read again from the shortcuts table when they were
 * marked changed, or when a refresh is forced. The account gives the query: it returns the columns of
 * PROJECTION, ordered by shortcut_order.
 */
public class ShortcutCache {

    public static final String[] PROJECTION = {"shortcut_type", "identifier", "shortcut_order"};

    private final Callable<Cursor> query;

    private Map<String, Integer> shortcuts;

    private boolean changed = true;

    public ShortcutCache(@NonNull Callable<Cursor> query) {
        this.query = query;
    }

    /**
     * All shortcuts by key. Reads the table first when the cache is stale.
     */
    @NonNull
    public synchronized Map<String, Integer> getShortcutMap() {
        if (changed || shortcuts == null) {
            load();
        }
        return shortcuts;
    }

    /**
     * The keys of all shortcuts.
     */
    @NonNull
    public Set<String> getShortcutKeys() {
        return getShortcutMap().keySet();
    }

    /**
     * Marks the cache stale after shortcut rows were added or removed; the next read loads them again.
     */
    public synchronized void setShortcutsChanged(boolean changed) {
        this.changed = changed;
    }

    /**
     * Loads the shortcuts again when they changed, or always when force is true.
     */
    public synchronized void refresh(boolean force) {
        if (force || changed || shortcuts == null) {
            load();
        }
    }

    /**
     * Drops the cached shortcuts, as on logout.
     */
    public synchronized void reset() {
        shortcuts = null;
        changed = true;
    }

    private void load() {
        Map<String, Integer> map = new LinkedHashMap<>();
        Cursor cursor;
        try {
            cursor = query.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    map.put(cursor.getString(0) + "_" + cursor.getString(1), cursor.getInt(2));
                }
            } finally {
                cursor.close();
            }
        }
        shortcuts = Collections.unmodifiableMap(map);
        changed = false;
    }
}
