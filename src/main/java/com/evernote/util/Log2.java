/*
 * Builds text reports and zipped log bundles for support tickets, plus small string helpers for
 * logging. buildDiagnosticInfo puts device details, one section per account and the breadcrumb
 * trail into a single string made of "key: value" lines. createFeedbackReport passes that text to
 * zipAllLogs or createLogZip. These write it as summary.txt into logs.zip next to breadcrumb
 * files, small account databases, process logs or one note's ENML file, and the archive is
 * attached to a SupportTicket. The static metadata map is shared state: putMetadata writes it and
 * the device section reads it. Several helpers check for a restricted build and then drop, shorten
 * or redact what they would log or show.
 */
package com.evernote.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.StringBuilderPrinter;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.PreferenceStore;
import com.evernote.R;
import com.evernote.android.arch.appstart.AppProcess;
import com.evernote.android.edam.UriFileData;
import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.StorageMigrationJob;
import com.evernote.provider.AccountDatabaseHelper;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.ui.helper.AppHelper;
import app.account.ReminderScheduler;
import app.component.ComponentFinder;
import app.config.AppConfig;
import app.db.SdCardManager;
import app.diagnostics2.BreadcrumbWriter;
import app.diagnostics2.DebugTrace;
import app.injection.LogManagerProvider;
import api.rpc.SupportTicket;
import editor.Editor;
import logging2.TagLogger;
import model.codes.ResourceKind;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Various helper methods for logging.
 */
public class Log2 {

    /**
     * Used to denote that we are currently building in debug mode.
     */
    public static final boolean debugMode = ServiceLocator.features().isDebugEnabled();

    /**
     * Handy reference that should account for all platforms.
     */
    public static final String lineSeparator = System.getProperty("line.separator");

    /**
     * Logger for problems met while gathering diagnostics; most of those problems are logged here
     * and otherwise swallowed so that a report is still produced.
     */
    private static final TagLogger LOG = TagLogger.forClass(Log2.class);

    /**
     * Extra key/value pairs set through putMetadata and printed at the end of every device
     * section; the map is a static HashMap shared by all callers of this class.
     */
    private static HashMap<String, String> metadata = new HashMap<>();

    /**
     * Converts the given object to its string representation. If the object is
     * an array, the array elements will be printed (where array elements are
     * converted to string representation too).
     *
     * @param value
     *            the object.
     * @return the string representation of the given object.
     */
    public static String valueToString(Object value) {

        // Checks each primitive array type separately because int[], long[] and the others are not
        // Object[]; the Object[] branch catches any reference array, nested ones such as
        // String[][] included.
        if (value == null) {
            return "null";
        } else if (value instanceof int[]) {
            return intArrayToString((int[]) value);
        } else if (value instanceof float[]) {
            return floatArrayToString((float[]) value);
        } else if (value instanceof long[]) {
            return longArrayToString((long[]) value);
        } else if (value instanceof double[]) {
            return doubleArrayToString((double[]) value);
        } else if (value instanceof char[]) {
            return charArrayToString((char[]) value);
        } else if (value instanceof boolean[]) {
            return booleanArrayToString((boolean[]) value);
        } else if (value instanceof short[]) {
            return shortArrayToString((short[]) value);
        } else if (value instanceof Object[]) {
            return objectArrayToString((Object[]) value);
        }

        // Anything that is not an array falls through to its own toString, so an Integer 5 gives
        // "5".
        return value.toString();
    }

    /**
     * @see Arrays#toString(char[])
     */
    public static String charArrayToString(char[] a) {
        // Arrays.toString gives the "[a, b]" form and "null" for a null array; each primitive
        // wrapper below delegates the same way.
        return Arrays.toString(a);
    }

    /**
     * @see Arrays#toString(double[])
     */
    public static String doubleArrayToString(double[] a) {
        return Arrays.toString(a);
    }

    /**
     * @see Arrays#toString(float[])
     */
    public static String floatArrayToString(float[] a) {
        return Arrays.toString(a);
    }

    /**
     * @see Arrays#toString(int[])
     */
    public static String intArrayToString(int[] a) {
        return Arrays.toString(a);
    }

    /**
     * @see Arrays#toString(long[])
     */
    public static String longArrayToString(long[] a) {
        return Arrays.toString(a);
    }

    /**
     * Returns a string representation of the contents of the specified array.
     * The string representation consists of a list of the array's elements,
     * enclosed in square brackets ("[]"). Adjacent elements are separated by
     * the characters ", " (a comma followed by a space). Elements are converted
     * to strings using the {@code #valueToString} method. Returns
     * "null" if {@code a} is {@code null}.
     *
     * @param a
     *            the array whose string representation to return
     * @return a string representation of {@code a}
     * @see #valueToString(Object)
     */
    public static String objectArrayToString(Object[] a) {
        if (a == null) {
            return "null";
        }

        // iMax is the last index, so -1 means an empty array, which prints as "[]".
        int iMax = a.length - 1;
        if (iMax == -1) {
            return "[]";
        }

        // The capacity assumes about seven characters per element; the builder grows beyond that
        // if needed.
        StringBuilder b = new StringBuilder(7 * a.length);
        b.append('[');
        // Elements go through valueToString, so nested arrays print their contents: {1, new
        // int[]{2, 3}} gives "[1, [2, 3]]".
        b.append(valueToString(a[0]));
        // The first element is written before the loop, so each later one gets a leading ", " and
        // no separator trails the last element.
        for (int i = 1; i < a.length; i++) {
            b.append(", ");
            b.append(valueToString(a[i]));
        }
        return b.append(']').toString();
    }

    /**
     * @see Arrays#toString(short[])
     */
    public static String shortArrayToString(short[] a) {
        return Arrays.toString(a);
    }

    /**
     * @see Arrays#toString(boolean[])
     */
    public static String booleanArrayToString(boolean[] a) {
        return Arrays.toString(a);
    }

    /**
     * Stores or replaces the value for key in the shared map; a null value is printed as "null"
     * when the device section is written.
     */
    public static void putMetadata(@NonNull String key, String  value) {
        metadata.put(key, value);
    }

    /**
     * Given a string, either returns the string value or (if we are in restricted mode) a string indicating what
     * the length of the original string was.
     */
    public static String redactString(String str) {
        if (Evernote.isRestrictedBuild()) {
            // In restricted builds only the length is kept, so "secret" becomes "(strlen:6)".
            return "(strlen:" + str.length() + ")";
        } else {
            return str;
        }
    }

    /**
     * Logs the given string at the debug level, but only if we are not in restricted mode.
     */
    public static void logNonDebug(TagLogger logger, String str) {
        // Restricted builds drop the whole message here rather than redacting it.
        if (Evernote.isRestrictedBuild()) {
            return;
        }

        logger.debug(str);
    }

    /**
     * Logs the given string at the debug level with a attached detailed string. The detailed string will be only logged if we are not in restricted mode.
     * @param logger Logger
     * @param str normal string will always appear in log
     * @param detailStr detailed string will be only logged if we are not in restricted mode
     */
    public static void logWithDetail(TagLogger logger, String str, String detailStr){
        // The detail and its " - " separator are left out in restricted builds, so
        // logWithDetail(l, "sync", "abc") logs "sync" there and "sync - abc" otherwise.
        String detail = "";
        if (!Evernote.isRestrictedBuild()) {
            detail = " - " + detailStr;
        }

        logger.debug(str + detail);
    }

    /**
     * Removes one leading dot so that hidden files get a visible entry name in the zip, such as
     * ".trace.log" becoming "trace.log".
     */
    private static String stripHiddenPrefix(File f) {
        String name = f.getName();
        return name.startsWith(".") ? name.substring(1) : name;
    }

    /**
     * Adds the note's ENML file to files only when the note provider returns a non-empty path that
     * exists on disk. An empty path, a missing file or a FileNotFoundException is written as a
     * line into sb and the error log instead of being thrown, and a null account adds nothing.
     */
    private static void addEnmlFile(Account2 account, ArrayList<File> files, String noteGuid, boolean shouldDirtyNote, StringBuilder sb) {
        if (account != null) {
            String enmlFilePath = null;
            try {
                enmlFilePath = account.getNoteProvider().getEnmlPath(noteGuid, shouldDirtyNote, false, false);
                if (!TextUtils.isEmpty(enmlFilePath)) {
                    File enmlFile = new File(enmlFilePath);
                    if (enmlFile.exists()) {
                        files.add(enmlFile);
                    } else {
                        appendError("ENML file path does not exist", sb);
                    }
                } else {
                    appendError("ENML file path is empty", sb);
                }
            } catch (FileNotFoundException e) {
                appendError("Error getting ENML file for " + noteGuid, sb);
            }
        }
    }

    /**
     * Writes one account section, including email and username only when logEmailForCriticalLog is
     * true. appendDatabaseStatus runs before the sync and search lines because its result decides
     * whether the offline search counts and the sync error listing are queried at all.
     */
    private static void appendAccountInfo(Account2 account, StringBuilder builder, Context context, boolean logEmailForCriticalLog) {
        builder.append("Account Info\n");
        builder.append("----------------------------------------\n");
        appendKeyValue(builder, "UserId", Long.toString(account.getId()));

        if (logEmailForCriticalLog) {
            appendKeyValue(builder, "Email", account.getAccountInfo().getEmail());
            appendKeyValue(builder, "Username", account.getAccountInfo().getUsername());
        }
        appendKeyValue(builder, "Business Context", Boolean.toString(account.isBusinessContext()));
        appendKeyValue(builder, "Business Only Account", Boolean.toString(account.getAccountInfo().isBusinessOnly()));
        appendKeyValue(builder, "Legacy Business Account", Boolean.toString(account.getAccountInfo().isLegacyBusiness()));
        appendKeyValue(builder, "Service", account.getAccountInfo().getServiceHost());

        boolean isDBOpen = appendDatabaseStatus(builder, account);
        appendKeyValue(builder, "Auto Sync Enabled", Boolean.toString(ReminderScheduler.getInstance().isAutoSyncEnabled(context)));
        appendKeyValue(builder, "Master Sync Enabled", Boolean.toString(ReminderScheduler.getInstance().isMasterSyncEnabled(context)));
        // Reads the stored preference directly; "NOT SET" appears when no interval was ever saved.
        appendKeyValue(builder, "Sync Interval", PreferenceStore.getPreferences(context).getString("sync_interval", "NOT SET"));
        // The empty-string concatenation turns the count into text for appendKeyValue.
        appendKeyValue(builder, "Accessibility", "" + AccessibilityUtils.countEnabledAccessibilityServices(context));

        appendOfflineSearchStatus(builder, account, isDBOpen);

        if (isDBOpen) {
            appendSyncErrors(account, builder);
        }
        builder.append("-------------------------\n");
    }

    /**
     * Wraps the DebugTrace breadcrumb text in the same header and footer rulers that the other
     * sections use.
     */
    private static void appendBreadcrumbs(StringBuilder builder) {
        builder.append("Breadcrumbs\n");
        builder.append("----------------------------------------\n");
        builder.append(DebugTrace.getBreadcrumbs());
        builder.append("-------------------------\n");
    }

    /**
     * add database status for debug
     *
     * @return true if the database is open.
     */
    private static boolean appendDatabaseStatus(StringBuilder builder, Account2 account) {
        Cursor cursor = null;
        boolean isDatabaseOpen = false;
        // A null account, or a helper that is not an AccountDatabaseHelper, returns false before
        // anything is written, so the caller skips every query that needs the database.
        if (account == null) {
            return false;
        }

        SQLiteDatabase db = null;
        try {
            SQLiteOpenHelper helper = account.getDatabaseHelper();
            if (helper instanceof AccountDatabaseHelper) {
                // Any exception while opening or reading the database is written as a line rather
                // than thrown, and db stays null if the open itself failed.
                db = ((AccountDatabaseHelper) helper).openWritableDatabase(false);
                appendKeyValue(builder, "Path from DB instance", db.getPath());
                appendKeyValue(builder, "Version", Integer.toString(db.getVersion()));
                appendKeyValue(builder, "Read only", Boolean.toString(db.isReadOnly()));
            } else {
                return false;
            }
        } catch (Exception e) {
            appendKeyValue(builder, "Failed to get writable DB", e.toString());
        }
        // The database counts as open whenever a handle came back, even if reading its path,
        // version or read-only flag threw afterwards.
        if (db != null) {
            isDatabaseOpen = true;
        }

        // The stored DB path is reported whether or not the open succeeded, so a failed open still
        // shows whether the file exists, its size and its modification time.
        try {
            String dbPath = account.getAccountInfo().getLastDBFilePath();
            appendKeyValue(builder, "DB pref Path", dbPath);
            if (!TextUtils.isEmpty(dbPath)) {
                File f = new File(dbPath);
                final boolean dbOnSdCardExists = f.exists();
                appendKeyValue(builder, "DB file on sdcard exists", Boolean.toString(dbOnSdCardExists));
                if (dbOnSdCardExists) {
                    appendKeyValue(builder, "DB size in bytes", Long.toString(f.length()));
                    appendKeyValue(builder, "lastModified", new Date(f.lastModified()).toString());
                }
            }
        } catch (Exception e) {
            appendKeyValue(builder, "Error getting db values", e.toString());
            LOG.error("error while fetching db: " + e.toString(), e);
        }

        // Without an open database the four count queries below are skipped and false is returned.
        if (!isDatabaseOpen) {
            return isDatabaseOpen;
        }

        // Each count runs in its own try block, so one failing query prints its exception as that
        // row's value and the others still run. Only the guid column is requested because only the
        // row count is used, and each cursor is closed in its finally block.
        try {
            cursor = account.getTagProvider().query(Uri.withAppendedPath(ScannableUris.contentUri, "allnotes"),
                    new String[]{"guid"}, null, null, null);
            // A null cursor is reported as a count of 0.
            appendKeyValue(builder, "Notes count", Integer.toString((cursor != null) ? cursor.getCount() : 0));
        } catch (Exception e) {
            appendKeyValue(builder, "Notes count", e.toString());
            LOG.error("getDBStatus()::Note count=", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        try {
            cursor = account.getTagProvider().query(
                    ScannableUris.Resources2.uri,
                    new String[]{"guid"}, null, null, null);
            appendKeyValue(builder, "Resource count", Integer.toString((cursor != null) ? cursor.getCount() : 0));
        } catch (Exception e) {
            appendKeyValue(builder, "Resource count", e.toString());
            LOG.error("getDBStatus()::Resource count", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        try {
            cursor = account.getTagProvider().query(Uri.withAppendedPath(ScannableUris.contentUri, "alllinkednotes"),
                    new String[]{"guid"}, null, null, null);
            appendKeyValue(builder, "Linked Notes count", Integer.toString((cursor != null) ? cursor.getCount() : 0));
        } catch (Exception e) {
            appendKeyValue(builder, "Linked Notes count", e.toString());
            LOG.error("getDBStatus()::Linked Notes count=", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        try {
            cursor = account.getTagProvider().query(
                    ScannableUris.LinkedResources.uri,
                    new String[]{"guid"}, null, null, null);
            appendKeyValue(builder, "Linked Resource count", Integer.toString((cursor != null) ? cursor.getCount() : 0));
        } catch (Exception e) {
            appendKeyValue(builder, "Linked Resource count", e.toString());
            LOG.error("getDBStatus()::Linked Resource", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return isDatabaseOpen;
    }

    /**
     * Writes the device section. A failing telephony lookup leaves the operator null, which prints
     * as "null". An exception in the locale/package block stops the rest of that block but not the
     * storage and metadata lines that follow.
     */
    @WorkerThread
    private static void appendDeviceInfo(StringBuilder builder, Context context) {
        String networkOperator = null;
        builder.append("Device and Install Info\n");
        builder.append("----------------------------------------\n");
        try {
            TelephonyManager tm = SystemServices.getTelephonyManager(context);
            networkOperator = tm.getNetworkOperator() + " / " + tm.getNetworkOperatorName();
        } catch (Exception ignored) {
        }

        AppConfig appConfig = AppConfig.getInstance(context);

        appendKeyValue(builder, "Brand", android.os.Build.BRAND);
        appendKeyValue(builder, "Model", android.os.Build.MODEL);
        appendKeyValue(builder, "Product", android.os.Build.PRODUCT);
        appendKeyValue(builder, "Display", android.os.Build.DISPLAY);
        appendKeyValue(builder, "Display Width", Integer.toString(AppHelper.getScreenWidthPixels()));
        appendKeyValue(builder, "Display Height", Integer.toString(AppHelper.getScreenHeightPixels()));
        appendKeyValue(builder, "Display Density", Float.toString(AppHelper.getDisplayDensity()));
        appendKeyValue(builder, "Android version", android.os.Build.VERSION.RELEASE);
        appendKeyValue(builder, "Preloaded", Boolean.toString(SystemUtils.isSystemApp(context)));
        appendKeyValue(builder, "IsTablet", Boolean.toString(ScreenUtil.isTablet()));
        appendKeyValue(builder, "Evernote version", SystemUtils.getVersionName());
        appendKeyValue(builder, "Evernote revision", appConfig.getReleaseProperty(AppConfig.ReleaseProperty.REVISION));
        appendKeyValue(builder, "Evernote type", appConfig.getReleaseProperty(AppConfig.ReleaseProperty.BUILD_TYPE));
        appendKeyValue(builder, "WebView version", SystemUtils.getWebViewConfig(context));
        appendKeyValue(builder, "Editor version Uno", Editor.CE_UNO.getVersion());
        appendKeyValue(builder, "Editor version Classic", Editor.CE_CLASSIC.getVersion());
        appendKeyValue(builder, "Network operator", networkOperator);

        try {
            appendKeyValue(builder, "Locale", Locale.getDefault().toString());
            appendKeyValue(builder, "isRTL", Boolean.toString(SystemUtils.isRtlLanguage()));
            appendKeyValue(builder, "Package", context.getPackageName());
            appendKeyValue(builder, "Arch", System.getProperty("os.arch"));
            appendKeyValue(builder, "Arch supported", Arrays.toString(SystemUtils.getSupportedAbis()));
            // Any orientation other than portrait, undefined included, is printed as Landscape.
            appendKeyValue(builder, "Orientation", context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                    ? "Portrait" : "Landscape");
            // The value printed is whatever this string resource resolves to under the current
            // configuration.
            appendKeyValue(builder, "Resources-Folder",
                    context.getResources().getString(R.string.is_12hour_format));
        } catch (Exception e) {
        }

        // This lookup has its own try block, so a failure prints "Error: ..." as the value instead
        // of dropping the line.
        try {
            appendKeyValue(builder, "Data path", ServiceLocator.file().getSearchIndexDirectory());
        } catch (Exception e) {
            LOG.error("Couldn't get data path", e);
            appendKeyValue(builder, "Data path", "Error: " + e);
        }

        // Storage lines are printed as available / total, each formatted by MemoryUtils.
        appendKeyValue(builder, "Internal storage", MemoryUtils.formatBytes(MemoryUtils.getInternalAvailableSpace()) + " / "
                + MemoryUtils.formatBytes(MemoryUtils.getInternalTotalSpace()));
        appendKeyValue(builder, "External storage", MemoryUtils.formatBytes(MemoryUtils.getExternalAvailableSpace()) + " / "
                + MemoryUtils.formatBytes(MemoryUtils.getExternalTotalSpace()));
        appendKeyValue(builder, "SDCardStatus", SdCardManager.getStatusText(context));
        appendKeyValue(builder, "Rooted", String.valueOf(StorageMigrationJob.isDeviceRooted()));
        appendKeyValue(builder, "Xposed", String.valueOf(SystemUtils.isXposedInstalled()));

        try {
            // Metadata entries come last, in HashMap iteration order, which does not follow
            // insertion order.
            for (Map.Entry<String, String> metadataEntry : metadata.entrySet()) {
                appendKeyValue(builder, metadataEntry.getKey(), metadataEntry.getValue());
            }
        } catch (ConcurrentModificationException unexpected) {

            // Another thread may modify the map while it is being iterated; the metadata is not essential,
            // so it is simply skipped in that case.
            LOG.warn("Additional metadata map modified while writing", unexpected);
        }

        builder.append("-------------------------\n");
    }


    /**
     * Projection for the sync error query. appendSyncErrorRow reads cells by index, so this order
     * is fixed: 0 guid, 1 linked notebook guid, 2 type, 3 date, 4 count, 5 error.
     */
    private static final String[] errorColumns = {
            "guid",
            "linked_notebook_guid",
            "type",
            "date",
            "count",
            "error"
    };

    /**
     * Logs the message and appends it to sb on a new line; a null message does nothing.
     */
    private static void appendError(String errorMessage, StringBuilder sb) {
        if (errorMessage != null) {
            LOG.error(errorMessage);
            if (sb == null) {
                sb = new StringBuilder();
            }
            sb.append("\n");
            sb.append(errorMessage);
        }
    }

    /**
     * Writes whether offline search is on and, when the account reports its index as built, that
     * it is ready. Two counts of search index rows follow: rows whose content_id is "enml", and
     * rows whose content_id is neither "enml" nor "meta".
     */
    private static void appendOfflineSearchStatus(StringBuilder sb, Account2 account, boolean isDatabaseOpen) {
        if (!SearchUtils.isOfflineSearchEnabled()) {
            sb.append("Offline Search is deactivated \n");
        } else {
            sb.append("Offline Search is activated \n");
            if (account.getAccountInfo().isSearchIndexed()) {
                sb.append("Offline Search Index is ready \n");
            }

            Cursor cursor = null;
            // Returns after the status lines, so with a closed database only the activation and
            // readiness lines appear.
            if (!isDatabaseOpen) {
                return;
            }
            try {
                // The "enml" value is bound as a selection argument, while the second query writes
                // its literals straight into the selection.
                cursor = account.getTagProvider().query(ScannableUris.SearchIndex.uri, new String[]{"note_guid"},
                        "content_id =? ",
                        new String[]{"enml"},
                        null);

                // A failing query or a null cursor just leaves out its count line; the cursor is
                // still closed in finally.
                if (cursor != null) {
                    sb.append("ENML COUNT=").append(cursor.getCount()).append("\n");
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            try {
                cursor = account.getTagProvider().query(ScannableUris.SearchIndex.uri, new String[]{"note_guid"},
                        "content_id <> 'enml' AND content_id <> 'meta'",
                        null, null);

                if (cursor != null) {
                    sb.append("RES COUNT=").append(cursor.getCount()).append("\n");
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Reads the current row by the column indexes fixed in errorColumns. The date cell is taken as
     * milliseconds for Date, and a type code that ResourceKind does not recognise prints
     * "Unknown".
     */
    private static void appendSyncErrorRow(StringBuilder sb, Cursor cursor) {
        appendKeyValue(sb, "Exception", cursor.getString(5));
        appendKeyValue(sb, "Date", new Date(cursor.getLong(3)).toString());
        ResourceKind kind = ResourceKind.Companion.fromValue(cursor.getInt(2));
        appendKeyValue(sb, "Type", kind == null ? "Unknown" : kind.toString());
        appendKeyValue(sb, "Guid", cursor.getString(0));

        String linkedNotebookGuid = cursor.getString(1);
        // The linked notebook line appears only for rows where that column is not null.
        if (linkedNotebookGuid != null) {
            appendKeyValue(sb, "Linked Notebook Guid", linkedNotebookGuid);
        }
        appendKeyValue(sb, "Count", Integer.toString(cursor.getInt(4)));
    }

    /**
     * Walks every sync error row from first to last. A null or empty cursor writes nothing, and an
     * exception ends the listing without a message, with the cursor still closed.
     */
    private static void appendSyncErrors(Account2 account, StringBuilder sb) {
        Cursor valid = null;
        try {
            valid = account.getTagProvider().query(ScannableUris.SyncErrors.uri, errorColumns, null, null, null);
            if ((valid != null) && valid.moveToFirst()) {
                while (!valid.isAfterLast()) {
                    appendSyncErrorRow(sb, valid);
                    valid.moveToNext();
                }
            }
        } catch (Exception e) {
        } finally {
            if (valid != null) {
                valid.close();
            }
        }
    }

    /**
     * Every report line has the form "key: value\n"; a null value is printed as "null".
     */
    private static void appendKeyValue(StringBuilder builder, String key, String value) {
        builder.append(key);
        builder.append(": ");
        builder.append(value);
        builder.append("\n");
    }

    /**
     * The diagnostic text is always built with the email flag set, so account sections include
     * email and username and come before device info. A blank noteGuid bundles the logs of all
     * accounts and processes; otherwise only this account's files and the note's ENML are zipped.
     * A null zip leaves the ticket without a log file.
     */
    public static SupportTicket createFeedbackReport(Account2 account, Context context, String noteGuid,
                                                     boolean shouldDirtyNote) {
        String diagnosticInfo = getDiagnosticInfo(context, true) + lineSeparator + lineSeparator;
        SupportTicket supportFeedTicket = new SupportTicket();
        supportFeedTicket.setApplicationVersion(SystemUtils.getVersionName());

        File zipFile;
        if (TextUtils.isEmpty(noteGuid)) {
            zipFile = zipAllLogs(context, diagnosticInfo);
        } else {
            zipFile = createLogZip(account, context, diagnosticInfo, noteGuid, shouldDirtyNote);
        }

        if (zipFile != null) {
            supportFeedTicket.setLogFile(new UriFileData(account, null, Uri.fromFile(zipFile)));
        }

        supportFeedTicket.setOsInfo(android.os.Build.VERSION.RELEASE);
        supportFeedTicket.setDeviceInfo(android.os.Build.DEVICE);
        // The carrier is set only when a telephony service exists and reports a non-empty operator
        // name.
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName;
        if (manager != null && !TextUtils.isEmpty(carrierName = manager.getNetworkOperatorName())) {
            supportFeedTicket.setCarrierInfo(carrierName);
        }
        return supportFeedTicket;
    }

    /**
     * Writes the diagnostics as summary.txt, then each file, into logs.zip under the resource path
     * from ServiceLocator. Returns null only when files is null or the path lookup throws;
     * otherwise it returns the File even if writing stopped partway on an IOException.
     */
    private static File zipLogFiles(ArrayList<File> files, CharSequence diagnostics) {
        // A 1 KiB copy buffer reused for every file.
        byte data[] = new byte[1024];
        if (files != null) {

            LOG.debug("Zipping files: " + files);

            File zipFile = null;
            ZipOutputStream out = null;
            try {
                zipFile = new File(ServiceLocator.file().getResourceFilePath(0, true) + "/logs.zip");
                // Any archive left at this path by an earlier report is removed before writing
                // starts.
                if (zipFile.exists()) {
                    zipFile.delete();
                }
                out = new ZipOutputStream(new FileOutputStream(zipFile));

                // summary.txt is written only for non-empty diagnostics; a failure there is
                // ignored and the file entries still follow.
                if (!TextUtils.isEmpty(diagnostics)) {
                    try {
                        out.putNextEntry(new ZipEntry("summary.txt"));
                        // The text is encoded with the platform default charset.
                        out.write(diagnostics.toString().getBytes());
                        out.closeEntry();
                    } catch (IOException ignored) {
                    }
                }

                for (File file : files) {
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(file);
                        LOG.debug("Adding file to zip: " + file);
                        // The entry name is only the file name with its leading dot stripped. Two
                        // files with the same name therefore collide, and ZipOutputStream rejects
                        // the second with a ZipException, an IOException that the catch below
                        // treats as a skipped file.
                        out.putNextEntry(new ZipEntry(stripHiddenPrefix(file)));
                        int count;
                        // Copies in buffer-sized chunks until read reports no more bytes.
                        while ((count = fis.read(data)) > 0) {
                            out.write(data, 0, count);
                        }
                        out.closeEntry();
                    } catch (IOException ignored) {
                        // a file that cannot be copied is skipped
                    } finally {
                        try {
                            fis.close();
                        } catch (Exception e2) {
                        }
                    }
                }
                // Closing here writes the zip's central directory before the File is returned; the
                // finally block repeats flush and close for the error path and ignores anything
                // they throw.
                out.flush();
                out.close();
                return zipFile;
            } catch (IOException ignored) {
            } finally {
                try {
                    if (out != null) {
                        out.flush();
                        out.close();
                    }
                } catch (Exception e3) {
                }
            }
            return zipFile;
        }
        return null;
    }

    /**
     * Starts from the critical breadcrumb files, which are included in every build. In
     * non-restricted builds the account's database file is added too if it exists and is smaller
     * than 8 * 1024 * 1024 = 8,388,608 bytes. Any Throwable while resolving it is logged and the
     * list is returned without it.
     */
    private static @NonNull
    ArrayList<File> collectDatabaseFiles(Account2 account, Context context) {
        ArrayList<File> savedTraces = new ArrayList<>(BreadcrumbWriter.getCriticalBreadcrumbFiles());
        if (!Evernote.isRestrictedBuild()) {
            try {
                AppAccountInfo ai = account.getAccountInfo();
                File dbfile = new File(AccountDatabaseHelper.resolveDbFilePath(context, ai));
                if (dbfile.exists()) {
                    // A 10 MB database is left out, while a 3 MB one is included.
                    if (dbfile.length() < 8 * 1024 * 1024) {
                        savedTraces.add(dbfile);
                        LOG.debug("db file is added: " + dbfile);
                    } else {
                        LOG.debug("db file is too big to be added into zipped list");
                    }
                }
            } catch (Throwable e) {
                LOG.debug("error while db file add into zipped list");
            }
        }
        return savedTraces;
    }

    public static @NonNull
    File createLogZip(Account2 account, Context context, String diagnostics,
                      String noteGuid, boolean shouldDirtyNote) {
        // ENML errors are appended to a copy of the diagnostics, so they end up inside summary.txt
        // in the same archive.
        StringBuilder sb = new StringBuilder(diagnostics);
        ArrayList<File> files = collectDatabaseFiles(account, context);

        addEnmlFile(account, files, noteGuid, shouldDirtyNote, sb);
        return zipLogFiles(files, sb.toString());
    }

    /**
     * Collects the database and breadcrumb files for every account, then the log file of each app
     * process, and zips them with the diagnostics. The breadcrumb files are added once per
     * account, so with two accounts each appears twice and the duplicate entry is skipped by
     * zipLogFiles.
     */
    public static File zipAllLogs(Context context, CharSequence diagnostics) {

        ArrayList<File> filesToExport = new ArrayList<>();

        // Collect the database files we want to add
        Collection<Account2> accounts = ServiceLocator.accountManager().getAccountList(true);
        for (Account2 account : accounts) {
            filesToExport.addAll(collectDatabaseFiles(account, context));
        }

        // Collect the process logs and add them to the zip.
        List<File> existingLogs = ComponentFinder.INSTANCE.getFromContext(context, LogManagerProvider.class)
                .getLogManager().observeLogFiles()
                .flattenAsObservable(new io.reactivex.functions.Function<Map<AppProcess, File>, Iterable<File>>() {
                    @Override
                    public Iterable<File> apply(Map<AppProcess, File> appProcessFileMap) {
                        // Each emitted map holds one log file per app process; flattening turns it
                        // into a stream of files.
                        return appProcessFileMap.values();
                    }
                })
                .filter(new io.reactivex.functions.Predicate<File>() {
                    @Override
                    public boolean test(File file) {
                        // Only log files present on disk are kept.
                        return file.exists();
                    }
                })
                .toList()
                .blockingGet();
        // toList emits once the source completes, and blockingGet holds the calling thread until
        // then.
        filesToExport.addAll(existingLogs);

        return zipLogFiles(filesToExport, diagnostics);
    }

    /**
     * Returns all files that would be added on the Logs Bundle Zip file.
     *
     * Does not zip the files.
     *
     * @param context of the caller.
     * @param diagnostics unused.
     * @return the List of File objects ready to be zipped.
     */
    public static List<File> collectAllLogFiles(Context context, CharSequence diagnostics) {

        // Runs the same collection steps as zipAllLogs in the same order, so the list matches what
        // that method passes to zipLogFiles, duplicates included.
        ArrayList<File> filesToExport = new ArrayList<>();

        // Collect the database files we want to add
        Collection<Account2> accounts = ServiceLocator.accountManager().getAccountList(true);
        for (Account2 account : accounts) {
            filesToExport.addAll(collectDatabaseFiles(account, context));
        }

        // Collect the process logs and add them to the list.
        List<File> existingLogs = ComponentFinder.INSTANCE.getFromContext(context, LogManagerProvider.class)
                .getLogManager().observeLogFiles()
                .flattenAsObservable(new io.reactivex.functions.Function<Map<AppProcess, File>, Iterable<File>>() {
                    @Override
                    public Iterable<File> apply(Map<AppProcess, File> appProcessFileMap) {
                        return appProcessFileMap.values();
                    }
                })
                .filter(new io.reactivex.functions.Predicate<File>() {
                    @Override
                    public boolean test(File file) {
                        return file.exists();
                    }
                })
                .toList()
                .blockingGet();
        // Process logs follow the account files, as they do in zipAllLogs.
        filesToExport.addAll(existingLogs);

        return filesToExport;
    }

    /**
     * Semicolons are left as they are in this variant.
     */
    public static String getDiagnosticInfo(Context context, boolean logEmailForCriticalLogs) {
        return buildDiagnosticInfo(context, logEmailForCriticalLogs, false);
    }

    /**
     * Chooses one of two layouts. If email is not requested and the build is not internal, device
     * info comes first and account sections omit email and username. Otherwise, with email
     * requested or an internal build, account sections include them and come before device info.
     * Breadcrumbs always end the report.
     */
    public static String buildDiagnosticInfo(Context context, boolean logEmailForCriticalLogs, boolean suppressSemicolons) {
        StringBuilder builder = new StringBuilder();

        if ((!logEmailForCriticalLogs)
                && (!ServiceLocator.features().isInternalBuild())) {
            appendDeviceInfo(builder, context);
            builder.append("\n");

            Collection<Account2> accounts = ServiceLocator.accountManager().getAccountList(true);
            for (Account2 account : accounts) {
                appendAccountInfo(account, builder, context, false);
            }
        } else {
            Collection<Account2> accounts = ServiceLocator.accountManager().getAccountList(true);
            for (Account2 account : accounts) {
                appendAccountInfo(account, builder, context, true);
            }
            builder.append("\n");
            appendDeviceInfo(builder, context);
        }

        builder.append("\n");
        appendBreadcrumbs(builder);

        // With suppressSemicolons every ';' becomes '-', so "a;b" gives "a-b".
        if (suppressSemicolons) {
            return replaceSemicolons(builder);
        } else {
            return builder.toString();
        }
    }

    /**
     * Debug method that just takes the given string and logs it
     * at the debug level if we are currently in debug mode
     */
    public static void logIfDebug(TagLogger logger, String str) {
        // debugMode is read once when the class loads, so a later change to the feature flag does
        // not affect this check.
        if (debugMode) {
            logger.debug(str);
        }
    }

    /**
     * Logs the given string as an error in the log and also brings
     * up a toast with the same string, if not in restricted mode.
     */
    public static void logAndToast(TagLogger logger, String str) {
        // The same text goes to the error log and to the toast.
        logAndShowToast(logger, str, str);
    }

    /**
     * Logs "logString" and toasts "toastString" if we're not in restricted
     * mode.
     */
    private static void logAndShowToast(TagLogger logger, String logString, String toastString) {
        // The error line is written in every build; only the toast depends on the restricted-build
        // check.
        logger.error(logString);
        if (!Evernote.isRestrictedBuild()) {
            ToastUtils.showLongText(toastString);
        }
    }

    /**
     * Debug method that takes an exception and prints its stack trace
     * if we are currently in debug mode
     */
    public static void printStackTraceIfDebug(Exception exception) {
        // A null exception is ignored; printStackTrace writes to standard error.
        if (debugMode && exception != null) {
            exception.printStackTrace();
        }
    }

    private static String replaceSemicolons(StringBuilder diagnosticInfo) {
        // ';' has no special meaning in a regex, so it matches literally and replaceAll swaps
        // every occurrence.
        Pattern p = Pattern.compile(";");
        Matcher m = p.matcher(diagnosticInfo.toString());
        return m.replaceAll("-");
    }

    public static String describeIntent(Intent intent) {
        if (intent == null) {
            return "null";
        } else {
            // getExtras returns null for an intent without extras, and that case prints as "null".
            return intent.toString() + " - extras: " + describeBundle(intent.getExtras());
        }
    }

    /**
     * Describes, in as much detail as available the given bundle.
     */
    public static String describeBundle(Bundle bundle) {
        // Produces one of three shapes: "null", "Empty bundle", or "Bundle[k1=v1, k2=v2]".
        if (bundle == null) {
            return "null";
        } else if (bundle.isEmpty()) {
            return "Empty bundle";
        } else {
            StringBuilder sb = new StringBuilder();

            sb.append("Bundle[");
            for (String key : bundle.keySet()) {
                sb.append(key);
                sb.append("=");
                Object obj = bundle.get(key);
                // Values go through valueToString, so an int[] extra prints as "[1, 2]" rather
                // than an object reference.
                sb.append(valueToString(obj));
                sb.append(", ");
            }
            // get rid of the last comma
            sb.setLength(sb.length() - 2);
            // The two characters cut just before this are the trailing ", "; the isEmpty check
            // above ensures at least one key was written, so the cut never removes "Bundle[".
            sb.append("]");
            return sb.toString();
        }
    }

    public static String describeEditorInfo(EditorInfo editorInfo) {

        StringBuilder sb = new StringBuilder();
        // dump with an empty prefix writes each EditorInfo field as its own unindented line into
        // sb.
        editorInfo.dump(new StringBuilderPrinter(sb), "");
        return sb.toString();
    }
}
