/*
 * Wraps Android SharedPreferences in static helpers that tolerate null input. Typed reads and
 * writes go either to the app's default file, which is named after the package, or to a named
 * file. A null key or filename makes writes return without writing and makes reads return the
 * caller's default. clearPreferences empties one file except for the keys in preservedKeys, then
 * resets several other stores. AccountLimitsCache keeps account limits for each service level
 * twice: as JSON strings in a cache file and in a lazily built in-memory map, which refresh
 * replaces with data fetched from a UserStoreClient. The class also offers two byte helpers: XOR
 * with a repeating key, and a SHA-256 digest.
 */
package com.evernote;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.messages.promo.TSDProducer;
import com.evernote.preferences.QuickNotePreferences;
import com.evernote.util.CollectionUtils;
import com.evernote.util.MemoryUtils;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SystemUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import account3.AccountLimits;
import account2.ServiceLevel;
import api.auth.UserStoreClient;
import app.billing3.BillingTransactions;
import app.comm.EngineStateStore;
import logging2.TagLogger;
import result.AccountLimitsException;

public class PreferenceStore {

    protected static final TagLogger log = TagLogger.forTag(PreferenceStore.class.getSimpleName());

    /**
     * Evaluates to the String "3600000" (TimeUnit.HOURS.toMillis(1)), not to a number, so callers
     * get text.
     */
    public static final String ONE_HOUR_MS = String.valueOf(TimeUnit.HOURS.toMillis(1));

    // this list holds all keys which never will be purged
    public static final List<String> preservedKeys = Arrays.asList(
            PrefKeys.TestPrefKeys.defaultToChinaProfile.getKey(),
            "CAMPAIGN_DATA_SENT",
            "rating_status",
            "DYN_offline_status",
            "DYN_image_search_status",
            "DYN_multi_platform_status",
            PrefKeys.dbOnSdCard.getKey(),
            "shortcut_installed_on_home",
            PrefKeys.userInactiveNotificationSent.getKey(),
            "feature_discovery_viewed",
            "feature_discovery_version",
            PrefKeys.TestPrefKeys.testMcc.getKey(),
            PrefKeys.TestPrefKeys.testMnc.getKey(),
            PrefKeys.TestPrefKeys.testImei.getKey(),
            PrefKeys.TestPrefKeys.testModel.getKey(),
            PrefKeys.TestPrefKeys.testMacAddress.getKey(),
            PrefKeys.TestPrefKeys.testPreloadFlag.getKey(),
            PrefKeys.TestPrefKeys.storageMigrationScenario.getKey(),
            PrefKeys.TestPrefKeys.availableDataSize.getKey(),
            PrefKeys.TestPrefKeys.gaQuickDispatchPeriod.getKey(),
            PrefKeys.TestPrefKeys.firstLaunchTutorialEnabled.getKey(),
            PrefKeys.TestPrefKeys.onboardingOverrideUserId.getKey(),
            PrefKeys.TestPrefKeys.forceUseWebEditor.getKey(),
            PrefKeys.TestPrefKeys.disableDialogs.getKey(),
            PrefKeys.TestPrefKeys.testPrefShadowShowPopupWhenInvalid.getKey(),
            PrefKeys.TestPrefKeys.useMockBilling.getKey(),
            PrefKeys.TestPrefKeys.alwaysFailPromotionsShown.getKey(),
            PrefKeys.TestPrefKeys.premiumSkuOverride.getKey(),
            "pricing_event_enabled",
            PrefKeys.TestPrefKeys.overrideBackgroundUpdateInterval.getKey(),
            PrefKeys.TestPrefKeys.quickSync.getKey(),
            PrefKeys.collectPopoverShown.getKey(),
            PrefKeys.collectFleCardAddedToShow.getKey(),
            PrefKeys.collectFleCardDismissed.getKey(),
            PrefKeys.collectPopoverCheckNumber.getKey(),
            PrefKeys.prefUseridList.getKey(),
            PrefKeys.skittleFleShown.getKey(),
            PrefKeys.persistedLoggedOutUsers.getKey(),
            PrefKeys.userPromotClickedTable.getKey(),
            PrefKeys.promoClickedIdsTable.getKey(),
            PrefKeys.promptIdPhotoEntrance.getKey(),
            PrefKeys.promptMainTakePhotoGuide.getKey(),
            PrefKeys.cameraHomeAutoCrop.getKey(),
            PrefKeys.cameraHomeGridGuideline.getKey(),
            PrefKeys.promptPuzzleFileGuide.getKey(),
            PrefKeys.promptPdfAiFirstClick.getKey(),
            PrefKeys.promptEraseWriteFirstClick.getKey(),
            PrefKeys.eraseWriteHomeTipShow.getKey(),
            PrefKeys.promptPuzzleImageOperation.getKey(),
            PrefKeys.promptPuzzlePageTemplate.getKey(),
            PrefKeys.promptPdfConvertImportPdf.getKey(),
            PrefKeys.promptPdfConvertedPullRefresh.getKey(),
            PrefKeys.promptPdfListConvertButton.getKey(),
            PrefKeys.newUserPromoEntranceClicked.getKey(),
            "MISSED_MSG_INVITE_TOKEN",
            "MISSED_MSG_INVITE_URL",
            "CONSUMED_INVITE_TOKEN",
            "version_code",
            "prev_version_code",
            "DID_SHOW_CONTEXT_EDUCATION_KEY",
            "fd_context_card",
            PrefKeys.TestPrefKeys.ceDebug.getKey(),
            PrefKeys.TestPrefKeys.useCommonEditorPause.getKey(),
            PrefKeys.useCommonEditorMutationObserver.getKey(),
            PrefKeys.TestPrefKeys.keyUseExternalCommonEditor.getKey(),
            PrefKeys.TestPrefKeys.keyUseExternalMindmapEditor.getKey(),
            "USER_NEW_LANDING_REGISTERED_OR_LOGGED_IN",
            "APP_UPDATE_REMINDER_SHOWN",
            PrefKeys.TestPrefKeys.useTestHtmlJalriDex.getKey(),
            PrefKeys.TestPrefKeys.ignoreJalriDexClock.getKey(),
            PrefKeys.TestPrefKeys.useStageOemEnvironment.getKey(),
            PrefKeys.TestPrefKeys.allowImeLogs.getKey(),
            "FIRST_VERSION_INSTALL_TIME",
            PrefKeys.TestPrefKeys.neverShowDefaultBusinessNotebookDialog.getKey(),
            PrefKeys.useDarkTheme.getKey());

    /**
     * Maps a few key names to small integer codes. The static block fills it once and wraps it
     * unmodifiable, so any put on it throws UnsupportedOperationException.
     */
    public static Map<String, Integer> defaultValues = null;
    static {
        HashMap<String, Integer> tempMap = new HashMap<String, Integer>();
        tempMap.put("is_loggedin", 2);
        tempMap.put("username", 4);
        tempMap.put("shardid", 4);
        tempMap.put("userid", 2);
        tempMap.put("PIN_ENABLED", 1);
        tempMap.put("last_viewed_notes", 4);
        tempMap.put("VIDEO_CAPTURE_ENABLED", 1);
        tempMap.put("SERVICE_LEVEL", 2);

        // Only the unmodifiable view is published and tempMap is not kept, so no code can change
        // the entries after class initialization.
        defaultValues = Collections.unmodifiableMap(tempMap);
    }

    /**
     * Writes to the default file with apply, which updates the in-memory copy at once and saves to
     * disk in the background, so a getString2 right after sees the value. SharedPreferences treats
     * putString with a null value as removing the key.
     */
    public static void writeString(@Nullable String key, @Nullable String value) {
        if (key == null) {
            log.warn("writeString - attempting to write string with null key; aborting");
            return;
        }
        getDefaultPreferences().edit().putString(key, value).apply();
    }

    @Nullable
    public static String getString2(@Nullable String key, @Nullable String defaultValue) {
        if (key == null) {
            log.warn("getStringValue - key is null; returning defaultValue");
            return defaultValue;
        }
        return getDefaultPreferences().getString(key, defaultValue);
    }

    public static void writeBoolean(@Nullable String key, boolean value) {
        if (key == null) {
            log.warn("writeBoolean - attempting to write boolean with null key; aborting");
            return;
        }
        getDefaultPreferences().edit().putBoolean(key, value).apply();
    }

    @SuppressWarnings("SameParameterValue")
    public static boolean getBoolean2(@Nullable String key, boolean defaultValue) {
        if (key == null) {
            return defaultValue;
        }

        return getDefaultPreferences().getBoolean(key, defaultValue);
    }

    public static void writeInt(@Nullable String key, int value) {
        if (key == null) {
            log.warn("writeInt - attempting to write int with null key; aborting");
            return;
        }

        getDefaultPreferences().edit().putInt(key, value).apply();
    }

    public static int getInt2(@Nullable String key, int defaultValue) {
        if (key == null) {
            log.warn("getStringValue - key is null; returning defaultValue");
            return defaultValue;
        }

        return getDefaultPreferences().getInt(key, defaultValue);
    }

    /**
     * Reads the current value, falling back to defaultValue when the key is absent, and writes
     * that value plus one. With no entry and defaultValue 5 the stored value becomes 6, and a
     * stored 6 becomes 7. The read and the write are separate calls, not one atomic step. At
     * Integer.MAX_VALUE the addition wraps to Integer.MIN_VALUE.
     */
    public static void incrementInt(@Nullable String key, int defaultValue) {
        if (key == null) {
            log.warn("incrementAndWriteInt - key is null; aborting");
            return;
        }

        writeInt(key, getInt2(key, defaultValue) + 1);
    }

    public static void writeLong(@Nullable String key, long value) {
        if (key == null) {
            log.warn("writeLong - attempting to write long with null key; aborting");
            return;
        }

        getDefaultPreferences().edit().putLong(key, value).apply();
    }

    public static long getLong2(@Nullable String key, long defaultValue) {
        if (key == null) {
            log.warn("getLongValue - key is null; returning defaultValue");
            return defaultValue;
        }

        return getDefaultPreferences().getLong(key, defaultValue);
    }

    /**
     * Passing null as the file name makes clearPreferences pick the default preferences file.
     */
    public static void clearAll(@Nullable Context context) {
        clearPreferences(context, null);
    }

    @SuppressWarnings("SameParameterValue")
    public static void clearPreferences(@Nullable Context context, @Nullable String preferencesName) {
        log.debug("clear()");

        if (context == null) {
            log.error("clear - context is null; aborting");
            return;
        }

        SharedPreferences preferences;
        if (TextUtils.isEmpty(preferencesName)) {
            preferences = getPreferences(context);
        } else {
            preferences = getPreferencesFile(context, preferencesName);
        }

        // Removals are only staged on the editor and take effect at apply, after the loop, so the
        // key set being walked does not change during the iteration.
        Iterator<String> keyIterator = preferences.getAll().keySet().iterator();
        SharedPreferences.Editor editor = preferences.edit();

        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            // preservedKeys is a fixed-size List, so contains scans its entries in order for every
            // key found in the file.
            if (!preservedKeys.contains(key)) {
                editor.remove(key);
            }
        }
        editor.apply();

        SyncTaskStore.getSyncTaskPreferences(context).edit().clear().apply();
        TSDProducer.TsdStorage.getPreferences(context).edit().clear().apply();
        BillingTransactions.getInstance().removeAllTransactions();
        EngineStateStore.clearState();
        QuickNotePreferences.clearAll(context);
    }

    /**
     * Stores the whole list as one JSON array string: a list of a and b is stored as ["a","b"],
     * and an empty list as []. A null list, or a null or empty key, writes nothing.
     */
    public static void writeStringList(@Nullable String key, @Nullable List<String> list) {
        if (list == null || TextUtils.isEmpty(key)) {
            log.warn("writeStringList - list or key is null; aborting");
            return;
        }

        getDefaultPreferences().edit().putString(key, new JSONArray(list).toString()).apply();
    }

    @SuppressWarnings("SameParameterValue")
    @Nullable
    public static List<String> getStringList(@Nullable String key) throws JSONException {
        if (key == null) {
            log.warn("getStringList - key is null; returning null");
            return null;
        }

        String jsonString = getDefaultPreferences().getString(key, null);
        if (jsonString == null) {
            return null;
        }

        JSONArray jsonArray = new JSONArray(jsonString);
        List<String> list = new ArrayList<>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(jsonArray.getString(i));
        }

        return list;
    }

    @SuppressWarnings("SameParameterValue")
    public static void writeStringToFile(@Nullable String filename, @Nullable String key, String value) {
        if (filename == null || key == null) {
            log.warn("writeString - filename and/or key is null; aborting");
            return;
        }

        // getSharedPreferences hands back the same cached instance for a name within a process, so
        // opening the file on each call does not reread it from disk.
        getPreferencesFile(Evernote.getAppContext(), filename).edit().putString(key, value).apply();
    }

    @SuppressWarnings("SameParameterValue")
    public static void writeBooleanToFile(@Nullable String filename, @Nullable String key, boolean value) {
        if (filename == null || key == null) {
            log.warn("writeBoolean - filename and/or key is null; aborting");
            return;
        }

        getPreferencesFile(Evernote.getAppContext(), filename).edit().putBoolean(key, value).apply();
    }

    @SuppressWarnings("SameParameterValue")
    public static void writeIntToFile(@Nullable String filename, @Nullable String key, int value) {
        if (filename == null || key == null) {
            log.warn("writeInt - filename and/or key is null; aborting");
            return;
        }

        getPreferencesFile(Evernote.getAppContext(), filename).edit().putInt(key, value).apply();
    }

    @SuppressWarnings("SameParameterValue")
    public static void writeLongToFile(@Nullable String filename, @Nullable String key, long value) {
        if (filename == null || key == null) {
            log.warn("writeLong - filename and/or key is null; aborting");
            return;
        }

        getPreferencesFile(Evernote.getAppContext(), filename).edit().putLong(key, value).apply();
    }

    @Nullable
    public static String getStringFromFile(@Nullable String filename, @Nullable String key, @Nullable String defaultValue) {
        if (filename == null || key == null) {
            log.warn("getStringValue - filename and/or key is null; returning defaultValue");
            return defaultValue;
        }

        return getPreferencesFile(Evernote.getAppContext(), filename).getString(key, defaultValue);
    }

    @SuppressWarnings("SameParameterValue")
    public static boolean getBooleanFromFile(@Nullable String filename, @Nullable String key, boolean defaultValue) {
        if (filename == null || key == null) {
            log.warn("getBooleanValue - filename and/or key is null; returning defaultValue");
            return defaultValue;
        }

        return getPreferencesFile(Evernote.getAppContext(), filename).getBoolean(key, defaultValue);
    }

    @SuppressWarnings("SameParameterValue")
    public static int getIntFromFile(@Nullable String filename, @Nullable String key, int defaultValue) {
        if (filename == null || key == null) {
            log.warn("getIntValue - filename and/or key is null; returning defaultValue");
            return defaultValue;
        }

        return getPreferencesFile(Evernote.getAppContext(), filename).getInt(key, defaultValue);
    }

    @SuppressWarnings("SameParameterValue")
    public static long getLongFromFile(@Nullable String filename, @Nullable String key, long defaultValue) {
        if (filename == null || key == null) {
            log.warn("getLongValue - filename and/or key is null; returning defaultValue");
            return defaultValue;
        }

        return getPreferencesFile(Evernote.getAppContext(), filename).getLong(key, defaultValue);
    }

    @NonNull
    public static SharedPreferences getPreferences(@NonNull Context context) {
        return getPreferencesWithMode(context, Context.MODE_PRIVATE);
    }

    @NonNull public static SharedPreferences getPreferencesWithMode(@NonNull Context context, @SuppressWarnings("SameParameterValue") int mode) {
        return openPreferences(context, getDefaultPreferencesName(context), mode);
    }

    @NonNull
    public static SharedPreferences getPreferencesFile(@NonNull Context context, @NonNull String filename) {
        return openPreferences(context, filename, Context.MODE_PRIVATE);
    }

    /**
     * Every helper in this class, AccountLimitsCache included, opens its file here. Because
     * Context.getSharedPreferences returns one shared instance per name, edits made through any
     * helper are seen by all of them.
     */
    @NonNull
    public static SharedPreferences openPreferences(@NonNull Context context, @NonNull String filename, @SuppressWarnings("SameParameterValue") int mode) {
        return context.getSharedPreferences(filename, mode);
    }

    @NonNull
    public static String getDefaultPreferencesName(@NonNull Context context) {
        return context.getPackageName() + "_preferences";
    }

    /**
     * Uses the context from Evernote.getAppContext(), so the typed helpers need no Context
     * argument.
     */
    public static SharedPreferences getDefaultPreferences() {
        return getPreferences(Evernote.getAppContext());
    }

    /**
     * This is a separate file, so clearing the default file leaves its entries untouched.
     */
    public static SharedPreferences getTestPreferences() {
        return getPreferencesFile(Evernote.getAppContext(), "com.evernote.test.prefs");
    }

    @NonNull
    public static SharedPreferences getNamedPreferences(@NonNull String name){
        return getPreferencesFile(Evernote.getAppContext(), name);
    }

    /**
     * Pairs a preference name with the ValueType it holds. Both fields are public and can be
     * changed after construction.
     */
    public static class TypedKey {
        public TypedKey(ValueType type, String name) {
            this.type = type;
            this.name = name;
        }

        public ValueType type;
        public String name;
    }

    /**
     * Lists the scalar kinds a SharedPreferences entry can hold; string sets have no constant
     * here.
     */
    public enum ValueType {
        BOOLEAN,
        INT,
        LONG,
        FLOAT,
        STRING;
    }

    /**
     * Keeps two copies of the limits: JSON strings in PREF_FILE_CACHED, one key per service level
     * from getPrefKey, and the in-memory cachedLimits map. The map is built from the file on first
     * use and replaced as a whole by refresh. Every write to the map happens under the
     * AccountLimitsCache class lock.
     */
    public static class AccountLimitsCache {
        /**
         * Null until getCachedLimits runs initCache or refresh assigns it; the code here never
         * sets it back to null.
         */
        private static EnumMap<ServiceLevel, AccountLimits> cachedLimits;

        /**
         * Writes one entry per limit under the same key names that loadLimits reads, so the two
         * lists must change together. If a put throws, the exception is logged and the fields put
         * before it remain in the returned object.
         */
        public static JSONObject toJson(AccountLimits limit) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("ACC_LIMIT_INT_USER_MAIL_LIMIT_DAILY", limit.getUserMailLimitDaily());
                obj.put("ACC_LIMIT_LONG_NOTE_SIZE_MAX", limit.getNoteSizeMax());
                obj.put("ACC_LIMIT_LONG_RESOURCE_SIZE_MAX", limit.getResourceSizeMax());
                obj.put("ACC_LIMIT_INT_USER_LINKED_NOTEBOOK_MAX", limit.getUserLinkedNotebookMax());
                obj.put("ACC_LIMIT_LONG_UPLOAD_LIMIT", limit.getUploadLimit());
                obj.put("ACC_LIMIT_INT_USER_NOTE_COUNT_MAX", limit.getUserNoteCountMax());
                obj.put("ACC_LIMIT_INT_USER_NOTEBOOK_COUNT_MAX", limit.getUserNotebookCountMax());
                obj.put("ACC_LIMIT_INT_USER_TAG_COUNT_MAX", limit.getUserTagCountMax());
                obj.put("ACC_LIMIT_INT_NOTE_TAG_COUNT_MAX", limit.getNoteTagCountMax());
                obj.put("ACC_LIMIT_INT_USER_SAVED_SEARCHES_MAX", limit.getUserSavedSearchesMax());
                obj.put("ACC_LIMIT_INT_NOTE_RESOURCE_COUNT_MAX", limit.getNoteResourceCountMax());
                obj.put("ACC_LIMIT_INT_USER_ADVERTISED_DEVICE_LIMIT", limit.getUserAdvertisedDeviceLimit());
            } catch (Exception e) {
                log.error("accountLimitsToJSON - exception thrown converting AccountLimit to JSON: ", e);
            }

            return obj;
        }

        /**
         * Sets the stored last-refresh time to 0 and leaves the cached limits untouched, both in
         * the file and in memory. Only refresh writes a real time.
         */
        public static void resetRefreshTime() {
            getCachePreferences(Evernote.getAppContext())
                    .edit()
                    .putLong("PREF_ACCOUNT_LIMITS_LAST_REFRESHED", 0L)
                    .apply();
        }

        @NonNull
        public static synchronized EnumMap<ServiceLevel, AccountLimits> getCachedLimits(Context context) {
            if (cachedLimits == null) {
                initCache(context);
            }
            return cachedLimits;
        }

        /*
         * Get the current locally cached note size, in human readable form
         */
        public static String getNoteSizeMaxText(@NonNull ServiceLevel serviceLevel) {
            long noteSizeMax;
            try {
                // Try to get the note size limit, if available.
                AccountLimits limits = getCachedLimits(Evernote.getAppContext()).get(serviceLevel);
                noteSizeMax = limits.getNoteSizeMax();
            } catch (Exception e) {
                log.error(" Failed to get upload limit information");
                log.error(" Context = " + Evernote.getAppContext());
                log.error(" Accounts object = " + getCachedLimits(Evernote.getAppContext()));
                log.error(" Service Level = " + serviceLevel);

                SystemUtils.reportException(e);

                // Default note size limit
                noteSizeMax = 26214400L;
            }

            // Whichever byte count was chosen, cached or fallback, MemoryUtils.formatBytes turns
            // it into display text.
            return MemoryUtils.formatBytes(noteSizeMax);
        }

        /*
         * Get the current locally cached upload limit, in human readable form
         */
        public static String getUploadLimitText(@NonNull ServiceLevel serviceLevel) {
            // Follows the same lookup-and-fallback pattern as getNoteSizeMaxText. The initial 0 is
            // replaced before formatting, either by the cached value or by the fallback.
            long uploadLimit = 0;
            try {
                // Try to get the upload limit, if available.
                AccountLimits limits = getCachedLimits(Evernote.getAppContext()).get(serviceLevel);
                uploadLimit = limits.getUploadLimit();
            } catch (Exception e) {
                log.error(" Failed to get upload limit information");
                log.error(" Context = " + Evernote.getAppContext());
                log.error(" Accounts object = " + getCachedLimits(Evernote.getAppContext()));
                log.error(" Service Level = " + serviceLevel);

                SystemUtils.reportException(e);

                // Default to BASIC upload limit
                uploadLimit = 62914560L;
            }

            return MemoryUtils.formatBytes(uploadLimit);
        }

        @NonNull
        public static AccountLimits loadLimits(Context context, String key) {
            String jsonString = getCachePreferences(context).getString(key, "");
            AccountLimits toReturn = new AccountLimits();
            try {
                JSONObject json = new JSONObject(jsonString);
                toReturn.setUserMailLimitDaily(json.getInt("ACC_LIMIT_INT_USER_MAIL_LIMIT_DAILY"));
                toReturn.setNoteSizeMax(json.getLong("ACC_LIMIT_LONG_NOTE_SIZE_MAX"));
                toReturn.setResourceSizeMax(json.getLong("ACC_LIMIT_LONG_RESOURCE_SIZE_MAX"));
                toReturn.setUserLinkedNotebookMax((json.getInt("ACC_LIMIT_INT_USER_LINKED_NOTEBOOK_MAX")));
                toReturn.setUploadLimit(json.getLong("ACC_LIMIT_LONG_UPLOAD_LIMIT"));
                toReturn.setUserNoteCountMax(json.getInt("ACC_LIMIT_INT_USER_NOTE_COUNT_MAX"));
                toReturn.setUserNotebookCountMax(json.getInt("ACC_LIMIT_INT_USER_NOTEBOOK_COUNT_MAX"));
                toReturn.setUserTagCountMax(json.getInt("ACC_LIMIT_INT_USER_TAG_COUNT_MAX"));
                toReturn.setNoteTagCountMax(json.getInt("ACC_LIMIT_INT_NOTE_TAG_COUNT_MAX"));
                toReturn.setUserSavedSearchesMax(json.getInt("ACC_LIMIT_INT_USER_SAVED_SEARCHES_MAX"));
                toReturn.setNoteResourceCountMax(json.getInt("ACC_LIMIT_INT_NOTE_RESOURCE_COUNT_MAX"));
                toReturn.setUserAdvertisedDeviceLimit(json.getInt("ACC_LIMIT_INT_USER_ADVERTISED_DEVICE_LIMIT"));
            } catch (Exception e) {
                // On failure only the upload limit is set from a per-key default. The other fields
                // keep whatever was set before the throw or the AccountLimits defaults, and a key
                // other than the five known ones sets nothing more.
                log.error("unable to convert JSON to account limits");
                //Defaults appropriate for services levels
                // default to 1GB for Plus
                switch (key) {
                    case "PREF_BASIC_ACCOUNT_LIMITS":
                        toReturn.setUploadLimit(62914560L);
                        break;
                    case "PREF_PLUS_ACCOUNT_LIMITS":
                        toReturn.setUploadLimit(1073741824L);
                        break;
                    case "PREF_PREMIUM_ACCOUNT_LIMITS": // fall through
                    case "PREF_BUSINESS_ACCOUNT_LIMITS":
                        toReturn.setUploadLimit(10737418240L);
                        break;
                    case "PREF_PRO_ACCOUNT_LIMITS":
                        toReturn.setUploadLimit(21474836480L);
                        break;
                    default:
                        break;
                }
            }
            return toReturn;
        }

        /**
         * Maps each of five service levels to its cache key. Any other value logs an error, then
         * throws IllegalStateException when features report fail-fast and otherwise returns the
         * BASIC key. A null serviceLevel makes the switch throw NullPointerException.
         */
        public static String getPrefKey(ServiceLevel serviceLevel) {
            switch (serviceLevel) {
                case BASIC:
                    return "PREF_BASIC_ACCOUNT_LIMITS";
                case PLUS:
                    return "PREF_PLUS_ACCOUNT_LIMITS";
                case PREMIUM:
                    return "PREF_PREMIUM_ACCOUNT_LIMITS";
                case BUSINESS:
                    return "PREF_BUSINESS_ACCOUNT_LIMITS";
                case PRO:
                    return "PREF_PRO_ACCOUNT_LIMITS";
                default:
                    log.error("Missing service level");
                    if (ServiceLocator.features().isFailFast()) {
                        throw new IllegalStateException("not implemented");
                    } else {
                        return "PREF_BASIC_ACCOUNT_LIMITS";
                    }
            }
        }

        /**
         * loadLimits and resetRefreshTime use this file, whereas refresh writes to whatever prefs
         * its caller passes in.
         */
        public static SharedPreferences getCachePreferences(Context context) {
            return getPreferencesFile(context, "PREF_FILE_CACHED");
        }

        // init locally cached account info, using the version stored in local preferences
        // (which may be old data)
        protected static synchronized void initCache(Context context) {
            // Replaces any existing map with a new one holding exactly these five levels. A level
            // that is missing or unreadable in the file still gets an entry, filled with fallback
            // values.
            cachedLimits = new EnumMap<>(ServiceLevel.class);
            cachedLimits.put(ServiceLevel.BASIC, loadLimits(context, "PREF_BASIC_ACCOUNT_LIMITS"));
            cachedLimits.put(ServiceLevel.PLUS, loadLimits(context, "PREF_PLUS_ACCOUNT_LIMITS"));
            cachedLimits.put(ServiceLevel.PREMIUM, loadLimits(context, "PREF_PREMIUM_ACCOUNT_LIMITS"));
            cachedLimits.put(ServiceLevel.BUSINESS, loadLimits(context, "PREF_BUSINESS_ACCOUNT_LIMITS"));
            cachedLimits.put(ServiceLevel.PRO, loadLimits(context, "PREF_PRO_ACCOUNT_LIMITS"));
        }

        /**
         * Fetches limits for every ServiceLevel value in enum order, one getAccountLimits call
         * each, and stages each one as JSON under getPrefKey's key. The new map is swapped in
         * under the class lock that getCachedLimits and initCache also hold, so readers see either
         * the old map or the complete new one. The timestamp goes into the same editor, so the
         * file receives the limits and the time in a single apply.
         */
        public static void refresh(SharedPreferences prefs, UserStoreClient userStoreClient) throws AccountLimitsException, result.AuthInfo, com.evernote.thrift.TException {
            SharedPreferences.Editor cachedPrefs = prefs.edit();
            // If getAccountLimits throws partway, the editor is never applied, so the file keeps
            // its old values. cachedLimits keeps its previous map until every level is fetched.
            EnumMap<ServiceLevel, AccountLimits> fetchedLimits = new EnumMap<>(ServiceLevel.class);

            for (ServiceLevel serviceLevel : ServiceLevel.values()) {
                AccountLimits current = userStoreClient.getAccountLimits(serviceLevel);
                JSONObject jAccounts = toJson(current);
                cachedPrefs.putString(getPrefKey(serviceLevel), jAccounts.toString());
                fetchedLimits.put(serviceLevel, current);
            }
            synchronized (AccountLimitsCache.class) {
                cachedLimits = fetchedLimits;
            }
            cachedPrefs.putLong("PREF_ACCOUNT_LIMITS_LAST_REFRESHED", System.currentTimeMillis());
            cachedPrefs.apply();
        }
    }

    /**
     * Removes all given keys from the default file through one editor with a single apply, rather
     * than one apply per key.
     */
    public static void removeKeys(@Nullable String... keys){
        if (CollectionUtils.isEmptyArray(keys)){
            return;
        }

        removeKeysFrom(getDefaultPreferences().edit(), Arrays.asList(keys));
    }

    /**
     * Applies nothing when the editor is null or CollectionUtils reports the collection empty.
     * Removing a key that is not in the file has no effect.
     */
    private static void removeKeysFrom(@Nullable SharedPreferences.Editor editor, @Nullable Collection<String> keys){
        if (editor != null && !CollectionUtils.isEmptyCollection(keys)){
            for (String key : keys) {
                editor.remove(key);
            }
            editor.apply();
        }
    }

    @Nullable
    public static byte[] xorEncrypt(@Nullable String plainOrCryptText, @Nullable String key) {
        if (plainOrCryptText != null && key != null) {
            // getBytes returns a new array, so the method XORs it in place and returns it.
            byte[] inputBytes = plainOrCryptText.getBytes(StandardCharsets.UTF_8);
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
            int len = inputBytes.length;
            int keyLen = keyBytes.length;

            for(int i = 0; i < len; ++i) {
                inputBytes[i] = (byte)(inputBytes[i] ^ keyBytes[i % keyLen]);
            }

            return inputBytes;
        } else {
            // Builds a message naming whichever arguments were null, for example "
            // plainOrCryptText key" when both are.
            String message = "";
            if (plainOrCryptText == null) {
                message = message + " plainOrCryptText";
            }

            if (key == null) {
                message = message + " key";
            }

            log.error("encrypt()::" + message + " is/are null");
            return null;
        }
    }

    @Nullable
    public static byte[] hashSha256(@Nullable String plainText, @Nullable String key) {
        if (plainText != null && key != null) {
            byte[] digest = null;

            try {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                byte[] plainTextBytes = plainText.getBytes(StandardCharsets.UTF_8);
                byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);

                md.update(plainTextBytes);
                md.update(keyBytes);
                digest = md.digest();
            } catch (NoSuchAlgorithmException e) {
                log.error(e.toString(), e);
            }

            return digest;
        } else {
            log.error("plainText or key is null");
            return null;
        }
    }

    @Nullable
    public static byte[] encrypt2(@Nullable String plainText, @Nullable String key) {
        return xorEncrypt(plainText, key);
    }
}
