package cache;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps objects for the life of the process under a string key, so that screens re-created later
 * (a billing fragment, a price relay) find the instance an earlier one stored.
 */
public final class ObjectCache {

    private static final ConcurrentHashMap<String, Object> sCache = new ConcurrentHashMap<>();

    private ObjectCache() {
    }

    /**
     * Returns the object stored under the key, or null if there is none.
     */
    public static Object get(String key) {
        return sCache.get(key);
    }

    /**
     * Stores the object under the key, replacing any earlier one; a null value removes the key.
     */
    public static void put(String key, Object value) {
        if (value == null) {
            sCache.remove(key);
        } else {
            sCache.put(key, value);
        }
    }
}
