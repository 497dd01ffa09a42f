package com.evernote.util;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.autofill.AutofillManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Typed access to Context.getSystemService. Callers pass whatever context they hold; the services
 * that outlive an activity are taken from the application context.
 */
public final class SystemServices {

    private SystemServices() {
    }

    @NonNull
    public static LayoutInflater getLayoutInflater(@NonNull Context context) {
        // Not the application context: the inflater must keep the caller's theme.
        return LayoutInflater.from(context);
    }

    public static NotificationManager getNotificationManager(@NonNull Context context) {
        return (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationManager notificationManager(@NonNull Context context) {
        return getNotificationManager(context);
    }

    public static WindowManager getWindowManager(@NonNull Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static WindowManager windowManager(@NonNull Context context) {
        return getWindowManager(context);
    }

    public static LocationManager getLocationManager(@NonNull Context context) {
        return (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static InputMethodManager getInputMethodBridge(@NonNull Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static InputMethodManager inputMethodBridge(@NonNull Context context) {
        return getInputMethodBridge(context);
    }

    public static InputMethodManager inputMethodManager(@NonNull Context context) {
        return getInputMethodBridge(context);
    }

    public static InputMethodManager getInputManager(@NonNull Context context) {
        return getInputMethodBridge(context);
    }

    public static InputMethodManager keyboard(@NonNull Context context) {
        return getInputMethodBridge(context);
    }

    public static AudioManager getAudioManager(@NonNull Context context) {
        return (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    @Nullable
    public static ClipboardManager getClipboardManager(@NonNull Context context) {
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Nullable
    public static ClipboardManager getClipboard(@NonNull Context context) {
        return getClipboardManager(context);
    }

    @Nullable
    public static ClipboardManager clipboard(@NonNull Context context) {
        return getClipboardManager(context);
    }

    public static TelephonyManager getTelephonyManager(@NonNull Context context) {
        return (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Null before Android 8, which has no autofill.
     */
    @Nullable
    public static AutofillManager getAutofillManager(@NonNull Context context) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            return null;
        }
        return context.getSystemService(AutofillManager.class);
    }

    public static SearchManager getSearchManager(@NonNull Context context) {
        return (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
    }

    public static KeyguardManager getKeyguardManager(@NonNull Context context) {
        return (KeyguardManager) context.getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
    }

    public static ConnectivityManager getConnectivityManager(@NonNull Context context) {
        return (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static ConnectivityManager connectivity(@NonNull Context context) {
        return getConnectivityManager(context);
    }
}
