/*
 * Decides whether a newer build of the app is offered. It downloads an XML release list from the
 * configured URL, picks the best release entry for this device, and compares it with the installed
 * version code and build revision. Constructing an UpdateChecker does the fetch and parse and sets
 * bestEntry, which the getters read. checkUpdateFromUrl wraps that work in a Single and stores the
 * time of each successful fetch, which isUpdateCheckDue reads to space out checks.
 */
package app.update;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.config.AppConfig;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import logging2.TagLogger;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class UpdateChecker {

    /**
     * Builds pull parsers with validation, namespaces and DOCTYPE processing off and relaxed
     * parsing on; a setup failure surfaces as IOException. Being an inner class, it is created
     * from the constructor's enclosing instance.
     */
    public class XmlParserFactory {
        private XmlPullParserFactory parserFactory;

        public XmlParserFactory() throws IOException {
            try {
                parserFactory = XmlPullParserFactory.newInstance();
                parserFactory.setValidating(false);
                parserFactory.setNamespaceAware(false);
                parserFactory.setFeature("http://xmlpull.org/v1/doc/features.html#process-docdecl", false);
                parserFactory.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
            }
            catch (XmlPullParserException e) {
                TagLogger.verbose(e, "Failed to construct parser.");
                throw new IOException(e.toString());
            }
        }

        public XmlPullParser newPullParser() throws XmlPullParserException {
            return parserFactory.newPullParser();
        }
    }


    /**
     * Holds one release element's attributes; versionName, buildNumber and updateUrl become null
     * when absent, while minApi stays 0, which passes the SDK filter on any device.
     */
    private static class ReleaseEntry {
        private String  platform = null;
        private String  versionName = "0.0.0";
        private int     versionCode = 0;
        private int     minApi = 0;
        private String  buildNumber;
        private String  updateUrl;


        @Override
        public String toString() {
            return "entry: " +
                    "platform=" + platform +
                    " minApi=" + minApi +
                    " versionName=" + versionName +
                    " versionCode=" + versionCode +
                    " url=" + updateUrl;
        }
    }



    /**
     * Set by the constructor; it is null when no entry suits this device, and then the getters
     * report 0 or null.
     */
    private ReleaseEntry bestEntry;


   public static Single<AutoUpdateInfo> checkAutoUpdate2(final Context context) {
       // The URL is read at call time; values such as null or "none" fail inside the callable and
       // produce an info with no update.
       final String url = AppConfig.getInstance(context).getProperty(AppConfig.PropertyKey.AUTO_UPDATE_URL);
      return checkUpdateFromUrl(context, url);
   }


   public static Single<AutoUpdateInfo> checkUpdateFromUrl(final Context context, final String url) {
       // Fetch and parse failures are caught and logged, so they yield AutoUpdateInfo(false, null)
       // rather than an error on the Single.
       return Single.fromCallable(new Callable<AutoUpdateInfo>() {
           @Override
           public AutoUpdateInfo call() throws Exception {
               Uri updateUrl = null;
               final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

               TagLogger.verbose("checkAutoUpdate()::Looking for updates");
               boolean foundEntry = false;
               boolean updateAvailable = false;
               UpdateChecker checker = null;
               try {
                   checker = new UpdateChecker(url);
                   long now = System.currentTimeMillis();
                   // The time is stored only after a successful fetch and parse, so failed
                   // attempts leave the next check due.
                   prefs.edit().putLong(LAST_UPDATE_CHECK, now).apply();
                   foundEntry = true;
               }
               catch (Exception e) {
                   TagLogger.verbose("AutoUpdate()::error=" + e.toString());
               }

               if (foundEntry) {
                   try {
                       TagLogger.verbose("AutoUpdate", "autoUpdateCheck()::UPDATE_XML=" + url);
                       // With no suitable entry getVersionCode gives 0, and isUpdateNeeded then
                       // returns false for any installed version code above 0.
                       updateAvailable = isUpdateNeeded(context, checker.getVersionCode(), checker.getBuildNumber());
                   }
                   catch(Exception ignore) {
                   }
               }

               if (updateAvailable && (checker.getUpdateUrl() != null)) {
                   updateUrl = Uri.parse(checker.getUpdateUrl());
               }

               // An update is reported only with a URL to fetch it from; a newer versionCode
               // without an updateUrl attribute gives false.
               updateAvailable = (updateUrl != null) && updateAvailable;

               return new AutoUpdateInfo(updateAvailable, updateUrl);
           }
       });
    }


    public UpdateChecker(String url)
            throws Exception {
        TagLogger.verbose("AutoUpdate=" + url);
        URL updateUrl = new URL(url);
        InputStream stream = null;

        HttpURLConnection con = null;

        try {
            con = (HttpURLConnection) updateUrl.openConnection();
            con.connect();

            int responseCode = con.getResponseCode();
            // Any status other than 200 aborts before parsing, which the caller treats as no
            // update.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new Exception(
                        "Failed to retrieve auto-update from: " + url +
                                                " HTTP Response code: " + responseCode);
            }

            XmlPullParser parser = new XmlParserFactory().newPullParser();
            stream = new BufferedInputStream(con.getInputStream());
            parser.setInput(stream, "utf-8");
            int eventType = parser.getEventType();

            bestEntry = null;

            List<ReleaseEntry> entries = new ArrayList<>();
            entries.clear();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // Tag names are lower-cased with Locale.US, so Release and RELEASE match as
                    // well; other elements are ignored.
                    String tag = parser.getName().toLowerCase(Locale.US);

                    if (tag.equals("release")) {
                        ReleaseEntry entry = new ReleaseEntry();
                        entry.platform = parser.getAttributeValue(null, "platform");

                        try {
                            entry.minApi = Integer.valueOf(
                                    parser.getAttributeValue(null, "minApi"));
                        }
                        catch (Exception e) {
                            TagLogger.verbose(e, "Couldn't parse minApi");
                        }

                        entry.versionName = parser.getAttributeValue(null, "versionName");
                        // Unlike minApi, a missing or non-numeric versionCode is not caught, so
                        // one bad release element fails the whole check.
                        entry.versionCode = Integer.valueOf(
                                parser.getAttributeValue(null, "versionCode"));
                        entry.buildNumber = parser.getAttributeValue(null, "buildNumber");
                        entry.updateUrl = parser.getAttributeValue(null, "updateUrl");
                        entries.add(entry);
                    }
                }

                eventType = parser.next();
            }

            TagLogger.verbose("Entries found:");

            for (ReleaseEntry entry : entries) {
                TagLogger.verbose(entry.toString());
            }

            bestEntry = selectBestEntry(entries);
        }
        finally {
            // Cleanup errors are swallowed so they cannot replace an exception thrown from the try
            // block.
            if (stream != null) {
                try {
                    stream.close();
                }
                catch (Exception ignore) {
                }
            }

            if (con != null) {
                try {
                    con.disconnect();
                }
                catch (Exception ignore) {
                }
            }
        }
    }


    /**
     * Skips entries that need a newer Android than SDK_INT. An entry with a higher minApi replaces
     * the current best when its versionCode is equal or higher; otherwise it needs a strictly
     * higher versionCode. With best (minApi 16, code 100), (21, 100) replaces it, (16, 100) does
     * not, and (14, 101) does. Returns null for an empty list or when nothing applies.
     */
    private ReleaseEntry selectBestEntry(List<ReleaseEntry> entries) {
        ReleaseEntry best = null;

        for (ReleaseEntry entry : entries) {
            if (entry.minApi > android.os.Build.VERSION.SDK_INT) {
                TagLogger.verbose("entry not applicable to this version of android - " + entry);
                continue;
            }

            if (best == null) {
                best = entry;
            }
            else {
                if (entry.minApi > best.minApi) {
                    if (entry.versionCode >= best.versionCode) {
                        best = entry;
                    }
                }
                else {
                    if (entry.versionCode > best.versionCode) {
                        best = entry;
                    }
                }
            }
        }

        TagLogger.verbose("Best Entry: " + best);
        return best;
    }



    public static boolean isAppCenterUpdate(Context context) {
        String updateUrl = AppConfig.getInstance(context).getProperty(AppConfig.PropertyKey.AUTO_UPDATE_URL);
        // The comparison is exact and case-sensitive.
        return ("AppCenter".equals(updateUrl));
    }


    /**
    * Can we update the app from the XML?
    */
    public static boolean isUpdateNeeded(Context context, int latestVersionCode, String latestBuildNumber) {

        int curVersionCode = 0;

        try {
            String packageName = context.getPackageName();
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            curVersionCode = pInfo.versionCode;
        }
        catch (Exception e) {
            return false;
        }

        // Returns false when the installed version code can't be read. An installed code above the
        // list's never updates, a lower one always does, and equal codes fall through to the build
        // numbers.
        if (curVersionCode > latestVersionCode) {
            TagLogger.verbose(
                    "apk version " + curVersionCode +
                    " greater than XML versionCode " + latestVersionCode);
            return false;
        }

        if (curVersionCode == latestVersionCode) {
            TagLogger.verbose("apk version equals XML versionCode");
            String currentBuildNumber = AppConfig.getInstance(context)
                    .getReleaseProperty(AppConfig.ReleaseProperty.REVISION);

            // Equal version codes update only when the list gives a build number that differs from
            // this build's REVISION, e.g. "1234" against "1230"; a missing build number in the
            // list means no update.
            if ((latestBuildNumber != null) && !latestBuildNumber.equals(currentBuildNumber)) {
                TagLogger.verbose("apk buildNumber " + currentBuildNumber +
                        " is different from XML buildNumber, allowing update");
                return true;
            }

            TagLogger.verbose("apk buildNumber is same as XML buildNumber");
            return false;
        }

        TagLogger.verbose("curVersion " + curVersionCode + " LESS THAN XML versionCode??? ");
        return true;
    }



    /*
    update url is one of null, "none", "AppCenter" or the url
    */
    public static boolean isAutoUpdateEnabled(Context context) {
        boolean isEnabled = true;
        String updateUrl = AppConfig.getInstance(context).getProperty(AppConfig.PropertyKey.AUTO_UPDATE_URL);

        // Disabled for "AppCenter", for a null or empty URL and for "none"; any other value, even
        // one that is not a valid URL, counts as enabled.
        if (isAppCenterUpdate(context)) {
            isEnabled = false;
        }
        else if (TextUtils.isEmpty(updateUrl) || updateUrl.equals("none")) {
            isEnabled = false;
        }

        return isEnabled;
    }



    public static boolean isUpdateCheckDue(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        long now = System.currentTimeMillis();
        // Defaults to 0 when no check was stored, so the first call is due for any period shorter
        // than the current epoch time.
        long lastChecked = prefs.getLong(LAST_UPDATE_CHECK, 0);
        String updatePeriodProperty = AppConfig.getInstance(context).getProperty(AppConfig.PropertyKey.AUTO_UPDATE_PERIOD);
        // The period is in milliseconds; an unparseable property keeps the 24-hour default of
        // 86,400,000.
        long updateCheckPeriod = DEFAULT_UPDATE_CHECK24HRS;

         if (!TextUtils.isEmpty(updatePeriodProperty)) {
             try {
                 updateCheckPeriod = Long.parseLong(updatePeriodProperty);
             }
             catch (Exception e) {
                 TagLogger.verbose("couldn't parse updatePeriodProperty into long: " + updatePeriodProperty);
             }
         }

        TagLogger.verbose("last update=" + lastChecked + " updateCheckPeriod=" + updateCheckPeriod);
        // The comparison is strictly greater: with a 1000 ms period, a check stored exactly 1000
        // ms ago is not yet due.
        boolean timeToCheck = now - lastChecked > updateCheckPeriod;
        return (timeToCheck);
     }



    public int getVersionCode() {
        return (bestEntry == null) ? 0 : bestEntry.versionCode;
    }


    public String getBuildNumber() {
        return (bestEntry == null) ? null: bestEntry.buildNumber;
    }



    public String getUpdateUrl() {
        return (bestEntry == null) ? null: bestEntry.updateUrl;
    }




   /**
    * Shared-preferences key for the epoch-millisecond time of the last successful fetch, written
    * by checkUpdateFromUrl and read by isUpdateCheckDue.
    */
   public static final String LAST_UPDATE_CHECK = "LastUpdateCheck";
    /**
     * Computed in int arithmetic; 86,400,000 fits in an int before it widens to long.
     */
    public static final long DEFAULT_UPDATE_CHECK24HRS = 24 * 60 * 60 * 1000;

    /**
     * The answer of check(): called on the main thread.
     */
    public interface CheckListener {
        void onUpdateChecked(AutoUpdateInfo info);

        void onCheckFailed();
    }

    /**
     * A check the user asked for: the configured update list is read off the main thread, and the
     * answer goes to listener on the main thread. source names the screen that asked (it is only
     * logged).
     */
    public static void check(Activity activity, final CheckListener listener, final int source) {
        TagLogger.verbose("check()::source=" + source);
        // Only the application context reaches the callable. Fetch and parse failures already
        // arrive as an info with no update, so onCheckFailed sees only errors raised outside the
        // callable's try blocks.
        checkAutoUpdate2(activity.getApplicationContext())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AutoUpdateInfo>() {
                    @Override
                    public void accept(AutoUpdateInfo info) {
                        listener.onUpdateChecked(info);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        TagLogger.verbose("check()::error=" + throwable);
                        listener.onCheckFailed();
                    }
                });
    }

}

