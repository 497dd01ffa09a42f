package com.evernote.ui.helper;

import android.app.Activity;
import android.net.Uri;

import com.evernote.publicinterface.PublicUris;
import com.evernote.publicinterface.ScannableUris;

import java.util.List;

/**
 * Small UI helpers shared by the editor and the camera screens.
 */
public final class UiHelper {

    private UiHelper() {
    }

    /**
     * The display density (1.0 at mdpi).
     */
    public static float getDensity() {
        return AppHelper.getDisplayDensity();
    }

    /**
     * True for a note resource URI, public or content form: {@code notes/<guid>/resources/<hash>}
     * or the same under {@code linkednotes}. The note guid is path segment 1 of its content URI.
     */
    public static boolean isNoteResourceUri(Uri uri) {
        Uri contentUri = PublicUris.toContentUri(uri);
        if (contentUri == null
                || !ScannableUris.contentUri.getAuthority().equals(contentUri.getAuthority())) {
            return false;
        }
        List<String> segments = contentUri.getPathSegments();
        return segments.size() >= 4
                && ("notes".equals(segments.get(0)) || "linkednotes".equals(segments.get(0)))
                && "resources".equals(segments.get(2));
    }

    /**
     * Opens the sign-in screen, tagged with where it was asked for; a signed-in user gets a toast.
     */
    public static void launchSignIn(Activity activity, String source) {
        AppHelper.launchLoginOrToast(activity, source);
    }
}
