/*
 * Guards every data and file call with a caller check, then hands the request to a per-account
 * backend chosen from the user id carried in the URI. checkCallerPermission admits the own
 * process, uids already cached as trusted, callers in mode "r" whose exact URI was whitelisted in
 * the last 4 hours, listed packages and packages signed like this app, and, for one minute after a
 * whitelisted open, two resource URIs. Whitelisted URIs live in a static map mirrored into the
 * "whitelist_uri" preferences, loaded in onCreate and pruned lazily. Each request resolves the
 * account with getAccountForUri, strips the user path and dispatches to the account's sync clock,
 * facade, tag provider or note provider, notifying observers after writes.
 */
package com.evernote.provider;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.PreferenceStore;
import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.util.MimeResolver;
import com.evernote.util.FileUtils2;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SystemUtils;

import app.db.ProviderUris;

import logging2.TagLogger;

import model.codes.SharePrivilege;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * ContentProvider exposing Evernote data to this app and to trusted callers.
 */
public class EvernoteProvider extends ContentProvider {

    static protected final TagLogger log = TagLogger.forTag(EvernoteProvider.class.getSimpleName());

    //Key is UID, value is time of last interaction
    @SuppressLint("UseSparseArrays")
    private static final HashMap<Integer, Long> uidAccessTimes = new HashMap<>();
    //Key is the whitelisted uri, value is the time it was whitelisted
    private static final HashMap<String, Long> uriAccessTimes = new HashMap<>();

    //apps that are allowed to access the Evernote Content Provider without a signature check
    private static final HashSet<String> trustedPackages = new HashSet<>();

    static {
	    // Matched by exact package name in checkCallerPermission; any package of the calling uid
	    // that is listed here makes the whole uid trusted for the rest of the process lifetime.
	    trustedPackages.add("com.evernote.widget");
        trustedPackages.add("com.evernote.food");
        trustedPackages.add("com.evernote.daltetro");
        trustedPackages.add("com.evernote.daltetro.dev");
        trustedPackages.add("com.evernote.daltetro.beta");
        trustedPackages.add("com.evernote.hello");
        trustedPackages.add("com.mobisystems.editor.office_with_reg");
        trustedPackages.add("com.mobisystems.office");
        trustedPackages.add("com.samsung.android.snote");
        trustedPackages.add("com.sec.android.Kies");
        trustedPackages.add("com.sec.android.app.popupuireceiver");
        trustedPackages.add("com.sec.android.inputmethod");
        trustedPackages.add("com.samsung.android.app.galaxyfinder");
        trustedPackages.add("com.google.android.googlequicksearchbox");
        trustedPackages.add("com.android.quicksearchbox");
        trustedPackages.add("com.evernote.example.intents");
        //LG specific packages
        trustedPackages.add("com.lge.qmemoplus");
        trustedPackages.add("com.lge.systemservice");
        trustedPackages.add("com.lge.qmemoplus.compatible.evernote");
    }

    /**
     * Order matters: getType reads index 1 as the MIME type and index 2 as the file name from
     * cursors built with this projection.
     */
    private static final String[] resourceColumns = new String[]{
            "guid",
            "mime",
            "filename"
    };

    /**
     * Holds the uriAccessTimes lock across pruning and adding, and uses one editor so the expired
     * removals and the new entry are written by the single apply below. The key is the full URI
     * string, so only an exact string match later counts, and whitelisting the same URI again just
     * refreshes its timestamp.
     */
    public static void whitelistUri(Uri uri) {
        synchronized (uriAccessTimes) {
            SharedPreferences.Editor prefs = Evernote.getAppContext().getSharedPreferences("whitelist_uri", Context.MODE_PRIVATE).edit();
            //remove stale values from memory and from the prefs before adding the new one
            EvernoteProvider.removeExpiredUris(prefs);
            String uriStr = uri.toString();
            long time = System.currentTimeMillis();
            uriAccessTimes.put(uriStr, time);
            prefs.putLong(uriStr,time);
            prefs.apply();
        }
    }

    /**
     * Read once at class load; Binder.getCallingUid returns this value when the provider is called
     * from its own process rather than through IPC.
     */
    private static final int ownUid = android.os.Process.myUid();

    /**
     * Only ever added to here, under its own lock, so a uid that passed the package or signature
     * check skips those checks on every later call.
     */
    private static final HashSet<Integer> trustedUids = new HashSet<>();

    /**
     * SQL where fragment built from the integer values of SharePrivilege.ALL and
     * SharePrivilege.META, giving the form "remote_notebooks.sync_mode IN(a,b)".
     */
    public static final String syncModeSelection = "remote_notebooks.sync_mode IN(" + SharePrivilege.ALL.getValue() +
            "," + SharePrivilege.META.getValue() + ")";

    /**
     * Authority-only base URI of this provider.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.evernote.provider");

    //Allows the own process, trusted packages, apps with the same signature and recently whitelisted uris.
    //Throws a SecurityException for any other caller.
    static void checkCallerPermission(Context context,Uri uri, String mode) {
        int callingUid = Binder.getCallingUid();
        if (callingUid == ownUid) {
            return;
        }
        // Cached trust is checked before any PackageManager work, so repeat callers cost one set
        // lookup.
        synchronized (trustedUids) {
            if (trustedUids.contains(callingUid)) {
                return;
            }
        }
        // Only mode "r" may use the whitelist; query passes "r", openFile passes the client's
        // mode, and insert, bulkInsert, update and delete pass "", so writes never get through a
        // whitelisted URI.
        final boolean isOpenUri = "r".equals(mode);
        if (isOpenUri) {
            //do some housekeeping to keep the whitelist from growing too big
            removeExpiredUris(null);
            if (isUriWhitelisted(uri)) {
                synchronized (uidAccessTimes) {
                    // Records when this uid last opened a whitelisted URI; the one-minute check
                    // near the end reads this to admit the resource URIs.
                    uidAccessTimes.put(callingUid, System.currentTimeMillis());
                }
                return;
            }
        }
        PackageManager pm = Evernote.getAppContext().getPackageManager();
        // A shared uid can map to several packages; null or empty means no package can be checked,
        // so the caller is denied at once.
        String[] packages = pm.getPackagesForUid(callingUid);
        if (packages == null || packages.length == 0) {
            throw new SecurityException("permission denial for uid:" + callingUid);
        }
        //check if it's on our trusted list
        for (String packageName : packages) {
            // One listed package is enough to trust the whole uid.
            if (!TextUtils.isEmpty(packageName) && trustedPackages.contains(packageName)) {
                log.debug("Package: " + packageName + " opening file");
                synchronized (trustedUids) {
                    trustedUids.add(callingUid);
                }
                return;
            }
        }
        //not on trusted list, check the signatures
        Signature signature;
        try {
            // The reference is the first signature of this app's own package; if it cannot be
            // read, every caller reaching this point is denied.
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            signature = info.signatures[0];
        } catch (Throwable e) {
            log.error("", e);
            throw new SecurityException("permission denial for uid:" + callingUid);
        }
        String callerPackageName = "";
        //check if any of the signatures match
        for (String packageName : packages) {
            if (!TextUtils.isEmpty(packageName)) {
                try {
                    // A lookup failure for one package is logged and the loop goes on with the
                    // next package of the uid.
                    PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                    Signature[] signatures = packageInfo.signatures;
                    if (signatures != null &&
                            signatures.length != 0 &&
                            signature.equals(signatures[0])) {//they match
                        synchronized (trustedUids) { trustedUids.add(callingUid); }
                        return;
                    }
                } catch (Exception e) {
                    log.error("", e);//recoverable
                }
                // Left holding the last non-empty package that did not match, which names the
                // caller in the tracking event and the exception text.
                callerPackageName = packageName;
            }
        }
        synchronized (uidAccessTimes) {
            final Long time = uidAccessTimes.get(callingUid);
            if (time != null) {
                // Window of 60,000 ms measured from the last whitelisted open by this uid; the
                // stored time is not refreshed here.
                final long expiredTime = 60 * 1000L; //a minute
                long now = System.currentTimeMillis();
                long delta = now - time;
                // The entry is dropped when it is older than the window or lies in the future
                // (negative delta after a clock change). For example, stored at T and checked at
                // T+30,000 gives delta 30,000, so it is kept and the caller passes only if the URI
                // equals one of the two resource URIs exactly; at T+61,000 it is removed and the
                // caller falls through to denial.
                if (!(delta <= expiredTime) || !(delta >= 0)) {
                    uidAccessTimes.remove(callingUid);
                }
                else {
                    //a uid that recently opened a whitelisted uri may still access the resource uris
                    if (ScannableUris.Resources2.uri.equals(uri) || ScannableUris.LinkedResources.uri.equals(uri))
                        return;
                }
            }
        }

        // Reported before throwing, with the package name found above, which stays "" if the uid
        // had no non-empty package.
        Tracker.trackEvent("internal_android","invalid_access",callerPackageName,0L);

        throw new SecurityException("permission denial for caller uid:" + callingUid + " caller package:" + callerPackageName + " uri: " + uri);
    }

    //whitelisted uris expire after 4 hours
    private final static long uri_whitelist_expiration = 4 * 60 * 60 * 1000L;//4 hours

    //Removes expired uris from memory and from the passed editor. If no editor was passed and keys were removed,
    //an own editor is created and applied here. Returns whether any key was removed.
    private static boolean removeExpiredUris(@Nullable SharedPreferences.Editor prefs) {
        // Stays false unless at least one entry expired, letting callers learn whether anything
        // was written.
        boolean didRemoveKeys = false;
        boolean usingDefaultPrefs = false;
        try {
            long currentTime = System.currentTimeMillis();
            synchronized (uriAccessTimes) {
                Iterator<Map.Entry<String, Long>> mapIterator = uriAccessTimes.entrySet().iterator();
                while (mapIterator.hasNext()) {
                    Map.Entry<String, Long> entry = mapIterator.next();
                    long delta = currentTime - entry.getValue();
                    // Expired at exactly 4 hours (14,400,000 ms) or when the stored time is in the
                    // future; for example, stored at T and checked at T+14,400,000 gives a delta
                    // equal to the limit, so the entry is removed.
                    if (delta >= uri_whitelist_expiration || delta < 0L) {
                        if (prefs == null) {
                            // The editor is created lazily on the first expired entry, so a run
                            // with nothing expired opens no preferences and writes nothing.
                            prefs = Evernote.getAppContext().getSharedPreferences("whitelist_uri", Context.MODE_PRIVATE).edit();
                            usingDefaultPrefs = true;
                        }
                        prefs.remove(entry.getKey());
                        // Removing through the iterator keeps the loop over the live map valid.
                        mapIterator.remove();
                        didRemoveKeys = true;
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure returns early without applying the self-created editor, so entries
            // already removed from memory stay removed while their preference deletions are
            // dropped.
            log.error("",e);
            return didRemoveKeys;
        }
        if (usingDefaultPrefs) {//a passed editor is applied by the caller
            try {
                // Only the self-created editor is applied here; an editor passed in must be
                // applied by its owner, as whitelistUri does.
                prefs.apply();
            } catch (Throwable e) {
                log.error("", e);
            }
        }
        return didRemoveKeys;
    }

    private static Cursor queryUserColumn(String columnName) {

        // Only columns that are keys of PreferenceStore.defaultValues are answered; any other name
        // yields a null cursor, which query returns as is.
        if (!PreferenceStore.defaultValues.containsKey(columnName)) {
            return null;
        }

        // The mapped integer becomes the first value of the single row.
        int code = PreferenceStore.defaultValues.get(columnName);
        String username = null;
        int id = 0;

        // These two columns need a current account that passes the isInvalidated check below; with
        // no account the result is null.
        if (columnName.equals("is_loggedin") || columnName.equals("username")) {
            Account2 account = ServiceLocator.accountManager().getCurrentAccount();
            if (account == null) {
                return null;
            }
            if (!account.isInvalidated() || !account.isInvalidated()) {
                return null;
            }
            if (columnName.equals("is_loggedin")) {
                // is_loggedin is reported through the id value, 1 here; every other column keeps
                // id 0.
                id = 1;
            } else if (columnName.equals("username")) {
                username = account.getAccountInfo().getUsername();
            } else {
                return null;
            }
        }

        // Builds a one-row cursor from the code, the id (1 only for is_loggedin), 0L and the
        // username, which is set only for the username column.
        return ProviderUtils.createSingleRowCursor(code, id, 0L, username);
    }

    /**
     * A null URI, a URI without a user id (getUserId gives -1) or an id with no matching account
     * all fall back to the default account.
     */
    private Account2 getAccountForUri(@Nullable Uri uri) {
        if (uri == null) {
            return ServiceLocator.defaultAccount();
        }
        Account2 account = null;
        int id = ScannableUris.getUserId(uri);
        if (id != -1) {
            account = ServiceLocator.accountManager().getAccountById(id);
        }
        if (account == null) {
            //calls from the own process are expected to contain the user id
            if (isCallerSelf()) {
                // An own-process call without a user id is handed to SystemUtils.rethrowOrReport;
                // if that returns, the default account is still used.
                SystemUtils.rethrowOrReport(new IllegalArgumentException("user id was omitted: " + uri.toString()));
            }
            account = ServiceLocator.defaultAccount();
        }
        return account;
    }

    private boolean isLoginOrUsernameUri(Uri uri) {
        // Only match code 100 carries a column name in its second path segment, as queryLocalUri
        // expects.
        int code_match = ProviderUris.uriMatcher.match(uri);
        if (code_match != 100) {
            return false;
        }
        List<String> segments = uri.getPathSegments();
        // Guards the get(1) below; a path with fewer than two segments is not a login or username
        // URI.
        if (segments.size() < 2) {
            return false;
        }
        String columnName = segments.get(1);
        // For path segments [first, "username"] this returns true; [first, "other"] returns false
        // and the query goes to the account's tag provider.
        return TextUtils.equals(columnName, "is_loggedin") || TextUtils.equals(columnName, "username");
    }

    /**
     * No expiry check here; checkCallerPermission prunes just before calling this, and any entry
     * left over counts as whitelisted.
     */
    private static boolean isUriWhitelisted(Uri uri) {
        String uriStr = uri.toString();
        synchronized (uriAccessTimes) {
            return uriAccessTimes.containsKey(uriStr);
        }
    }

    public static void notifyUriChanged(Uri uri, Context context) {
        // A null observer means no observer is excluded from the notification.
        context.getContentResolver().notifyChange(uri, null);
    }

    /**
     * Returns null for every match other than 100; for 100 it assumes a second path segment
     * exists, which query ensures through isLoginOrUsernameUri.
     */
    static Cursor queryLocalUri(Uri uri) {
        Cursor cursor = null;
        final int match = ProviderUris.uriMatcher.match(uri);
        List<String> pathSegments = uri.getPathSegments();
        if (100 == match) {
            cursor = queryUserColumn(pathSegments.get(1));
        }
        return cursor;
    }

    /**
     * Restores the whitelist persisted by whitelistUri after a process restart; entries are not
     * pruned here, so expired ones stay in memory until the next removeExpiredUris run.
     */
    private static void loadWhitelist() {
        try {

            SharedPreferences prefs = Evernote.getAppContext().getSharedPreferences("whitelist_uri", Context.MODE_PRIVATE);
            synchronized (uriAccessTimes) {
                for (Map.Entry<String, ?> pref : prefs.getAll().entrySet()) {
                    // Each value is cast to Long; a value of another type throws, the empty catch
                    // ends the loading silently and the remaining entries are not loaded.
                    uriAccessTimes.put(pref.getKey(), (Long)pref.getValue());
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * True only when the current call comes from this process, the same test checkCallerPermission
     * starts with.
     */
    private boolean isCallerSelf() {
        int callingUid = Binder.getCallingUid();
        return callingUid == ownUid;
    }

    @Override
    public int bulkInsert(final Uri uri, @NonNull final ContentValues[] values) {
        // Mode "" skips the whitelist, so only the own process, trusted uids and same-signature
        // callers can bulk insert.
        checkCallerPermission(getContext(), uri, "");
        Account2 account = getAccountForUri(uri);
        Uri strippedUri = ScannableUris.stripUserPath(uri);
        int count = account.getSyncClock().bulkInsert(strippedUri, values);
        // Observers are notified even when the count is 0, unlike delete and update, which notify
        // only on a positive count.
        notifyUriChanged(strippedUri, getContext());
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        // Same gate as the other writes; a whitelisted URI does not allow deletes.
        checkCallerPermission(getContext(), uri, "");

        Account2 account = getAccountForUri(uri);
        Uri strippedUri = ScannableUris.stripUserPath(uri);
        int rc = account.getAccountFacade().delete(strippedUri, selection, selectionArgs);

        // Notification only when rows were removed, so a no-op delete wakes no observers.
        if (rc > 0) {
            notifyUriChanged(strippedUri, getContext());
        }

        return rc;
    }

    @Override
    public String getType(Uri uri) {
        // Runs without checkCallerPermission, and resolves the account even for codes whose type
        // is a fixed string.
        Account2 account = getAccountForUri(uri);
        Uri strippedUri = ScannableUris.stripUserPath(uri);

        Cursor cursor = null;
        // Matching the stripped URI makes the type independent of any user-id prefix in the path.
        int uriCode = ProviderUris.uriMatcher.match(strippedUri);
        switch (uriCode) {
            // Several match codes share one type string; any code not listed reaches the default
            // branch, which throws.
            case 10000:
            case 10005:
            case 100000:
                return "vnd.android.cursor.dir/searchfilter";
            case 10001:
            case 16006:
                return "vnd.android.cursor.dir/searchhistory";
            case 10002:
                return "vnd.android.cursor.dir/searchdefinition";
            case 10003:
                return "vnd.android.cursor.dir/searchresult";
            case 10006:
            case 10015:
                return "vnd.android.cursor.dir/recentsearch";
            case 4000:
            case 10007:
            case 10014:
                return "vnd.android.cursor.dir/savedsearch";
            case 4001:
                return "vnd.android.cursor.item/savedsearch";
            case 10008:
                return "vnd.android.cursor.dir/notebookcontext";
            case 10009:
                return "vnd.android.cursor.dir/tagcontext";
            case 10010:
                return "vnd.android.cursor.dir/businessfilter";
            case 10011:
                return "vnd.android.cursor.dir/businessnotebookcontext";
            case 10012:
                return "vnd.android.cursor.dir/businesstagcontext";
            case 10013:
                return "vnd.android.cursor.dir/searchfilterall";

            case 1010:
            case 5000:
                return "vnd.android.cursor.dir/resource";

            case 5001:
                return "vnd.android.cursor.item/resource";

            case 5002:
                // The resource guid is the second path segment; the row is fetched again through
                // the Resources2 URI with that guid appended.
                String resourceGuid = strippedUri.getPathSegments().get(1);

                Uri paramsUri = Uri.parse(ScannableUris.Resources2.uri + "/" + resourceGuid);
                try {
                    cursor = account.getTagProvider().query(paramsUri, resourceColumns, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        String mimetype = cursor.getString(1);
                        // An empty or generic application/octet-stream type is replaced by one
                        // resolved from the file name; for a row with mime
                        // "application/octet-stream" and file name "scan.pdf", the result is
                        // whatever MimeResolver.getMimeTypeForFile("scan.pdf") returns.
                        if (TextUtils.isEmpty(mimetype) || "application/octet-stream".equalsIgnoreCase(mimetype)) {
                            mimetype = MimeResolver.getMimeTypeForFile(cursor.getString(2));
                        }

                        return mimetype;
                    }

                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // No matching row gives a null type rather than an exception.
                return null;

            case 1011:
                String noteLocalId = strippedUri.getPathSegments().get(1);
                // The note id is the second path segment and the hash the fourth; the hash is
                // compared with lower(hex(hash)), so only a lower-case hex string in the URI can
                // match.
                String hashHex = strippedUri.getPathSegments().get(3);
                try {
                    cursor = account.getTagProvider().query(ScannableUris.Resources2.uri,
                            resourceColumns, "note_guid=? AND lower(hex(hash)) =?", new String[]{
                            noteLocalId, hashHex
                    }, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        String mimetype = cursor.getString(1);
                        if (TextUtils.isEmpty(mimetype) || "application/octet-stream".equalsIgnoreCase(mimetype)) {
                            mimetype = MimeResolver.getMimeTypeForFile(cursor.getString(2));
                        }

                        return mimetype;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                return null;

            case 2000:
                return "vnd.android.cursor.dir/notebook";

            case 2001:
                return "vnd.android.cursor.item/notebook";

            case 1002:
            case 3000:
                return "vnd.android.cursor.dir/tag";

            case 3001:
                return "vnd.android.cursor.item/tag";

            case 1003:
            case 13007:
                return "text/enml";

            case 1004:
            case 1005:
            case 1022:
            case 13008:
            case 13009:
            case 13025:
                return "text/html";

            case 1000:
            case 1012:
            case 1013:
            case 1024:
            case 1025:
            case 1030:
            case 2003:
            case 3003:
            case 7000:
            case 7001:
            case 12000:
                return "vnd.android.cursor.dir/note";

            case 1001:
                return "vnd.android.cursor.item/note";

            case 3008:
                return "vnd.android.cursor.dir/remindernotes";

            case 5005:
            case 14003:
            case 20008:
                return "image/png";

            case 1008:
            case 5008:
            case 13014:
            case 14008:
                return "vnd.android.cursor.item/notethumbnail";

            case 1009:
            case 5007:
            case 13015:
            case 14007:
                return "image/jpeg";

            case 8000:
                return "vnd.android.cursor.dir/snippets";

            case 9000:
                return "vnd.android.cursor.dir/notetag";

            case 13000:
            case 13028:
                return "vnd.android.cursor.dir/linkednotebook";

            case 13002:
                return "vnd.android.cursor.item/linkednotebook";

            case 13005:
            case 13012:
            case 13013:
            case 13039:
            case 16002:
                return "vnd.android.cursor.dir/linkednote";

            case 13006:
                return "vnd.android.cursor.item/linkednote";

            case 13016:
            case 14000:
                return "vnd.android.cursor.dir/linkedresource";

            case 14001:
                return "vnd.android.cursor.item/linkedresource";

            case 14002:
                // Same lookup as the resource-guid case, but against the LinkedResources table.
                String linkedResourceGuid = strippedUri.getPathSegments().get(1);
                Uri linkedResourceUri = Uri.parse(ScannableUris.LinkedResources.uri + "/" + linkedResourceGuid);
                try {
                    cursor = account.getTagProvider().query(linkedResourceUri, resourceColumns, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        String mimetype = cursor.getString(1);
                        if (TextUtils.isEmpty(mimetype) || "application/octet-stream".equalsIgnoreCase(mimetype)) {
                            mimetype = MimeResolver.getMimeTypeForFile(cursor.getString(2));
                        }

                        return mimetype;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return null;

            case 13017:
                String linkedNoteGuid = strippedUri.getPathSegments().get(1);
                // Same note-and-hash lookup as code 1011, against linked resources, with the same
                // lower-case hex rule for the hash.
                String linkedResourceHash = strippedUri.getPathSegments().get(3);
                try {
                    cursor = account.getTagProvider().query(ScannableUris.LinkedResources.uri, resourceColumns,
                            "note_guid=? AND lower(hex(hash)) =?",
                            new String[]{
                                    linkedNoteGuid, linkedResourceHash
                            }, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        String mimetype = cursor.getString(1);
                        if (TextUtils.isEmpty(mimetype) || "application/octet-stream".equalsIgnoreCase(mimetype)) {
                            mimetype = MimeResolver.getMimeTypeForFile(cursor.getString(2));
                        }

                        return mimetype;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                return null;

            case 13018:
            case 16001:
                return "vnd.android.cursor.dir/linkedtag";

            case 13019:
                return "vnd.android.cursor.item/linkedtag";

            case 15000:
                return "vnd.android.cursor.dir/linkednotetag";

            case 6000:
                return "vnd.android.cursor.dir/errorlog";

            case 18000:
                return "vnd.android.cursor.dir/syncstate";

            case 18001:
                return "vnd.android.cursor.dir/syncerror";

            case 19000:
                return "vnd.android.cursor.dir/searchindex";

            case 20000:
            case 20001:
                return "text/javascript";

            case 11000:
                return "vnd.android.cursor.dir/guidupdate";

            default:
                // Unknown codes throw instead of returning null, so a caller sees a wrong URI at
                // once.
                throw new IllegalArgumentException("Unknown URI: " + strippedUri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        checkCallerPermission(getContext(), uri, "");
        Account2 account = getAccountForUri(uri);
        Uri strippedUri = ScannableUris.stripUserPath(uri);
        // Unlike bulkInsert and update, no change notification is sent from here.
        return account.getSyncClock().insert(strippedUri, values);
    }

    @Override
    public boolean onCreate() {
        // ensure the application context is initialized
        if (Evernote.getAppContext() == null) {
            // Sets the global app context only when none exists yet, preferring the application
            // context over the provider's own context.
            if (getContext().getApplicationContext() != null) {
                Evernote.setContext(getContext().getApplicationContext());
            } else {
                Evernote.setContext(getContext());
            }
        }
        // Must follow the context setup, because loadWhitelist reads preferences through
        // Evernote.getAppContext().
        loadWhitelist();
        log.debug("Provider+++++onCreate()");
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Checked here with the client's mode; openFile checks the same caller again, which
        // returns quickly for a cached trusted uid.
        checkCallerPermission(getContext(), uri, mode);
        // Matched on the unstripped URI, as received.
        int code = ProviderUris.uriMatcher.match(uri);
        Resources res = getContext().getResources();
        try {
            switch (code) {
                case 20000:
                case 20001:
                    // Prepend user ID
                    log.debug("preppending user id");
                    // The script URIs get the default account's user path so that openFile's
                    // getAccountForUri resolves an account instead of falling back.
                    uri = ScannableUris.withUserPath(uri, ServiceLocator.defaultAccount().getId());
                    break;
                case 20002:
                    log.debug("opening audio icon resource");
                    return res.openRawResourceFd(R.drawable.p_audio);
                case 20003:
                    log.debug("opening attachment icon resource");
                    return res.openRawResourceFd(R.drawable.p_attach);
                case 20004:
                    log.debug("opening video icon resource");
                    return res.openRawResourceFd(R.drawable.p_video);
                case 20005:
                    log.debug("opening video overlay icon resource");
                    return res.openRawResourceFd(R.drawable.ic_thumbnail_play_overlay);
                case 20006:
                    return res.openRawResourceFd(R.drawable.appwidget_checkbox_checked_holo_light);
                case 20007:
                    return res.openRawResourceFd(R.drawable.appwidget_checkbox_unchecked_holo_light);
                case 20008:
                    log.debug("opening overflow icon resource");
                    return res.openRawResourceFd(R.drawable.ic_options);
                case 20009:
                    log.debug("opening archive icon resource");
                    return res.openRawResourceFd(R.drawable.p_archive);
                case 20010:
                    log.debug("opening edit icon resource");
                    return res.openRawResourceFd(R.drawable.p_edit);
                case 20011:
                    log.debug("opening open icon resource");
                    return res.openRawResourceFd(R.drawable.p_open);
                case 20012:
                    log.debug("opening play icon resource");
                    return res.openRawResourceFd(R.drawable.p_play);
                case 20013:
                    log.debug("opening post it logo resource");
                    return res.openRawResourceFd(R.raw.postit);
            }
        } catch (Exception e) {
            log.error("Error opening file", e);
            // Any failure opening a bundled resource, for example a missing drawable, is reported
            // as FileNotFoundException, the only checked exception this method declares.
            throw new FileNotFoundException();
        }
        // Codes not handled above, and the two script codes after the user path is added, are
        // served by openFile.
        ParcelFileDescriptor fd = openFile(uri, mode);

        // Offset 0 with length -1 (unknown length) exposes the whole file behind the descriptor.
        return new AssetFileDescriptor(fd, 0, -1);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        checkCallerPermission(getContext(), uri, mode);
        Account2 account = getAccountForUri(uri);
        Uri strippedUri = ScannableUris.stripUserPath(uri);
        int type = ProviderUris.uriMatcher.match(strippedUri);
        log.debug("openFile() uri=" + strippedUri + "::mode=" + mode);

        String path = null;

        File tempFile = null;
        boolean returnToClient = false;
        // These four codes take the generated-thumbnail path; the guid again comes from the second
        // path segment.
        if (type == 1009 || type == 5007
                || type == 13015 || type == 14007) {

            // Use the field given for GUID.
            String resourceGuid = strippedUri.getPathSegments().get(1);

            Bitmap bitmap = ProviderUtils.getThumbnailBitmap(resourceGuid, account);

            if (bitmap == null) {
                // With no thumbnail available, the generic attachment icon is encoded instead, so
                // a thumbnail request still yields an image.
                bitmap = BitmapFactory.decodeResource(getContext().getResources(),
                        R.drawable.p_attach);
            }

            // create temp file
            try {
                // A new temp file in the cache directory per request, prefixed with the guid, so
                // concurrent requests for one guid do not share a file.
                tempFile = File.createTempFile(resourceGuid, ".thumb", getContext().getCacheDir());
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tempFile));
                // JPEG at quality 100, matching the image/jpeg type getType reports for these
                // codes.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.close();
                // Only mode "r" returns the thumbnail; any other mode, like an IOException, leaves
                // path null and ends in FileNotFoundException below.
                returnToClient = mode.equals("r");
                if (returnToClient) {
                    return ParcelFileDescriptor.open(tempFile, ParcelFileDescriptor.MODE_READ_ONLY);
                }
            } catch (IOException e) {
                log.error("Couldn't generate temp file for thumb view, guid:" + resourceGuid, e);
            } finally {
                if (tempFile != null) {
                    // Runs even after the descriptor is returned; on Linux an open descriptor
                    // still reads the unlinked file, and the cache holds no leftover copy.
                    tempFile.delete();
                }
            }
        } else if (type == 20000) {
            log.debug("opening note_script file");
            try {
                log.info("jsNote::Start=" + System.currentTimeMillis());
                // The script is copied from the raw resource only when the file is missing, so an
                // existing copy is reused as it is.
                File f = new File(ServiceLocator.file().getRootDirectory() + "/" + ".note_script.js");
                if (!f.exists()) {
                    FileUtils2.copyStreamToFile(getContext().getResources().openRawResource(
                            R.raw.note_script), f);
                }
                log.info("jsNote::End=" + System.currentTimeMillis());
                // Opened read-only whatever the requested mode.
                return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                // An IOException leaves path null, so the caller gets FileNotFoundException below.
                log.error("JS_NOTE", e);
            }
        } else if (type == 20001) {
            log.debug("opening note_script file");
            try {
                log.info("jsNote::Start=" + System.currentTimeMillis());
                File f = new File(ServiceLocator.file().getRootDirectory() + "/" + ".edit_note_script.js");
                if (!f.exists()) {
                    FileUtils2.copyStreamToFile(getContext().getResources().openRawResource(
                            R.raw.edit_note_script), f);
                }
                log.info("jsNote::End=" + System.currentTimeMillis());
                return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                log.error("JS_EDIT_NOTE", e);
            }
        } else {
            // The note provider maps the URI and mode to a file path, or null when it has none.
            path = account.getNoteProvider().openFile(strippedUri, mode);
        }

        if (path == null) {
            // Every branch that did not return a descriptor reaches this with path null.
            throw new FileNotFoundException("path is null");
        }

        File f = new File(path);

        // Only "r" and "w" are accepted; modes such as "rw" or "wt" throw
        // IllegalArgumentException.
        switch (mode) {
            case "r":
                log.info("Reading file: " + f + " with Uri:" + strippedUri);
                return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
            case "w":
                // A failed createNewFile is only logged; the open below still tries to create the
                // file through MODE_CREATE.
                if (!f.exists()) {
                    try {
                        // create an empty file
                        f.createNewFile();
                    } catch (IOException e) {
                        log.error("Failed to create file:" + f + " from Uri: " + strippedUri, e);
                    }
                }
                log.info("Writing file: " + f + " with Uri:" + strippedUri);
                // Truncation means a write replaces the whole file content instead of overwriting
                // its start.
                return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
            default:
                throw new IllegalArgumentException("Unsupported mode " + mode);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[] whereArgs,
                        String sortOrder) {
        // Mode "r" lets a caller holding a freshly whitelisted URI query it as well as open it.
        checkCallerPermission(getContext(), uri, "r");
        Account2 account = getAccountForUri(uri);
        Uri strippedUri = ScannableUris.stripUserPath(uri);

        //login state and username are answered without an account query
        if (isLoginOrUsernameUri(strippedUri)) {
            // Returns null for a column name not in PreferenceStore.defaultValues or when no valid
            // account exists.
            return queryLocalUri(strippedUri);
        }

        // All other queries go to the tag provider of the account named by the URI, or the default
        // account.
        return account.getTagProvider().query(strippedUri, projection, where, whereArgs, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Mode "" keeps updates off the whitelist path, like the other writes.
        checkCallerPermission(getContext(), uri, "");
        Account2 account = getAccountForUri(uri);
        Uri strippedUri = ScannableUris.stripUserPath(uri);
        int rc = account.getSyncClock().update(strippedUri, values, selection, selectionArgs);

        // Notifies only when rows changed, matching delete.
        if (rc > 0) {
            notifyUriChanged(strippedUri, getContext());
        }

        return rc;
    }
}
