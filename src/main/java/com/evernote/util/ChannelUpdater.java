/*
 * Decides from per-channel store data whether the app should be upgraded, and sends the user to a
 * store or a download page. Each static entry point builds a short-lived instance that holds the
 * context weakly. fetchAndCompare zips three version numbers: the server's, the bundled asset's
 * and the saved one. A newer server version triggers a download of the channel list into
 * preferences; otherwise the data is read from preferences or assets. resolveChannel then reports
 * through the callback, and redirectToUpdate hands an update-info URL to RedirectTask. The
 * "update_channel_info" preferences hold the per-channel entries, the saved version and the last
 * check time; startCheck and checkUpdateIfDue use that time to allow one check per 24 hours.
 */
package com.evernote.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.config.AppConfig;
import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.client.tracker.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import logging2.TagLogger;
import io.reactivex.Single;
import com.google.gson.annotations.SerializedName;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function3;
import io.reactivex.functions.Function;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Both constructors are private, so instances exist only through the static entry points, and each
 * call works on a fresh set of fields.
 */
public class ChannelUpdater {

  /**
   * Null for checkForUpdate, startChannelCheck and checkUpdateOnStart, so those paths report no
   * result.
   */
  private ChannelUpdateCallback callback;
  /**
   * Assigned by startCheck and possibly overwritten by openMarketApp; getSignedChannel reads it to
   * pick the update-info folder.
   */
  private String packageName;
  /**
   * Held weakly so a pending check does not keep the context alive; once it is collected,
   * openRedirectUrl does nothing.
   */
  private WeakReference<Context> contextRef;
  private static final TagLogger LOG = TagLogger.forClass(ChannelUpdater.class);
  /**
   * Written by fetchChannelVersion on an io thread, -1 on any failure, and persisted only by
   * saveChannelVersion after a downloaded list is saved.
   */
  private int channelVersion = 0;
  /**
   * Sent with every tracker event; stays 1 unless startChannelCheck passes another value.
   */
  int updateType = 1;
  /**
   * Last downloaded list, replaced even by null; findChannel reads it for type 2 only when it has
   * entries.
   */
  private List<ChannelInfo> channelList;
  /**
   * When non-null, handleNoUpdate calls onConfirm instead of showing a toast, and
   * RedirectSuccessListener calls onCancel after a found update.
   */
  UpdateDialogListener dialogListener;

  /**
   * Channel data of the current channel and of the "other" channel, filled by {@link #resolveChannel(int)}.
   */
  private ChannelInfo storeChannel, otherChannel;
  /**
   * Read when the instance is built; this is the key looked up in every channel source, next to
   * the fixed "other" entry.
   */
  String channelName = AppConfig.getInstance(Evernote.getAppContext()).getReferralCode();

  /**
   * version stays a string; callers parse it only after TextUtils.isDigitsOnly accepts it.
   */
  private static class VersionResponse {
    @SerializedName("version")
    public String version;
  }

  /**
   * One entry of the channel JSON, whether bundled, downloaded or rebuilt from preferences by
   * loadChannelFromPrefs.
   */
  public static class ChannelInfo {
    @SerializedName("channel")
    public String channel;
    /**
     * Store's package name
     */
    @SerializedName("store")
    public String store;
    /**
     * resolveChannel treats only the value 1 as the upgrade flag; loadChannelFromPrefs gives -1
     * when nothing was saved.
     */
    @SerializedName("goldfish")
    public int goldfish;
  }

  public interface ChannelUpdateCallback {
    void onResult(boolean needUpgrade);

    void onFailure();
  }

  public interface UpdateDialogListener {
    void onConfirm();

    void onCancel();
  }

  /**
   * Returns the channel data for the given channel name.
   * @param type 0 means loading from shared preference, 2 means loading from the downloaded list if it has data,
   *             any other value (or an empty list) means loading from the asset file.
   * @param pkgName Channel name.
   * @return Channel data, or null if not found.
   */
  private ChannelInfo findChannel(int type, String pkgName) {
    ChannelInfo channel = null;
    if (type == 0) {
      channel = loadChannelFromPrefs(pkgName);
    } else if (type == 2 && channelList != null && channelList.size() > 0) {
        channel = findChannelInList(pkgName);
    } else {
      channel = loadChannelFromAssets(pkgName);
    }
    return channel;
  }

  /**
   * Parses the whole bundled array on every call and returns the first entry whose channel equals
   * pkgName exactly. Any exception, such as a missing asset, bad JSON or a null parsed list,
   * yields null.
   */
  private ChannelInfo loadChannelFromAssets(String pkgName) {
    try {
      InputStream is = Evernote.getAppContext().getResources().getAssets()
          .open("update/channel_detail.json");
      String result;
      StringBuilder sb = new StringBuilder();
      BufferedReader br = new BufferedReader(new InputStreamReader(is));
      while ((result = br.readLine()) != null) {
        sb.append(result);
      }
      String jsonCache = sb.toString();
      Gson gson = new Gson();
      // The anonymous TypeToken subclass keeps the generic List<ChannelInfo> type, which a class
      // literal cannot express.
      Type type = new TypeToken<List<ChannelInfo>>(){}.getType();
      List<ChannelInfo> list = gson.fromJson(jsonCache, type);
      for (ChannelInfo value : list) {
        if (value != null && !TextHelper.isEmpty(value.channel) && value.channel.equals(pkgName)) {
          return value;
        }
      }
    } catch (Exception e) {
      Log2.printStackTraceIfDebug(e);
    }
    return null;
  }

  /**
   * Linear scan where the first match wins if channels repeat; findChannel calls it only when
   * channelList is non-empty.
   */
  private ChannelInfo findChannelInList(String pkgName) {
    for (ChannelInfo value : channelList) {
      if (value != null && !TextHelper.isEmpty(value.channel) && value.channel.equals(pkgName)) {
        return value;
      }
    }
    return null;
  }

  /**
   * Never returns null. A channel with no saved data comes back with store null and goldfish -1,
   * which resolveChannel treats as empty and not valid.
   */
  private ChannelInfo loadChannelFromPrefs(String pkgName) {
    SharedPreferences prefs = Evernote.getAppContext().getSharedPreferences("update_channel_info", Context.MODE_PRIVATE);
    ChannelInfo channel = new ChannelInfo();
    channel.channel = pkgName;
    // For the "other" channel, the keys read are "other_store" and "other_goldfish".
    channel.store = prefs.getString(storeKey(pkgName), null);
    channel.goldfish = prefs.getInt(goldfishKey(pkgName), -1);
    return channel;
  }

  /**
   * Each call returns a new editor; its changes land only when apply is called on it.
   */
  private SharedPreferences.Editor prefsEditor() {
    SharedPreferences prefs = Evernote.getAppContext().getSharedPreferences("update_channel_info", Context.MODE_PRIVATE);
    return prefs.edit();
  }

  /**
   * Get the store's package name of a channel.
   * @param type source of the channel data, see {@link #findChannel(int, String)}.
   * @param pkgName Channel name.
   * @return Store's package name, or null if the channel is not found.
   */
  final String getStore(int type, String pkgName) {
    ChannelInfo channel = findChannel(type, pkgName);
    return channel != null ? channel.store : null;
  }

  private String storeKey(String pkgName) {
    return pkgName + "_store";
  }

  /**
   * Picks the update-info folder name; any packageName other than the first literal gives the
   * second name.
   */
  final String getSignedChannel() {
    return TextHelper.contentEquals(packageName, "com.evernote")
        ? "signedEvernote" : "signedObnevio";
  }

  @Nullable
  private Context getContext() {
    if (contextRef != null && contextRef.get() != null) {
      return contextRef.get();
    }
    return null;
  }

  /**
   * For one specific store package, sets an explicit activity so openMarketApp can retry
   * resolving. For any other package it returns false and leaves the intent untouched.
   */
  private boolean setBaiduClassName(String targetPkg, Intent intent) {
    if (TextHelper.contentEquals(targetPkg, "com.baidu.appsearch") && intent != null) {
      intent.setClassName(targetPkg, "com.baidu.appsearch.UrlHandlerActivity");
      return true;
    }
    return false;
  }

  /**
   * Check if passed one day.
   * @return true means the update time period is due since last update.
   */
  private boolean shouldCheckUpdate() {
    long lastUpdate = Evernote.getAppContext().getSharedPreferences("update_channel_info", Context.MODE_PRIVATE).getLong("update_timestamps_key", -1);
    // With no saved time, lastUpdate is -1, so the check is due. Example: last check at t and now
    // t + 86,400,001 ms gives a negative compare, so true; exactly t + 86,400,000 gives 0, so
    // false.
    return Long.compare(lastUpdate + 1000 * 60 * 60 * 24, System.currentTimeMillis()) < 0;
  }

  private boolean isStoreChannelValid() {
    return storeChannel != null && !TextUtils.isEmpty(storeChannel.store) && storeChannel.goldfish == 1;
  }

  private boolean isStoreChannelEmpty() {
    return storeChannel == null || TextUtils.isEmpty(storeChannel.store);
  }

  private boolean isOtherChannelValid() {
    return otherChannel != null && otherChannel.goldfish == 1;
  }

  /**
   * If need update, returns true.
   */
  private boolean resolveChannel(int type) {
    storeChannel = findChannel(type, channelName);
    otherChannel = findChannel(type, "other");
    // An upgrade is due when this channel has a store and goldfish 1. Only when this channel has
    // no store does the "other" entry's goldfish decide. A store with goldfish other than 1 means
    // no upgrade, whatever "other" says.
    return isStoreChannelValid()
        || (isStoreChannelEmpty() && isOtherChannelValid());
  }

  final void startViewIntent(Context context, Uri uri) {
    if (null == context || null == uri) {
      return;
    }
    Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
    // NEW_TASK lets the activity start from a context that is not an activity; null arguments
    // return silently.
    webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(webIntent);
  }

  /**
   * Open market for update
   * @param targetPkg Store's package name
   * @return success or not
   */
  final boolean openMarketApp(@Nullable String targetPkg) {
    // Returning false sends RedirectSuccessListener to the download URI instead.
    if (TextHelper.isEmpty(targetPkg)) {
      return false;
    }

    // Any other packageName is overwritten with the first accepted literal, and the field keeps
    // it, which also affects later getSignedChannel calls.
    if (!TextHelper.contentEquals(packageName, "com.obnevio")
        && !TextHelper.contentEquals(packageName, "com.evernote")) {
      packageName = "com.obnevio";
    }

    try {
      Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
      // setPackage limits the market intent to the chosen store app.
      webIntent.setPackage(targetPkg);
      webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

      PackageManager manager = Evernote.getAppContext().getPackageManager();
      // Checking resolveActivity first avoids starting an intent that no activity can handle. The
      // second branch retries only when setBaiduClassName changed the intent.
      if (webIntent.resolveActivity(manager) != null) {
        Evernote.getAppContext().startActivity(webIntent);
        return true;
      } else if (setBaiduClassName(targetPkg, webIntent) && webIntent.resolveActivity(manager) != null) {
        Evernote.getAppContext().startActivity(webIntent);
        return true;
      } else {
        LOG.debug("No Intent available to handle action.");
      }
    } catch (Exception e) {
      Log2.printStackTraceIfDebug(e);
    }

    return false;
  }

  final void handleNoUpdate() {
    if (dialogListener != null) {
      dialogListener.onConfirm();
    } else {
      ToastUtils.show(R.string.no_update, Toast.LENGTH_SHORT);
    }
    // The tracker event is sent whether the dialog listener or the toast handled the result.
    Tracker.trackEvent("update", "click_no_update", "update_no_update", updateType);
  }

  private ChannelUpdater withUpdateType(int type) {
    this.updateType = type;
    return this;
  }

  private ChannelUpdater(Context context) {
    this.contextRef = new WeakReference<>(context);
  }

  private ChannelUpdater(Context context, ChannelUpdateCallback callback) {
    this.contextRef = new WeakReference<>(context);
    this.callback = callback;
  }

  /**
   * Returns at once: RedirectTask subscribes asynchronously, and a collected context means no
   * redirect and no no-update feedback.
   */
  private void openRedirectUrl(String url) {
    if (TextUtils.isEmpty(url)) {
      return;
    }

    Context context = getContext();
    if (context == null) {
      return;
    }

    RedirectTask redirectTask = new RedirectTask(this, context, url);
    redirectTask.run();
  }

  /**
   * With no store for this channel in the chosen source, the generic "website" update file is
   * used; otherwise the channel-specific file is used, which makes RedirectSuccessListener try the
   * store first.
   */
  private void redirectToUpdate(int type) {
    if (TextUtils.isEmpty(getStore(type, channelName))) {
      openRedirectUrl(String.format("https://update.obnevio.com/public/android/%s/updateInfo/update_%s.xml", getSignedChannel(), "website"));
    } else {
      openRedirectUrl(String.format("https://update.obnevio.com/public/android/%s/updateInfo/update_%s.xml", getSignedChannel(), channelName));
    }
  }

  /**
   * Silent check without the 24-hour gate; packageName is left unset.
   */
  public static void checkForUpdate(Context context) {
    ChannelUpdater updater = new ChannelUpdater(context);
    updater.fetchAndCompare(true);
  }

  public static void checkForUpdateWithCallback(Context context, ChannelUpdateCallback callback) {
    ChannelUpdater updater = new ChannelUpdater(context, callback);
    updater.fetchAndCompare(true);
  }

  /**
   * To check if need to update channel data from server domain.
   * @param silent if true, don't open redirect url and location market.
   */
  @WorkerThread
  private void fetchAndCompare(final boolean silent) {
    // Each source maps its own errors to -1 through onErrorReturn, so zip always gets three
    // values.
    Single.zip(this.fetchChannelVersion(), this.readLocalChannelVersion(), this.readSavedChannelVersion(), new Function3<Integer, Integer, Integer, Boolean>() {
              @Override
              public Boolean apply(Integer serverVersion, Integer assetVersion, Integer sharedPrefVersion) throws Exception {
                LOG.debug("ServerVersion is : " + serverVersion + ", assetVersion is : " + assetVersion + ", sharedPrefVersion is : " + sharedPrefVersion + ".");
                int type = 1;
                // Downloads only when the server is strictly newer than both local copies.
                // Example: server 5, asset 3, saved 4 downloads with fallback type 0, because 3 <=
                // 4.
                if (serverVersion > assetVersion && serverVersion > sharedPrefVersion) {
                  downloadChannelInfo(silent, assetVersion <= sharedPrefVersion ? 0 : type);
                } else {
                  // Example: server 4, asset 3, saved 4 reads preferences (type 0). Server -1 with
                  // asset 3 and saved -1 reads assets (type 1).
                  type = assetVersion <= sharedPrefVersion ? 0 : 1;
                  if (!silent) {
                    redirectToUpdate(type);
                  }
                  // Saved even when the server version is -1, so a failed fetch also postpones the
                  // next due check by 24 hours.
                  saveUpdateTimestamp();
                  if (callback != null) {
                    if (serverVersion != -1) {
                      callback.onResult(resolveChannel(type));
                    } else {
                      callback.onFailure();
                    }
                  }
                }

                // The Boolean only satisfies the zip signature; subscribe() ignores it.
                return Boolean.TRUE;
              }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe();
  }

  private void startCheck(String packageName) {
    this.packageName = packageName;
    // When not due, the redirect uses the saved preferences data (type 0) without any network
    // version check.
    if (shouldCheckUpdate()) {
      fetchAndCompare(false);
    } else {
      redirectToUpdate(0);
    }
  }

  /**
   * Start http request to get channel data when it's due of the update period,
   * otherwise redirect to the update page with the locally saved channel data.
   *
   * @param type update type reported to the tracker.
   * @param channelName package name of the app to open in the store.
   */
  public static void startChannelCheck(Context context, String channelName, int type) {
    ChannelUpdater updater = new ChannelUpdater(context);
    updater.withUpdateType(type).startCheck(channelName);
  }

  /**
   * Replace the channel data in shared preference of local with the given list.
   * @return true if the list had data and was saved.
   */
  private boolean saveChannels(List<ChannelInfo> list) {
    // Clearing wipes the whole file, including the timestamp and the version, so both are written
    // again afterwards. Null entries are skipped.
    if (list != null && list.size() > 0) {
      clearChannelPrefs();
      SharedPreferences.Editor edt = prefsEditor();
      for (ChannelInfo channel : list) {
        if (channel != null) {
          edt.putString(storeKey(channel.channel), channel.store);
          edt.putInt(goldfishKey(channel.channel), channel.goldfish);
        }
      }
      edt.apply();
      // Persists the channelVersion that fetchChannelVersion stored earlier on this same instance.
      this.saveChannelVersion();
      this.saveUpdateTimestamp();
      return true;
    }
    return false;
  }

  private void checkUpdateIfDue() {
    if (shouldCheckUpdate()) {
      // Silent, so a due check only refreshes data and never opens a redirect.
      fetchAndCompare(true);
    }
  }

  /**
   * Check if update timer is due, at which point fetch channel version data and compare!
   */
  public static void checkUpdateOnStart(Context context) {
    ChannelUpdater updater = new ChannelUpdater(context);
    updater.checkUpdateIfDue();
  }

  private void saveUpdateTimestamp() {
    SharedPreferences.Editor edt = prefsEditor();
    edt.putLong("update_timestamps_key", System.currentTimeMillis());
    edt.apply();
  }

  private void saveChannelVersion() {
    SharedPreferences.Editor edt = prefsEditor();
    edt.putInt("channel_version_key", this.channelVersion);
    edt.apply();
  }

  private void clearChannelPrefs() {
    SharedPreferences.Editor edt = prefsEditor();
    edt.clear();
    edt.apply();
  }

  /**
   * Download channel data from server domain. Downloaded data will be saved in shared preference of local.
   * @param silent if true, don't open redirect url and location market.
   * @param type source of the channel data if nothing was saved, see {@link #findChannel(int, String)}.
   */
  private void downloadChannelInfo(final boolean silent, final int type) {
    // A successful save switches the source to 2, the downloaded list; otherwise the fallback type
    // passed in is used. A non-null but empty list still resolves through the assets via
    // findChannel.
    this.fetchChannelDetail().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<ChannelInfo>>() {
      public void accept(List<ChannelInfo> list) throws Exception {
        channelList = list;
        int calCType = type;
        if (saveChannels(list)) {
          calCType = 2;
        }

        if (callback != null) {
          if (channelList != null) {
            callback.onResult(resolveChannel(calCType));
          } else {
            callback.onFailure();
          }
        }

        if (!silent) {
          redirectToUpdate(calCType);
        }
      }
    }, new Consumer<Throwable>() {
      public void accept(Throwable throwable) throws Exception {
        if (callback != null) {
          callback.onFailure();
        }

      }
    });
  }

  /**
   * A non-200 status or an exception returns null. RxJava 2 does not emit null values, so
   * subscribers receive that as an error instead.
   */
  private Single<List<ChannelInfo>> fetchChannelDetail() {
    return Single.fromCallable(new Callable<List<ChannelInfo>>() {
      public List<ChannelInfo> call() {
        HttpURLConnection urlConnection = null;
        try {
          List<ChannelInfo> channelList = null;
          String reqUrl = "https://update.obnevio.com/public/android/channel_detail.json";
          LOG.debug("Download channel info detail file: " + reqUrl);
          urlConnection = (HttpURLConnection) (new URL(reqUrl)).openConnection();
          urlConnection.connect();
          int statusCode = urlConnection.getResponseCode();
          if (statusCode == 200) {
            InputStreamReader inputStream = new InputStreamReader(urlConnection.getInputStream());
            Gson gson = new Gson();
            // Gson reads straight from the response stream; disconnect in finally releases the
            // connection on every path.
            channelList = gson.fromJson(inputStream, new TypeToken<List<ChannelInfo>>() {
            }.getType());
          } else {
            LOG.debug("Failed to retrieve channel info detail file. HTTP response code: " + statusCode);
          }
          return channelList;
        } catch (Exception e) {
          Log2.printStackTraceIfDebug(e);
        } finally {
          if (urlConnection != null) {
            urlConnection.disconnect();
          }

        }

        return null;
      }
    });
  }

  /**
   * Gives -1 for a missing asset, bad JSON, or a version that is non-digit or too long for an int,
   * since parseInt throws and the catch swallows it.
   */
  private Single<Integer> readLocalChannelVersion() {
    return Single.fromCallable(new Callable<Integer>() {
          public Integer call() throws Exception {
            InputStream is = null;

            try {
              is = Evernote.getAppContext().getResources().getAssets().open("update/channel_version.json");
              String result;
              StringBuilder sb = new StringBuilder();
              BufferedReader br = new BufferedReader(new InputStreamReader(is));

              while((result = br.readLine()) != null) {
                sb.append(result);
              }

              String jsonCache = sb.toString();
              Gson gson = new Gson();
              VersionResponse versionResponse = (VersionResponse) gson.fromJson(jsonCache, VersionResponse.class);
              if (versionResponse != null && TextUtils.isDigitsOnly(versionResponse.version)) {
                int version = Integer.parseInt(versionResponse.version);
                LOG.debug("Local channel version is " + version);
                return Integer.valueOf(version);
              }
            } catch (Exception e) {
              Log2.printStackTraceIfDebug(e);
            } finally {
              if (is != null) {
                // If close throws, the error escapes the callable and onErrorReturn turns it into
                // -1.
                is.close();
              }
            }

            return Integer.valueOf(-1);
          }
        })
        .onErrorReturn(new Function<Throwable, Integer>() {
          public Integer apply(Throwable throwable) throws Exception {
            return Integer.valueOf(-1);
          }
        });
  }

  /**
   * Besides emitting the version, it stores it in channelVersion as a side effect, which
   * saveChannelVersion later persists.
   */
  private Single<Integer> fetchChannelVersion() {
    return Single.fromCallable(new Callable<Integer>() {
          public Integer call() {
            HttpURLConnection urlConnection = null;
            try {
              VersionResponse versionResponse = null;
              String reqUrl = "https://update.obnevio.com/public/android/channel_version.json";
              LOG.debug("Download channel info version file: " + reqUrl);
              urlConnection = (HttpURLConnection) (new URL(reqUrl)).openConnection();
              urlConnection.connect();
              int statusCode = urlConnection.getResponseCode();
              if (statusCode == 200) {
                InputStreamReader inputStream = new InputStreamReader(urlConnection.getInputStream());
                Gson gson = new Gson();
                versionResponse = gson.fromJson(inputStream, VersionResponse.class);
                if (versionResponse != null && TextUtils.isDigitsOnly(versionResponse.version)) {
                  channelVersion = Integer.parseInt(versionResponse.version);
                  LOG.debug("Download success: " + versionResponse.version);
                } else {
                  channelVersion = -1;
                  LOG.debug("Download failed.");
                }
              } else {
                LOG.debug("Failed to retrieve channel info version file. HTTP response code: " + statusCode);
                channelVersion = -1;
              }
            } catch (Exception e) {
              Log2.printStackTraceIfDebug(e);
              channelVersion = -1;
            } finally {
              if (urlConnection != null) {
                urlConnection.disconnect();
              }

            }

            return channelVersion;
          }
        })
        .onErrorReturn(new Function<Throwable, Integer>() {
          public Integer apply(Throwable throwable) throws Exception {
            return Integer.valueOf(-1);
          }
        });
  }

  private Single<Integer> readSavedChannelVersion() {
    return Single.fromCallable(new Callable<Integer>() {
          public Integer call() throws Exception {
            SharedPreferences prefs = Evernote.getAppContext().getSharedPreferences("update_channel_info", Context.MODE_PRIVATE);
            // -1 when no list was ever saved or the file was cleared.
            int sharedPrefInt = prefs.getInt("channel_version_key", -1);
            return Integer.valueOf(sharedPrefInt);
          }
        })
        .onErrorReturn(new Function<Throwable, Integer>() {
          public Integer apply(Throwable throwable) throws Exception {
            return Integer.valueOf(-1);
          }
        });
  }

  private String goldfishKey(String pkgName) {
    return pkgName + "_goldfish";
  }
}
