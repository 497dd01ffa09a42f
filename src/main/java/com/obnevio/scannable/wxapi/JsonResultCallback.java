/*
 * Callback that receives the JSON reply of a finished WeChat request.
 */
package com.obnevio.scannable.wxapi;

import org.json.JSONObject;

public interface JsonResultCallback {
    void onResult(JSONObject result);
}
