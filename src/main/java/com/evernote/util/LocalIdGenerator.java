package com.evernote.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.client.Account2;

import java.util.HashMap;
import java.util.Map;

import logging2.TagLogger;

/**
 * Hands out local ids for rows written before the server knows them (outbound messages and
 * outbound message thread changes). The last id is kept per account; the first call for an
 * account, and the first call after {@link #reset()}, starts again after the highest id found
 * in those two tables.
 */
public final class LocalIdGenerator {

    protected static final TagLogger LOG = TagLogger.forClass(LocalIdGenerator.class);

    private static final Map<Integer, Long> LAST_IDS = new HashMap<>();

    private LocalIdGenerator() {
    }

    public static synchronized long nextLocalId(Account2 account) {
        Long last = LAST_IDS.get(account.getId());
        if (last == null) {
            last = readMaxId(account);
        }
        long next = last + 1;
        LAST_IDS.put(account.getId(), next);
        return next;
    }

    /** Drops the kept ids, so that the next id is read again from the database. */
    public static synchronized void reset() {
        LAST_IDS.clear();
    }

    private static long readMaxId(Account2 account) {
        long max = 0;
        try {
            SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
            for (String table : new String[]{"outbound_messages", "outbound_message_thread_changes"}) {
                Cursor c = db.rawQuery("SELECT MAX(id) FROM " + table, null);
                try {
                    if (c != null && c.moveToFirst()) {
                        max = Math.max(max, c.getLong(0));
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        } catch (Exception e) {
            LOG.error("readMaxId(): " + e);
        }
        return max;
    }
}
