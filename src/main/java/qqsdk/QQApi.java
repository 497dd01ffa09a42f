package qqsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Entry point to the QQ messaging app: share and login requests. The vendor's SDK is not part of
 * this build, so requests answer with an error instead of reaching the app.
 */
public class QQApi {

    /** Package name of the QQ app. */
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    /** Error code reported for every request while the vendor's SDK is missing. */
    public static final int ERROR_SDK_UNAVAILABLE = -6;

    private final String appId;
    private final Context context;
    private final String authority;

    private QQApi(String appId, Context context, String authority) {
        this.appId = appId;
        this.context = context.getApplicationContext();
        this.authority = authority;
    }

    public static QQApi createInstance(String appId, Context context) {
        return new QQApi(appId, context, null);
    }

    /**
     * @param authority the file provider authority used to hand files to the app
     */
    public static QQApi createInstance(String appId, Context context, String authority) {
        return new QQApi(appId, context, authority);
    }

    public String getAppId() {
        return appId;
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void shareToQQ(Activity activity, Bundle params, QQUiListener listener) {
        unavailable(listener);
    }

    public void login(Activity activity, String scope, QQUiListener listener) {
        unavailable(listener);
    }

    /**
     * Hands a result the app sent back to the listener; returns whether the intent held one.
     */
    public static boolean handleResultData(Intent data, QQUiListener listener) {
        return false;
    }

    private static void unavailable(QQUiListener listener) {
        if (listener != null) {
            listener.onError(new QQUiError(ERROR_SDK_UNAVAILABLE, "QQ SDK is not available", null));
        }
    }
}
