/*
 * Counts usage sessions per login and per app package. A session is a 15-minute interval in which
 * at least one event is recorded, so several events in the same interval count once. The counts
 * live in two in-memory HashMaps and are saved as a single JSON string, which is rewritten in full
 * whenever a count changes. prefs stays null until initPreferences runs; initPreferences also
 * loads the saved sessions and moves any data found in the default preferences into a dedicated
 * preferences file. There is no locking, and the time of the last login event is kept only in
 * memory.
 */
package com.evernote.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.client.Account2;
import login.LoginInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsageSessionTracker {
    /**
     * Holder idiom: the instance is created when SingletonHolder is first loaded, and the JVM
     * makes class initialization thread-safe.
     */
    public static UsageSessionTracker getInstance() {
        return SingletonHolder.instance;
    }

    static class SingletonHolder {
        static UsageSessionTracker instance = new UsageSessionTracker();
    }

    /**
     * HashMap lookups depend on LoginInfo equality. Entries loaded from JSON carry only the
     * username and host.
     */
    protected Map<LoginInfo, SessionInfo> loginSessions = new HashMap<>();

    protected Map<String, SessionInfo> appSessions = new HashMap<>();

    /**
     * Static and never persisted, so it is 0 after each process start until recordLoginActivity
     * runs.
     */
    private static long lastSessionTime;

    protected SharedPreferences prefs;

    protected UsageSessionTracker() {

    }

    /**
     * Output shape for app entries: Type "App", AppPackageName, SessionCount and
     * SessionLastInterval. loadAppSession2 reads the same keys back.
     */
    private JSONObject buildAppJson(String appPackageName, SessionInfo info) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("Type", "App");
        o.put("AppPackageName", appPackageName);
        o.put("SessionCount", info.getSessionCount2());
        o.put("SessionLastInterval", info.getLastInterval());
        return o;
    }

    private JSONObject buildLoginJson(LoginInfo info, SessionInfo session) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("Type", "Login");
        o.put("LoginHost", info.getHost());
        o.put("LoginUsername", info.getUsername());
        o.put("SessionCount", session.getSessionCount2());
        o.put("SessionLastInterval", session.getLastInterval());
        return o;
    }

    /**
     * A missing key makes getString or getInt throw JSONException, which the per-entry catch in
     * loadPersistedSessions logs. A later entry with the same package replaces an earlier one.
     */
    private boolean loadAppSession2(JSONObject o) throws JSONException {
        String appPackageName = o.getString("AppPackageName");
        if (TextUtils.isEmpty(appPackageName)) {
            Log.e("EDAMUsage", "loadAppSession() - appPackageName is empty");
            return false;
        }

        int sessionCount = o.getInt("SessionCount");
        long lastInterval = o.getInt("SessionLastInterval");

        Log.d("EDAMUsage", "found session for app=" + appPackageName);
        appSessions.put(appPackageName, new SessionInfo(sessionCount, lastInterval));

        return true;
    }

    private boolean loadLoginSession(JSONObject o) throws JSONException {
        String loginUsername = o.getString("LoginUsername");
        String loginHost = o.getString("LoginHost");

        if (loginHost == null || loginUsername == null) {
            Log.e("EDAMUsage", "load() - loginHost or loginUsername is null" + " - host=" + loginHost + " username=" + loginUsername);
            return false;
        }

        // Only the username and host are restored; the other fields are false, null or 0.
        LoginInfo loginInfo = new LoginInfo(false, loginUsername, null, loginHost, null, null, 0);

        int sessionCount = o.getInt("SessionCount");
        long lastInterval = o.getInt("SessionLastInterval");

        loginSessions.put(loginInfo, new SessionInfo(sessionCount, lastInterval));

        return true;
    }

    private void updateAppSession(SessionInfo session, String appPackageName) {
        updateSession(session, null, appPackageName);
    }

    /**
     * The interval index is the time in milliseconds divided by 900,000. For example, 1,800,000
     * and 2,699,999 both give 2, so the second event adds nothing, while 2,700,000 gives 3 and
     * counts. A new SessionInfo starts at interval 0, so its first event always counts.
     */
    private void updateSession(SessionInfo sessionInfo, @Nullable Account2 account, String debugStr) {
        // sessions are counted per 15 minute interval
        long currentInterval = System.currentTimeMillis() / (15 * 60 * 1000);
        long lastInterval = sessionInfo.getLastInterval();

        if (currentInterval != lastInterval) {

            Evernote.getAppContext();
            if (null != account) {
                LoginInfo loginInfo = account.getAccountInfo().getLoginInfo();
                // The sync limit is reset only when this SessionInfo is the very object stored for
                // the account's login (an identity comparison).
                if (null != loginInfo && sessionInfo == loginSessions.get(loginInfo)) {
                    account.getSyncLimitHelper().reset();
                }
            }

            sessionInfo.incrementSessionCount();

            sessionInfo.setLastInterval(currentInterval);

            // Writes happen only when the interval changes, so repeated events within one interval
            // cause no preference writes.
            persistSessions();

        }
    }

    /**
     * The first event for a package creates its entry, and that event counts as a session. Errors
     * are logged and not thrown.
     */
    public void recordAppEvent(String appPackageName) {
        if (TextUtils.isEmpty(appPackageName)) {
            Log.e("EDAMUsage", "event() appPackageName is empty");
            return;
        }

        try {
            SessionInfo info = appSessions.get(appPackageName);
            if (info == null) {
                info = new SessionInfo();
                appSessions.put(appPackageName, info);
            }

            updateAppSession(info, appPackageName);

        } catch (Exception e) {
            Log.e("EDAMUsage", "", e);
        }
    }

    public int getAppSessionCount(String appPackageName) {
        if (TextUtils.isEmpty(appPackageName)) {
            Log.e("EDAMUsage", "getSessionCount() appPackageName is empty");
            return 0;
        }

        SessionInfo info = appSessions.get(appPackageName);

        return info != null ? info.getSessionCount2() : 0;
    }

    /**
     * Returns 0 both for a null login and for a login that has never been recorded.
     */
    public int getLoginSessionCount(LoginInfo info) {
        if (info == null) {
            Log.e("EDAMUsage", "getSessionCount() info=null");
            return 0;
        }

        SessionInfo rt = loginSessions.get(info);

        return rt != null ? rt.getSessionCount2() : 0;
    }


    /**
     * Because lastSessionTime is not persisted, this is false after a restart until a login event
     * is recorded. The test preference forces it to false.
     */
    public boolean shouldTriggerSessionCheck() {

        // true if a login session has been recorded today
        if (PrefKeys.TestPrefKeys.disableSessionCheck.getValue()) {
            return false;
        }

        return lastSessionTime >= DateUtil2.getStartOfToday();
    }

    /**
     * Must run before other methods persist anything, since prefs is null until then. On
     * migration, the order matters: load from the default file, switch prefs, write to the new
     * file, and only then remove the old key. Removing the key earlier would lose the data.
     */
    public void initPreferences(Context c) {

        // if sessions are stored in the default preferences, move them to the dedicated preferences
        SharedPreferences defPrefs = PreferenceManager.getDefaultSharedPreferences(c);
        if (defPrefs.contains("AndroidEDAMUsage")) {
            prefs = defPrefs;

            loadPersistedSessions();

            prefs = c.getSharedPreferences("EDAMUsage", Context.MODE_PRIVATE);

            // persist old sessions to new location
            persistSessions();

            defPrefs
                    .edit()
                    .remove("AndroidEDAMUsage")
                    .apply();

        } else {
            prefs = c.getSharedPreferences("EDAMUsage", Context.MODE_PRIVATE);

            loadPersistedSessions();
        }
    }

    /**
     * Each array entry is parsed in its own try block, so a bad entry skips only itself. A missing
     * Version or an unparseable root string leaves the maps as they were.
     */
    protected void loadPersistedSessions() {
        String usageInfoStr = prefs.getString("AndroidEDAMUsage", null);

        if (usageInfoStr != null) {
            JSONObject root;
            try {
                root = new JSONObject(usageInfoStr);

                try {
                    root.getInt("Version");

                } catch (JSONException e) {
                    // version is optional
                }

                // entries default to "login" if no type is defined
                JSONArray sessionInfos = root.getJSONArray("SessionInfos");
                if (sessionInfos != null) {
                    int len = sessionInfos.length();
                    for (int i = 0; i < len; i++) {
                        try {
                            JSONObject o = sessionInfos.getJSONObject(i);
                            if (o != null) {
                                String type;
                                try {
                                    type = o.getString("Type");
                                } catch (Exception e) {
                                    type = "Login";
                                }

                                // Any type other than "Login", including "App", goes to the app
                                // loader.
                                if (type.equals("Login")) {
                                    loadLoginSession(o);

                                } else {
                                    loadAppSession2(o);
                                }
                            }
                        } catch (Exception e) {
                            Log.e("EDAMUsage", "Error parsing session entry", e);
                        }
                    }

                } else {
                    Log.w("EDAMUsage", "load() - Session array is null");
                }

            } catch (Exception e) {
                Log.e("EDAMUsage", "load() - Error while loading persisted session data", e);

            }
        }
    }

    /**
     * lastSessionTime is updated on every call with a login, even when the interval has not
     * changed and no session is counted.
     */
    public void recordLoginActivity(Account2 account) {
        if (account == null)
            return;

        try {
            LoginInfo loginInfo = account.getAccountInfo().getLoginInfo();
            if (null == loginInfo) {
                return;
            }

            lastSessionTime = System.currentTimeMillis();

            SessionInfo info = loginSessions.get(loginInfo);
            if (info == null) {
                info = new SessionInfo();
                loginSessions.put(loginInfo, info);
            }

            updateSession(info, account, loginInfo.getUsername());

        } catch (Exception e) {
            Log.e("EDAMUsage", "", e);
        }
    }

    /**
     * When both maps are empty nothing is written, so a previously stored string is left in place.
     */
    protected void persistSessions() {
        if (loginSessions.isEmpty() && appSessions.isEmpty())
            return;

        try {
            JSONObject root = new JSONObject();
            // The output always includes Version 2. Entries are appended to the SessionInfos
            // array, login entries first, then app entries.
            root.put("Version", 2);

            root.put("SessionInfos", new JSONArray());

            // Iterates over copies of the entry sets, so the maps are not iterated directly while
            // the JSON is built. An entry that fails to serialize is logged and skipped.
            for (Map.Entry<LoginInfo, SessionInfo> entry : new HashSet<>(loginSessions.entrySet())) {
                try {
                    LoginInfo loginInfo = entry.getKey();
                    SessionInfo sessionInfo = entry.getValue();
                    if (loginInfo == null) {
                        Log.e("EDAMUsage", "loginInfo is null");
                        continue;
                    }
                    if (sessionInfo == null) {
                        Log.e("EDAMUsage", "sessionInfo is null");
                        continue;
                    }

                    JSONObject o = buildLoginJson(loginInfo, sessionInfo);

                    root.accumulate("SessionInfos", o);

                } catch (Exception e) {
                    Log.e("EDAMUsage", "persist() - Error while creating JSON for session - " + entry.getKey());
                }
            }

            for (Map.Entry<String, SessionInfo> entry : new HashSet<>(appSessions.entrySet())) {
                // A placeholder used in the error log if reading the key fails.
                String appPackageName = "?";
                try {
                    appPackageName = entry.getKey();
                    SessionInfo sessionInfo = entry.getValue();

                    if (TextUtils.isEmpty(appPackageName)) {
                        Log.e("EDAMUsage", "appPackageName is empty");
                        continue;
                    }

                    if (sessionInfo == null) {
                        Log.e("EDAMUsage", "sessionInfo is null");
                        continue;
                    }

                    JSONObject o = buildAppJson(appPackageName, sessionInfo);

                    root.accumulate("SessionInfos", o);

                } catch (Exception e) {
                    Log.e("EDAMUsage", "persist() - Error while creating JSON for session - " + appPackageName);
                }
            }

            // apply() writes asynchronously; the in-memory maps are already up to date.
            prefs
                    .edit()
                    .putString("AndroidEDAMUsage", root.toString())
                    .apply();

        } catch (Exception e) {
            Log.e("EDAMUsage", "Exception while persisting session info", e);
        }
    }

    /**
     * Sets the count to 0 but keeps the last interval, so a new event in the same 15-minute
     * interval still does not count.
     */
    public void resetLoginSession(LoginInfo info) {
        if (info == null) {
            Log.e("EDAMUsage", "reset() info=null");
            return;
        }

        SessionInfo linfo = loginSessions.get(info);
        if (linfo != null) {
            linfo.resetSessionCount();

            persistSessions();
        }
    }

    public void resetAppSession(String appPackageName) {
        if (TextUtils.isEmpty(appPackageName)) {
            Log.e("EDAMUsage", "reset() appPackageName is empty");
            return;
        }

        Log.d("EDAMUsage", "reset() app=" + appPackageName);

        SessionInfo linfo = appSessions.get(appPackageName);
        if (linfo != null) {
            linfo.resetSessionCount();

            persistSessions();
        }
    }

    /**
     * A mutable pair: a session count, and the index of the last 15-minute interval in which a
     * session was counted.
     */
    protected static class SessionInfo {
        private int sessionCount = 0;
        private long lastInterval = 0;

        public SessionInfo() {
            this(0, 0);
        }

        /**
         * intervalWhenSession is an interval index in 15-minute units, not a time in milliseconds.
         */
        public SessionInfo(int sessionCount, long intervalWhenSession) {
            this.sessionCount = sessionCount;
            lastInterval = intervalWhenSession;
        }

        public int getSessionCount2() {
            return sessionCount;
        }

        public long getLastInterval() {
            return lastInterval;
        }

        public void incrementSessionCount() {
            sessionCount++;
        }

        public void resetSessionCount() {
            sessionCount = 0;
        }

        public void setLastInterval(long intervalWhenSession) {
            lastInterval = intervalWhenSession;
        }
    }
}
