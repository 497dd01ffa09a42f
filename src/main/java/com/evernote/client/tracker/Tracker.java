package com.evernote.client.tracker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;
import com.evernote.util.ServiceLocator;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import account2.ServiceLevel;
import logging2.TagLogger;

/**
 * The app's analytics front: every event is a category, an action and a label, with an optional
 * value and optional extra fields; page views carry a screen name. The many static entry points
 * are the names the callers use for the same thing. Events are written to the log; a session
 * lasts while an activity is started and for SESSION_TIMEOUT_MS after the last one stops.
 */
public final class Tracker {

    private static final TagLogger LOGGER = TagLogger.forClass(Tracker.class);

    /**
     * A session ends this long after the last activity stopped, as in the usual analytics
     * sessions.
     */
    private static final long SESSION_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(30);

    /**
     * Keys of events sent once (trackUniqueEvent and the preference-file variants) start with
     * this.
     */
    private static final String UNIQUE_EVENT_PREFIX = "tracked_event_";

    private static final Tracker INSTANCE = new Tracker();

    private static boolean debugMode;
    private static boolean logToConsole;

    private static int startedActivities;
    private static long sessionStart;
    private static long lastStop;
    private static String currentScreen;

    private Tracker() {
    }

    public static Tracker getInstance() {
        return INSTANCE;
    }

    //////////////////////////////////////////////////////////////////
    // Events

    public static void trackEvent(String category, String action, String label) {
        send(category, action, label, 0L, null, null);
    }

    public static void trackEvent(String category, String action, String label, long value) {
        send(category, action, label, value, null, null);
    }

    /**
     * The extra text holds key=value pairs separated by commas ("note_id=1,articletype=clipper");
     * they are sent as the event's extra fields.
     */
    public static void trackEvent(String category, String action, String label, @Nullable String extra) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (extra != null) {
            for (String pair : extra.split(",")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        send(category, action, label, 0L, null, fields);
    }

    public static void trackEventWithValue(String category, String action, String label, long value) {
        send(category, action, label, value, null, null);
    }

    public static void trackEventValue(String category, String action, String label, long value) {
        send(category, action, label, value, null, null);
    }

    public static void trackEventWithoutValue(String category, String action, String label) {
        send(category, action, label, 0L, null, null);
    }

    public static void trackEventNoValue(String category, String action, String label) {
        send(category, action, label, 0L, null, null);
    }

    public static void trackEventTwo(String category, String action, String label) {
        send(category, action, label, 0L, null, null);
    }

    public static void trackSimpleEvent(String category, String action, String label) {
        send(category, action, label, 0L, null, null);
    }

    public static void trackAction(String category, String action, String label) {
        send(category, action, label, 0L, null, null);
    }

    public static void track(String category, String action, String label) {
        send(category, action, label, 0L, null, null);
    }

    public static void event(String category, String action, String label) {
        send(category, action, label, 0L, null, null);
    }

    public static void sendEvent(String category, String action, String label) {
        send(category, action, label, 0L, null, null);
    }

    public static void sendEvent(String category, String action, String label, long value) {
        send(category, action, label, value, null, null);
    }

    public static void logEvent(String category, String action, String label) {
        send(category, action, label, 0L, null, null);
    }

    public static void logEvent(String category, String action, String label, long value) {
        send(category, action, label, value, null, null);
    }

    public static void logEventWithValue(String category, String action, String label, long value) {
        send(category, action, label, value, null, null);
    }

    public static void tracker(String category, String action, String label, long value) {
        send(category, action, label, value, null, null);
    }

    public static void count(String category, String action, String label, long value) {
        send(category, action, label, value, null, null);
    }

    public static void trackError(String category, String action, String label, long value) {
        send(category, action, label, value, null, null);
    }

    public static void trackStatusEvent(String category, String action, String label, long value) {
        send(category, action, label, value, null, null);
    }

    public static void trackCrash(String category, String action, String label) {
        send(category, action, label, 0L, null, null);
    }

    public static void trackLog(String category, String action, String label) {
        send(category, action, label, 0L, null, null);
    }

    public static void trackUpsellEvent(String category, String action, String label) {
        send(category, action, label, 0L, null, null);
    }

    public static void trackAccountEvent(String category, String action, String label) {
        send(category, action, label, 0L, null, null);
    }

    public static void trackSecondaryEvent(String category, String action, String label) {
        send(category, action, label, 0L, null, null);
    }

    public static void trackPurchaseEvent(String category, String action, String label) {
        send(category, action, label, 0L, null, null);
    }

    public static void sendUpgradeEvent(String category, String action, String label) {
        send(category, action, label, 0L, null, null);
    }

    public static void trackGtmEvent(String category, String action, String label) {
        send(category, action, label, 0L, null, null);
    }

    public static void trackTestEvent(String category, String action, String label) {
        send(category, action, label, 0L, null, null);
    }

    public static void trackSplitTestEvent(String category, String action, String label) {
        send(category, action, label, 0L, null, null);
    }

    public static void trackSplitEvent(String category, String action, String label) {
        send(category, action, label, 0L, null, null);
    }

    public static void recordDataWarehouse(String category, String action, String label) {
        send(category, action, label, 0L, null, null);
    }

    public static void trackDataWarehouseEvent(String category, String action, String label) {
        send(category, action, label, 0L, null, null);
    }

    public static void trackDataEvent(String category, String action, String label) {
        send(category, action, label, 0L, null, null);
    }

    public static void trackDataEvent(String category, String action, String label, long value,
                                      @Nullable Map<?, String> fields) {
        send(category, action, label, value, fields, null);
    }

    /**
     * The screen the event happened on is the category.
     */
    public static void trackEventForScreen(String screen, String action, String label) {
        send(screen, action, label, 0L, null, null);
    }

    public static void trackPaywallEvent(String tier, String action, String location) {
        send("paywall", action, tier + "_" + location, 0L, null, null);
    }

    public static void trackPaywallAction(String tier, String action, String location) {
        send("paywall", action, tier + "_" + location, 0L, null, null);
    }

    public static void trackTierEvent(int userId, String action, String offerCode) {
        send("tier", action, offerCode, userId, null, null);
    }

    public static void trackFlag(String label) {
        send("internal_android", "flag", label, 0L, null, null);
    }

    public static void trackDeepLink(String uri) {
        send("internal_android", "deep_link", uri, 0L, null, null);
    }

    /**
     * The type of the chosen row, and where the search ran, are written as the label.
     */
    public static void trackSearchSelection(int type, boolean openedPremiumUpsell, boolean fromSuggestion,
                                            boolean linkedSearch, boolean businessSearch) {
        send("search", "select_result", "type_" + type
                + (openedPremiumUpsell ? "_upsell" : "")
                + (fromSuggestion ? "_suggestion" : "")
                + (linkedSearch ? "_linked" : "")
                + (businessSearch ? "_business" : ""), 0L, null, null);
    }

    public static void trackSearchResults(Object filterBy, Object sortCriteria, int count) {
        send("search", "results", filterBy + "_" + sortCriteria, count, null, null);
    }

    public static void trackSearchResultCount(Object filterBy, Object sortCriteria, int count) {
        send("search", "results", filterBy + "_" + sortCriteria, count, null, null);
    }

    public static void trackReferrer(Context context, boolean installed, String referrer) {
        send("internal_android", installed ? "install_referrer" : "referrer", referrer, 0L, null, null);
    }

    public static void trackTransaction(String transactionId, String affiliation, double revenue, double tax,
                                        double shipping, String currency) {
        LOGGER.info("transaction " + transactionId + " (" + affiliation + "): " + revenue + " " + currency
                + ", tax " + tax + ", shipping " + shipping);
    }

    public static void trackTransactionItem(String transactionId, String name, String sku, String category,
                                            double price, long quantity, String currency) {
        LOGGER.info("transaction item " + transactionId + ": " + name + " " + sku + " [" + category + "] "
                + quantity + " x " + price + " " + currency);
    }

    //////////////////////////////////////////////////////////////////
    // Events with extra fields

    public static void trackEventWithParams(String category, String action, String label,
                                            @Nullable Map<?, String> fields, @Nullable Map<?, String> extra) {
        send(category, action, label, 0L, fields, extra);
    }

    public static void trackEventWithProperties(String category, String action, String label,
                                                @Nullable Map<?, String> fields, @Nullable Map<?, String> extra) {
        send(category, action, label, 0L, fields, extra);
    }

    public static void trackEventWithAttributes(String category, String action, String label,
                                                @Nullable Map<?, String> fields, @Nullable Map<?, String> extra) {
        send(category, action, label, 0L, fields, extra);
    }

    public static void trackEventWithExtras(String category, String action, String label,
                                            @Nullable Map<?, String> fields, @Nullable Map<?, String> extra) {
        send(category, action, label, 0L, fields, extra);
    }

    public static void trackEventWithData(String category, String action, String label,
                                          @Nullable Map<?, String> fields, @Nullable Map<?, String> extra) {
        send(category, action, label, 0L, fields, extra);
    }

    public static void trackEventWithFields(String category, String action, String label,
                                            @Nullable Map<?, String> fields) {
        send(category, action, label, 0L, fields, null);
    }

    public static void trackFieldEvent(String category, String action, String label,
                                       @Nullable Map<?, String> fields) {
        send(category, action, label, 0L, fields, null);
    }

    //////////////////////////////////////////////////////////////////
    // Events sent once: the preferences file remembers that they were sent

    public static void trackUniqueEvent(SharedPreferences prefs, String category, String action, String label) {
        String key = UNIQUE_EVENT_PREFIX + category + "_" + action + "_" + label;
        if (prefs.getBoolean(key, false)) {
            return;
        }
        prefs.edit().putBoolean(key, true).apply();
        send(category, action, label, 0L, null, null);
    }

    public static void trackEventWithPreferences(SharedPreferences prefs, String category, String action,
                                                 String label) {
        trackUniqueEvent(prefs, category, action, label);
    }

    public static void trackPrefEvent(SharedPreferences prefs, String category, String action, String label) {
        trackUniqueEvent(prefs, category, action, label);
    }

    //////////////////////////////////////////////////////////////////
    // Page views

    public static void trackPageView(String screen) {
        synchronized (Tracker.class) {
            currentScreen = screen;
        }
        log("page view " + screen);
    }

    public static void trackPage(String screen) {
        trackPageView(screen);
    }

    public static void trackScreen(String screen) {
        trackPageView(screen);
    }

    public static void sendPageView(String screen) {
        trackPageView(screen);
    }

    @Nullable
    public static synchronized String getCurrentScreen() {
        return currentScreen;
    }

    //////////////////////////////////////////////////////////////////
    // Categories: upsell events go under "upgrade_" and the account's level

    /**
     * Any level other than BASIC or PLUS maps to "upgrade_premium"; no account counts as BASIC.
     */
    @NonNull
    public static String categoryFor(@Nullable AppAccountInfo accountInfo) {
        ServiceLevel serviceLevel = accountInfo == null ? ServiceLevel.BASIC : accountInfo.getServiceLevel();
        if (serviceLevel == null || serviceLevel == ServiceLevel.BASIC) {
            return "upgrade_" + "basic";
        } else if (serviceLevel == ServiceLevel.PLUS) {
            return "upgrade_" + "plus";
        } else {
            return "upgrade_" + "premium";
        }
    }

    @NonNull
    public static String getUpgradeCategory(@Nullable AppAccountInfo accountInfo) {
        return categoryFor(accountInfo);
    }

    @NonNull
    public static String getAccountCategory(@Nullable AppAccountInfo accountInfo) {
        return categoryFor(accountInfo);
    }

    @NonNull
    public static String accountTracker(@Nullable AppAccountInfo accountInfo) {
        return categoryFor(accountInfo);
    }

    @NonNull
    public static String getTrackingKey(@Nullable AppAccountInfo accountInfo) {
        return categoryFor(accountInfo);
    }

    /**
     * The category of the current account.
     */
    @NonNull
    public static String currentCategory() {
        Account2 account = ServiceLocator.defaultAccount();
        return categoryFor(account == null ? null : account.getAccountInfo());
    }

    @NonNull
    public static String getCategory() {
        return currentCategory();
    }

    @NonNull
    public static String defaultCategory() {
        return currentCategory();
    }

    @NonNull
    public static String getDefaultCategory() {
        return currentCategory();
    }

    @NonNull
    public static String getUpsellCategory() {
        return currentCategory();
    }

    //////////////////////////////////////////////////////////////////
    // Sessions

    public void trackActivityStarted(Activity activity) {
        activityStarted(activity);
    }

    public void trackActivityStopped() {
        activityStopped(null);
    }

    public static void activityStarted(@Nullable Activity activity) {
        synchronized (Tracker.class) {
            if (!isInSession()) {
                sessionStart = SystemClock.elapsedRealtime();
            }
            startedActivities++;
        }
    }

    public static void activityStopped(@Nullable Activity activity) {
        synchronized (Tracker.class) {
            if (startedActivities > 0) {
                startedActivities--;
            }
            lastStop = SystemClock.elapsedRealtime();
        }
    }

    public static void onActivityStart(Activity activity) {
        activityStarted(activity);
    }

    public static void onActivityStop(Activity activity) {
        activityStopped(activity);
    }

    public static void trackActivityStart(Activity activity) {
        activityStarted(activity);
    }

    public static void trackActivityStop(Activity activity) {
        activityStopped(activity);
    }

    public static synchronized boolean isInForeground() {
        return startedActivities > 0;
    }

    public static synchronized boolean isInSession() {
        if (sessionStart == 0L) {
            return false;
        }
        return startedActivities > 0 || SystemClock.elapsedRealtime() - lastStop < SESSION_TIMEOUT_MS;
    }

    /**
     * The next started activity opens a new session.
     */
    public static synchronized void endSession() {
        sessionStart = 0L;
    }

    /**
     * The note and notebook counts are read when an event is sent, so nothing is cached here.
     */
    public static void onCountsChanged() {
        log("counts changed");
    }

    /**
     * The user's properties (the current account's category) changed, for example after the
     * user's level was fetched again; they are read anew and written to the log.
     */
    public static void refreshUserProperties() {
        log("user properties account=" + currentCategory());
    }

    /**
     * Events are written as they are tracked, so there is nothing queued to send.
     */
    public static void flush() {
    }

    public static void dispatch() {
        flush();
    }

    public static synchronized void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static synchronized void setLogToConsole(boolean enabled) {
        logToConsole = enabled;
    }

    //////////////////////////////////////////////////////////////////

    private static void send(String category, String action, String label, long value,
                             @Nullable Map<?, String> fields, @Nullable Map<?, String> extra) {
        StringBuilder event = new StringBuilder("event ").append(category).append('/').append(action)
                .append('/').append(label);
        if (value != 0L) {
            event.append(" value=").append(value);
        }
        if (fields != null && !fields.isEmpty()) {
            event.append(" fields=").append(fields);
        }
        if (extra != null && !extra.isEmpty()) {
            event.append(" extra=").append(extra);
        }
        log(event.toString());
    }

    private static void log(String message) {
        boolean loud;
        synchronized (Tracker.class) {
            loud = debugMode || logToConsole;
        }
        if (loud) {
            LOGGER.info(message);
        } else {
            LOGGER.debug(message);
        }
    }
}
