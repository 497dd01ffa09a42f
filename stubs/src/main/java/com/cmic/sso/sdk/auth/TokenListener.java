// Stands for the carrier one-tap sign-in SDK's com.cmic.sso.sdk.auth.TokenListener (cannot be had).
package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

public interface TokenListener {
    void onGetTokenComplete(int requestCode, JSONObject response);
}
