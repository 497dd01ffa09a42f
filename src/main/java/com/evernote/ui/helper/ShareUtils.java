/*
 * Lets the user pick an app to receive a share intent, and builds public share links for notes.
 * startShare stores the intent and options in fields, shows a progress dialog, and runs
 * LoadShareAppsTask. The task queries matching activities in the background, optionally drops this
 * app's own package, sorts them by label and wraps them in a ShareTargetAdapter. Back on the main
 * thread it replaces the progress dialog with a list dialog whose clicks return to onClick. There
 * the choice is either handed to ShareHelper or set as the intent's component and started, and
 * then the ShareCallback runs. The static getShareInfo works on its own: it reads a note row, gets
 * or creates its share key, and builds links from the session's shard base.
 */
package com.evernote.ui.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.client.BaseSession;
import com.evernote.client.NoteStoreCache;
import com.evernote.client.SyncService;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.share.model.ShareInfo;
import com.evernote.util.ActivityTracker;
import com.evernote.util.Log2;
import com.evernote.util.ToastUtils;

import account3.ContactType;
import logging2.TagLogger;
import share.ShareDestination;
import share.manager.ShareHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ShareUtils implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {

    protected final static TagLogger LOG = TagLogger.forClass(ShareUtils.class);

    protected Context context = null;

    /**
     * Replaced on each startShare and set to null once cancelled by onCancel or onDestroy2.
     */
    protected LoadShareAppsTask loadShareAppsTask;

    protected ProgressDialog progressDialog;
    protected DialogInterface.OnCancelListener cancelListener;
    protected ShareCallback callback;
    protected String mimeType;
    protected Uri shareUri;

    /**
     * onClick changes this intent in place, setting its component and adding flags, before
     * starting it.
     */
    protected Intent shareIntent;

    protected PackageManager packageManager;

    protected Activity activity = null;
    protected Account2 account;

    protected ShareTargetAdapter adapter = null;

    protected boolean excludeSelf = false;

    /**
     * Set only by onDestroy2. After that, startShare and dismissProgressDialog do nothing.
     */
    protected boolean destroyed = false;

    /**
     * Fixed numbers per contact type: EVERNOTE 4; LINKEDIN, FACEBOOK and TWITTER tied at 3; EMAIL
     * 2; SMS 1. The map is wrapped as unmodifiable, so it cannot change after class load.
     */
    private static final Map<ContactType, Integer> shareTypePriorities;

    static {
        Map<ContactType, Integer> map = new HashMap<ContactType, Integer>() {
            {
                put(ContactType.EVERNOTE, 4);
                put(ContactType.LINKEDIN, 3);
                put(ContactType.FACEBOOK, 3);
                put(ContactType.TWITTER, 3);
                put(ContactType.EMAIL, 2);
                put(ContactType.SMS, 1);
            }
        };
        shareTypePriorities = Collections.unmodifiableMap(map);
    }

    /**
     * Uses the application context, so activity and account stay null with this constructor.
     */
    public ShareUtils() {
        this.context = Evernote.getAppContext();
    }

    /**
     * The window comes from the given context, but the message text comes from this.context.
     * Cancelling the dialog is routed to onCancel.
     */
    private ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setMessage(this.context.getString(R.string.home_next_note_loading_note));
        dialog.setOnCancelListener(this);
        return dialog;
    }

    public static class NoteShareInfo {
        public String name;
        public String link;
        public String pictureUrl;
        public String sourceUrl;
        public String snippet;
        public String registrationLink;

        @Override
        public String toString() {
            // The multi-line form is meant for the non-debug log call at the end of getShareInfo.
            String newline = System.getProperty("line.separator");
            String shareInfoDebugString =
                    "NoteShareInfo { " + newline + "  name: " + name + newline + "  link: " + link + newline +
                            "  pictureUrl: " + pictureUrl + newline + "  sourceUrl: " + sourceUrl + newline +
                            "  snippet: " + snippet + newline + "  registrationLink: " + registrationLink + newline
                            + "}" + newline;
            return shareInfoDebugString;
        }
    }

    /**
     * Returns null when the note row cannot be read, when no share session is available, or when
     * no share key can be found or created.
     */
    public static NoteShareInfo getShareInfo(final Account2 account, @NonNull final String guid, @Nullable String linkedNoteGuid) {

        Cursor cursor = null;
        boolean success = false;
        String noteKey = null;

        try {
            // Only whether linkedNoteGuid is empty matters here; the row itself is always matched
            // on guid.
            Uri uri = TextUtils.isEmpty(linkedNoteGuid) ? ScannableUris.Notes.notesUri : ScannableUris.LinkedNotes.linkedNotesUri;
            try {
                uri = uri.buildUpon().appendQueryParameter("limit", "1").build();
                LOG.info("URI: " + uri);
                cursor = account.getTagProvider().query(uri, null, "guid=?", new String[]{guid}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // dumpCursor prints the rows to standard output and restores the cursor's
                    // position, so the first row stays current for the reads below.
                    DatabaseUtils.dumpCursor(cursor);
                    success = true;
                }
            } catch (Exception e) {
                LOG.error("createList()::error=", e);
            }

            // Reached with success false when the query threw or returned no rows.
            if (!success) {
                LOG.error("Some problem in querying to get note info");
                return null;
            }

            // When the column is absent, index is -1 and noteKey stays null, so a new key is
            // requested from the server below.
            int index = cursor.getColumnIndex("note_share_key");

            if (index >= 0) {
                noteKey = cursor.getString(index);
                if (!TextUtils.isEmpty(noteKey)) {
                    LOG.debug("Share key is in DB");
                } else {
                    LOG.debug("Share key is NOT in DB");
                }
            }

            BaseSession session = null;
            NoteStoreCache syncConnection = null;
            try {
                // A missing session is turned into a HelperException, which the catch below logs.
                // session then stays null, and no info is built.
                session = PermissionsHelper.getSessionForType(PermissionsHelper.getPermissions(account, guid).sharePubliclySession, guid, account);

                if (session == null) {
                    LOG.error("Current user does not have permissions to share this note.");
                    throw new AppHelper.HelperException("Session is null");
                }

                // The server is asked for a key only when none is stored locally, and a sync is
                // requested right after the new key is created.
                if (TextUtils.isEmpty(noteKey)) {
                    syncConnection = session.getSyncConnection();
                    noteKey = session.shareNote(syncConnection, guid);
                    SyncService.requestSync(Evernote.getAppContext(), null, "share note," + ShareUtils.class.getName());
                }
            } catch (Exception e) {
                LOG.error("Can't Share Note", e);
            } finally {
                // Only a connection that was actually acquired is released, whether or not
                // shareNote threw.
                if (syncConnection != null) {
                    syncConnection.release();
                }
            }

            NoteShareInfo info = null;

            if (!TextUtils.isEmpty(noteKey) && session != null) {
                info = new NoteShareInfo();
                info.name = (index = cursor.getColumnIndex("title")) >= 0 ? cursor.getString(index) : null;
                // With guid "g1", key "k1" and shard base B, the picture URL is B +
                // "sh/g1/k1/thm/note/g1" and the link is B + "sh/g1/k1". %1$s puts the guid in
                // twice.
                info.pictureUrl = String.format(session.getShardBase() + "sh/%1$s/%2$s/thm/note/%1$s", guid, noteKey);
                info.link = String.format(session.getShardBase() + "sh/%s/%s", guid, noteKey);
                info.registrationLink = "https://www.noteapp.example/Registration.action";
                // snippet is left null unless the search helper returns a non-empty value.
                String s = account.getSearchHelper().getShareKey(guid);
                if (s != null && !TextUtils.isEmpty(s)) {
                    info.snippet = s;
                }
                info.sourceUrl = (index = cursor.getColumnIndex("source_url")) >= 0 ? cursor.getString(index) : null;
            }

            cursor.close();

            LOG.debug("shareNote() - returning info: ");
            if (info != null) {
                Log2.logNonDebug(LOG, info.toString());
            }

            return info;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Clearing the cancel listener keeps a later cancel of this dialog from reaching onCancel and
     * the caller's listener.
     */
    public void dismissProgressDialog() {
        if (!destroyed && progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog.setOnCancelListener(null);
        }
    }


    /**
     * destroyed is set first so that a startShare arriving later is ignored. cancel(true) makes
     * isCancelled true, so onPostExecute skips the target dialog.
     */
    public void onDestroy2() {
        LOG.debug("onDestroy()");
        destroyed = true;
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog.setOnCancelListener(null);
        }
        if (loadShareAppsTask != null) {
            loadShareAppsTask.cancel(true);
            loadShareAppsTask = null;
        }
    }

    public void showShareError() {
        ToastUtils.show(R.string.could_not_share_note, Toast.LENGTH_SHORT);
    }

    /**
     * Passes no MIME type or URI, so onClick never takes the ShareHelper branch for these shares.
     */
    public void share(Intent shareIntent, boolean excludeSelf, DialogInterface.OnCancelListener cancelListener, ShareCallback callback) {
        startShare(shareIntent, excludeSelf, cancelListener, callback, null, null);
    }

    public void startShare(Intent shareIntent, boolean excludeSelf, DialogInterface.OnCancelListener cancelListener,
                           ShareCallback callback, String mimeType, Uri shareUri) {

        if (destroyed) {
            return;
        }

        this.shareIntent = shareIntent;
        this.packageManager = this.context.getPackageManager();
        this.excludeSelf = excludeSelf;
        this.cancelListener = cancelListener;
        this.callback = callback;
        this.mimeType = mimeType;
        this.shareUri = shareUri;

        // The dialog is reused across shares. Its cancel listener is attached again because
        // dismissProgressDialog clears it.
        if (progressDialog == null) {
            progressDialog = createProgressDialog(this.context);
        }
        progressDialog.setOnCancelListener(this);

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        // A new task is created each time because an AsyncTask can run only once.
        loadShareAppsTask = new LoadShareAppsTask();
        loadShareAppsTask.execute();
    }

    /**
     * Always creates a fresh dialog and replaces the field. No target loading starts here.
     */
    public void showProgress(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
        progressDialog = createProgressDialog(this.context);
        progressDialog.show();
    }

    /**
     * Reached from cancelling either the progress dialog or the target list. The pending task is
     * stopped before the caller's listener is told.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (loadShareAppsTask != null) {
            loadShareAppsTask.cancel(true);
            loadShareAppsTask = null;
        }
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int pos) {
        LOG.debug("onClick - pos: " + String.valueOf(pos));

        // pos indexes the sorted target list that onPostExecute put in adapter.
        ResolveInfo resolveInfo = adapter.getItem(pos);

        if (resolveInfo != null) {
            String pkg = resolveInfo.activityInfo.applicationInfo.packageName;
            // This branch needs API 24 or later, that package name (case ignored), and a non-empty
            // MIME type without "text". For example, "image/png" is sent as an image message with
            // the URI string, "application/pdf" as a file message, and "text/plain" falls to the
            // plain intent below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    && "com.tencent.mm".equalsIgnoreCase(pkg)
                    && !TextUtils.isEmpty(mimeType)
                    && !mimeType.contains("text")) {
                ShareInfo shareInfo = new ShareInfo();
                if (shareUri != null) {
                    shareInfo.uri = shareUri;
                }

                if (mimeType.contains("image")) {
                    if (shareUri != null) {
                        shareInfo.image = shareUri.toString();
                    }
                    shareInfo.setMsgTypeToImg();
                } else {
                    shareInfo.setMsgTypeToFile();
                }

                ShareDestination des = ShareDestination.WECHAT;

                // The destination is chosen by comparing the target's label with localized
                // strings. It stays ShareDestination.WECHAT unless the label matches the moments
                // or favorites string.
                String targetLabel = resolveInfo.loadLabel(packageManager).toString();
                if (activity.getString(R.string.wechat_moments).equalsIgnoreCase(targetLabel)) {
                    des = ShareDestination.MOMENTS;
                } else if (activity.getString(R.string.favorites).equalsIgnoreCase(targetLabel)) {
                    des = ShareDestination.WECHAT_FAVORITE;
                }

                ShareHelper.getInstance().share(activity, des, shareInfo);
            } else {
                // An explicit component makes the chosen app receive the intent. The grant flags
                // let it read and write any content URIs the intent carries.
                shareIntent.setComponent(new ComponentName(pkg, resolveInfo.activityInfo.name));
                shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(shareIntent);
            }


            // The callback gets shareIntent on both branches, even when ShareHelper did the share
            // and the intent was never started.
            if (callback != null) {
                callback.onShared(shareIntent);
            }
        }

    }

    /**
     * Use this to control what happens when a share intent is generated
     */
    public interface ShareCallback {
        void onShared(Intent intent);
    }

    public ShareUtils(Activity activity, Account2 account) {
        this.context = activity;
        this.activity = activity;
        this.account = account;
    }

    /**
     * Resource id 0 is passed to ArrayAdapter because getView inflates its own row layout.
     */
    private class ShareTargetAdapter extends ArrayAdapter<ResolveInfo> {

        LayoutInflater inflater;

        public ShareTargetAdapter(Activity activity, ArrayList<ResolveInfo> resolveInfoList) {
            super(activity, 0, resolveInfoList);
            inflater = activity.getLayoutInflater();
        }

        private class ItemViewHolder {

            ImageView icon;

            TextView label;

            public ItemViewHolder(ImageView icon, TextView label) {
                this.icon = icon;
                this.label = label;
            }
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            View item = convertView;
            ItemViewHolder holder;
            ResolveInfo ri = getItem(pos);

            // A new row is inflated only when none is recycled. A recycled row brings its holder
            // back through its tag, which saves the findViewById calls.
            if (convertView == null) {
                item = inflater.inflate(R.layout.item_share_target, parent, false);
                holder = new ItemViewHolder(
                        (ImageView) item.findViewById(R.id.share_target_item_image),
                        (TextView) item.findViewById(R.id.share_target_item_text));
                item.setTag(holder);
            } else {
                holder = (ItemViewHolder) item.getTag();
            }

            // Icon and label are loaded through the outer packageManager on every bind.
            holder.icon.setImageDrawable(ri.loadIcon(packageManager));
            holder.label.setText(ri.loadLabel(packageManager));

            return item;
        }

    }

    private final class LoadShareAppsTask extends AsyncTask<Void, Object, ShareTargetAdapter> {

        @Override
        public ShareTargetAdapter doInBackground(Void... notUsed) {

            // Runs off the main thread, since resolving the activities for shareIntent can be
            // slow.
            List<ResolveInfo> matches = ActivityTracker.queryActivities(shareIntent);

            String selfPkgToExclude = context.getPackageName();

            LOG.debug("Matches for share intent");

            // Filter out this app's own share targets
            Iterator<ResolveInfo> i = matches.iterator();

            if (excludeSelf) {
                while (i.hasNext()) {
                    ResolveInfo match = i.next();
                    String pkg;
                    // A match without activityInfo is treated as a service match, and its package
                    // is read from serviceInfo.
                    if (match.activityInfo == null) {
                        pkg = match.serviceInfo.packageName;
                    } else {
                        pkg = match.activityInfo.packageName;
                    }

                    LOG.debug(match.loadLabel(packageManager) + " package: " + pkg);

                    if (selfPkgToExclude.equals(pkg)) {
                        LOG.debug("Removing NoteApp from list");
                        i.remove();
                    }
                }
            }

            LOG.debug("List to show");

            for (ResolveInfo match : matches) {
                LOG.debug(match.loadLabel(packageManager).toString());
            }

            // Sort the list for consistent ordering
            Collections.sort(matches, new ResolveInfo.DisplayNameComparator(packageManager));

            // Copied into an ArrayList because the adapter's constructor takes that type.
            ArrayList<ResolveInfo> temp = new ArrayList<>(matches.size());
            temp.addAll(matches);
            return new ShareTargetAdapter(activity, temp);
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        public void onPostExecute(ShareTargetAdapter shareTargetAdapter) {

            // Nothing is shown for a cancelled task or a finishing activity, which avoids opening
            // a dialog on a closing window.
            if (isCancelled() || activity.isFinishing()) {
                return;
            }

            dismissProgressDialog();

            if (shareTargetAdapter != null) {

                // Stored so that onClick can map the chosen position back to a ResolveInfo.
                adapter = shareTargetAdapter;

                // Dialog to list share targets
                new AlertDialog.Builder(activity).setTitle(R.string.share_note).setAdapter(shareTargetAdapter, ShareUtils.this).setOnCancelListener(ShareUtils.this).show();

            } else {
                // A null adapter shows the could-not-share toast instead of a target list.
                showShareError();
            }
        }
    }
}
