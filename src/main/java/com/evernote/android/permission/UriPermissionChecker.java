/*
 * Decides whether the app is denied access to a Uri, a File, or the Uris an Intent carries. A Uri
 * already granted to the caller or the app passes at once. File paths are judged by where they sit
 * relative to the app's package-named cache ancestors, and other Uris by trying to open them.
 */
package com.evernote.android.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public final class UriPermissionChecker {

    /**
     * Walks up from the external cache dir to the nearest ancestor named after the package, so
     * .../Android/data/<package>/cache gives .../Android/data/<package>; null when there is no
     * external cache dir or no such ancestor.
     */
    private static File findExternalCacheDir(Context context) {
        File file = context.getExternalCacheDir();
        return findAncestorNamed(file, context.getPackageName());
    }

    private static File findInternalCacheDir(Context context) {
        File file = context.getCacheDir();
        return findAncestorNamed(file, context.getPackageName());
    }

    private static File findAncestorNamed(File file, String name) {
        for (File f = file; f != null; f = f.getParentFile()) {
            if (name.equals(f.getName())) {
                return f;
            }
        }
        return null;
    }

    /**
     * Compares canonical paths and requires the remainder to be empty or to start with "/", so
     * /x/com.app is not a parent of /x/com.apple/f. An IOException counts as not under.
     */
    private static boolean isPathUnder(File parent, String path) {
        String parentPath;
        String childPath;
        try {
            parentPath = parent.getCanonicalPath();
            childPath = new File(path).getCanonicalPath();
        } catch (IOException e) {
            return false;
        }
        if (!childPath.startsWith(parentPath)) {
            return false;
        }
        String remainder = childPath.substring(parentPath.length());
        return TextUtils.isEmpty(remainder) || remainder.startsWith("/");
    }

    /**
     * Returns true only when opening throws SecurityException; a successful open or any other
     * failure gives false, and an opened stream is closed.
     */
    private static boolean canOpenUri(Context context, Uri uri) {
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            return false;
        } catch (SecurityException e) {
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static boolean isUriAccessDenied(Context context, Uri uri, int flags) {
        if (uri == null) return false;

        if (context.checkCallingOrSelfUriPermission(uri, flags) != PackageManager.PERMISSION_GRANTED) {

            String scheme = uri.getScheme();
            // A file Uri, or a bare path with no scheme, is checked as a local path when it has no
            // host; anything else is probed by opening it.
            if (scheme == null || "file".equals(scheme)) {
                if (TextUtils.isEmpty(uri.getHost())) {
                    return isPathAccessDenied(context, uri.getPath());
                } else {
                    return canOpenUri(context, uri);
                }
            } else {
                return canOpenUri(context, uri);
            }

        } else {
            return false;
        }
    }

    public static boolean isFileAccessDenied(Context context, File file) {
        if (file == null) return false;
        return isPathAccessDenied(context, file.getAbsolutePath());
    }

    /**
     * Returns true when the data Uri or any EXTRA_STREAM Uri is denied. A single-Uri extra is
     * tried first, and when one is present the list form is not checked. Extras of an unexpected
     * type are swallowed and count as not denied.
     */
    public static boolean hasIntentUriPermission(Context context, Intent intent, int flags) {
        if (intent == null) return false;

        Uri data = intent.getData();
        if (data != null && isUriAccessDenied(context, data, flags)) {
            return true;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            return false;
        }
        if (!extras.containsKey(Intent.EXTRA_STREAM)) {
            return false;
        }

        try {
            Uri stream = extras.getParcelable(Intent.EXTRA_STREAM);
            if (stream != null) {
                return isUriAccessDenied(context, stream, flags);
            }
        } catch (Exception wrongType) {
        }

        try {
            ArrayList<Uri> streams = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
            if (streams != null && !streams.isEmpty()) {
                for (Uri uri : streams) {
                    if (isUriAccessDenied(context, uri, flags)) {
                        return true;
                    }
                }
            }
        } catch (Exception wrongType) {
        }

        return false;
    }

    /**
     * Relative paths are never denied. Anything under the internal package directory is allowed;
     * otherwise a path outside the external package directory is denied, and when no external
     * directory is found the path is allowed.
     */
    public static boolean isPathAccessDenied(Context context, String path) {
        if (path == null) return false;
        if (!path.startsWith("/")) {
            return false;
        }

        File internalDir = findInternalCacheDir(context);
        if (internalDir != null && isPathUnder(internalDir, path)) {
            return false;
        }

        File externalDir = findExternalCacheDir(context);
        if (externalDir != null && !isPathUnder(externalDir, path)) {
            return true;
        }

        return false;
    }
}
