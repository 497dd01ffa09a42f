/*
 * Keeps at most one open thumbnail store (an ImageDecoder built as a MappedBitmapCache) per user
 * id in a static SparseArray, opening it lazily in getDataStore and removing the entry when it is
 * closed, so the next getDataStore opens it again. Every method that touches the array holds the
 * class monitor, either through a synchronized block on ThumbnailStoreManager.class or by being
 * static synchronized, which locks that same monitor. The THUMBNAIL_ON_INTERNAL_STORAGE preference
 * decides where the store's directory lives, and it also lowers the memory map count and the
 * compaction threshold. compactDataStore closes the store after a successful compaction, and
 * renameThumbsDirectory closes it before moving the directory to trash.
 */
package app.db;

import android.content.Context;
import android.util.SparseArray;

import app.bitmapcache.Dimensions;
import app.bitmapcache.ImageDecoder;
import app.bitmapcache.MappedBitmapCache;
import com.evernote.Evernote;
import com.evernote.PreferenceStore;
import com.evernote.client.Account2;
import com.evernote.provider.ProviderUtils;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SystemUtils;
import logging2.TagLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Manages mapping between userIds and their thumbnail stores
 *
 */
public class ThumbnailStoreManager {

  protected final static TagLogger log = TagLogger.forClass(ThumbnailStoreManager.class);

  /**
   * Keyed by user id, taken from account.getId() or passed directly; an entry exists only while
   * that user's store is open.
   */
  private static SparseArray<ImageDecoder> stores = new SparseArray<ImageDecoder>();

  /**
   * If the account has no open store, nothing happens; otherwise the entry is removed even when
   * close throws, because that error is only logged and reported.
   */
  public static void closeDataStore(Account2 account) {
    synchronized (ThumbnailStoreManager.class) {
      ImageDecoder thumbStore = stores.get(account.getId());
      if (thumbStore != null) {
        try {
          thumbStore.close();
        } catch (Throwable e) {
          log.error("calling closeDataStores", e);
          SystemUtils.reportException(e);
        }
        stores.remove(account.getId());
      }
    }
  }

  public static synchronized void compactDataStore(Account2 account) {
    ImageDecoder store = stores.get(account.getId());

    boolean dataStoreCompacted = false;
    try {
      log.debug( "compactDataStore");
      //compact data store first
      if (store != null) {
        //if location is internal, do LRU after number of maps exceeds 1, not 10
        boolean toInternal = PreferenceStore.getPreferences(Evernote.getAppContext())
          .getBoolean("THUMBNAIL_ON_INTERNAL_STORAGE",false);
        Dimensions storeDimensions = store.getInfo();
        int nKeysAlive = storeDimensions.getKeysAlive();
        int nKeysDelete = storeDimensions.getKeysDeleted();
        int nTotalMaps = storeDimensions.getTotalMaps();

        // ratio stays 0 when no keys are alive, which avoids a division by zero; for example, 40
        // deleted keys over 100 alive keys gives 0.4, exactly the delete-mode threshold.
        float ratio = 0;
        if (nKeysAlive > 0) {
          ratio = ((float) nKeysDelete / (float) nKeysAlive);
        }
        // LRU mode is checked first. On internal storage 2 maps are enough to trigger it, while
        // external storage needs 11. Failing that, delete mode needs a ratio of at least 0.4 and
        // at least 2 maps.
        if (nTotalMaps > (toInternal ? 1 : 10)) {
          // compact in lru mode
          log.debug( "compactDataStore-lru case: compacting threshold met nKeysAlive = " + nKeysAlive + " nKeysDelete = " + nKeysDelete + " nTotalMaps = " + nTotalMaps + " ratio = " + ratio);
          long startTime = System.nanoTime();
          // Only the boolean result matters here: it decides whether the store is closed and
          // dropped below.
          dataStoreCompacted = store.applyScale(1, 1.5f);
          long timeTaken = System.nanoTime() - startTime;
          log.debug( "compactDataStore: compact lru time = " + timeTaken / 1000000 + " compacted = " + dataStoreCompacted);

        } else if (ratio >= .4f && nTotalMaps > 1) {
          // compact in delete mode
          log.debug( "compactDataStore-delete case:compacting threshold met nKeysAlive = " + nKeysAlive + " nKeysDelete = " + nKeysDelete + " nTotalMaps = " + nTotalMaps + " ratio = " + ratio);
          long startTime = System.nanoTime();
          dataStoreCompacted = store.applyScale(2, 0);
          long timeTaken = System.nanoTime() - startTime;
          log.debug( "compactDataStore: compact delete time = " + timeTaken / 1000000 + " compacted = " + dataStoreCompacted);

        } else {
          log.debug( "compactDataStore:Not compacting threshold not met nKeysAlive = " + nKeysAlive + " nKeysDelete = " + nKeysDelete + " nTotalMaps = " + nTotalMaps + " ratio = " + ratio);
        }
      }
    } catch (Throwable e) {
      log.error("compactDataStore:compact", e);
      SystemUtils.reportException(e);
    }
    // If applyScale threw, dataStoreCompacted is still false, so the store stays open and cached.
    if (dataStoreCompacted) {
      // close the store after compacting, so the next get reopens it
      try {
        store.close();
      } catch (Throwable e) {
        log.error("compactDataStore:close", e);
        SystemUtils.reportException(e);
      }
      stores.remove(account.getId());
    } else {
      log.debug( "compactDataStore: not closing since not compacted");
    }
  }

  /**
   * Returns false only when locating or creating the directory throws, for example when
   * getThumbnailDirectory throws FileNotFoundException.
   */
  private static boolean ensureDirectory(int userId) {
    File dir = null;
    try {
      dir = ThumbnailStoreManager.getThumbnailDirectory(userId);
      if (!dir.isDirectory()) {
        log.info("Making thumbnail directory " + dir);
        dir.mkdirs();
      }
      return true;
    } catch (Throwable t) {
      log.error("Exception wile creating dir=" + dir, t);
      return false;
    }
  }

  /**
   * The preference is read on every call, so changing it moves later lookups. For example, with
   * internal storage and userId 5 the path is <filesDir>/user-5/mapthumbdb.
   */
  public static File getThumbnailDirectory(int userId) throws FileNotFoundException {

    Context context = Evernote.getAppContext();
    if (PreferenceStore.getPreferences(context).getBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", false)) {
      String filesDir = context.getFilesDir().toString();
      filesDir += "/user-" + String.valueOf(userId) + "/mapthumbdb";
      return new File(filesDir);
    }

    File returnFile = new File(ServiceLocator.file().getResourceDirectory(
      userId, false) + "/mapthumbdb");
    return returnFile;
  }

  /**
   * Returns the cached store, or opens and caches a new one. If ensureDirectory returns false,
   * nothing is cached and the final get returns null.
   */
  public static ImageDecoder getDataStore(int userId) throws Exception {
    synchronized (ThumbnailStoreManager.class) {
      ImageDecoder store = stores.get(userId);
      if (store == null) {
        if (ensureDirectory(userId)) {
          MappedBitmapCache.Config config = new MappedBitmapCache.Config();
          // Sizes are in bytes: a 1 MiB index file and a 20 MiB data file. Internal storage later
          // drops the memory map count from 3 to 2.
          config.maxMemoryMaps = 3;
          config.directory = getThumbnailDirectory(userId).getAbsolutePath();
          config.indexFileSize = 1048576;
          config.dataFileSize = 20971520;
          config.filePrefix = "thumbnails";

          boolean toInternal = PreferenceStore.getPreferences(Evernote.getAppContext())
            .getBoolean("THUMBNAIL_ON_INTERNAL_STORAGE",false);
          if (toInternal) {
            config.maxMemoryMaps = 2;
          }
          long startTime = System.nanoTime();

          log.debug( "opening thumbstore");
          store = new MappedBitmapCache(config);
          // The store is cached only after the constructor returns; if the constructor throws, the
          // exception propagates and nothing is cached.
          stores.put(userId, store);
          long timeTaken = System.nanoTime() - startTime;
          log.debug( "opened thumbstore time = " + timeTaken / 1000000);
        }
      }
      return stores.get(userId);
    }
  }

  //returns false if an exception happened or the thumbnail directory doesnt exist
  public static boolean renameThumbsDirectory(int userID, List<File> trashDirs) {
    // If close throws, the entry is not removed, the directory is not moved, and the catch block
    // returns false.
    synchronized (ThumbnailStoreManager.class) {
      try {
        //close and remove from dataStore map
        ImageDecoder dataStore = stores.get(userID);
        if (dataStore != null) {
          dataStore.close();
          stores.remove(userID);
        }

        File thumbDirectory = getThumbnailDirectory(userID);
        // A missing directory returns false without calling moveFileToTrash.
        if (!thumbDirectory.exists()) {
          return false;
        }
        log.debug( "directory=" + thumbDirectory + " exists");

        boolean thumbStoreRename =
          ProviderUtils.moveFileToTrash(thumbDirectory, trashDirs);
        log.debug( "Rename thumbs dir: " + thumbStoreRename);
        return thumbStoreRename;

      } catch (Throwable e) {
        log.warn( "calling deleteDataStore",e);
        SystemUtils.reportException(e);
        return false;
      }
    }
  }
}
