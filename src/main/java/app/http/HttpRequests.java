/*
 * Builds OkHttp request builders that always carry an X-Feature-Version header taken from
 * EdamHttpTransport, and optionally a URL, an auth cookie and a POST body. Each convenience method
 * hands off to createBuilderWithAuth, which adds the feature header last.
 */
package app.http;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.android.edam.EdamHttpTransport;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Factory for creating http requests with default settings.
 */
public class HttpRequests {

    /**
     * No URL is set, so the caller must call url() before build(), because OkHttp rejects a
     * request without one.
     */
    public static Request.Builder createBuilder() {
        return createBuilderForUrl(null);
    }

    public static Request.Builder createBuilderForUrl(String url) {
        return createBuilderWithAuth(url, null);
    }

    public static Request.Builder createBuilderWithAuth(String url, String authToken) {
        final Request.Builder builder = new Request.Builder();
        if (!TextUtils.isEmpty(url)) {
            builder.url(url);
        }
        if (!TextUtils.isEmpty(authToken)) {
            builder.addHeader("Cookie", "auth=" + authToken);
        }
        addFeatureVersionHeader(builder);
        return builder;
    }

    /**
     * addHeader appends rather than replaces, so calling this on a builder made by this class adds
     * a second X-Feature-Version header.
     */
    public static Request.Builder addFeatureVersionHeader(@NonNull Request.Builder builder) {
        builder.addHeader("X-Feature-Version", EdamHttpTransport.getFeatureVersion());
        return builder;
    }

    /**
     * A null body leaves the builder on OkHttp's default GET method.
     */
    public static Request.Builder createBuilderWithBody(String url, String authToken, final RequestBody body) {
        final Request.Builder builder = createBuilderWithAuth(url, authToken);
        if (body != null) {
            builder.post(body);
        }
        return builder;
    }
}
