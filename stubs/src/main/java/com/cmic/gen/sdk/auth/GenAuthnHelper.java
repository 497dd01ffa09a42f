// Stands for the carrier one-tap sign-in SDK's com.cmic.gen.sdk.auth.GenAuthnHelper, which cannot be
// had: no carrier is found (operatortype 0), so one-tap sign-in is never offered.
package com.cmic.gen.sdk.auth;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class GenAuthnHelper {
    private static GenAuthnHelper sInstance;

    private GenAuthnHelper() {
    }

    public static synchronized GenAuthnHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GenAuthnHelper();
        }
        return sInstance;
    }

    public JSONObject getNetworkType(Context context) {
        JSONObject result = new JSONObject();
        try {
            result.put("operatortype", 0);
            result.put("networktype", 0);
        } catch (JSONException e) {
            // put never fails for these keys and values.
        }
        return result;
    }
}
