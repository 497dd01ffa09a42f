/*
 * Builds user-agent strings from fixed tags, the app revision, the default locale and device data.
 * The interceptor replaces the User-Agent header on each request with the string computed when it
 * was created. getUserAgent caches the string per non-empty API name in a static map, so later
 * locale changes are not reflected for that name. buildUserAgent builds a shorter form and does
 * not cache it.
 */
package app.net.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.config.AppConfig;
import com.evernote.Evernote;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import logging2.TagLogger;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Interceptor to override HTTP remote user agent string.
 */
public class UserAgentInterceptor implements Interceptor {
    protected static final TagLogger LOG = TagLogger.forTag(UserAgentInterceptor.class.getSimpleName());

    private static Map<String, String> userAgentCache = new HashMap<String, String>();

    public static String buildUserAgent() {
        Context context = Evernote.getAppContext();

        // Unlike getUserAgent, this form has no API or product name and ends after the platform
        // version, without the model, SDK level or EDAMVersion part.
        String userAgent = "YXBJ " + getPlatform() + " " + getAppTag() + "/" + AppConfig.getInstance(context).getReleaseProperty(AppConfig.ReleaseProperty.REVISION);
        try {
            userAgent += ".2026248";
        } catch (Exception e) {
        }

        Locale locale = Locale.getDefault();
        if (locale == null) {
            userAgent = userAgent + " (" + java.util.Locale.US + ");";
        } else {
            userAgent = userAgent + " (" + locale.toString() + ");" + " ";
        }
        userAgent = userAgent + getPlatform() + "/" + android.os.Build.VERSION.RELEASE + "; ";

        return userAgent;
    }


    public static String getDefaultUserAgent() {
        return getUserAgent("YXBJ");
    }

    public static String getUserAgent(String apiName) {
        // A null or empty API name is never cached, so each such call rebuilds the string.
        if (!TextUtils.isEmpty(apiName) && userAgentCache.containsKey(apiName)) {
            return userAgentCache.get(apiName);
        }
        // Load the application's context from the static delegate
        Context context = Evernote.getAppContext();

        // Shape for apiName "X": "X Scanner Android New/" + revision + the fixed suffix + "
        // (en_US); Android/<release>; <model>/<sdk>; EDAMVersion=V2;".
        String userAgent = apiName + " " + getProductName() + " " + getPlatform() + " " + getAppTag() + "/" + AppConfig.getInstance(context).getReleaseProperty(AppConfig.ReleaseProperty.REVISION);
        try {
            userAgent += ".2026248";
        } catch (Exception e) {
        }

        Locale locale = Locale.getDefault();
        if (locale == null) {
            userAgent = userAgent + " (" + java.util.Locale.US + ");";
        } else {
            userAgent = userAgent + " (" + locale.toString() + ");" + " ";
        }
        userAgent = userAgent + getPlatform() + "/" + android.os.Build.VERSION.RELEASE + "; ";

        userAgent = userAgent + android.os.Build.MODEL + "/" + android.os.Build.VERSION.SDK_INT + "; ";
        userAgent = userAgent + "EDAMVersion=V2;";

        if (!TextUtils.isEmpty(apiName))
            userAgentCache.put(apiName, userAgent);

        return userAgent;
    }

    private static String getPlatform() {
        return "Android";
    }

    private static String getProductName() {
        return "Scanner";
    }

    private static String getAppTag() {
        return "New";
    }

    private final String userAgent;

    /**
     * The header value is fixed per instance. HttpClients creates one shared instance when it
     * loads, so all its clients send the default string as it was then.
     */
    public UserAgentInterceptor() {
        userAgent = getDefaultUserAgent();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        // Removing before adding leaves exactly one User-Agent, because addHeader alone would
        // append a second value beside an existing one.
        Request replaced = original.newBuilder()
                .removeHeader("User-Agent")
                .addHeader("User-Agent", userAgent)
                .build();
        return chain.proceed(replaced);
    }
}
