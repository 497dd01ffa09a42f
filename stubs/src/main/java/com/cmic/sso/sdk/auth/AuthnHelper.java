// Stands for the carrier one-tap sign-in SDK's com.cmic.sso.sdk.auth.AuthnHelper, which cannot be had:
// no carrier is found (operatorType 0), so one-tap sign-in is never offered.
package com.cmic.sso.sdk.auth;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthnHelper {
    /** The SDK's result code for "no carrier network found". */
    private static final String NO_CARRIER = "200010";

    private static AuthnHelper sInstance;

    private AuthnHelper() {
    }

    public static synchronized AuthnHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AuthnHelper();
        }
        return sInstance;
    }

    public static void setDebugMode(boolean debug) {
    }

    public JSONObject getNetworkType(Context context) {
        JSONObject result = new JSONObject();
        try {
            result.put("operatorType", 0);
            result.put("networkType", 0);
        } catch (JSONException e) {
            // put never fails for these keys and values.
        }
        return result;
    }

    public void getPhoneInfo(String appId, String appKey, TokenListener listener, int requestCode) {
        JSONObject result = new JSONObject();
        try {
            result.put("resultCode", NO_CARRIER);
            result.put("desc", "no carrier network");
        } catch (JSONException e) {
            // put never fails for these keys and values.
        }
        listener.onGetTokenComplete(requestCode, result);
    }
}
