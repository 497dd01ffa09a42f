/*
 * Process-wide cache of related-content results keyed by note guid, each entry stamped with the
 * note USN and the time it was stored. cacheResult prunes expired entries and then replaces any
 * entry for the guid. getCachedResult returns a result only while it is unexpired and its USN
 * equals the one asked for, and flushCache drops everything. Every method touching the map is
 * synchronized on the single instance, so worker threads storing results and readers share it.
 */
package com.evernote.context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.notestore.RelatedResult;

import logging2.TagLogger;

public class RelatedResultCache {
    protected static final TagLogger log = TagLogger.forTag(RelatedResultCache.class.getSimpleName());
    private static final RelatedResultCache instance = new RelatedResultCache();
    private HashMap<String, CacheEntry> entries = new HashMap();

    public static RelatedResultCache getInstance() {
        return instance;
    }

    private RelatedResultCache() {
    }

    /**
     * Runs only from cacheResult, so expired entries can linger until the next insert or flush;
     * matchesUsn still keeps them from being returned.
     */
    private synchronized void pruneCache() {
        int pruneCount = 0;

        Iterator<Map.Entry<String, CacheEntry>> it = this.entries.entrySet().iterator();

        while(it.hasNext()) {
            Map.Entry<String, CacheEntry> pair = it.next();
            if (pair.getValue().isExpired()) {
                it.remove();
                ++pruneCount;
            }
        }

        log.debug("pruneCache - removed " + pruneCount + " items from the cache");
    }

    public synchronized void cacheResult(String noteGuid, int noteUsn, RelatedResult relatedResult) {
        this.pruneCache();
        log.debug("cacheRelatedResult - caching related result for noteGuid = " + noteGuid + ", noteUsn = " + noteUsn);
        CacheEntry cacheEntry = new CacheEntry(noteUsn, relatedResult);
        this.entries.put(noteGuid, cacheEntry);
    }

    public synchronized void flushCache() {
        log.debug("flushCache - called");
        this.entries.clear();
    }

    public synchronized RelatedResult getCachedResult(String noteGuid, int noteUsn) {
        CacheEntry cachedEntry = this.entries.get(noteGuid);
        // Example: an entry stored for USN 12 is returned for a lookup with 12 but gives null for
        // 13, and null for either once an hour has passed.
        return cachedEntry != null && cachedEntry.matchesUsn(noteUsn) ? cachedEntry.result : null;
    }

    public static class CacheEntry {
        private long cachedAtMillis;
        private int noteUsn;
        protected RelatedResult result;

        protected CacheEntry(int noteUsn, RelatedResult relatedResult) {
            this.noteUsn = noteUsn;
            this.cachedAtMillis = System.currentTimeMillis();
            this.result = relatedResult;
        }

        // Entries expire one hour after being cached
        public boolean isExpired() {
            // 3600000 ms is 60 × 60 × 1000; the strict comparison keeps an entry valid at exactly
            // one hour.
            return System.currentTimeMillis() > this.cachedAtMillis + 3600000L;
        }

        public boolean matchesUsn(int usnToMatch) {
            return !this.isExpired() && usnToMatch == this.noteUsn;
        }
    }
}
