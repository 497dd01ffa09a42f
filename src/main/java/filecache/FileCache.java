package filecache;

import android.content.Context;

import com.evernote.Evernote;
import com.evernote.client.Account2;

import app.db.ThumbnailStoreManager;
import logging2.TagLogger;

/**
 * The thumbnail stores of the watched accounts: prefetch opens them ahead of the first note list,
 * schedule has them compacted in the background, and clear closes an account's store on logout.
 */
public final class FileCache {

    private static final TagLogger LOG = TagLogger.forClass(FileCache.class);

    private static final FileCache INSTANCE = new FileCache();

    private FileCache() {
    }

    public static FileCache getInstance() {
        return INSTANCE;
    }

    public void prefetch(Context context) {
        for (int userId : AccountWatcher.getInstance().getUserIds()) {
            try {
                ThumbnailStoreManager.getDataStore(userId);
            } catch (Exception e) {
                LOG.error("prefetch(): " + userId, e);
            }
        }
    }

    public static void schedule(Context context) {
        Evernote.runInactiveTasks();
    }

    public static void clear(Context context, Account2 account) {
        ThumbnailStoreManager.closeDataStore(account);
    }
}
