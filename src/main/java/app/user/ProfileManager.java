/*
 * Holds the current user's profile in a process-wide singleton backed by default preferences. Each
 * getter reads the in-memory copy once one has been saved and falls back to the stored preference
 * before that, so values survive restarts. requestProfile fetches the profile from the account's
 * service host, maps its userProfile object with Gson and passes it to saveUserInfo, which caches
 * it and persists fields that carry values; setBlogUser feeds the same path. An optional listener
 * hears the avatar URL after a fetch.
 */
package app.user;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import callback.ResponseCallback;

import com.evernote.PreferenceStore;
import com.evernote.util.ServiceLocator;
import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.model.BlogUser;
import com.obnevio.discoveryinxiang.model.CommonUserInfo;

import http.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileManager {
    private ProfileManager(){
    }

    public static ProfileManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Null until saveUserInfo runs; once set, every getter reads from it instead of preferences,
     * even for fields that are empty in it.
     */
    private CommonUserInfo cachedUserInfo;
    private AvatarListener avatarListener;

    /**
     * True only when the active or default account is marked active and is not expired.
     */
    public static boolean isLoggedInUser() {
        return ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().isActive()
                && !ServiceLocator.accountManager().getActiveOrDefault().isExpired();
    }

    public String getAvatarUrl() {
        if (cachedUserInfo == null) {
            return PreferenceStore.getDefaultPreferences().getString("pref_key_profile_avatar_url", "");
        }
        return cachedUserInfo.avatarUrl;
    }

    public String getBackgroundUrl() {
        if (cachedUserInfo == null) {
            return PreferenceStore.getDefaultPreferences().getString("pref_key_profile_bg_url", "");
        }
        return cachedUserInfo.backgroundImageUrl;
    }

    /**
     * Assembles a new object through the getters, so each field follows the same
     * cache-or-preferences rule and the caller gets an object it may change freely.
     */
    public CommonUserInfo getUserInfo() {
        CommonUserInfo userInfo = new CommonUserInfo();
        userInfo.avatarUrl = getAvatarUrl();
        userInfo.nickname = getNickname();
        userInfo.userId = getUserId();
        userInfo.backgroundImageUrl = getBackgroundUrl();
        userInfo.introduction = getIntroduction();
        userInfo.registerTime = getRegisterTime();
        return userInfo;
    }

    public String getIntroduction() {
        if (cachedUserInfo == null) {
            return PreferenceStore.getDefaultPreferences().getString("pref_key_profile_intro", "");
        }
        return cachedUserInfo.introduction;
    }

    public String getNickname() {
        if (cachedUserInfo == null) {
            return PreferenceStore.getDefaultPreferences().getString("pref_key_profile_nickname", "");
        }
        return cachedUserInfo.nickname;
    }

    public long getRegisterTime() {
        if (cachedUserInfo == null) {
            return PreferenceStore.getDefaultPreferences().getLong("pref_key_profile_register_time", 0);
        }
        return cachedUserInfo.registerTime;
    }

    public int getUserId() {
        if (cachedUserInfo == null) {
            return PreferenceStore.getDefaultPreferences().getInt("pref_key_profile_uid", 0);
        }
        return cachedUserInfo.userId;
    }


    public void requestProfile() {
        String auth = "";
        try {
            auth = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getAuthToken();
        } catch (Exception e) {
            // falls back to an empty token
        }
        HttpClient.getInstance()
                .get().addHeader("auth", auth)
                .url(ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getServiceUrl() + "/third/profile/public/restful/public-user-profile")
                .execute(new ResponseCallback() {
                    @Override
                    public void onSuccess(int statusCode, String body) {
                        Log.d("requestPersonalInfo", "success statusCode = " + statusCode);
                        JSONObject userProfile = null;
                        try {
                            userProfile = new JSONObject(body);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (userProfile == null) {
                            return;
                        }
                        // Only the nested userProfile object is mapped; a body that is not JSON or
                        // lacks that object leaves cache, preferences and listener untouched.
                        JSONObject profileJson = userProfile.optJSONObject("userProfile");
                        if (profileJson == null) {
                            return;
                        }
                        CommonUserInfo userInfo = new Gson().fromJson(profileJson.toString(), CommonUserInfo.class);
                        saveUserInfo(userInfo);
                        // The listener gets the fetched avatar URL even when it is empty, though
                        // saveUserInfo skips storing an empty one.
                        if (avatarListener != null){
                            avatarListener.onAvatarLoaded(userInfo.avatarUrl);
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, String message) {
                        Log.d("requestPersonalInfo", message);
                    }
                });
    }

    /**
     * Replaces the cache outright, then persists each field only if it carries a value, so
     * preferences keep older values for fields the new object leaves blank while the cache holds
     * the blanks. Synchronized on the singleton, so concurrent saves run one at a time.
     */
    public synchronized void saveUserInfo(CommonUserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        this.cachedUserInfo = userInfo;
        SharedPreferences preferences = PreferenceStore.getDefaultPreferences();

        // A zero id, like a zero register time below, is treated as missing and not stored.
        if (userInfo.userId != 0) {
            preferences.edit().putInt("pref_key_profile_uid", userInfo.userId).apply();
        }
        if (!TextUtils.isEmpty(userInfo.nickname)) {
            preferences.edit().putString("pref_key_profile_nickname", userInfo.nickname).apply();
        }

        // Introduction is written whenever non-null, so an empty string clears a stored one,
        // unlike nickname and the URLs, which need non-empty text.
        if (userInfo.introduction != null) {
            preferences.edit().putString("pref_key_profile_intro", userInfo.introduction).apply();
        }

        if (!TextUtils.isEmpty(userInfo.avatarUrl)) {
            preferences.edit().putString("pref_key_profile_avatar_url", userInfo.avatarUrl).apply();
        }
        if (!TextUtils.isEmpty(userInfo.backgroundImageUrl)) {
            preferences.edit().putString("pref_key_profile_bg_url", userInfo.backgroundImageUrl).apply();
        }
        if (userInfo.registerTime != 0) {
            preferences.edit().putLong("pref_key_profile_register_time", userInfo.registerTime).apply();
        }
    }

    /**
     * Stores the signed-in user's own blog user as the profile. A blog user has no register time,
     * so the known one is kept.
     */
    public void setBlogUser(BlogUser blogUser) {
        if (blogUser == null) {
            return;
        }
        CommonUserInfo userInfo = new CommonUserInfo();
        userInfo.userId = blogUser.userId;
        userInfo.nickname = blogUser.nickname;
        userInfo.avatarUrl = blogUser.avatarUrl;
        userInfo.backgroundImageUrl = blogUser.backgroundImageUrl;
        userInfo.introduction = blogUser.introduction;
        // getRegisterTime reads the cache first, so an earlier saved time carries over into the
        // new object.
        userInfo.registerTime = getRegisterTime();
        saveUserInfo(userInfo);
    }

    /**
     * Counts go straight to preferences and bypass the cached profile.
     */
    public void setPublishedNoteCount(long count) {
        PreferenceStore.getDefaultPreferences().edit().putLong("pref_key_published_note_counts", count).apply();
    }

    public void setSavedNoteCount(long count) {
        PreferenceStore.getDefaultPreferences().edit().putLong("pref_key_saved_note_counts", count).apply();
    }

    /**
     * Only one listener is kept; a new one replaces the previous and null removes it.
     */
    public void setAvatarListener(AvatarListener listener) {
        this.avatarListener = listener;
    }


    /**
     * The holder creates the instance when the holder class is first initialized, which the JVM
     * does once, so getInstance needs no locking.
     */
    public static class SingletonHolder {
        private static ProfileManager instance = new ProfileManager();
    }


    public interface AvatarListener {
        void onAvatarLoaded(String url);
    }
}
