/*
 * Handles install-referrer broadcasts and keeps the resulting referral parameters for later use.
 * The referrer string is URL-decoded, split into key/value pairs, filtered through utmParamNames
 * into the "referral" shared preferences, and reported raw to the tracker. If no account is active
 * the decoded string is rebroadcast; otherwise an invite deep link is opened when both message and
 * service are present. Static helpers read the stored values back as a map or query string, build
 * utm queries and resolve device channels. sendReferrerIntent feeds a referrer through the same
 * receiver path.
 */
package com.evernote.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker;
import com.evernote.PrefKeys;
import app.scan.ScannableIntentKt;
import app.config.AppConfig;
import logging2.TagLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Extracts install referrer params.
 */
public class ReferralTrackingReceiver extends BroadcastReceiver {
    protected static final TagLogger LOG = TagLogger.forClass(ReferralTrackingReceiver.class);

    /**
     * google ad hoc params
     */
    public static final String[] utmParamNames = {
        "utm_source",
        "utm_medium",
        "utm_term",
        "utm_content",
        "utm_campaign",
        // non-google ad hoc params
        "message",
        "service",
        "tid"
    };

    /**
     * Keyed by device identifiers as reported by Build.DEVICE, or by the test override. Wrapped as
     * unmodifiable once the static block has filled it.
     */
    private static final Map<String, String> deviceChannelMap;

    static {
        // Double-brace initialisation: an anonymous HashMap subclass whose instance initialiser
        // runs the puts below.
        Map<String, String> tmpMap = new HashMap<String, String>() {{
            /* LG models that require special treatment */
            put("LG-F800K", "lg-g4");
            put("LG-F800L", "lg-g4");
            put("LG-F800S", "lg-g4");
            put("LG-US996", "lg-g4");
            put("LG-H918TN", "lg-g4");
            put("LG-H915", "lg-g4");
            put("LG-H990N", "lg-g4");
            put("LG-H990TR", "lg-g4");
            put("LG-H990ds", "lg-g4");
            put("LG-H990", "lg-g4");
        }};
        deviceChannelMap = Collections.unmodifiableMap(tmpMap);
    }

    /**
     * Resolve the channel for a particular device.
     * @param channel the existing specified channel, returned when the device lookup is not used.
     */
    public static String resolveDeviceChannel(String channel) {
        // The override preference replaces the real device only when the feature check passes and
        // the stored value is non-null.
        String deviceId = Build.DEVICE;
        if(ServiceLocator.features().isDeviceOverrideEnabled()){
            String deviceOverride = PrefKeys.TestPrefKeys.DEVICE_OVERRIDE.getValue();
            if(deviceOverride != null){
                deviceId = deviceOverride;
            }
        }
        // When this check passes, the channel argument is ignored and the lookup decides. For
        // example "LG-H990" gives "lg-g4", while any device not in the map gives null.
        if(Evernote.isFeatureEnabled()) {
            return deviceChannelMap.get(deviceId); // need to be ID for LG
        } else {
            return channel;
        }
    }

    /**
     * True for null or empty, or for "android" / "android-world" in any case. For example
     * "Android" is true and "android-beta" is false.
     */
    public static boolean isDefaultSource(String source) {
        return (TextUtils.isEmpty(source)
                || "android".equalsIgnoreCase(source)
                || "android-world".equalsIgnoreCase(source));
    }

    private void handleReferrerIntent(Context context, Intent intent) {
        LOG.info("ReferralTrackingReceiver: receiver called");

        // Configuration is initialised with the application context before any other work in this
        // path.
        AppConfig.initialize(context.getApplicationContext());

        // Work around for
        // Android Security Vulnerability Found in Unparcelling System Classes
        try {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Any key lookup forces the extras bundle to unparcel now. A malformed extra
                // therefore throws inside this try and ends handling, instead of failing later
                // outside it.
                extras.containsKey(null);
            }
        } catch (Exception e) {
            LOG.error("ReferralTrackingReceiver: Android security issue");
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        // Only the install-referrer action is processed. Any other action is just logged.
        if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            String referrer = intent.getStringExtra("referrer");
            // no referral specified
            if (TextUtils.isEmpty(referrer)) {
                LOG.error("ReferralTrackingReceiver: No referral specified");
                return;
            }
            String decodedReferrer;
            try {
                // Decoding happens before splitting, so encoded separators act as real ones. For
                // example "utm_source%3Da%26utm_medium%3Db" becomes "utm_source=a&utm_medium=b",
                // which then yields two pairs.
                decodedReferrer = URLDecoder.decode(referrer, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LOG.error("ReferralTrackingReceiver: Invalid referral encoding: "
                        + referrer);
                return;
            }

            // decode string parts
            String[] pairs = decodedReferrer.split("&");
            for (String pair : pairs) {
                // Pieces with no "=" or an empty value are dropped, and a repeated key keeps its
                // last value. With "a=b=c" only "b" is stored for "a", because only split[1] is
                // used.
                String[] split = pair.split("=");
                if (split != null && split.length > 1) {
                    params.put(split[0], split[1]);
                }
            }
            // save referral params in preference
            saveReferral(context, params);

            // track by session tracker
            Tracker.trackReferrer(context, true, decodedReferrer);

            // The referrer has already been saved and tracked by this point, whichever branch
            // runs.
            boolean isLoggedIn = ServiceLocator.accountManager().hasActiveAccount();
            if (!isLoggedIn) {
                LOG.debug("Logged out");

                // Forwards the decoded, not the original, referrer string.
                Intent i = new Intent("com.obnevio.scannable.action.INSTALL_REFERRER");
                i.putExtra("referrer", decodedReferrer);
                ScannableIntentKt.sendScannableBroadcast(context, i);

                LOG.debug("ACTION_PLAYSTORE_INSTALL_REFERRER broadcast sent");
            } else {        // current account
                LOG.debug("Logged in");

                String message = params.get("message");
                String service = params.get("service");
                // Both values are put into the deep link unescaped. FLAG_ACTIVITY_NEW_TASK is
                // needed because the receiver's context is not an Activity.
                if (!TextUtils.isEmpty(message) && !TextUtils.isEmpty(service)) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(String.format("evernotemsg://invite/?s=%s&m=%s",
                                    service, message))).addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        } else {
            LOG.error("ReferralTrackingReceiver: Intent not correct:"
                    + intent.getAction());
        }
    }

    /**
     * use this method to read referral params stored in preferences
     * Note: user should check content is not null
     */
    @Nullable
    public static Map<String, String> getStoredReferral(Context context) {
        // Returns null rather than an empty map when none of the known keys is stored.
        HashMap<String, String> params = new HashMap<String, String>();
        SharedPreferences prefs = context.getSharedPreferences("referral", Context.MODE_PRIVATE);
        for (String key : ReferralTrackingReceiver.utmParamNames) {
            String value = prefs.getString(key, null);
            if (value != null) {
                params.put(key, value);
            }
        }
        if (0 == params.size()) {
            return null;
        }

        return params;
    }

    public static String getStoredReferralQuery(Context context) {
        Map<String, String> referrer = getStoredReferral(context);
        if (referrer == null) {
            return null;
        }

        // Building from Uri.EMPTY yields only a query part, such as "?utm_source=a&utm_medium=b",
        // with values percent-encoded. Keys with empty values are skipped.
        Uri.Builder referralQuery = Uri.EMPTY.buildUpon();
        for (String key : utmParamNames) {
            if (!TextUtils.isEmpty(referrer.get(key))) {
                referralQuery.appendQueryParameter(key, referrer.get(key));
            }
        }
        return referralQuery.toString();
    }


    /**
     * Starts this component with the given referrer.
     */
    public static void sendReferrerIntent(Context context, String referrer) {
        // The explicit component makes the broadcast reach this receiver, which then runs the same
        // handling as a real install referrer.
        Intent referrerIntent = new Intent(context, ReferralTrackingReceiver.class);
        referrerIntent.setAction("com.android.vending.INSTALL_REFERRER");
        referrerIntent.putExtra("referrer", referrer);
        context.sendBroadcast(referrerIntent);
    }

    public static void saveReferral(Context context,
                                    Map<String, String> referralParams) {
        // save referral params in preference
        SharedPreferences.Editor edit = context.getSharedPreferences("referral", Context.MODE_PRIVATE).edit();
        // Clearing first means each saved referral fully replaces the previous one, rather than
        // merging keys.
        edit.clear();
        for (String key : utmParamNames) {
            String value = referralParams.get(key);
            if (value != null) {
                LOG.info("ReferralTrackingReceiver: referral params " + key + " = " + value);
                edit.putString(key, value);
            }
        }
        // commit() writes synchronously, so a getStoredReferral call right after this sees the new
        // values.
        edit.commit();
        LOG.info("ReferralTrackingReceiver: referral params saved in preference");
    }

    /**
     * use this method to build utm parameter query
     */
    public static String buildUtmQuery(String utmSource, String utmMedium) {
        // Empty inputs are skipped, and with both empty the result is "". For example ("a", null)
        // gives "?utm_source=a".
        Uri.Builder builder = Uri.EMPTY.buildUpon();
        if (!TextUtils.isEmpty(utmSource)) {
            builder.appendQueryParameter("utm_source", utmSource);
        }
        if (!TextUtils.isEmpty(utmMedium)) {
            builder.appendQueryParameter("utm_medium", utmMedium);
        }
        return builder.toString();
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception from handling is caught and logged, so a bad referrer cannot throw out of
        // the broadcast callback.
        try {
            handleReferrerIntent(context, intent);
        } catch (Exception e) {
            LOG.error("Receiver crashed", e);
        }
    }

}
