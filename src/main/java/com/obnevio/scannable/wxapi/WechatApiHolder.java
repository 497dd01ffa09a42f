/*
 * Keeps one lazily created, registered WeChat SDK handle for the whole process and checks whether
 * the WeChat app is present. The login presenter asks getApi for the handle before sending auth
 * requests, and initApi creates it ahead of time.
 */
package com.obnevio.scannable.wxapi;

import android.content.Context;

import com.evernote.Evernote;
import com.evernote.ui.helper.AppHelper;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatApiHolder {
    private static IWXAPI api;

    public static boolean isWechatInstalled(IWXAPI wxApi, Context context) {
        boolean isWXAppInstalled = wxApi.isWXAppInstalled();
        // Trusts the SDK when it reports the app installed, and otherwise falls back to a package
        // lookup, so either check succeeding counts as installed.
        return !isWXAppInstalled ? AppHelper.isAppInstalled(context, "com.tencent.mm") : isWXAppInstalled;
    }

    public static IWXAPI getApi() {
        // The first call creates the handle with the application context and registers it once,
        // and later calls reuse that same instance.
        if (api == null) {
            api = WXAPIFactory.createWXAPI(Evernote.getAppContext(), "YOUR_WECHAT_APP_ID");
            api.registerApp("YOUR_WECHAT_APP_ID");
        }
        return api;
    }

    public static void initApi() {
        getApi();
    }
}
