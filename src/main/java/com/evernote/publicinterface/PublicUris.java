package com.evernote.publicinterface;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Conversions of the app's public URIs.
 */
public final class PublicUris {

    private PublicUris() {
    }

    /**
     * Turns a public URI of the form {@code scannable://notes/<guid>/...} into the matching content
     * URI {@code content://<authority>/notes/<guid>/...}; any other URI is returned as it is.
     */
    public static Uri toContentUri(Uri uri) {
        if (uri == null || !TextUtils.equals(uri.getScheme(), ScannableUris.scannableUri.getScheme())) {
            return uri;
        }
        Uri.Builder builder = ScannableUris.contentUri.buildUpon();
        if (!TextUtils.isEmpty(uri.getAuthority())) {
            builder.appendEncodedPath(uri.getEncodedAuthority());
        }
        String path = uri.getEncodedPath();
        if (!TextUtils.isEmpty(path)) {
            builder.appendEncodedPath(path.startsWith("/") ? path.substring(1) : path);
        }
        return builder.encodedQuery(uri.getEncodedQuery()).build();
    }
}
