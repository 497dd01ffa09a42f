/*
 * Decides whether the active account is a new user, first from a per-user stored flag and
 * otherwise by asking the account's service host. A stored false short-circuits through
 * onFreshmanStatus. A server answer is written back to the same preferences and reported through
 * onFreshmanChecked, so once the server says false later calls skip the request. The prefs field
 * is set on each call and read later inside the asynchronous callback.
 */
package app.user;

import android.content.SharedPreferences;
import android.text.TextUtils;

import callback.ResponseCallback;

import com.evernote.PreferenceStore;
import com.evernote.util.ServiceLocator;

import http.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class FreshmanChecker {

    private SharedPreferences prefs;

    public void checkFreshman(FreshmanListener listener) {
        String auth = "";
        try {
            auth = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getAuthToken();
        } catch (Exception e) {
            // falls back to an empty token
        }

        // The file name appends the user id, so each account keeps its own flag; a missing flag
        // defaults to true, which sends a first-time user to the server.
        prefs = PreferenceStore.getNamedPreferences("pref_freshman_checker" + ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getUserId());
        boolean isFreshmanLocalRecord = prefs.getBoolean("pref_key_is_freshman", true);

        // once stored as not freshman, the server is not asked again
        if (!isFreshmanLocalRecord){
            if (listener != null) {
                listener.onFreshmanStatus(false);
            }
            return;
        }

        String host = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getServiceUrl();
        // With no service URL the method returns without notifying the listener at all.
        if (TextUtils.isEmpty(host)) return;
        HttpClient.getInstance().get().url(host.concat("/third/discovery/client/restful/public/blog-user/freshman"))
                .addHeader("auth",auth)
                .execute(new ResponseCallback() {
                    @Override
                    public void onSuccess(int statusCode, String body) {
                        JSONObject respJObj = null;
                        try {
                            respJObj = new JSONObject(body);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (respJObj == null) return;
                        // optBoolean yields false when the key is absent or not a boolean, which
                        // stores false and stops later requests.
                        boolean isFreshman = respJObj.optBoolean("isFreshman");
                        prefs.edit().putBoolean("pref_key_is_freshman", isFreshman).apply();
                        if (listener != null) {
                            listener.onFreshmanChecked(isFreshman);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String message) {
                        if (listener != null) {
                            listener.onCheckFailed();
                        }
                    }
                });

    }

    public interface FreshmanListener {
        void onFreshmanChecked(boolean isFreshman);

        void onFreshmanStatus(boolean isFreshman);

        void onCheckFailed();
    }
}
