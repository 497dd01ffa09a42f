package com.evernote.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.evernote.common.library.R;
import app.config.AppConfig;
import logging2.TagLogger;
import app.update.UpdateChecker;
import update.UrlTransformer;

import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers that detect, install and update the apps listed in App, and look up their URLs in
 * the AppConfig property sets.
 */
public class AppInstaller {

    public static final String ACTION_UPGRADE_BROADCAST = "com.evernote.common.ACTION_UPGRADE_BROADCAST";
    public static final String ACTION_INSTALL_BROADCAST = "com.evernote.common.ACTION_INSTALL_BROADCAST";
    public static final String EXTRA_APP_ID = "EXTRA_APP_ID";

    /**
     * Holds an App ordinal, not a package name.
     */
    public static final String EXTRA_CALLING_APP_ID = "EXTRA_CALLING_APP_ID";

    private static final Map<String, Boolean> installedPackageCache = new HashMap<String, Boolean>();

    private static boolean installInProgress = false;

    /**
     * Ordinals travel as int extras and are decoded by intToApp. Reordering or inserting constants
     * therefore changes which app an id means.
     */
    public enum App {
        EVERNOTE("com.evernote", AppConfig.SupportedApp.EVERNOTE),
        EVERNOTE_WIDGET("com.evernote.widget", AppConfig.SupportedApp.EVERNOTE_WIDGET),
        FOOD("com.evernote.food", AppConfig.SupportedApp.FOOD),
        HELLO("com.evernote.hello", AppConfig.SupportedApp.HELLO),
        DALTETRO("com.evernote.daltetro", AppConfig.SupportedApp.DALTETRO),
        SKITCHDEV("com.evernote.daltetro.dev", AppConfig.SupportedApp.SKITCHDEV),
        SKITCHBETA("com.evernote.daltetro.beta", AppConfig.SupportedApp.SKITCHBETA),
        SKITCHWORLD("com.evernote.daltetro.world", AppConfig.SupportedApp.SKITCHWORLD),
        OFFICE_SUITE("com.mobisystems.editor.office_with_reg", AppConfig.SupportedApp.OFFICE_SUITE);

        private final String packageName;
        private final AppConfig.SupportedApp propApp;

        App(String packageName, AppConfig.SupportedApp propApp) {
            this.packageName = packageName;
            this.propApp = propApp;
        }

        public String getPackageName() {
            return this.packageName;
        }

        public AppConfig.SupportedApp getPropApp() {
            return this.propApp;
        }

        /**
         * Linear search by ordinal. A negative or too large value throws IllegalArgumentException
         * rather than an index error.
         */
        public static App intToApp(int i) throws IllegalArgumentException {
            for (App a : values()) {
                if (a.ordinal() == i) {
                    return a;
                }
            }

            throw new IllegalArgumentException("Unknown/bad app value: " + i);
        }

        /**
         * A null or empty name returns null. Otherwise the name must match exactly, case included.
         */
        public static App packageNameToApp(String packageName) {
            if (TextUtils.isEmpty(packageName)) {
                return null;
            }

            for (App a : values()) {
                if (a.getPackageName().contentEquals(packageName)) {
                    return a;
                }
            }

            return null;
        }
    }


    /**
     * Returns null when nothing matches. For DALTETRO the first installed flavor wins, in the order
     * DALTETRO, SKITCHDEV, SKITCHBETA, SKITCHWORLD.
     */
    public static String findInstalledPackage(Context context, App app) {
        String packageName = null;

        // if Daltetro, find out the release flavor
        if (app == App.DALTETRO) {
            if (isPackageInstalled(context, App.DALTETRO.getPackageName())) {
                packageName = App.DALTETRO.getPackageName();
            } else if (isPackageInstalled(context, App.SKITCHDEV.getPackageName())) {
                packageName = App.SKITCHDEV.getPackageName();
            } else if (isPackageInstalled(context, App.SKITCHBETA.getPackageName())) {
                packageName = App.SKITCHBETA.getPackageName();
            } else if (isPackageInstalled(context, App.SKITCHWORLD.getPackageName())) {
                packageName = App.SKITCHWORLD.getPackageName();
            }
            // they match the package name from the app so
            // find and return the package name directly
        } else {
            if (isAppInstalled(context, app)) {
                packageName = app.getPackageName();
            }
        }

        return packageName;
    }

    /**
     * @param app     An app value
     * @return -1 if it's not installed, 0+ if it seems to be installed
     */
    public static int getInstalledVersionCode(Context context, App app) {
        PackageManager pm = context.getPackageManager();
        // -1 is kept when the package info lookup finds nothing.
        int version = -1;
        String packageName = findInstalledPackage(context, app);

        try {
            PackageInfo pInfo = pm.getPackageInfo(packageName, 0);
            if (pInfo != null) {
                version = pInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // eating this ex
        }

        return version;
    }

    /**
     * Reads the given app's property from a single source, with no fallback.
     */
    private static String lookupAppProperty(Context context, AppConfig.PropertySource source, App app, AppConfig.PropertyKey key) {
        return AppConfig.getInstance(context).getPropertyFromSet(source, app.getPropApp(), key);
    }

    /**
     * Creates a view intent for the configured search URL followed by the query, or null if no search URL is set.
     */
    public static Intent createSearchIntent(Context context, String query) {
        // The query is appended to the URL as given. The result is null when none of the three
        // sets holds a non-empty URL.
        String searchUrl = lookupSearchUrl(context, AppConfig.ReleaseProperty.BASE_SEARCH_URI);
        return searchUrl != null ? new Intent(Intent.ACTION_VIEW, Uri.parse(searchUrl + query)) : null;
    }

    /**
     * Looks up a release property in the release, play (only with the Play Store installed) and base sets, in that order.
     */
    private static String lookupSearchUrl(Context context, AppConfig.ReleaseProperty property) {

        // An empty value counts as missing, so the lookup falls through to the next set.
        String url = AppConfig.getInstance(context).getReleasePropertyFromSet(AppConfig.PropertySource.RELEASE, property);
        if (!TextUtils.isEmpty(url)) {
            return url;
        } else if (isPlayStoreAvailable(context)) {
            url = AppConfig.getInstance(context).getReleasePropertyFromSet(AppConfig.PropertySource.PLAY, property);
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
        }

        url = AppConfig.getInstance(context).getReleasePropertyFromSet(AppConfig.PropertySource.BASE, property);
        if (!TextUtils.isEmpty(url)) {
            return url;
        }

        return null;
    }

    /**
     * Looks up a property of the current app in the release, play (only with the Play Store installed)
     * and base sets, in that order.
     */
    private static String lookupProductUrl(Context context, AppConfig.PropertyKey key) {

        // Same fallback order as lookupSearchUrl, but it reads properties of the current app.
        String url = fetchProperty(context, AppConfig.PropertySource.RELEASE, key);
        if (!TextUtils.isEmpty(url)) {
            return url;
        } else if (isPlayStoreAvailable(context)) {
            url = fetchProperty(context, AppConfig.PropertySource.PLAY, key);
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
        }

        url = fetchProperty(context, AppConfig.PropertySource.BASE, key);
        if (!TextUtils.isEmpty(url)) {
            return url;
        }

        return null;
    }


    /**
     * Looks up a property of the given app in the release, play (only with the Play Store installed)
     * and base sets, in that order.
     *
     * @param app     App enum value
     * @param key     property key to look up
     * @return the property value or null
     */
    private static String lookupAppUrlForApp(Context context, App app, AppConfig.PropertyKey key) {
        // Same fallback order, but it reads properties of the given app instead of the current
        // one.
        String url = lookupAppProperty(context, AppConfig.PropertySource.RELEASE, app, key);
        if (!TextUtils.isEmpty(url)) {
            return url;
        } else if (isPlayStoreAvailable(context)) {
            url = lookupAppProperty(context, AppConfig.PropertySource.PLAY, app, key);
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
        }

        url = lookupAppProperty(context, AppConfig.PropertySource.BASE, app, key);
        if (!TextUtils.isEmpty(url)) {
            return url;
        }

        return null;
    }

    /**
     * Helper method to return the current app
     * @return currently executing app or null if it can't be determined
     */
    public static App getCurrentApp(Context context) {
        // The first constant whose propApp matches is used. The result is null if AppConfig
        // reports no app or none matches.
        App curApp = null;
        AppConfig.SupportedApp supApp = AppConfig.getInstance(context).getApp();

        if (supApp != null) {
            for (App app : App.values()) {
                if (app.getPropApp() == supApp) {
                    curApp = app;
                    break;
                }
            }
        }

        return curApp;
    }

    private static String fetchProperty(Context context, AppConfig.PropertySource source, AppConfig.PropertyKey key) {
        return AppConfig.getInstance(context).getCurrentAppProperty(source, key);
    }

    /**
     * Creates the broadcast intent that asks for an update of the current app.
     */
    public static Intent createUpgradeIntent(Context context) {
        // An explicit intent aimed at AndroidCommonReceiver. The calling id is the current app, so
        // the receiver's own check passes.
        Intent intent = new Intent(context, AndroidCommonReceiver.class);
        intent.setAction(ACTION_UPGRADE_BROADCAST);
        intent.putExtra(EXTRA_CALLING_APP_ID, getCurrentApp(context).ordinal());
        return intent;
    }

    public static void installApp(Context context, App app) {
        installAppInBackground(context, app, null);
    }

    /**
     * The lookup, the callback and any fallback download all run on a new thread. The callback may
     * therefore receive a null URL and runs off the main thread.
     */
    public static void installAppInBackground(final Context context, final App app, final UrlTransformer callback) {

        installInProgress = true;

        new Thread() {
            public void run() {
                TagLogger.verbose("installApp app=" + app.toString());

                String url = lookupAppUrlForApp(context, app, AppConfig.PropertyKey.PRODUCT_URI);

                if (callback != null) {
                    url = callback.transform(url);
                }

                // A null or empty URL, including one emptied by the callback, falls back to direct
                // download.
                if (!TextUtils.isEmpty(url)) {
                    openUrl(context, url);
                } else {
                    downloadAppDirectly(context, app);
                }
            }
        }.start();
    }

    /**
     * For DALTETRO, any one of the DALTETRO, SKITCHDEV or SKITCHBETA packages counts as installed.
     */
    public static boolean isAppInstalled(Context context, App app) {
        return app == App.DALTETRO ?
                // Need to check for all daltetro variants
                isPackageInstalled(context, app.getPackageName()) ||
                isPackageInstalled(context, App.SKITCHDEV.getPackageName()) ||
                isPackageInstalled(context, App.SKITCHBETA.getPackageName())
                : isPackageInstalled(context, app.getPackageName());
    }

    // Checks for the play store
    public static boolean isPlayStoreAvailable(Context context) {
        return isPackageInstalled(context, "com.android.vending");
    }

    // Package detection is disabled: every package is reported as not installed
    public static boolean isPackageInstalled(Context context, String packageName) {
        return false;
    }

    private static void openUrl(Context context, String url) {
        TagLogger.verbose("sendViewIntent = " + url);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Android requires NEW_TASK when starting an activity from a context that isn't an
            // Activity, such as a receiver or application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Any failure here, such as no app handling the URL, is logged and reported to the
            // user.
            context.startActivity(intent);
        } catch (Exception e) {
            TagLogger.error(e, "Failed - could not open url " + url);
            showToast(context.getApplicationContext(), context.getString(R.string.cmn_failed_to_install_app));
        }
    }

    public static void showToast(final Context context, final String msg) {
        // The toast is posted to the main looper because callers such as downloadAppDirectly run
        // on background threads.
        final Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                try {
                    Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Looks up the app's direct download lookup URL and opens the update URL found there.
     *
     * @param context used to get the app properties and to show the toast messages
     * @param app     The app that needs to be installed
     */
    public static void downloadAppDirectly(final Context context, App app) {

        installInProgress = true;

        TagLogger.verbose("try to download app " + app + " using direct download mechanism");

        // Unlike the URL lookups, only the BASE set is read here.
        String directDownloadLookupUrl = lookupAppProperty(context, AppConfig.PropertySource.BASE, app, AppConfig.PropertyKey.DIRECT_DOWNLOAD_LOOKUP_URL);
        if (!TextUtils.isEmpty(directDownloadLookupUrl)) {

            String errorStr = null;

            try {

                // An exception from the lookup leads to the failure toast. An empty update URL
                // opens nothing and shows no toast.
                UpdateChecker updateChecker = new UpdateChecker(directDownloadLookupUrl);

                if (!TextUtils.isEmpty(updateChecker.getUpdateUrl())) {
                    openUrl(context, updateChecker.getUpdateUrl());
                }
            } catch (Exception e) {
                TagLogger.error(e, "Failed - exception while reading the direct download lookup file");
                errorStr = context.getString(R.string.cmn_failed_to_install_app);
            }

            if (errorStr != null) {
                showToast(context.getApplicationContext(), errorStr);
            }
        } else {

            TagLogger.verbose("Failed - didn't find an direct download lookup url in properties");
            // A missing lookup URL shows the same failure message as a failed lookup.
            showToast(context.getApplicationContext(), context.getString(R.string.cmn_failed_to_install_app));
        }
    }

    public static void updateCurrentApp(final Context context) {
        TagLogger.verbose("updateCurrentApp");

        // Uses the current app's PRODUCT_URI, with the release, play, base fallback.
        String url = lookupProductUrl(context, AppConfig.PropertyKey.PRODUCT_URI);
        if (!TextUtils.isEmpty(url)) {
            openUrl(context, url);
        } else {
            // fall back to the direct download lookup on a background thread
            new Thread() {
                public void run() {
                    downloadAppDirectly(context, getCurrentApp(context));
                }
            }.start();
        }
    }

}
