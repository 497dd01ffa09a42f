/*
 * Static helpers shared across the Android UI: screen and density conversions, delayed keyboard
 * focus on text fields, temporary file and URI creation inside app storage, URI type checks, login
 * gating, device-account email lists, password and username checks, and upload-quota arithmetic.
 * Density values are read lazily into static caches, where 0 means not yet read, and every dp, sp
 * and px conversion goes through those caches. Keyboard focus requests share one static pending
 * runnable plus a view tag on the target field, and both are cleared under a lock on that field.
 * The shorter isLoggedInOrLaunchLogin overloads fill in defaults and funnel into the
 * seven-argument Activity version; the Fragment version repeats the same steps.
 */
package com.evernote.ui.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.AbstractWindowedCursor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannedString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.cmic.gen.sdk.auth.GenAuthnHelper;
import com.evernote.Evernote;
import com.evernote.EvernoteComponent;
import com.evernote.PrefKeys;
import com.evernote.PreferenceStore;
import app.contact.HexUtils;
import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.AccountUtils;
import com.evernote.client.BootstrapSession;
import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.SplitTestManager;
import com.evernote.client.tracker.Tracker;
import com.evernote.constants.ServiceUrls;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.ui.WebActivity;
import com.evernote.ui.landing.AppUpdateActivity;
import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.util.DateUtil2;
import com.evernote.util.FileUtils2;
import com.evernote.util.MimeResolver;
import com.evernote.util.ServiceLocator;
import com.evernote.util.StringUtils;
import com.evernote.util.SystemServices;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtils;
import com.google.android.gms.iid.InstanceID;
import com.obnevio.scannable.cmicsso.QuickLoginActivity;

import app.account.AccountsHelper;
import app.component.ComponentFinder;
import config.ConfigManager;
import errors.ViewNotReadyException;
import app.sharing.SharingUriResolver;
import app.notes.NoteLinkUtils;
import logging2.TagLogger;
import messages.AppMessages;
import api.auth.BootstrapInfo;
import com.evernote.R;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;
import java.util.Vector;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Every member is static. The only mutable state is the process-wide caches and the pending focus
 * task declared below.
 */
public class AppHelper {
    /**
     * The most recently scheduled setKeyboardFocus runnable, shared by all fields. It is cleared
     * either by the runnable when it finishes or by cancelPendingFocus, and both do so while
     * holding the field's lock.
     */
    protected static Runnable keyboardFocusTask;
    /**
     * Decoded on the first setTaskDescription call and reused by every later call, so the bitmap
     * is decoded only once per process.
     */
    private static Bitmap taskIcon;
    protected static final TagLogger log = TagLogger.forClass(AppHelper.class);
    /**
     * A shared no-op instance for callers that need a non-null Runnable.
     */
    public static final Runnable EMPTY_RUNNABLE = new Runnable() {
        @Override
        public void run() {}
    };
    /**
     * Both density caches use 0 to mean "not yet read" and are filled from the system display
     * metrics on first use.
     */
    private static float scaledDensity = 0.0F;
    private static float density = 0.0F;
    /**
     * The color passed with every task description built in setTaskDescription.
     */
    private static int taskColor = -16734163;

    /**
     * Reads the density once and caches it. If the metrics report 0, the cache stays 0 and the
     * next call reads again. Development builds throw instead of returning 0, because pxToDp
     * divides by this value.
     */
    public static float getDisplayDensity() {
        if (density == 0.0F) {
            density = getDisplayMetrics().density;
        }
        if (density == 0.0F && ServiceLocator.features().isDevelopmentBuild()) {
            throw new RuntimeException("getDisplayDensity - no density found; this shouldn't happen");
        }
        return density;
    }

    /**
     * Only the save-note-done action is handled; any other action returns without effect. The
     * account must be recoverable from the extras, otherwise the method logs a warning and stops
     * before reading any other extra.
     */
    public static void parseSyncStatus(Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras();
        Account2 account = ServiceLocator.accountManager().getAccountFromBundle(extras);
        if (account == null) {
            log.warn("parseSyncStatus()::accInfo is null");
            return;
        }
        if ("com.obnevio.scannable.action.SAVE_NOTE_DONE".equals(action)) {
            boolean tagsChanged = extras.getBoolean("EXTRA_TAGS_CHANGED");
            int noteType = extras.getInt("note_type");
            // note types 1, 3 and 4 set both flags
            boolean specialType = noteType == 1 || noteType == 3 || noteType == 4;
            // The tag-changed flag from the extras and the note-type flag are passed on to the
            // background counts refresh. All other flags are false.
            Evernote.updateCountsInThread(account, false, specialType, specialType, tagsChanged, false, false);
        }
    }

    public static int getScreenHeightPixels() {
        return getDisplayMetrics().heightPixels;
    }

    /**
     * Picks the resource-file directory or the temp directory. Any exception is logged and turned
     * into null, and every caller treats a null or empty result as failure.
     */
    private static String pathForFile(boolean useStorageDir) {
        try {
            if (useStorageDir) {
                return ServiceLocator.file().getResourceFilePath(0, true);
            }
            return ServiceLocator.file().getTempDirectory();
        } catch (Exception e) {
            log.error("pathForFile", e);
            return null;
        }
    }

    /**
     * Uses the global system Resources rather than an activity's resources, so no Context is
     * needed.
     */
    public static DisplayMetrics getDisplayMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    /**
     * Strips only '\n' characters from the end. For example, "Hi\n\n" becomes "Hi", and a sequence
     * made only of newlines becomes empty.
     */
    private static CharSequence trimTrailingNewlines(@NonNull CharSequence sequence) {
        while (sequence.length() > 0 && sequence.charAt(sequence.length() - 1) == '\n') {
            sequence = sequence.subSequence(0, sequence.length() - 1);
        }
        return sequence;
    }

    public static int getScreenWidthPixels() {
        return getDisplayMetrics().widthPixels;
    }

    /**
     * The longer side of the screen in pixels, so a thumbnail of that width fits either orientation.
     */
    public static int getMaxDisplayDimension() {
        return Math.max(getScreenWidthPixels(), getScreenHeightPixels());
    }

    /**
     * Height in pixels of the activity's window content (0 before its first layout pass).
     */
    public static int getActivityHeight(Activity activity) {
        return activity.getWindow().getDecorView().getHeight();
    }

    /**
     * Logs, then ends the process through the process service.
     */
    public static void restartEvernote(Activity activity) {
        log.info("restartEvernote()");
        ServiceLocator.evernoteProcess().terminate();
    }

    /**
     * Uses integer division, so sizes are truncated: 1536 gives "1 Kb", and 5,000,000 gives
     * 5,000,000 / 1,048,576 = 4, so "4 Mb". Negative sizes return null.
     */
    public static String getFriendlySize2(long size) {
        String result = null;
        if (size < 0L) {
            return null;
        }
        try {
            String unit;
            if (size < 1024L) {
                unit = " Bytes";
            } else if (size < 1048576L) {
                size /= 1024L;
                unit = " Kb";
            } else {
                size /= 1048576L;
                unit = " Mb";
            }
            result = String.valueOf(size) + unit;
        } catch (Exception e) {
            log.error("getFriendlySize():: exception while getting human friendly size", e);
        }
        return result;
    }

    /**
     * Uses a fixed 200 ms delay and passes on setKeyboardFocus's exceptions.
     */
    public static void focusKeyboardDefault(EditText text) throws Exception {
        setKeyboardFocus(text, 200);
    }

    /**
     * The column must be in the cursor's projection, because getColumnIndex gives -1 for a name it
     * does not find.
     */
    public static int getInt(@NonNull Cursor cursor, @NonNull String column) {
        return cursor.getInt(cursor.getColumnIndex(column));
    }

    /**
     * Schedules a synthetic tap on the field after the delay and places the caret at the end of
     * the text. A delay of 0 or less throws. The tag set below is the signal that the request is
     * still wanted.
     */
    public static void setKeyboardFocus(EditText primaryTextField, int delay) throws Exception {
        Objects.requireNonNull(primaryTextField, "primaryTextField cannot be null");
        if (delay <= 0) {
            throw new Exception("delay must be greater than 0");
        }
        // Drops any earlier request still pending on this same field before the static task is
        // replaced; otherwise the old runnable would stay queued and could no longer be removed.
        cancelPendingFocus(primaryTextField);
        keyboardFocusTask = new Runnable() {
            @Override
            public void run() {
                EditText text = primaryTextField;
                // If the tag is gone, cancelPendingFocus has run, so the tap is skipped. A field
                // that is not shown is also skipped and does not retry, unlike
                // setKeyboardFocusFast.
                if (text != null && text.isShown() && primaryTextField.getTag(R.integer.app_helper_tag_text_data) != null) {
                    try {
                        simulateTap(primaryTextField);
                        int length = primaryTextField.length();
                        if (length > 0) {
                            primaryTextField.setSelection(length);
                        }
                    } catch (Exception e) {
                        AppHelper.log.error("setKeyboardFocus() ", e);
                    } finally {
                        // Locks on the field, as cancelPendingFocus does, so clearing the tag and
                        // the shared task cannot interleave with a cancel.
                        synchronized (primaryTextField) {
                            primaryTextField.setTag(R.integer.app_helper_tag_text_data, null);
                            AppHelper.keyboardFocusTask = null;
                        }
                    }
                }
            }
        };
        // the tag marks a pending focus request so it can be cancelled
        primaryTextField.setTag(R.integer.app_helper_tag_text_data, "DATA");
        primaryTextField.postDelayed(keyboardFocusTask, delay);
    }

    /**
     * Builds a search box of plus or minus radius/69 degrees around the point, using the same
     * delta for latitude and longitude. For example, lat 40, lon -74 and a radius of 69 give
     * "longitude:-75.0 -longitude:-73.0 latitude:39.0 -latitude:41.0". A NaN coordinate or a zero
     * radius returns null.
     */
    public static String getLocationSearchQuery(double latitude, double longitude, double radiusMiles) {
        if (!Double.isNaN(latitude) && !Double.isNaN(longitude) && radiusMiles != 0.0) {
            // roughly 69 miles per degree
            double delta = radiusMiles / 69.0;
            return "longitude:" + (longitude - delta) + " -longitude:" + (longitude + delta) + " latitude:"
                    + (latitude - delta) + " -latitude:" + (latitude + delta);
        }
        return null;
    }

    /**
     * Clamps the timeout to the range 0 to 5000 ms and starts the retry clock at the current time.
     */
    public static void setKeyboardFocusFast(EditText text, long timeout) {
        if (timeout < 0L) {
            timeout = 0L;
        } else if (timeout > 5000L) {
            timeout = 5000L;
        }
        setKeyboardFocusFast(text, System.currentTimeMillis(), timeout);
    }

    /**
     * Returns the locality of the first reverse-geocoded address. It returns null when no geocoder
     * is present, when there are no results, or on any Throwable, all of which are swallowed.
     */
    public static String getLocality(Context context, double latitude, double longitude) {
        String locality = null;
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            List<Address> fromLocation;
            if (Geocoder.isPresent()) {
                // getFromLocation is synchronous, so this call blocks its thread until the lookup
                // returns.
                fromLocation = geocoder.getFromLocation(latitude, longitude, 1);
            } else {
                fromLocation = null;
            }
            if (fromLocation != null && fromLocation.size() > 0) {
                locality = fromLocation.get(0).getLocality();
            }
        } catch (Throwable e) {}
        return locality;
    }

    /**
     * Taps the field as soon as it is shown, checking again every 20 ms until then. Each retry
     * compares elapsed time against the original start time. With a timeout of 0, there is one
     * immediate attempt; if the field is hidden, one retry is posted and stops at once because 20
     * > 0.
     */
    protected static void setKeyboardFocusFast(EditText text, long startTime, long timeout) {
        if (System.currentTimeMillis() - startTime > timeout) {
            return;
        }
        if (text.isShown()) {
            try {
                simulateTap(text);
                int length = text.length();
                if (length > 0) {
                    text.setSelection(length);
                }
            } catch (Exception e) {
                log.error("setKeyboardFocusFast() ", e);
            }
        } else {
            // retry until the view is shown or the timeout passes
            text.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppHelper.setKeyboardFocusFast(text, startTime, timeout);
                }
            }, 20L);
        }
    }

    /**
     * Geocodes the midpoint of the box. The radius in the formatted text comes from the latitude
     * span alone. The locality may be null when geocoding fails.
     */
    public static String getLocationDescription(Context context, double minLongitude, double maxLongitude,
            double minLatitude, double maxLatitude) {
        String locality = getLocality(context, (minLatitude + maxLatitude) / 2.0, (minLongitude + maxLongitude) / 2.0);
        int radius = getRadiusMiles(minLatitude, maxLatitude);
        return context.getResources().getString(R.string.location_within_radius_format, Integer.valueOf(radius), locality);
    }

    /**
     * Builds the recents-screen entry from the activity's own manifest label, the cached icon and
     * the fixed color.
     */
    public static void setTaskDescription(Activity activity) {
        if (taskIcon == null) {
            taskIcon = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher_task);
        }
        String label;
        try {
            ComponentName name = new ComponentName(activity, activity.getClass());
            // If the label cannot be read, for example because the activity declares no label
            // resource (0), the exception sends it to the app-wide task name.
            label = activity.getString(activity.getPackageManager().getActivityInfo(name, 0).labelRes);
        } catch (Exception e) {
            label = activity.getString(R.string.app_name_task);
        }
        activity.setTaskDescription(new ActivityManager.TaskDescription(label, taskIcon, taskColor));
    }

    /**
     * Half the latitude span times 69 miles per degree, rounded. For example, min 39 and max 41
     * give (2 / 2) * 69 = 69.
     */
    public static int getRadiusMiles(double min, double max) {
        return (int) Math.round((max - min) / 2.0 * 69.0);
    }

    /**
     * Hex-encodes the SHA-1 digest of the UTF-8 bytes and returns null if the algorithm or
     * encoding is unavailable.
     */
    public static String sha1(String text) {
        try {
            MessageDigest instance = MessageDigest.getInstance("SHA-1");
            instance.reset();
            return HexUtils.toHex(instance.digest(text.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            log.error("sha1", e);
            return null;
        }
    }

    /** Builds an SQL placeholder group like "(?,?,?)" for the given list. */
    public static String buildPlaceholders(List<String> list) {
        // Gives one '?' per element: 3 elements give "(?,?,?)", and an empty list gives "()".
        int size = list.size();
        StringBuilder builder = new StringBuilder();
        builder.append('(');
        if (size > 0) {
            builder.append('?');
        }
        for (int i = 1; i < size; i++) {
            builder.append(",?");
        }
        return builder.append(')').toString();
    }

    @Nullable
    private static Intent takeLandingIntent(Activity activity) {
        Intent landingIntent = activity.getIntent().getParcelableExtra("EXTRA_LANDING_INTENT");
        activity.getIntent().removeExtra("EXTRA_LANDING_INTENT");
        if (landingIntent == null) {
            return null;
        }
        ComponentName component = landingIntent.resolveActivity(activity.getPackageManager());
        if (component == null || !activity.getPackageName().equals(component.getPackageName())) {
            log.warn("takeLandingIntent - landing intent does not target this app; ignoring");
            return null;
        }
        landingIntent.setComponent(component);
        landingIntent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        return landingIntent;
    }

    /**
     * Quick login is chosen only when three things hold: the remote config switch is on (default
     * true), the bootstrap region reports China, and the auth SDK reports a nonzero operator type
     * with network type 1 or 3. Any exception means false.
     */
    private static boolean shouldStartQuickLogin(Activity activity) {
        try {
            boolean booleanValue = ConfigManager.getInstance().getValue("SolvaVanEnabled", Boolean.TRUE).booleanValue();
            log.debug("solvaVanEnabled = " + booleanValue);
            if (!booleanValue) {
                return false;
            }
            if (!BootstrapManager.getInstance().isChina()) {
                return false;
            }
            JSONObject networkType = GenAuthnHelper.getInstance(activity).getNetworkType(activity);
            int operatorType = networkType.optInt("operatortype");
            int netType = networkType.optInt("networktype");
            log.info("shouldStartQuickLogin obj = " + networkType);
            log.debug("operatorType = " + operatorType + ", networkType = " + netType);
            if (operatorType != 0 && (netType == 1 || netType == 3)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Derived from getAndroidId, so it stays stable for as long as that cached ID does.
     */
    public static String getPdfTrialId() {
        return getAndroidId() + "-PDFTRIAL";
    }

    /**
     * A null part always gives false.
     */
    public static boolean contains(@NonNull String text, @Nullable String part) {
        return part != null && text.contains(part);
    }

    /**
     * Copies the account's upload and premium fields into a fresh QuotaInfo.
     * msSubscriptionExpirationDate is not set here and keeps its Long.MAX_VALUE default.
     */
    public static QuotaInfo buildQuotaInfo(@NonNull AppAccountInfo info) {
        QuotaInfo quotaInfo = new QuotaInfo();
        quotaInfo.uploadLimit = info.getUploadLimit();
        quotaInfo.currentUpload = info.getUploaded();
        quotaInfo.cycleEndTime = info.getUploadLimitEnd();
        quotaInfo.premiumLostMs = info.getPremiumStop();
        quotaInfo.msPremiumUpgrade = info.getPremiumUpgradeMs();
        quotaInfo.premiumRecurring = info.isPremiumRecurring();
        quotaInfo.premiumPending = info.isPremiumPending();
        quotaInfo.serviceLevel = info.getServiceLevel().getValue();
        return quotaInfo;
    }

    /**
     * Opens the account's upgrade (checkout) page, from the over-quota dialog's learn-more button.
     */
    public static void showLearnMore(Activity activity) {
        activity.startActivity(WebActivity.createUpgradeIntent(ServiceLocator.accountManager().getActiveOrDefault(), activity));
    }

    /**
     * True when the activity shows a note handed over by another app (a preview), whose resources
     * may not be on the device.
     */
    public static boolean isPreviewMode(@Nullable com.evernote.ui.EvernoteFragmentActivity activity) {
        return activity != null && activity.isInvokefromThirdParty();
    }

    /**
     * Runs only when reminders are enabled, the reminder-shown preference is still false, and the
     * stored version code is below the remote threshold. This method never sets that preference
     * itself.
     */
    public static void showAppUpdateReminderIfNeeded(Context context) {
        if (ServiceLocator.features().isUpdateReminderDisabled()) {
            return;
        }
        if (!PreferenceStore.getBoolean2("APP_UPDATE_REMINDER_SHOWN", false) && isBelowVersionThreshold(context)) {
            // The test preference forces the update screen, skipping the random draw and the
            // split-test tracking.
            if (PrefKeys.TestPrefKeys.FORCE_APP_UPDATE_SCREEN.getValue()) {
                context.startActivity(new Intent(context, AppUpdateActivity.class));
            } else if (new Random().nextInt(100) < 20) {
                Tracker.trackEvent("split_test", "app_update_notification_v707", "update_notification");
                context.startActivity(new Intent(context, AppUpdateActivity.class));
            } else {
                Tracker.trackEvent("split_test", "app_update_notification_v707", "no_notification");
            }
        }
    }

    /**
     * Cached like density, but a 0 from the metrics is returned as is, without the
     * development-build check.
     */
    public static float getScaledDensity() {
        if (scaledDensity == 0.0F) {
            scaledDensity = getDisplayMetrics().scaledDensity;
        }
        return scaledDensity;
    }

    /**
     * Checks run in order: empty, too short, too long, then the allowed-character pattern. "abc"
     * returns INVALID when the confirmation is "abcd" (length 3 vs 4), and TOO_SHORT when the
     * confirmation is empty or also 3 characters long. A password of 6 to 64 characters that
     * contains a space or a non-ASCII letter fails the pattern and returns INVALID.
     */
    public static PasswordValidation validatePassword(@NonNull String password, @NonNull String confirmation) {
        if (TextUtils.isEmpty(password)) {
            return PasswordValidation.EMPTY;
        }
        if (password.length() < 6) {
            int length = TextUtils.isEmpty(password) ? 0 : password.length();
            if (!TextUtils.isEmpty(confirmation) && confirmation.length() != length) {
                return PasswordValidation.INVALID;
            }
            return PasswordValidation.TOO_SHORT;
        }
        if (password.length() > 64) {
            return PasswordValidation.TOO_LONG;
        }
        if (!Pattern.compile("^[A-Za-z0-9!#$%&'()*+,./:;<=>?@^_`{|}~\\[\\]\\\\-]{6,64}$").matcher(password).matches()) {
            return PasswordValidation.INVALID;
        }
        return PasswordValidation.VALID;
    }

    public static float getDisplayHeight() {
        return getDefaultDisplay().getHeight();
    }

    /**
     * Any length from 1 to 255 is valid whatever the content. An empty or longer name is an error,
     * and the '@' only decides whether it is reported as an email or a username error.
     */
    public static UsernameValidation validateUsername(@NonNull String username) {
        if (username.length() <= 255 && username.length() != 0) {
            return UsernameValidation.VALID;
        }
        if (username.contains("@")) {
            return UsernameValidation.INVALID_EMAIL;
        }
        return UsernameValidation.INVALID_USERNAME;
    }

    /**
     * Truncates toward zero: 2400 px at a density of 2.625 gives 914.28, so 914 dp.
     */
    public static int getScreenHeightDp() {
        DisplayMetrics metrics = getDisplayMetrics();
        return (int) (metrics.heightPixels / metrics.density);
    }

    /**
     * The smaller display side in portrait and the larger in landscape, so the result follows the
     * activity's orientation even if the display reports its sides the other way round.
     */
    public static int getScreenWidth(Activity activity) {
        if (!ViewUtils.isLandscape(activity)) {
            return Math.round(Math.min(getDisplayWidth(), getDisplayHeight()));
        }
        return Math.round(Math.max(getDisplayWidth(), getDisplayHeight()));
    }

    public static float getDisplayWidth() {
        return getDefaultDisplay().getWidth();
    }

    public static int getScreenWidthDp() {
        DisplayMetrics metrics = getDisplayMetrics();
        return (int) (metrics.widthPixels / metrics.density);
    }

    public static String getColumnString(@NonNull Cursor cursor, @NonNull String column) {
        return cursor.getString(cursor.getColumnIndex(column));
    }

    /**
     * Builds the task-creation intent with a note link, the title and a snippet for the given
     * cursor row. A null or empty snippet falls back to a fixed app-name string.
     */
    public static Intent getTaskifyIntent(@NonNull Account2 account, NoteListCursor notesHelper, int position, String source) {
        Intent intent = new Intent("com.motorola.blur.tasks.ACTION_NEW_TASKIFY");
        intent.putExtra("uri", NoteLinkUtils.buildNoteUri(account, notesHelper.getGuid(position), source).toString());
        intent.putExtra("title", notesHelper.getTitle(position));
        String snippet = account.getNoteProvider().fetchSnippet(notesHelper.getGuid(position), false);
        intent.putExtra("description", snippet == null || TextUtils.isEmpty(snippet) ? "Evernote" : snippet);
        return intent;
    }

    /**
     * String arguments are HTML-escaped in place, which changes the caller's array. The resource
     * text is turned into HTML so its styling survives, then formatted and parsed back. Trailing
     * newlines left by the round trip are trimmed.
     */
    public static CharSequence getFormattedHtml(Context context, int resId, Object... args) {
        for (int i = 0; i < args.length; i++) {
            args[i] = args[i] instanceof String ? TextUtils.htmlEncode((String) args[i]) : args[i];
        }
        return trimTrailingNewlines(Html.fromHtml(String.format(Html.toHtml(new SpannedString(context.getText(resId))), args)));
    }

    public static String getMimeType(Uri uri) {
        return Evernote.getAppContext().getContentResolver().getType(uri);
    }

    /**
     * Device-account emails minus the bootstrap session's emails. removeAll uses exact,
     * case-sensitive string equality and removes every matching entry.
     */
    public static List<String> getUnusedEmailsList() {
        List<String> emails = getEmailsList();
        List<String> usedEmails = getUsedEmails();
        log.debug("getUnusedEmailsList() - emails: " + StringUtils.join(emails, ", "));
        log.debug("getUnusedEmailsList() - usedEmails: " + StringUtils.join(usedEmails, ", "));
        emails.removeAll(usedEmails);
        return emails;
    }

    /**
     * Splits the bootstrap session's comma-joined email string, skipping empty parts. Returns an
     * empty list when there is no bootstrap result or it has no profiles.
     */
    public static List<String> getUsedEmails() {
        List<String> list = new ArrayList<>();
        BootstrapSession.BootstrapResult bootstrapResult = BootstrapManager.getInstance().getBootstrapInfoWrapper();
        if (bootstrapResult != null) {
            BootstrapInfo bootstrapInfo = bootstrapResult.getBootstrapInfo();
            if (bootstrapInfo != null && bootstrapInfo.getProfiles() != null && bootstrapInfo.getProfiles().size() > 0) {
                for (String email : bootstrapResult.getUserEmail().split(",")) {
                    if (!TextUtils.isEmpty(email)) {
                        list.add(email);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Throws ViewNotReadyException until the window's decor view has had its first layout, because
     * before that its size is 0. Both sides are converted with pxToDp's truncation.
     */
    public static int[] getWindowSizeDp(Activity activity) throws ViewNotReadyException {
        if (activity == null || activity.getWindow() == null) {
            throw new ViewNotReadyException();
        }
        View decorView = activity.getWindow().getDecorView();
        if (decorView == null || !ViewCompat.isLaidOut(decorView)) {
            throw new ViewNotReadyException();
        }
        return new int[]{pxToDp(decorView.getWidth()), pxToDp(decorView.getHeight())};
    }

    /**
     * A threshold value that cannot be parsed becomes -1. Since a missing stored version code also
     * defaults to -1, and -1 < -1 is false, that case never counts as below. A stored code of 700
     * against a threshold of 707 does.
     */
    public static boolean isBelowVersionThreshold(Context context) {
        SplitTestManager tagManager = SplitTestManager.getSplitTest();
        GtmExperiment key = GtmExperiment.APP_VERSION_THRESHOLD;
        String value = tagManager.getValueInternal(key, true, false);
        int threshold;
        try {
            threshold = Integer.parseInt(value);
        } catch (Exception e) {
            log.debug(e);
            threshold = -1;
        }
        return PreferenceStore.getPreferences(context).getInt("version_code", -1) < threshold;
    }

    public static int getWindowWidthDp(Activity activity) throws ViewNotReadyException {
        return getWindowSizeDp(activity)[0];
    }

    /**
     * Returns false if either side is null, including when both are null.
     */
    public static boolean equalsNonNull(@Nullable Object first, @Nullable Object second) {
        if (first != null && second != null) {
            return first.equals(second);
        }
        return false;
    }

    /**
     * Shows the restart toast on the handler's thread, then ends the process one second later, so
     * the message is visible before the app goes away.
     */
    public static void showToastAndKill(Activity activity, Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(AppMessages.getRestartMessage(activity.getApplicationContext()), Toast.LENGTH_SHORT);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppHelper.killEvernote2(activity);
                    }
                }, 1000L);
            }
        });
    }

    /**
     * Strict-thread builds throw; other builds only log a warning and carry on.
     */
    public static void assertNotMainThread() {
        if (isOnMainThread()) {
            if (ServiceLocator.features().isStrictThreadCheck()) {
                throw new RuntimeException("Should not call from UI Thread");
            }
            log.warn("Should not call from UI Thread");
        }
    }

    /**
     * Compares the stored threshold, default "", with the current remote value. A null remote
     * value therefore always reads as changed.
     */
    public static boolean hasVersionThresholdChanged() {
        return !PreferenceStore.getString2("APP_VERSION_THRESHOLD", "")
                .equals(SplitTestManager.getSplitTest().getValueInternal(GtmExperiment.APP_VERSION_THRESHOLD, true, false));
    }

    /** Bulk-inserts and clears the list once it holds enough rows, or at once when flushNow is set. */
    public static int flushContentValues(Account2 account, List<ContentValues> list, boolean flushNow, Uri uri) {
        // Without flushNow the list must reach 50 rows (size > 49). With flushNow any non-empty
        // list is written. An empty list returns 0 either way. The list is cleared only after the
        // bulk insert returns.
        int threshold = flushNow ? 0 : 49;
        if (list.size() > threshold) {
            ContentValues[] valuesArray = new ContentValues[list.size()];
            list.toArray(valuesArray);
            int inserted = account.getSyncClock().bulkInsert(uri, valuesArray);
            list.clear();
            return inserted;
        }
        return 0;
    }

    /**
     * Checks the package manager; a NameNotFoundException is the "not installed" answer.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, 0);
            log.debug("isAppInstalled() - is installed " + packageName);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            log.debug("isAppInstalled() - is not installed " + packageName);
            return false;
        }
    }

    /**
     * Acts only when this field still carries the pending tag and a shared task exists. The
     * callbacks are removed from this field's own queue.
     */
    public static void cancelPendingFocus(EditText text) {
        synchronized (text) {
            if (text.getTag(R.integer.app_helper_tag_text_data) != null) {
                Runnable task = keyboardFocusTask;
                if (task != null) {
                    text.removeCallbacks(task);
                    keyboardFocusTask = null;
                    text.setTag(R.integer.app_helper_tag_text_data, null);
                }
            }
        }
    }

    /**
     * A MediaStore audio URI is accepted by prefix alone. Any other URI is decided by the MIME
     * type the content resolver reports.
     */
    public static boolean isAudioUri(Uri uri) {
        if (!uri.toString().startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString())
                && !uri.toString().startsWith(MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString())) {
            return hasMimeTypePrefix(uri, "audio/");
        }
        return true;
    }

    /**
     * Adds 0.5 before truncating to round: 14 sp at a scaled density of 2.0 gives 28.5, so 28 px.
     */
    public static int spToPx(int sp) {
        return (int) (sp * getScaledDensity() + 0.5F);
    }

    public static boolean isCacheUri(@Nullable Uri uri) {
        if (uri == null) {
            return false;
        }
        String text = uri.toString();
        if (text == null) {
            return false;
        }
        return text.startsWith(Uri.fromFile(Evernote.getAppContext().getCacheDir()).toString());
    }

    /**
     * Truncates: 1080 px at a density of 2.625 gives 411.4, so 411 dp.
     */
    public static int pxToDp(int px) {
        return (int) (px / getDisplayDensity());
    }

    /**
     * Prefix match against the app's own content provider URI.
     */
    public static boolean isEvernoteUri(Uri uri) {
        return uri.toString().startsWith(ScannableUris.contentUri.toString());
    }

    /**
     * Rounds to the nearest pixel: 10 dp at 2.625 gives 26.25, so 26 px.
     */
    public static int dpToPx(float dp) {
        return Math.round(dp * getDisplayDensity());
    }

    public static boolean isFileUri(Uri uri) {
        return isFileUri(uri.toString());
    }

    /**
     * Any failure while setting the primary clip is logged and reported as false.
     */
    public static boolean copyToClipboard(Context context, String text) {
        try {
            SystemServices.clipboard(context).setPrimaryClip(ClipData.newPlainText("Label", text));
            return true;
        } catch (Exception e) {
            log.warn(e);
            return false;
        }
    }

    /**
     * A literal, case-sensitive prefix check on the string form.
     */
    public static boolean isFileUri(String uri) {
        return uri.startsWith("file://");
    }

    public static Uri createTempFileUri(String fileName, String mimeType, boolean useStorageDir) {
        String dir = pathForFile(useStorageDir);
        if (TextUtils.isEmpty(dir)) {
            return null;
        }
        // With no file name, the name is built from the MIME type's prefix plus the current time.
        // The sanitized result is then split into base and extension.
        String name = FileUtils2.sanitizeFileName(TextUtils.isEmpty(fileName)
                ? MimeResolver.getFilePrefix(mimeType) + new SimpleDateFormat("yyyy-MM-dd_kkmmss").format(new Date()) : fileName);
        String extension = StringUtils.getFileExtension(name);
        boolean empty = TextUtils.isEmpty(extension);
        // A name such as "report.pdf" becomes "report" plus "pdf". A name without an extension
        // takes the extension mapped from the MIME type instead, which may be empty.
        if (!empty) {
            name = name.substring(0, name.lastIndexOf('.'));
        } else {
            extension = MimeResolver.getExtensionForMimeType(mimeType);
        }
        File dirFile = new File(dir);
        String path;
        File file;
        // guard against names that resolve outside the target directory
        try {
            File canonicalFile = dirFile.getCanonicalFile();
            path = new StringBuilder().append(canonicalFile.getPath()).append("/").append(name)
                    .append(TextUtils.isEmpty(extension) ? "" : "." + extension).toString();
            file = new File(path);
            String canonicalPath = file.getCanonicalPath();
            // Compares canonical paths, so ".." parts or symlinks that lead outside the canonical
            // directory are rejected with null.
            if (!canonicalPath.startsWith(canonicalFile.getPath() + File.separator)) {
                throw new IOException("Unsafe createNewFile path: " + canonicalPath);
            }
        } catch (IOException e) {
            log.error("Failed to resolve new temporary file path", e);
            return null;
        }
        // If "report.pdf" already exists, the file is placed at dir/tmp_<timestamp>/report.pdf
        // instead of replacing it.
        if (file.exists()) {
            String tmpDirBase = dir + "/tmp_" + new SimpleDateFormat("yyyy-MM-dd_kkmmss").format(new Date());
            File tmpDir = new File(tmpDirBase);
            int index = 0;
            String tmpDirPath = tmpDirBase;
            // If the timestamped directory already exists, it tries tmp_<timestamp>(0), then (1),
            // and so on until a free name is found.
            while (tmpDir.exists()) {
                tmpDirPath = tmpDirBase + "(" + index + ")";
                tmpDir = new File(tmpDirPath);
                index++;
            }
            tmpDir.mkdir();
            path = new StringBuilder().append(tmpDirPath).append("/").append(name).append(!TextUtils.isEmpty(extension) ? "." + extension : "")
                    .toString();
            file = new File(path);
            try {
                File canonicalFile = dirFile.getCanonicalFile();
                String canonicalPath = file.getCanonicalPath();
                // The same canonical containment check is run again, against the base directory,
                // for the new path.
                if (!canonicalPath.startsWith(canonicalFile.getPath() + File.separator)) {
                    throw new IOException("Unsafe createNewFile path in tmp dir: " + canonicalPath);
                }
            } catch (IOException e) {
                log.error("Failed to resolve tmp new temporary file path", e);
                return null;
            }
        }
        try {
            // createNewFile only creates when the path is free; an IOException here is logged and
            // gives null.
            file.createNewFile();
        } catch (IOException e) {
            log.error("Failed to create new temporary file " + path, e);
            return null;
        }
        return Uri.fromFile(file);
    }

    /**
     * Checks in order: MediaStore image prefix, then the resolver's MIME type, then the MIME type
     * mapped from the URI's file extension.
     */
    public static boolean isImageUri(@NonNull Uri uri) {
        if (!uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())
                && !uri.toString().startsWith(MediaStore.Images.Media.INTERNAL_CONTENT_URI.toString())) {
            if (hasMimeTypePrefix(uri, "image/")) {
                return true;
            }
            String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtensionFromUrl);
            return mimeTypeFromExtension != null && mimeTypeFromExtension.startsWith("image/");
        }
        return true;
    }

    /**
     * Creates the sanitized name directly inside the canonical directory, applying the same
     * containment check as createTempFileUri. An existing file of that name is returned as is, and
     * any IOException gives null.
     */
    public static File createFile(String fileName, boolean useStorageDir) {
        String dir = pathForFile(useStorageDir);
        if (TextUtils.isEmpty(dir)) {
            return null;
        }
        String name = FileUtils2.sanitizeFileName(fileName);
        File dirFile = new File(dir);
        try {
            File canonicalFile = dirFile.getCanonicalFile();
            File file = new File(canonicalFile, name);
            String path = canonicalFile.getPath();
            String canonicalPath = file.getCanonicalPath();
            if (!canonicalPath.startsWith(path + File.separator)) {
                throw new IOException("Unsafe createNewFile path: " + canonicalPath);
            }
            file.createNewFile();
            return file;
        } catch (IOException e) {
            log.error("Failed to create createNewFile", e);
            return null;
        }
    }

    /**
     * The overloads fill in defaults: the activity's own intent is preserved, forceNoHome is
     * false, source is "" and launchPreserved is false.
     */
    public static boolean isLoggedInOrLaunchLogin(Activity activity, int requestCode, boolean newTask) {
        return isLoggedInOrLaunchLogin(activity, requestCode, newTask, activity.getIntent());
    }

    public static Uri createSnapshotNoteUri(boolean useStorageDir) {
        String dir = pathForFile(useStorageDir);
        if (TextUtils.isEmpty(dir)) {
            return null;
        }
        String prefix = dir + "/ENIMAGE";
        String path = prefix + Long.toString(System.currentTimeMillis()) + ".jpg";
        File file = new File(path);
        try {
            file.createNewFile();
        } catch (IOException e) {
            log.error("Failed to create snapshot note", e);
            return null;
        }
        return ComponentFinder.INSTANCE.getFromContext(Evernote.getAppContext(), EvernoteComponent.class)
                .getPinLockManager().getShareUri(file, SharingUriResolver.AccessMode.WRITE);
    }

    public static boolean isLoggedInOrLaunchLogin(Activity activity, int requestCode, boolean newTask, Intent intent) {
        return isLoggedInOrLaunchLogin(activity, requestCode, newTask, intent, false, "");
    }

    /**
     * File.createTempFile needs a prefix of at least three characters and appends ".tmp" when the
     * suffix is null.
     */
    public static File createTempFile() throws IOException {
        return File.createTempFile("evernote", null, new File(ServiceLocator.file().getTempDirectory()));
    }

    public static boolean isLoggedInOrLaunchLogin(Activity activity, int requestCode, boolean newTask, Intent intent,
            boolean forceNoHome) {
        return isLoggedInOrLaunchLogin(activity, requestCode, newTask, intent, forceNoHome, "");
    }

    public static File createTempFile(String suffix) throws IOException {
        return File.createTempFile("evernote", suffix, new File(ServiceLocator.file().getTempDirectory()));
    }

    public static boolean isLoggedInOrLaunchLogin(Activity activity, int requestCode, boolean newTask, Intent intent,
            boolean forceNoHome, String source) {
        return isLoggedInOrLaunchLogin(activity, requestCode, newTask, intent, forceNoHome, source, Boolean.FALSE);
    }

    public static File createTempFileWithPrefix(String prefix, String suffix) throws IOException {
        return File.createTempFile(prefix, suffix, new File(ServiceLocator.file().getTempDirectory()));
    }

    /**
     * Returns true when there is an active account or an active bootstrap session. Otherwise it
     * starts the login flow and returns false.
     */
    public static boolean isLoggedInOrLaunchLogin(Activity activity, int requestCode, boolean newTask, Intent intent,
            boolean forceNoHome, String source, Boolean launchPreserved) {
        if (!ServiceLocator.accountManager().hasActiveAccount() && !BootstrapManager.getInstance().isActive()) {
            try {
                Intent loginIntent;
                // Picks quick login or the standard landing screen. A valid landing intent from
                // the activity's extras replaces either choice.
                if (shouldStartQuickLogin(activity)) {
                    loginIntent = new Intent(activity, QuickLoginActivity.class);
                } else {
                    loginIntent = new Intent(activity, LandingActivityV7.class);
                }
                if (activity.getIntent().hasExtra("EXTRA_LANDING_INTENT")) {
                    Intent landingIntent = takeLandingIntent(activity);
                    if (landingIntent != null) {
                        loginIntent = landingIntent;
                    }
                }
                // CLEAR_TOP with REORDER_TO_FRONT brings an existing login screen forward instead
                // of stacking a second one.
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                if (newTask) {
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // The caller's intent rides along so the login screen can return to it afterwards.
                // launchPreserved asks the login screen to launch it.
                if (intent != null) {
                    loginIntent.putExtra("EXTRA_PRESERVED_INTENT", intent);
                }
                if (launchPreserved) {
                    loginIntent.putExtra("EXTRA_LAUNCH_PRESERVED_INTENT", true);
                }
                loginIntent.putExtra("EXTRA_FORCE_NO_HOME", forceNoHome);
                loginIntent.putExtra("EXTRA_LAUNCH_FROM_SOURCE", source);
                // A negative requestCode, as launchLoginOrToast passes, starts the activity
                // without delivering a result.
                activity.startActivityForResult(loginIntent, requestCode);
            } catch (Exception e) {
                log.error("isLoggedInOrLaunchLogin", e);
            }
            // False is returned even when starting the login screen threw, so the caller still
            // treats the user as logged out.
            return false;
        }
        return true;
    }

    /**
     * Copies every column of the current row into values. Windowed cursors let blob columns be
     * copied as bytes. Other columns are read as strings, with a fallback to a blob read when
     * getString throws.
     */
    public static void copyCursorRow(Cursor cursor, ContentValues values) {
        AbstractWindowedCursor windowedCursor;
        if (cursor instanceof AbstractWindowedCursor) {
            windowedCursor = (AbstractWindowedCursor) cursor;
        } else {
            windowedCursor = null;
        }
        String[] columnNames = cursor.getColumnNames();
        int length = columnNames.length;
        for (int i = 0; i < length; i++) {
            if (windowedCursor != null && windowedCursor.isBlob(i)) {
                values.put(columnNames[i], cursor.getBlob(i));
            } else {
                try {
                    values.put(columnNames[i], cursor.getString(i));
                } catch (Exception e) {
                    values.put(columnNames[i], cursor.getBlob(i));
                }
            }
        }
    }

    /**
     * Same steps as the Activity version, except that the result goes to the fragment and there is
     * no launch-preserved flag. The fragment must be attached, since its activity supplies the
     * context and the intent.
     */
    public static boolean isLoggedInOrLaunchLogin(Fragment fragment, int requestCode, boolean newTask, Intent intent,
            boolean forceNoHome, String source) {
        if (!ServiceLocator.accountManager().hasActiveAccount() && !BootstrapManager.getInstance().isActive()) {
            try {
                Activity activity = fragment.getActivity();
                Intent loginIntent;
                if (shouldStartQuickLogin(activity)) {
                    loginIntent = new Intent(activity, QuickLoginActivity.class);
                } else {
                    loginIntent = new Intent(activity, LandingActivityV7.class);
                }
                if (activity.getIntent().hasExtra("EXTRA_LANDING_INTENT")) {
                    Intent landingIntent = takeLandingIntent(activity);
                    if (landingIntent != null) {
                        loginIntent = landingIntent;
                    }
                }
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                if (newTask) {
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                if (intent != null) {
                    loginIntent.putExtra("EXTRA_PRESERVED_INTENT", intent);
                }
                loginIntent.putExtra("EXTRA_FORCE_NO_HOME", forceNoHome);
                loginIntent.putExtra("EXTRA_LAUNCH_FROM_SOURCE", source);
                fragment.startActivityForResult(loginIntent, requestCode);
            } catch (Exception e) {
                log.error("isLoggedInOrLaunchLogin", e);
            }
            return false;
        }
        return true;
    }

    /**
     * False when the resolver reports no MIME type.
     */
    private static boolean hasMimeTypePrefix(Uri uri, String prefix) {
        String mimeType = getMimeType(uri);
        return mimeType != null && mimeType.startsWith(prefix);
    }

    /**
     * The second check stops a thread without a looper from matching when both loopers are null.
     */
    public static boolean isOnMainThread() {
        return Looper.getMainLooper() == Looper.myLooper() && Looper.myLooper() != null;
    }

    /** Sends a touch down and up at the view's origin. */
    public static void simulateTap(EditText text) {
        // Action codes 0 and 1 are MotionEvent.ACTION_DOWN and ACTION_UP. Coordinates (0,0) are
        // relative to the view, so the tap lands at its top-left.
        text.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), 0, 0.0F,
                0.0F, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), 1, 0.0F,
                0.0F, 0));
    }

    /**
     * Matches only the exact "media" authority used by MediaStore URIs.
     */
    public static boolean isMediaUri(Uri uri) {
        return "media".equals(uri.getAuthority());
    }

    /**
     * new Handler() binds to the calling thread's looper, so this must be called from a looper
     * thread, normally the main thread.
     */
    public static void simulateTapDelayed(EditText text, int delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppHelper.simulateTap(text);
            }
        }, delay);
    }

    /**
     * No active network, or a lookup that throws, counts as unreachable.
     */
    public static boolean isNetworkUnreachable(Context context) {
        NetworkInfo activeNetworkInfo;
        try {
            activeNetworkInfo = SystemServices.connectivity(context).getActiveNetworkInfo();
        } catch (Exception e) {
            log.error("isNetworkUnreachable", e);
            activeNetworkInfo = null;
        }
        return activeNetworkInfo == null || !activeNetworkInfo.isConnected();
    }

    public static String getInstanceId() {
        return InstanceID.getInstance(Evernote.getAppContext()).getId();
    }

    /**
     * A null view counts as not uniform; otherwise all four padding values must be equal.
     */
    public static boolean isPaddingUniform(View view) {
        if (view == null) {
            log.verbose("isPaddingUniform - view is null; returning false");
            return false;
        }
        return view.getPaddingLeft() == view.getPaddingTop() && view.getPaddingTop() == view.getPaddingRight()
                && view.getPaddingRight() == view.getPaddingBottom();
    }

    private static Display getDefaultDisplay() {
        return SystemServices.windowManager(Evernote.getAppContext()).getDefaultDisplay();
    }

    /**
     * Same two-step test as isAudioUri, applied to video.
     */
    public static boolean isVideoUri(Uri uri) {
        if (!uri.toString().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString())
                && !uri.toString().startsWith(MediaStore.Video.Media.INTERNAL_CONTENT_URI.toString())) {
            return hasMimeTypePrefix(uri, "video/");
        }
        return true;
    }

    /**
     * Yields "Android-<brand>-<model>" from the build constants.
     */
    @NonNull
    public static String getDeviceName() {
        return "Android-" + Build.BRAND + "-" + Build.MODEL;
    }

    /**
     * Closes all account databases first, logging and ignoring any failure, then sends the task to
     * the back and ends the process.
     */
    public static void killEvernote2(Activity activity) {
        log.info("killEvernote()");
        try {
            AccountUtils.closeAllDatabases();
        } catch (Exception e) {
            log.error("killEvernote() error closing DB", e);
        }
        activity.moveTaskToBack(true);
        ServiceLocator.evernoteProcess().terminate();
    }

    /**
     * Google accounts are listed first, then all accounts. Only valid emails are kept, and
     * duplicates are removed while keeping first-seen order. Returns "" when none remain,
     * otherwise a comma-joined string.
     */
    public static String getAccountEmails() {
        AccountsHelper deviceAccounts = AccountsHelper.getInstance();
        String[] googleAccounts = deviceAccounts.getAccountNames("com.google");
        String[] allAccounts = deviceAccounts.getAccountNames(null);
        List<String> list = new Vector<>();
        if (googleAccounts != null) {
            for (String email : googleAccounts) {
                if (AccountUtils.isValidEmail(email) && !list.contains(email)) {
                    list.add(email);
                }
            }
        }
        if (allAccounts != null) {
            for (String email : allAccounts) {
                if (AccountUtils.isValidEmail(email) && !list.contains(email)) {
                    list.add(email);
                }
            }
        }
        if (list.isEmpty()) {
            return "";
        }
        return TextUtils.join(",", list);
    }

    /**
     * Shows the already-logged-in toast only when no login screen was started.
     */
    public static void launchLoginOrToast(Activity activity, int requestCode, String source) {
        if (activity == null) {
            return;
        }
        if (isLoggedInOrLaunchLogin(activity, requestCode, false, activity.getIntent(), false, source)) {
            ToastUtils.show(R.string.already_logged_in, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Splitting "" yields one empty element, which is skipped, so no accounts gives an empty list.
     */
    public static List<String> getEmailsList() {
        List<String> list = new ArrayList<>();
        for (String email : getAccountEmails().split(",")) {
            if (!TextUtils.isEmpty(email)) {
                list.add(email);
            }
        }
        return list;
    }

    /**
     * Uses requestCode -1, so the login screen returns no result to the activity.
     */
    public static void launchLoginOrToast(Activity activity, String source) {
        if (activity == null) {
            return;
        }
        if (isLoggedInOrLaunchLogin(activity, -1, false, activity.getIntent(), false, source)) {
            ToastUtils.show(R.string.already_logged_in, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Looks up getRealMetrics by reflection and returns 0 if the call fails. The real height
     * includes system bars that getScreenHeightPixels may leave out.
     */
    public static int getRealScreenHeight() {
        Display display = getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        int height = 0;
        try {
            Class.forName("android.view.Display").getMethod("getRealMetrics", DisplayMetrics.class)
                    .invoke(display, metrics);
            height = metrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return height;
    }

    /**
     * Does nothing when the active or default account has no account info; otherwise it opens that
     * account's web page built from its web prefix.
     */
    public static void openAccountPage(Activity activity) {
        AppAccountInfo info = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo();
        if (info == null) {
            return;
        }
        activity.startActivity(WebActivity.createIntent(activity, Uri.parse(ServiceUrls.getAccountUrl(info.getWebPrefixUrl()))));
    }

    /**
     * Returns the cached ID when one is stored. Otherwise it reads the system's android_id,
     * removes any dashes, and stores the result for later calls.
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        PrefKeys.StringPref androidIdPref = PrefKeys.ANDROID_ID;
        String androidId = androidIdPref.getValue();
        log.warn("getAndroidId pref - " + androidId);
        if (androidId == null || androidId.isEmpty()) {
            String systemId = Settings.Secure.getString(Evernote.getAppContext().getContentResolver(), "android_id");
            try {
                log.warn("getAndroidId sys - " + systemId);
                androidId = systemId.replace("-", "");
                androidIdPref.setValue(androidId);
            } catch (NullPointerException e) {
                log.warn("getAndroidId error ");
                // If the system value is null, replace throws, and a time-based placeholder is
                // returned without being stored, so the next call tries the system value again.
                androidId = "NO-ID:" + System.currentTimeMillis();
            }
        }
        return androidId;
    }

    /** Drops the keys that are not columns of the notes table. */
    public static ContentValues filterNoteColumns(Account2 account, ContentValues values) {
        assertNotMainThread();
        if (values == null) {
            return values;
        }
        if (account == null) {
            return values;
        }
        try {
            SQLiteDatabase writableDatabase = account.getDatabaseHelper().getWritableDatabase();
            Cursor cursor = null;
            try {
                // Queries for a stub guid only to learn the column names; a cursor reports its
                // columns even when it has no rows.
                cursor = writableDatabase.query("notes", null, "guid=?", new String[]{"stub"}, null, null, null);
                if (cursor != null) {
                    String[] columnNames = cursor.getColumnNames();
                    HashSet<String> columns = new HashSet<>();
                    for (String column : columnNames) {
                        columns.add(column.trim());
                    }
                    for (String key : new ArrayList<>(values.keySet())) {
                        // Keys and column names are both trimmed before comparing, so a key with
                        // stray spaces still matches its column.
                        if (!columns.contains(key.trim())) {
                            values.remove(key);
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            log.error("failed to convert linked note columns to note columns", e);
        }
        return values;
    }

    /**
     * Results of validatePassword, one value for each check that fails, or VALID.
     */
    public enum PasswordValidation {
        VALID,
        EMPTY,
        TOO_SHORT,
        TOO_LONG,
        INVALID
    }

    /**
     * Results of validateUsername; the two error values differ only in whether the input contained
     * '@'.
     */
    public enum UsernameValidation {
        VALID,
        INVALID_USERNAME,
        INVALID_EMAIL
    }

    /**
     * Holds one account's upload quota snapshot, as filled by buildQuotaInfo, and derives the
     * percentage used and the warning states from it.
     */
    public static class QuotaInfo {
        public static int defaultUploadLimit = 262144000;
        /**
         * warningPercent and criticalPercent are compared with the truncated whole-number
         * percentage used.
         */
        public static int warningPercent = 75;
        public static int criticalPercent = 97;
        /**
         * A premium account is near its quota when less than this many bytes (250 MB, the default
         * upload limit) are left in the cycle.
         */
        public static final long UPLOAD_LIMIT_CAP = 262144000L;
        public long uploadLimit = 0L;
        public long currentUpload = 0L;
        public long cycleEndTime = 0L;
        public long premiumLostMs = 0L;
        public long msPremiumUpgrade = 0L;
        /**
         * Stays at Long.MAX_VALUE unless a caller sets it; buildQuotaInfo does not.
         */
        public long msSubscriptionExpirationDate = Long.MAX_VALUE;
        public boolean premiumRecurring = false;
        public boolean premiumPending = false;
        public int serviceLevel = 0;

        public int getPercentUsedInt() {
            return (int) getPercentUsed();
        }

        /**
         * A limit of 0 gives 0 instead of dividing by zero. For example, 150 uploaded of a 200
         * limit gives 75.0, which meets warningPercent.
         */
        public float getPercentUsed() {
            long limit = uploadLimit;
            if (limit == 0L) {
                return 0.0F;
            }
            return currentUpload * 100.0F / limit;
        }

        /**
         * Only non-premium accounts qualify, and the cycle must end within 0 to 31 days. No cycle
         * end (0) counts as 0 days left.
         */
        public boolean isNearQuota(AppAccountInfo info) {
            boolean result = false;
            if (info != null && !info.isPremium()) {
                long currentTimeMillis = System.currentTimeMillis();
                long cycleEnd = cycleEndTime;
                int daysLeft;
                if (cycleEnd > 0L) {
                    // Whole days, truncated toward zero. A cycle that ended 12 hours ago gives 0
                    // and still counts; one that ended more than a day ago is negative and does
                    // not.
                    daysLeft = (int) ((cycleEnd - currentTimeMillis) / DateUtil2.daysToMillis(1));
                } else {
                    daysLeft = 0;
                }
                if (daysLeft >= 0 && daysLeft <= 31 && getPercentUsedInt() >= warningPercent) {
                    result = true;
                }
            }
            return result;
        }

        /**
         * Same day-window test as isNearQuota, but against criticalPercent.
         */
        public boolean isAtQuota(AppAccountInfo info) {
            boolean result = false;
            if (info != null && !info.isPremium()) {
                long currentTimeMillis = System.currentTimeMillis();
                long cycleEnd = cycleEndTime;
                int daysLeft;
                if (cycleEnd > 0L) {
                    daysLeft = (int) ((cycleEnd - currentTimeMillis) / DateUtil2.daysToMillis(1));
                } else {
                    daysLeft = 0;
                }
                if (daysLeft >= 0 && daysLeft <= 31 && getPercentUsedInt() >= criticalPercent) {
                    result = true;
                }
            }
            return result;
        }

        /**
         * Lists the timing and size fields only; the premium flags and service level are left out.
         */
        @Override
        public String toString() {
            return "QuotaInfo - currentUpload=" + currentUpload + " uploadLimit=" + uploadLimit + " cycleEndTime="
                    + cycleEndTime + " premiumLostMs=" + premiumLostMs + " msPremiumUpgrade=" + msPremiumUpgrade
                    + " msSubscriptionExpirationDate=" + msSubscriptionExpirationDate;
        }
    }

    /**
     * A checked exception carrying only a message.
     */
    public static class HelperException extends Exception {
        private static final long serialVersionUID = -5205642227153035169L;

        public HelperException(String message) {
            super(message);
        }
    }
}
