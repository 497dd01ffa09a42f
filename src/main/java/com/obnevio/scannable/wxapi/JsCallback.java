/*
 * Receives JSON results or error messages, closes its page, and supplies a Context.
 */
package com.obnevio.scannable.wxapi;

import android.content.Context;

import org.json.JSONObject;

public interface JsCallback {

    void handleJson(JSONObject json);

    void onError(String message);

    void finishPage();

    Context getContext();

}
