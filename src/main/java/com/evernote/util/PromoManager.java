/*
 * Detects device parameters once, in a lazily created singleton, and matches them against
 * promotion rules parsed from a JSON array. The parameters are a hashed model name, the SIM
 * operator codes, a preload flag and a device id. Each rule becomes a PromoInfo whose verified,
 * used, hidden and reward state lives in SharedPreferences under keys built from the promo prefix
 * plus the device id. Callers read filtered lists (matching, applicable, verified, unused), then
 * call checkPromo or activatePromo. Those send the promo key and code to the service session and
 * map the JSON reply to an ActivationResponse, updating the PromoInfo's months, points, service
 * level and email flag. The parsed list is built once and kept; the applicable list is cached
 * until clearCache.
 */
package com.evernote.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.PreferenceStore;
import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.ui.helper.AppHelper;
import com.obnevio.privacy.PrivacyPolicy;

import account2.ServiceLevel;
import logging2.TagLogger;
import encoding.Base64Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoManager {

    /**
     * Returned by readStringArray when a key is absent or null, so matchesDevice sees length 0 and
     * treats that criterion as not set.
     */
    private static final String[] EMPTY_STRINGS = new String[0];

    protected static final TagLogger logger = TagLogger.forClass(PromoManager.class);

    /**
     * Built by getInstance with double-checked locking; volatile makes a fully constructed object
     * visible to other threads. clearInstance sets it back to null, so the next getInstance reruns
     * all device detection.
     */
    private volatile static PromoManager instance = null;
    /**
     * Promos passing isApplicable, filled by getApplicablePromos2 and dropped by clearCache; null
     * means not yet computed.
     */
    private List<PromoInfo> applicablePromos;
    /**
     * Parsed rule list, filled once by loadPromos and reused by every query method afterwards; no
     * method here sets it back to null.
     */
    private List<PromoInfo> promos;

    // device parameters
    protected String mcc;
    protected String mnc;
    /**
     * Base64 text of the MD5 digest of the model name, compared with the hashed model entries of
     * each rule and sent in the OEM user agent.
     */
    protected String modelHash;
    protected String tac;
    /**
     * Boxed so null means unknown: a dev-build test preference may supply it, otherwise the
     * constructor fetches it. matchesDevice treats null as not preloaded.
     */
    protected Boolean preloadFlag;
    /**
     * Assigned here only from the dev-build test preference; when it is empty, the device id is
     * built from the Android ID instead.
     */
    private String imei;
    /**
     * Either the test override or Build.MODEL; sent raw with purchase code requests and hashed
     * into modelHash for matching.
     */
    private String model;
    private String macAddress;
    /**
     * "V1" plus the IMEI or Android ID, persisted under DEVICE_ID. It is part of every promo key,
     * so all per-promo preferences are tied to it.
     */
    private String deviceId;
    /**
     * True when the privacy policy was not up to date at construction, so reading the Android ID
     * was deferred; updateDeviceId finishes the job later.
     */
    private Boolean deviceIdPending = false;

    /**
     * Always the application context, because getInstance passes getApplicationContext, so the
     * singleton holds no activity.
     */
    private Context context;
    /**
     * Store for per-promo state written and read by PromoInfo (verified, used, hidden, months,
     * points, service level, email flag).
     */
    protected SharedPreferences prefs;

    /**
     * Field names of the JSON reply read by parsePromoResponse.
     */
    final String responseCodeKey = "responseCode";
    final String premiumMonthsKey = "premiumMonths";
    final String pointValueKey = "pointValue";
    final String serviceLevelKey = "serviceLevel";
    final String dontCacheResponseKey = "dontCacheResponseCode";

    /**
     * Fills the device parameters in a fixed order: test overrides, model hash, SIM codes, preload
     * flag, device id. Overrides must come first because each later step only fills a value that
     * is still empty. Any Exception is caught and logged, so a failing step leaves its fields null
     * and the remaining steps still run where they sit outside the failed block.
     */
    @SuppressLint("MissingPermission")
    private PromoManager(Context context) {
        this.context = context;
        prefs = DebugConfig.getPreferences(context);
        if (DebugConfig.DEBUG) {
            logger.info("PCodeManager - constructing");
        }
        try {
            PreferenceStore.getPreferences(this.context);
            // Only dev builds read the test preferences, so release builds always take their
            // values from the device.
            boolean experienceConfigurationBuild = ServiceLocator.features().isDevBuild();
            if (experienceConfigurationBuild) {
                logger.info("PCodeManager - pulling information from test preferences for CI/Dev build");
                imei = PrefKeys.TestPrefKeys.testImei.getValue();
                mcc = PrefKeys.TestPrefKeys.testMcc.getValue();
                mnc = PrefKeys.TestPrefKeys.testMnc.getValue();
                model = PrefKeys.TestPrefKeys.testModel.getValue();
                macAddress = PrefKeys.TestPrefKeys.testMacAddress.getValue();
                preloadFlag = PrefKeys.TestPrefKeys.testPreloadFlag.getValue();
                logger.info("Overidden device params:");
                if (imei != null) {
                    logger.info("Imei: " + imei);
                }
                if (mcc != null) {
                    logger.info("MCC: " + mcc);
                }
                if (mnc != null) {
                    logger.info("MNC: " + mnc);
                }
                if (model != null) {
                    logger.info("Model: " + model);
                }
                if (macAddress != null) {
                    logger.info("Mac Address: " + macAddress);
                }
                if (preloadFlag != null) {
                    logger.info("Preload flag set? : " + preloadFlag);
                }
            }

            TelephonyManager telephonyManager = SystemServices.getTelephonyManager(context);
            try {
                MessageDigest md5Digest = MessageDigest.getInstance("MD5");
                // An empty or missing override falls back to Build.MODEL, so a set test model
                // wins.
                model = TextUtils.isEmpty(model) ? android.os.Build.MODEL : model;
                modelHash = Base64Util.encode(md5Digest.digest(model.getBytes("UTF-8")));
            } catch (Exception exception) {
                if (DebugConfig.DEBUG) {
                    logger.error("Error getting model", exception);
                }
            }

            if (telephonyManager != null) {
                try {
                    // The SIM operator is read only once the privacy policy is up to date;
                    // otherwise null skips the split and leaves mcc and mnc as the overrides left
                    // them.
                    String simNumeric = PrivacyPolicy.isPrivacyUpToDate() ? telephonyManager.getSimOperator() : null;
                    if (!TextUtils.isEmpty(simNumeric)) {
                        // The operator string is split after three characters, for example
                        // "310260" gives mcc "310" and mnc "260", and "23415" gives "234" and
                        // "15". A string shorter than three characters throws, and the catch below
                        // leaves both fields unset.
                        mcc = TextUtils.isEmpty(mcc) ? simNumeric.substring(0, 3) : mcc;
                        mnc = TextUtils.isEmpty(mnc) ? simNumeric.substring(3, simNumeric.length()) : mnc;
                    }
                    if (TextUtils.isEmpty(mcc) || TextUtils.isEmpty(mnc)) {
                        if (DebugConfig.DEBUG) {
                            logger.info("Couldn't get MCC, MNC");
                        }
                    }
                    if (DebugConfig.DEBUG) {
                        logger.info("Phone type=" + telephonyManager.getPhoneType());
                    }
                } catch (Exception e) {
                    if (DebugConfig.DEBUG) {
                        logger.error("PCodeManager()::Couldn't get MCC or MNC", e);
                    }
                }
            } else {
                if (DebugConfig.DEBUG) {
                    logger.info("No Telephony Manager");
                }
            }


            SharedPreferences settings = DebugConfig.getPreferences(this.context);
            // A test override is kept; otherwise fetchPreloadFlag(false) returns the persisted
            // flag or computes and stores it on first use.
            if (preloadFlag == null) {
                preloadFlag = fetchPreloadFlag(false);
            }

            // A persisted id is reused, keeping promo keys stable across instances. logDeviceInfo
            // is called before the early return because the final call is skipped.
            if (settings.contains("DEVICE_ID")) {
                deviceId = settings.getString("DEVICE_ID", null);
                if (deviceId != null) {
                    if (DebugConfig.DEBUG) {
                        logger.info("Using persisted device id");
                    }
                    logDeviceInfo();
                    return;
                }
            }

            try {
                boolean hasImei = !TextUtils.isEmpty(imei);
                // The IMEI is preferred when present; the Android ID is only read once the privacy
                // policy is up to date.
                if (!hasImei) {
                    if (PrivacyPolicy.isPrivacyUpToDate()) {
                        logger.debug("get ANDROID_ID");
                        @SuppressLint("HardwareIds") final String androidId = AppHelper.getAndroidId();
                        deviceId = "V1" + androidId;
                        deviceIdPending = false;
                    } else {
                        // deviceId stays null here, so the next construction finds no usable
                        // persisted id and runs this choice again.
                        deviceIdPending = true;
                    }
                } else {
                    deviceId = "V1" + imei;
                    deviceIdPending = false;
                }

                // Persists the chosen id so later constructions take the early-return path above.
                settings.edit().putString("DEVICE_ID", deviceId).apply();
            } catch (Exception e) {
                if (DebugConfig.DEBUG) {
                    logger.error("PCodeManager()::Failed trying to find device id ", e);
                }
            }
        } catch (Exception e) {
            if (DebugConfig.DEBUG) {
                logger.error("PCodeManager()::Failed somewhere ", e);
            }
        }
        logDeviceInfo();
    }

    /**
     * True only when the helper package carries the same signature as this app and is installed as
     * a system app. For a missing helper, checkSignatures does not return SIGNATURE_MATCH, so the
     * && skips isSystemApp and no lookup exception is thrown.
     */
    private static boolean isPromoHelperSigned(PackageManager pkgMan) throws Exception {
        return (pkgMan.checkSignatures(
                Evernote.getAppContext().getPackageName(),
                "com.evernote.promohelper") == PackageManager.SIGNATURE_MATCH)
                && isSystemApp(pkgMan, "com.evernote.promohelper");
    }

    /**
     * Checks if the app is installed as a system app.
     * <p/>
     * This is useful for checking whether preloaded versions of the app are installed.
     *
     * @param packageManager A reference to the PackageManager that will be queried for package
     *                       information.
     * @return true if it is installed as a system app.
     */
    private static boolean isSystemApp(PackageManager packageManager, String applicationPackage)
            throws PackageManager.NameNotFoundException {
        ApplicationInfo applicationInfo = packageManager
                .getApplicationInfo(applicationPackage, 0);
        // FLAG_SYSTEM is one bit of the flags mask, so it is tested with & rather than equality.
        boolean isSystemApp = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        return isSystemApp;
    }

    /**
     * A cached JSON string in the cache preferences takes precedence; without one, the bundled raw
     * promos resource is parsed. Invalid cached JSON throws a JSONException to loadPromos and on
     * to its caller.
     */
    private JSONArray loadCachedPromos(Context context) throws Exception {
        SharedPreferences sharedPreferences = DebugConfig.getCachePreferences(context);
        if (sharedPreferences.contains("CACHED_PROMOS")) {
            return new JSONArray(
                    sharedPreferences.getString("CACHED_PROMOS", null));
        }
        Resources res = this.context.getResources();
        InputStream promoSource = res.openRawResource(R.raw.promos);
        return readPromoStream(promoSource);
    }

    /**
     * Returns the array from test_promo.json in the temp directory, or null when the file is
     * absent or cannot be read.
     */
    private JSONArray loadTestPromos() {
        try {
            String filename = ServiceLocator.file().getTempDirectory() + "/test_promo.json";
            if (DebugConfig.DEBUG) {
                logger.debug("looking for test file in " + filename);
            }
            File testPromoFile = new File(filename);
            if (testPromoFile.exists()) {
                return readPromoStream(new FileInputStream(testPromoFile));
            }
        } catch (FileNotFoundException fnfe) {
            if (DebugConfig.DEBUG) {
                logger.error("Couldn't load test promos due to fnfe");
            }
        }
        return null;
    }

    /**
     * Reads up to available() bytes, looping because read may return fewer bytes than asked and
     * stopping at end of stream (-1). It parses the result as a JSON array and returns null on any
     * exception. The finally block closes the stream on every path.
     */
    private JSONArray readPromoStream(InputStream promoSource) {

        try {
            // available() is taken as the size of the whole stream
            byte[] data = new byte[promoSource.available()];
            int offset = 0;
            int numRead;
            while (offset < data.length
                    && (numRead = promoSource.read(data, offset, data.length - offset)) >= 0) {
                offset += numRead;
            }
            // Decodes with the platform default charset.
            String json = new String(data);
            return new JSONArray(json);

        } catch (Exception e) {
            logger.error("Error in readPromos", e);
        } finally {
            if (promoSource != null) {
                try {
                    promoSource.close();
                } catch (Exception ignore) {
                }
            }
        }
        return null;

    }

    /**
     * Parses the rule list once under the instance lock; later calls return the same list. In dev
     * builds, test promos are appended after the cached or bundled ones. An entry that fails to
     * parse is logged and skipped, and the other entries are kept.
     */
    private synchronized List<PromoInfo> loadPromos(Context context) throws Exception {
        if (promos != null) {
            return promos;
        }
        promos = new ArrayList<>();

        JSONArray jsonArray = loadCachedPromos(context);

        // On CI/Dev builds, try to find a test promos file.
        if (ServiceLocator.features().isDevBuild()) {
            JSONArray debugPromosArray = loadTestPromos();
            // add this array to the loaded array
            if (debugPromosArray != null) {
                for (int i = 0; i < debugPromosArray.length(); i++) {
                    logger.debug("\nAdding test promo:\n" + debugPromosArray.get(i));
                    jsonArray.put(debugPromosArray.get(i));
                }
            }
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jobject = jsonArray.getJSONObject(i);

                // Keys "a" and "b" are kept as raw strings. Keys "c" and "i" go through Base64
                // decode and re-encode, so their text has the same form as modelHash and compares
                // equal with contains.
                String[] mccs = readStringArray(jobject, "a", false);
                String[] mncs = readStringArray(jobject, "b", false);
                String[] tacs = readStringArray(jobject, "c", true);
                String[] models = readStringArray(jobject, "i", true);

                // Absent or null fields give null strings, 0 months and false flags, so a minimal
                // entry yields a rule with no criteria.
                String message = jobject.isNull("d") ? null : jobject.getString("d");
                String prefix = jobject.isNull("e") ? null : jobject.getString("e");
                String title = jobject.isNull("f") ? null : jobject.getString("f");
                String promoCode = jobject.isNull("k") ? null : jobject.getString("k");
                int months = jobject.isNull("g") ? 0 : jobject.getInt("g");
                // "h" only feeds isPreloadChecked, while "j" is the flag matchesDevice enforces
                // against the device preload flag.
                boolean checkPreloadFlagSet = !jobject.isNull("h") && jobject.getBoolean("h");
                boolean checkPreloadFlag = !jobject.isNull("j") && jobject.getBoolean("j");

                promos.add(new PromoInfo(promoCode, mncs, mccs, tacs, models, message, prefix, title, months, checkPreloadFlagSet, checkPreloadFlag));
            } catch (Exception exception) {
                logger.error("Couldn't parse promo::", exception);
            }
        }
        return promos;
    }

    /**
     * Absent or JSON-null keys return EMPTY_STRINGS. Otherwise the result has one entry per array
     * element, and null elements stay null in raw mode. With hash set, each string is decoded and
     * re-encoded through Base64Util so it takes the encoder's canonical form.
     */
    private String[] readStringArray(JSONObject jobject, String key, boolean hash)
            throws JSONException {
        String[] values;
        if (!jobject.isNull(key)) {
            JSONArray mccArray = jobject.getJSONArray(key);
            values = new String[mccArray.length()];
            for (int i = 0; i < mccArray.length(); i++) {
                if (hash) {
                    values[i] = Base64Util.encode(Base64Util.decode(
                            mccArray.isNull(i) ? null : mccArray.getString(i)));
                } else {
                    values[i] = mccArray.isNull(i) ? null : mccArray.getString(i);
                }
            }
        } else {
            values = EMPTY_STRINGS;
        }
        return values;
    }

    /**
     * Maps the reply's responseCode string to a result: -103 Ineligible, -102 InUse, 100 or 104
     * Activated, and any other code except 200, 204 and 205 gives Invalid. Only 200, 204 and 205
     * go on to copy months, points and service level onto the promo and return Eligible. A
     * non-numeric code or an unknown service level name throws, and both callers turn that into
     * Retry.
     */
    private ActivationResponse parsePromoResponse(String result, PromoInfo promo) throws JSONException {
        JSONObject jobj = new JSONObject(result);
        if (jobj.has(dontCacheResponseKey)) {
            jobj.getBoolean(dontCacheResponseKey);
        }

        int codeValue = Integer.parseInt(jobj.getString(responseCodeKey));

        switch (codeValue) {
            case -103:
                return ActivationResponse.Ineligible;
            case -102:
                return ActivationResponse.InUse;
            case 100:
            case 104:
                return ActivationResponse.Activated;
            // 205 marks the promo as an email promo and then continues exactly like 200 and 204.
            case 205:
                promo.isEmail = true;
                logger.debug("promo.isEmail = true");
                // fall through
            case 200:
            case 204:
                break;
            default:
                return ActivationResponse.Invalid;
        }

        // Each optional field overwrites the value parsed from the rule list, and empty strings
        // leave the old value in place. For example, premiumMonths "12" sets months to 12.
        if (jobj.has(premiumMonthsKey)) {
            String monthsValue = jobj.getString(premiumMonthsKey);
            if (!TextUtils.isEmpty(monthsValue)) {
                promo.months = Integer.parseInt(monthsValue);
            }
        }
        if (jobj.has(pointValueKey)) {
            String pointsValue = jobj.getString(pointValueKey);
            if (!TextUtils.isEmpty(pointsValue)) {
                promo.points = Integer.parseInt(pointsValue);
            }
        }
        if (jobj.has(serviceLevelKey)) {
            String serviceLevelString = jobj.getString(serviceLevelKey);
            if (!TextUtils.isEmpty(serviceLevelString)) {
                promo.serviceLevel = ServiceLevel.valueOf(serviceLevelString);
            }
        }

        // Applied after the server fields, so the test option forces isEmail on whatever the reply
        // said.
        if (PrefKeys.TestPrefKeys.forcePromoEmail.getValue()) {
            logger.warn("DEBUG OPTION ON -- forcing promo as email promo");
            promo.isEmail = true;
        }

        return ActivationResponse.Eligible;
    }

    /**
     * Prints every device parameter, but only in debug builds.
     */
    private void logDeviceInfo() {
        if (!DebugConfig.DEBUG) {
            return;
        }
        logger.info("PCodeManager::Model Number=" + model);
        logger.info("PCodeManager::Model Number Hash=" + modelHash);
        logger.info("PCodeManager::MNC Number=" + mnc);
        logger.info("PCodeManager::MCC Number=" + mcc);
        logger.info("PCodeManager::IMEI Number=" + imei);
        logger.info("PCodeManager::TAC Number=" + tac);
        logger.info("PCodeManager::Mac Address=" + macAddress);
        logger.info("PCodeManager::DeviceId=" + deviceId);
        logger.info("PCodeManager::Preload Flag Set?=" + preloadFlag);
    }

    /**
     * Throws if this app's own package info cannot be read; fetchPreloadFlag catches that.
     */
    private static boolean isPreloadBuild() throws Exception {
        // a preload build is either installed as a system app itself
        // or has the signed promo helper installed as a system app
        Context context = Evernote.getAppContext();
        PackageManager packageManager = context.getPackageManager();
        return isSystemApp(packageManager, context.getPackageName()) || isPromoHelperSigned(packageManager);
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Returns the persisted PRELOAD_FLAG_PREF unless forceFetch is set or nothing is stored yet.
     * In that case it recomputes from the package manager and stores the result. On any Throwable
     * it returns false and stores nothing. Example: a first call computes true and writes it, and
     * later non-forced calls return true without querying packages.
     */
    public static boolean fetchPreloadFlag(boolean forceFetch) {
        SharedPreferences sharedPreferences = DebugConfig.getPreferences(Evernote.getAppContext());
        boolean preloadFlag = false;
        if (!forceFetch && sharedPreferences.contains("PRELOAD_FLAG_PREF")) {
            preloadFlag = sharedPreferences.getBoolean("PRELOAD_FLAG_PREF", false);
            if (DebugConfig.DEBUG) {
                logger.info("Using persisted preload flag");
            }
        } else {
            try {
                preloadFlag = isPreloadBuild();
                if (DebugConfig.DEBUG) {
                    logger.info("preload flag = " + preloadFlag);
                }
                sharedPreferences.edit().putBoolean("PRELOAD_FLAG_PREF", preloadFlag).apply();
            } catch (Throwable throwable) {
                logger.error("failed to fetch preload flag", throwable);
            }
        }
        return preloadFlag;
    }

    /**
     * The context argument matters only on the first call; later calls return the existing
     * instance whatever context they pass.
     */
    public static PromoManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PromoManager.class) {
                if (instance == null) {
                    instance = new PromoManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Clears only the applicable list, so the next getApplicablePromos2 rereads the verified flags
     * from preferences; the parsed rule list is kept.
     */
    public synchronized void clearCache() {
        applicablePromos = null;
    }

    /**
     * Read by PromoInfo.getKey. While the id is pending it is null, and keys built then contain
     * the text "null" instead of an id.
     */
    protected String getDeviceId() {
        return deviceId;
    }

    String getModel() {
        return model;
    }

    /**
     * Builds e.g. "b/260; a/310; i/<hash>; c/<tac>; device_id/V1...; preload/false"; null fields
     * are appended as the text "null".
     */
    public String getOemUserAgent() {
        StringBuilder ret = new StringBuilder();
        ret.append("b/");
        ret.append(mnc);
        ret.append("; ");
        ret.append("a/");
        ret.append(mcc);
        ret.append("; ");
        ret.append("i/");
        ret.append(modelHash);
        ret.append("; ");
        ret.append("c/");
        ret.append(tac);
        ret.append("; ");
        ret.append("device_id/");
        ret.append(deviceId);
        ret.append("; ");
        ret.append("preload/");
        ret.append(preloadFlag);

        if (DebugConfig.DEBUG) {
            logger.info("getOEMUserAgent - returning: " + ret.toString());
        }
        return ret.toString();
    }

    /**
     * Filters by device criteria only, ignoring stored verification. On a null list it returns an
     * immutable empty list; on an exception it returns whatever was collected so far.
     */
    public synchronized List<PromoInfo> getMatchingPromos() {
        List<PromoInfo> matchingPromos = Collections.emptyList();
        try {
            List<PromoInfo> promoList = loadPromos(context);
            if (promoList == null) {
                return matchingPromos;
            }

            matchingPromos = new ArrayList<>();
            for (PromoInfo promo : promoList) {
                if (promo.matchesDevice()) {
                    matchingPromos.add(promo);
                }
            }
        } catch (Exception e) {
            logger.error("error getting promos", e);
        }
        return matchingPromos;
    }

    /**
     * Returns the first rule whose prefix equals the argument after reloading its stored fields
     * with loadFromPrefs. This changes that shared PromoInfo in place rather than returning a
     * copy.
     */
    public synchronized PromoInfo getPromo(String prefix) {
        try {
            List<PromoInfo> promoList = loadPromos(context);
            if (promoList == null) {
                return null;
            }

            for (PromoInfo promo : promoList) {
                if (promo.prefix.equals(prefix)) {
                    return promo.loadFromPrefs();
                }
            }
        } catch (Exception e) {
            logger.error("error getting promos", e);
        }
        return null;
    }

    /**
     * Keeps rules that have a verified entry and are not marked used, and reloads each one's
     * stored months, points, service level and email flag. Device criteria are not rechecked here.
     */
    public synchronized List<PromoInfo> getVerifiedPromos() {
        List<PromoInfo> verifiedPromos = new ArrayList<>();
        try {
            List<PromoInfo> promoList = loadPromos(context);
            if (promoList == null) {
                return verifiedPromos;
            }

            for (PromoInfo promo : promoList) {
                if (promo.isUnused()) {
                    promo = promo.loadFromPrefs();
                    verifiedPromos.add(promo);
                }
            }
        } catch (Exception e) {
            logger.error("error getting promos", e);
        }
        return verifiedPromos;
    }

    /**
     * Without account info the verified list is returned unfiltered; a promo-excluded account gets
     * an empty list. Points-based accounts keep only promos with points above 0, and others keep
     * only months above 0. Example: a promo whose months were never stored loads -1 and is
     * removed.
     */
    public synchronized List<PromoInfo> getUnusedPromos(@NonNull Account2 account2) {
        List<PromoInfo> unusedPromos = getVerifiedPromos();
        AppAccountInfo accountInfo = account2.getAccountInfo();
        if (accountInfo == null) {
            logger.error("Not logged in");
            return unusedPromos;
        }

        if (accountInfo.isPromoExcluded()) {
            return new ArrayList<>();
        }

        for (Iterator<PromoInfo> iterator = unusedPromos.iterator(); iterator.hasNext(); ) {
            PromoInfo promo = iterator.next();
            if (accountInfo.isPointsBased()) {
                if (!promo.hasPoints()) {
                    iterator.remove();
                }
            } else if (promo.getMonths() <= 0) {
                iterator.remove();
            }
        }
        return unusedPromos;
    }

    /**
     * Keeps rules that match the device and have no stored false verification. The result is
     * cached until clearCache, including an empty list produced after an error.
     */
    public synchronized List<PromoInfo> getApplicablePromos2() {
        if (applicablePromos != null) {
            return applicablePromos;
        }

        List<PromoInfo> applicablePromos = Collections.emptyList();
        try {
            List<PromoInfo> promoList = loadPromos(context);
            if (promoList == null) {
                return applicablePromos;
            }

            applicablePromos = new ArrayList<>();
            for (PromoInfo promo : promoList) {
                if (promo.isApplicable()) {
                    applicablePromos.add(promo);
                }
            }
        } catch (Exception e) {
            logger.error("Couldn't load promos", e);
        }
        // The local variable shadows the field, so this. is needed to store the result in the
        // cache.
        this.applicablePromos = applicablePromos;
        return applicablePromos;
    }

    /**
     * Fails fast with Invalid when no rule at all is applicable, not only this one. It differs
     * from activatePromo only in the final true argument to readPurchaseCodeAction and its log
     * text. Any exception is reported and mapped to Retry.
     */
    public ActivationResponse checkPromo(PromoInfo promo) {
        if (!hasApplicablePromo()) {
            return ActivationResponse.Invalid;
        }

        try {
            AppAccountInfo accountInfo = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo();
            if (accountInfo == null) {
                // No account info yet, so the caller is told to retry rather than treat the promo
                // as invalid.
                return ActivationResponse.Retry;
            }

            String result = EvernoteService
                    .getSession2(context, accountInfo)
                    .readPurchaseCodeAction(
                            promo.getKey(), promo.code, model, preloadFlag, true);
            logger.info("Got response:" + result);

            return parsePromoResponse(result, promo);

        } catch (Exception exception) {
            try {
                SystemUtils.reportException(exception);
            } catch (Exception ignore) {
                // ignore
            }
            logger.info("Check promotion check failed.", exception);
            return ActivationResponse.Retry;
        }
    }

    /**
     * Acts only when the id was deferred at construction. It reads the Android ID, persists it
     * under DEVICE_ID and clears the pending flag, so every promo key built afterwards uses the
     * new id.
     */
    public void updateDeviceId() {
        logger.info("PCodeManager::updateDeviceIdIfNeeded");
        if (deviceIdPending) {
            logger.info("PCodeManager::updateDeviceId");
            deviceIdPending = false;
            @SuppressLint("HardwareIds") final String androidId = AppHelper.getAndroidId();
            deviceId = "V1" + androidId;

            SharedPreferences sharedPreferences = DebugConfig.getPreferences(context);
            sharedPreferences.edit().putString("DEVICE_ID", deviceId).apply();
            logger.info("PCodeManager::DeviceId=" + deviceId);
        }
    }

    /**
     * Same flow as checkPromo with false as the final request argument. Failures, including a
     * throwing parsePromoResponse, end in Retry.
     */
    public ActivationResponse activatePromo(PromoInfo promo) {
        if (!hasApplicablePromo()) {
            if (DebugConfig.DEBUG) {
                logger.info("activate - no applicable promotion; returning ActivateResponse.Invalid");
            }
            return ActivationResponse.Invalid;
        }

        try {
            final Account2 account = ServiceLocator.accountManager().getActiveOrDefault();
            AppAccountInfo accountInfo = account.getAccountInfo();
            if (accountInfo == null) {
                if (DebugConfig.DEBUG) {
                    logger.info("activate - null AppAccountInfo; returning ActivateResponse.Retry");
                }
                return ActivationResponse.Retry;
            }

            String result = EvernoteService
                    .getSession2(context, accountInfo)
                    .readPurchaseCodeAction(
                            promo.getKey(), promo.code, model, preloadFlag, false);
            logger.info("activate - got response: " + result);

            return parsePromoResponse(result, promo);

        } catch (Exception exception) {
            logger.info("activate - check promotion check failed:", exception);
            try {
                SystemUtils.reportException(exception);
            } catch (Exception ignore) {
                // ignore
            }
        }
        return ActivationResponse.Retry;
    }

    /**
     * In debug builds getApplicablePromos2 runs twice, and the second call hits the cache. Any
     * exception yields false.
     */
    public boolean hasApplicablePromo() {
        try {
            if (DebugConfig.DEBUG) {
                logger.info("hasApplicablePromo - getApplicablePromos().size() = "
                        + getApplicablePromos2().size());
            }
            return getApplicablePromos2().size() > 0;
        } catch (Exception ex) {
            logger.error("Couldn't check for applicable promos", ex);
            return false;
        }
    }

    /**
     * True when getUnusedPromos for the account is non-empty; errors yield false.
     */
    public boolean hasUnusedPromo(Account2 account2) {
        try {
            boolean hasUnusedPromo = getUnusedPromos(account2).size() > 0;
            if (DebugConfig.DEBUG) {
                logger.debug("hasUnusedVerifiedApplicablePromo - returning " + hasUnusedPromo);
            }
            return hasUnusedPromo;
        } catch (Exception ex) {
            logger.error(
                    "Couldn't check for unused verified applicable promos", ex);
            return false;
        }
    }

    /**
     * Returns null unless test options are enabled in a non-restricted build. The result is not
     * added to the parsed list, so getPromo and the list queries never return it. Its prefix is,
     * for example, "test_promotion_PLUS".
     */
    public PromoInfo createTestPromo(ServiceLevel serviceLevel) {
        if (Evernote.isRestrictedBuild() || !ServiceLocator.features().isTestOptionsEnabled()) {
            return null;
        }

        PromoInfo promoInfo = new PromoInfo(serviceLevel);
        promoInfo.prefix = "test_promotion_" + serviceLevel.name();
        promoInfo.months = 99;
        promoInfo.title = "Test Options";
        promoInfo.isTestPromo = true;
        return promoInfo;
    }

    /**
     * The helpers below build per-promo preference keys, for example "PROMO_USED_" plus a getKey
     * value such as "springV1abc".
     */
    protected static String promoUsedKey(String key) {
        return "PROMO_USED_" + key;
    }

    protected static String promoVerifiedKey(String key) {
        return "PROMO_VERIFIED_" + key;
    }

    protected static String promoMonthsKey(String key) {
        return "PROMO_MONTHS_" + key;
    }

    protected static String promoPointsKey(String key) {
        return "PROMO_POINTS_" + key;
    }

    protected static String promoServiceLevelKey(String key) {
        return "PROMO_SERVICE_LEVEL_" + key;
    }

    protected static String promoIsEmailKey(String key) {
        return "PROMO_IS_EMAIL_" + key;
    }

    protected static String promoHiddenKey(String key) {
        return "PROMO_HIDDEN_" + key;
    }

    /**
     * Results of checkPromo and activatePromo; Eligible comes only from reply codes 200, 204 and
     * 205.
     */
    public enum ActivationResponse {
        Activated, Invalid, Retry, InUse, Ineligible, Eligible;
    }

    /**
     * Inner (non-static) class: matching and storage read the manager's device fields, prefs and
     * device id, so each instance is tied to the manager that created it.
     */
    public class PromoInfo {
        String code;

        private String[] mncs;
        private String[] mccs;
        private String[] models;
        private String[] tacs;
        private boolean checkPreloadFlag;
        private boolean checkPreloadFlagSet;

        public String message;
        String prefix;
        public String title;
        public boolean isTestPromo;

        protected int months;
        protected int points;
        protected boolean isEmail;
        protected ServiceLevel serviceLevel;

        /**
         * Leaves the criteria arrays null and points at 0; only createTestPromo uses it.
         */
        public PromoInfo(ServiceLevel serviceLevel) {
            this.serviceLevel = serviceLevel;
        }

        protected PromoInfo(String code, String[] mncs, String[] mccs, String[] tacs, String[] models,
                            String message, String prefix, String title, int months,
                            boolean checkPreloadFlagSet, boolean checkPreloadFlag) {
            this.code = code;
            this.mncs = mncs;
            this.mccs = mccs;
            this.tacs = tacs;
            this.models = models;
            this.message = message;
            this.prefix = prefix;
            this.title = title;
            this.months = months;
            this.checkPreloadFlagSet = checkPreloadFlagSet;
            this.checkPreloadFlag = checkPreloadFlag;
            // -1 marks "no points"; hasPoints requires a value above 0.
            this.points = -1;
        }

        public int getMonths() {
            return months;
        }

        public int getPoints() {
            return points;
        }

        /**
         * Prefix plus device id, e.g. "spring" and "V1abc" give "springV1abc". It is the identity
         * used by equals, hashCode and every preference key.
         */
        @NonNull
        public String getKey() {
            return prefix + getDeviceId();
        }

        public boolean hasPoints() {
            return points > 0;
        }

        /**
         * Stores the hidden flag under this promo's PROMO_HIDDEN_ key with an asynchronous apply.
         */
        public void hide() {
            prefs.edit().putBoolean(promoHiddenKey(getKey()), true).apply();
        }

        /**
         * Equality uses only the key, so two instances with the same prefix on the same device are
         * equal.
         */
        @Override
        public boolean equals(Object anotherPromo) {
            return anotherPromo instanceof PromoInfo && ((PromoInfo) anotherPromo).getKey().equals(getKey());
        }

        @Override
        public int hashCode() {
            return getKey().hashCode();
        }

        /**
         * An empty criterion list is ignored. Set MNC and MCC lists must each contain the device
         * value, TAC and model lists are alternatives, and a preload check needs preloadFlag true.
         * Example: mccs ["310"], no mncs, models [hashA], no tacs, device mcc "310" and modelHash
         * hashB passes MCC and MNC, but the model list is set without a match, so the promo does
         * not match.
         */
        boolean matchesDevice() {
            boolean isSetMNC = mncs.length > 0;
            boolean isSetMCC = mccs.length > 0;
            boolean isSetTAC = tacs.length > 0;
            boolean isSetModel = models.length > 0;
            boolean isSetCheckPreloadFlag = checkPreloadFlag;
            boolean containsMNC = isSetMNC && Arrays.asList(mncs).contains(mnc);
            boolean containsMCC = isSetMCC && Arrays.asList(mccs).contains(mcc);
            boolean containsTAC = isSetTAC && Arrays.asList(tacs).contains(tac);
            boolean containsModel = isSetModel && Arrays.asList(models).contains(modelHash);
            boolean containsPreloadFlag = isSetCheckPreloadFlag && preloadFlag != null && preloadFlag;
            if (DebugConfig.DEBUG) {
                StringBuilder finalRet = new StringBuilder("isPromoApplicable -");
                finalRet.append(" prefix=");
                finalRet.append(prefix);
                finalRet.append(" containsMCC=");
                finalRet.append(containsMCC ? "YES" : "NO");
                finalRet.append(" containsMNC=");
                finalRet.append(containsMNC ? "YES" : "NO");
                finalRet.append(" containsTAC=");
                finalRet.append(containsTAC ? "YES" : "NO");
                finalRet.append(" containsModel=");
                finalRet.append(containsModel ? "YES" : "NO");
                finalRet.append(" containsPreloadFlag=");
                finalRet.append(containsPreloadFlag ? "YES" : "NO");
                finalRet.append(" isSetMCC=");
                finalRet.append(isSetMCC ? "YES" : "NO");
                finalRet.append(" isSetMNC=");
                finalRet.append(isSetMNC ? "YES" : "NO");
                finalRet.append(" isSetTAC=");
                finalRet.append(isSetTAC ? "YES" : "NO");
                finalRet.append(" isSetModel=");
                finalRet.append(isSetModel ? "YES" : "NO");
                finalRet.append(" isSetCheckPreloadFlag=");
                finalRet.append(!isSetCheckPreloadFlag ? "NO" : "YES");
                logger.info(finalRet.toString());
            }
            // The third clause passes when neither TAC nor model is set, or when either one
            // contains the device value.
            boolean valid = (containsMNC || !isSetMNC)
                    && (containsMCC || !isSetMCC)
                    && ((!isSetTAC && !isSetModel) || containsTAC || containsModel)
                    && (containsPreloadFlag || !isSetCheckPreloadFlag);
            if (DebugConfig.DEBUG && valid) {
                logger.info("isPromoApplicable - **************** MATCH ****************");
            }
            return valid;
        }

        /**
         * Needs the verified key to exist, whatever its stored value, and no used flag set to
         * true.
         */
        boolean isUnused() {
            return prefs.contains(promoVerifiedKey(getKey()))
                    && !prefs.getBoolean(promoUsedKey(getKey()), false);
        }

        /**
         * Presence of the verified key alone, whatever value save stored.
         */
        boolean isVerified() {
            return prefs.contains(promoVerifiedKey(getKey()));
        }

        boolean isApplicable() {
            if (!matchesDevice()) return false;
            String key = promoVerifiedKey(getKey());
            // Absent entries default to true, so never-checked promos count as applicable; only
            // save(false) makes a matching promo inapplicable.
            boolean verified = prefs.getBoolean(key, true);
            if (DebugConfig.DEBUG && !verified) {
                logger.info("Promo: " + prefix + " not applicable");
            }
            return verified;
        }

        boolean isPreloadChecked() {
            return checkPreloadFlagSet;
        }

        /**
         * Overwrites fields from stored values, with -1 for absent months or points. A stored
         * service level name wins. Otherwise, months above 0 with no points imply PREMIUM, e.g.
         * stored months 3 and no points. Otherwise the current service level is kept.
         */
        protected PromoInfo loadFromPrefs() {
            String key = getKey();
            points = prefs.getInt(promoPointsKey(key), -1);
            months = prefs.getInt(promoMonthsKey(key), -1);
            String s = prefs.getString(promoServiceLevelKey(key), null);
            if (!TextUtils.isEmpty(s)) {
                serviceLevel = ServiceLevel.valueOf(s);
            } else if (points < 0 && months > 0) {
                serviceLevel = ServiceLevel.PREMIUM;
            }
            isEmail = prefs.getBoolean(promoIsEmailKey(key), false);
            return this;
        }

        public boolean isEmailPromo() {
            return isEmail;
        }

        public boolean isPlusLevel() {
            return serviceLevel == ServiceLevel.PLUS;
        }

        /**
         * After this, isUnused returns false and the promo leaves getVerifiedPromos and
         * getUnusedPromos.
         */
        public void markUsed() {
            prefs.edit().putBoolean(promoUsedKey(getKey()), true).apply();
        }

        /**
         * With verified true, writes months, points, service level (when set) and email flag
         * before the flag itself. With false, only the flag is written, which removes the promo
         * from isApplicable. Writes use apply, so they are asynchronous.
         */
        void save(boolean verified) {
            String key = getKey();
            SharedPreferences.Editor editor = prefs.edit();
            if (verified) {
                editor.putInt(promoMonthsKey(key), months);
                editor.putInt(promoPointsKey(key), points);
                if (this.serviceLevel != null) {
                    editor.putString(promoServiceLevelKey(key), this.serviceLevel.name());
                }
                editor.putBoolean(promoIsEmailKey(key), isEmail);
            }
            editor.putBoolean(promoVerifiedKey(key), verified).apply();
        }

        /**
         * Joins code, prefix, title, months and points with commas, for logs.
         */
        @Override
        public String toString() {
            return code + ", " + prefix + ", " + title + ", " + months + ", " + points;
        }
    }


}
