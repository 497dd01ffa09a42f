package com.evernote.client.gtm;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.PreferenceStore;
import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SystemUtils;
import com.obnevio.privacy.PrivacyPolicy;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import logging2.TagLogger;

public class SplitTestManager {

  protected static final TagLogger log = TagLogger.forClass(SplitTestManager.class);
  private static final String SPLIT_TEST_PREFS_FILENAME = "split_testing_debug_prefs";
  protected volatile SplitTestContainer container;
  private Context context;
  private Map<String, String> valueCache = new HashMap<String, String>();
  private static SplitTestManager instance = null;
  protected CountDownLatch startupLatch;
  private ExecutorService executor;
  private volatile boolean started;
  /*
  * 0 = nothing
  * 1 = totally disabled, .getValue() returns null
  * 2 = random guid is generated, .getValue() returns random string
  * */
  private int overrideState = 0;

  private SplitTestManager(Context context) {
    this.context = context;

    container = SplitTestContainer.getInstance();
    startupLatch = new CountDownLatch(1);
    executor = Executors.newSingleThreadExecutor();
    started = false;
  }

  /**
   * Bucket is in 0..99, e.g. hash 255 gives bucket 55. A missing account yields hash 0, so bucket
   * 0.
   */
  public static int getBucket(final Context ctx, String testId, boolean includeGuid) {
    return (int) (getHash(ctx, testId, includeGuid) % 100);
  }

  /**
   * Returns a value in 0..32896, cached per account type and test id in the debug prefs, or 0 when
   * there is no account or hashing fails.
   */
  public static long getHash(Context context, String id, boolean includeGuid) {
    AppAccountInfo accountInfo = ServiceLocator.defaultAccount().getAccountInfo();

    if (accountInfo == null) {
      log.warn("getHashForTestId - accountInfo is null; returning 0");
      return 0;
    }

    String testId = id;

    SharedPreferences prefs = context.getSharedPreferences(SPLIT_TEST_PREFS_FILENAME, Context.MODE_PRIVATE);
    // E.g. account type 1 and test "foo" give key "1_foo". includeGuid appends a suffix, so both
    // variants are cached separately.
    String preferencesKey = Integer.toString(accountInfo.getAccountType()) + "_" + testId;

    if (includeGuid) {
      preferencesKey += "_" + "2026248";
    }

    // return the hash if already calculated
    if (prefs.getLong(preferencesKey, -1) != -1) {
      return prefs.getLong(preferencesKey, -1);
    }

    /*
     * md5 the users ID + testId so tests are independent of each other
     */
    try {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.reset();

      if (includeGuid) {
        // getBytes() uses the platform default charset, which affects the digest for non-ASCII
        // test ids.
        digest.update((accountInfo.getAccountType() + testId + "2026248").getBytes());
      } else {
        digest.update((accountInfo.getAccountType() + testId).getBytes());
      }

      byte[] hash = digest.digest();

      /*
       * Only the last 2 bytes of the md5 digest are combined into a
       * small non-negative number
       */
      long result = hash[hash.length - 2];
      // Bytes are signed, so the low byte can subtract: bytes 0x01, 0xFF give (1 << 8) + (-1) =
      // 255. The sum lies in -32896..32639, so abs() gives 0..32896.
      result = result << 8;
      result = result + hash[hash.length - 1];
      result = Math.abs(result);

      prefs.edit().putLong(preferencesKey, result).apply();

      return result;
    } catch (Exception e) {
      log.error("getHashForTestId - exception thrown: ", e);
    }


    // A hashing failure falls through to 0 without caching it.
    log.warn("getHashForTestId - reached end of method. This should not happen! Returning 0.");
    return 0;
  }

  /**
   * Accessor for the shared instance of this class.
   */
  public synchronized static SplitTestManager getSplitTest() {
    return ServiceLocator.splitTest();
  }

  /**
   * Get the singleton instance.
   *
   * @return The SplitTestManager instance.
   */
  public synchronized static SplitTestManager getInstance() {
    if (instance == null) {
      instance = new SplitTestManager(Evernote.getAppContext());
    }
    return instance;
  }

  /**
   * Returns 0 for a null account. An override of -1 keeps the account type, and an unparsable
   * override also leaves the account type in place.
   */
  public static int getUserIdForTest(AppAccountInfo accountInfo) {
    int userId = 0;

    if (accountInfo != null) {
      // get preferences
      SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(Evernote.getAppContext());
      userId = accountInfo.getAccountType();

      //make it possible to override the userId at runtime so we can test !
      final String overridenUserId = PrefKeys.TestPrefKeys.onboardingOverrideUserId.getValue();

      try {
        if (overridenUserId != null) {
          userId = Integer.parseInt(overridenUserId);

          if (userId == -1) {
            userId = accountInfo.getAccountType();
          } else {
            log.info("ABTesting user id has been overridden");
          }
        }
      } catch (Throwable e) {
        log.error("Couldn't parse override userid for ABTesting", e);
      }
    }
    return userId;
  }


  /**
   * Warning: this disables all tests. hand out no values. A true get value call will return null for all tests.
   */
  public void disableValues() {
    overrideState = 1;
  }

  /**
   * Warning: this returns a random value for any test. A true get value call will return a uuid for all tests.
   */
  public void useDefaultValues() {
    overrideState = 2;
  }

  /**
   * Logs out the container to logcat. For debugging.
   */
  public void dumpContainer() {
    if (container != null) {
      container.dumpLocalContainer();
    }
  }

  /**
   * Gets the boolean value of this test.
   *
   * @param testId
   * @return A boolean value of this test. This method should only be used on tests with either "true" or "false"
   * values explicitly, and will return false in all invalid scenarios.
   */
  public boolean getBoolean(GtmExperiment testId) {
    return getBooleanValue(testId, true, true);
  }

  /**
   * Gets the boolean value of this test. Waits for the container to load if "forceLoad" is set.
   *
   * @param testId
   * @param forceLoad
   * @return A boolean value of this test. This method should only be used on tests with either "true" or "false"
   * explicitly, and will return false in all invalid scenarios.
   */
  public boolean getBooleanValue(GtmExperiment testId, boolean forceLoad, boolean incrementCount) {
    // Null or empty gives false. Any other value is true only if it equals "true", ignoring case.
    String value = getValueInternal(testId, forceLoad, incrementCount);
    if (TextUtils.isEmpty(value)) {
      log.warn("getBooleanValue - for test id, " + testId.name() + " getValue returned empty string; returning false");
      return false;
    }
    return Boolean.parseBoolean(value);
  }

  /**
   * Gets the value of this test, waiting for the container to load.
   */
  public String getValue(GtmExperiment testId) {
    return getValueCached(testId, true);
  }

  /**
   * Gets the value of this test. Waits for the container to load if "forceLoad" is set.
   *
   * @param testId
   * @param forceLoad
   * @return A string value for this test or null.
   */
  public String getValueCached(GtmExperiment testId, boolean forceLoad) {
    return getValueInternal(testId, forceLoad, true);
  }

  public String getValueInternal(GtmExperiment testId, boolean forceLoad, boolean incrementCount) {
    //if there is no value to return, return null
    if (overrideState == 1) {
      return null;
    }
    //if we are trying to override for real, just return a random string
    if (overrideState == 2) {
      String hash = Evernote.generateUuid();
      return hash;
    }

    // Before onApplicationStart2() runs, values are read from whatever the container holds,
    // without waiting. After it, await() is released by the loader thread or the 3 second timer,
    // whichever comes first. An interrupt returns null.
    if (forceLoad && started) { //only do startup latch when we have started the system up
      long startTime = System.currentTimeMillis();
      try {
        startupLatch.await();

      } catch (Throwable t) {
        return null;
      }
    }
    try {
      SplitTestContainer.Entry entry = container.getEntry(testId.toString(), incrementCount);

      if (incrementCount) {
        // Dispatch runs on the single background thread so the caller is not held up, and only
        // when the privacy policy is up to date.
        executor.submit(new Runnable() {
          @Override
          public void run() {
            if (PrivacyPolicy.isPrivacyUpToDate()) {
              Tracker.dispatch();
            }
          }
        });
      }

      if (entry != null) {
        // valueCache only suppresses repeated log lines. The returned value always comes from the
        // entry.
        String prev = valueCache.get(entry.key);
        if (!entry.value.equals(prev)) { //log only if the value is changing
          log.debug("\tgot value [" + entry.campaign + ", " + entry.account + ", " + entry.label + ", " + entry.value + "]");
        }

        //this could be a new value
        valueCache.put(entry.key, entry.value);

        return entry.value;
      }
    } catch (Throwable t) {
      SystemUtils.reportException(t);
    }
    return null;
  }

  /**
   * Called on startup. Loads the saved container values on a background thread and puts the
   * startup latch down when done, or after 3 seconds at the latest.
   */
  public void onApplicationStart2(final boolean clear) {
    try {
      // Set first so readers start waiting on the latch. Every path below counts the latch down.
      started = true;

      log.debug("onApplicationStart()");

      // With data usage blocked nothing is loaded, and readers get whatever the container already
      // holds.
      if (SystemUtils.shouldBlockDataUsage()) {
        log.debug("onApplicationStart() -- usage blocked, latch down");
        startupLatch.countDown();
        return;
      }

      //kick off a thread to do the remaining work
      Thread t = new Thread() {
        @Override
        public void run() {
          try {
            log.debug("onApplicationStart() -- loader thread");

            pushDataLayerValues(ServiceLocator.defaultAccount());

            // On upgrade the saved entries are dropped rather than loaded, leaving the container
            // empty.
            if (clear) { //app upgrade
              log.debug("\tis app upgrade, clearing saved values and loading from default container");
              container.clearStorage();
            } else { //load saved container
              log.debug("\tloading saved values from internal storage");
              if (!container.loadSavedEntries()) {
                log.debug("\tno saved values, loading from default container");
              } else {
                log.debug("\tloaded saved values from internal storage");
              }
            }

          } catch (Throwable t) {
            SystemUtils.reportException(t);
          } finally {
            log.debug("onApplicationStart() -- loader thread, latch down");
            // Counting down in finally releases waiting readers even if loading throws. A second
            // countDown() from the timer is a no-op once the count is zero.
            startupLatch.countDown();
          }
        }
      };
      t.start();

      //kick off a timer for 3 seconds to put the startup latch down
      final Timer timer = new Timer(true);
      // Bounds the wait in getValueInternal() to about 3 s if loading is slow.
      timer.schedule(new TimerTask() {
        @Override
        public void run() {
          log.debug("onApplicationStart() -- timer, latch down");
          startupLatch.countDown();
          timer.cancel();
        }
      }, 3000);
    } catch (Throwable t) {
      SystemUtils.reportException(t);
      log.debug("onApplicationStart() -- error, latch down");
      startupLatch.countDown();
    }
  }

  /**
   * Records the time of a background update, unless the app hasn't been used for 15 days
   * or the last update was less than 12 hours ago.
   *
   * @param isEvernoteExit
   */
  public void backgroundUpdate(boolean isEvernoteExit) {

    // On an app exit both time checks are skipped and the update time is always recorded.
    SharedPreferences prefs = context.getSharedPreferences(SPLIT_TEST_PREFS_FILENAME, Context.MODE_PRIVATE);

    //if this isn't an evernote exit
    if (!isEvernoteExit) {
      // A missing launch time defaults to now, so it never triggers the 15-day skip. 15 days is
      // 1,296,000,000 ms.
      long lastUse = PreferenceStore.getPreferences(context).getLong("last_launch_time", System.currentTimeMillis());
      //if user hasn't used the app for more than 15 days, don't make a background request (they might not be using the app)
      if ((System.currentTimeMillis() - lastUse) > (1000L * 60 * 60 * 24 * 15)) {
        log.debug("background update ignored -- user hasn't used the app for over 15 days");
        return;
      }

      // Preference "0" holds the last background update time. Its default of 0 lets the first call
      // through. 12 hours is 43,200,000 ms.
      long lastBackgroundUpdate = prefs.getLong("0", 0);
      //if not evernote exit and the last background update was less than 12 hours ago, don't make a background request
      if (System.currentTimeMillis() < lastBackgroundUpdate + (1000L * 60 * 60 * 12)) {
        log.debug("background update ignored -- hasn't been 12 hours yet.");
        return;
      }
    }

    // The session check only changes the log line; the update time is stored either way.
    if (!isEvernoteExit && Tracker.isInSession()) {
      log.debug("background update ignored -- user is in session");
    } else {
      log.debug("background update -- fetch new container values from server");
    }

    // commit() writes synchronously, so the new time is on disk before returning.
    prefs.edit().putLong("0", System.currentTimeMillis()).commit();
  }

  public void onBootstrap2() {
    log.debug("onBootstrap()");
  }

  public void refresh() {
    pushDataLayerValues(ServiceLocator.defaultAccount());
  }

  public void refreshLoggedOut() {
    pushDataLayerValues(null);
  }

  protected void pushDataLayerValues(@Nullable Account2 account) {
    try {
      int uid = 0;
      String uidString = "logged-out";

      if (account != null) {
        uid = getUserIdForTest(account.getAccountInfo());
        uidString = String.valueOf(uid);
      }

      // last char of uidString; the result is not used further
      String onboardingUserId = "0";
      if (!TextUtils.isEmpty(uidString)) {
        onboardingUserId = uidString.substring(uidString.length() - 1, uidString.length());
      }
    } catch (Throwable t) {
      SystemUtils.reportException(t);
    } finally {
      log.debug("pushDataLayerValues - exit synchronized block");
    }
  }

  public void switchContainer2(int containerType) {
    if (ServiceLocator.features().isPublicBuild()) {
      log.debug("switchContainer(): this is a public build, lets not switch containers");
      return;
    }

    String key = "";
    // 0 selects the first key; any other value selects the second.
    if (containerType == 0) {
      key = "GTM-PLACEHOLDER0";
    } else {
      key = "GTM-PLACEHOLDER1";
    }
    PrefKeys.TestPrefKeys.useDifferentTagManager.setValue(key);
  }

  /**
   * Records an access for the supplied testId
   */
  public void trackEntryAccess(@NonNull GtmExperiment testId) {
    try {
      // Uses the same key, testId.toString(), that getValueInternal() reads with.
      container.trackEntryAccess(testId.toString());
    } catch (Exception e) {
      log.error("trackEntryAccessToAnalytics - exception thrown: ", e);
    }
  }
}
