package deeplink;

import android.os.Handler;
import android.os.Looper;

import com.evernote.Evernote;
import com.evernote.util.FileUtils2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import logging2.TagLogger;

/**
 * Abstract super class that keeps a registry of items of type T, keyed by id.
 * <p>
 * Subclasses implement all abstract methods and add member functions as needed.
 */
public abstract class CommEngineUrls<T extends CommEngineUrls.RegistryInterfacer> {

  private static final TagLogger log = TagLogger.forClass(CommEngineUrls.class);

  /**
   * Evaluated once, when the class is loaded.
   */
  protected static final boolean notProduction = !Evernote.isRestrictedBuild();

  protected Handler mainHandler = new Handler(Looper.getMainLooper());

  protected AtomicBoolean initializationInProgress = new AtomicBoolean(false);

  protected boolean initialized = false;

  protected boolean started = false;

  protected boolean suspended = false;

  public static String assetBaseUrl = "file:///android_asset/";

  /**
   * Subclass must provide a logger for methods in this super class
   *
   * @return TagLogger subclass
   */
  protected abstract TagLogger getLogger();

  public interface RegistryInterfacer {
  }

  /**
   * Map storing an object of type T
   */
  private LinkedHashMap<String, T> items = new LinkedHashMap<>();

  /**
   * Returns null on any failure to read the asset, not only when the file is missing.
   */
  public static String loadLocalHtml(String filenamePath) {
    try {
      return FileUtils2.readAssetAsText(Evernote.getAppContext(), filenamePath).toString();
    } catch (Exception e) {
      log.error("loadLocalHtml - error reading test HTML; returning null");
      return null;
    }
  }

  /**
   * Add or replace the item stored under the given key; a null item removes the entry
   *
   * @param msgId      - unique item key
   * @param objectType Object to store
   */
  protected void putItem(String msgId, T objectType) {

    if (objectType == null) {
      //item is null ; remove the entry associated with msgId
      items.remove(msgId);
      return;
    }

    // Removing first moves a replaced item to the end of the iteration order. A plain put on an
    // existing key would keep its old position.
    if (items.containsKey(msgId)) {
      // This is an existing key; destroy it before adding the replacement
      items.remove(msgId);
    }

    // (Re)add this entry
    items.put(msgId, objectType);
  }

  /**
   * Returns a copy in insertion order, so later putItem calls do not change a list already handed
   * out.
   */
  protected final List<T> getItems() {
    return new ArrayList<>(items.values());
  }

  protected boolean isInitialized() {
    return initialized;
  }

  protected boolean isEmpty() {
    return (items == null || items.size() == 0);
  }

  /**
   * Same as putItem with a null item.
   */
  protected void removeItem(String msgId) {
    putItem(msgId, null);
  }

  /**
   * Checks whether a shutdown may proceed
   *
   * @return false when not initialized or while initialization is in progress
   */
  protected boolean shutdown() {

    // Only reports whether shutdown may go on; no state is changed here.
    getLogger().debug("shutdown - called");

    if (initialized == false) {
      getLogger().warn("shutdown - mInitialized is false already; aborting!");
      return false;
    }

    if (initializationInProgress != null && initializationInProgress.get() == true) {
      getLogger().error("shutdown - mInitializationInProgress is true; aborting!");
      return false;
    }
    return true;
  }


}
