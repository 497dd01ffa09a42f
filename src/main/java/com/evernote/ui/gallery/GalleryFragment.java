/*
 * Shows the images of one note, or of several notes, in a swipeable pager, with menu actions for
 * details, sharing, saving and markup. onCreateView builds the pager and adapter, then runs
 * initializeAdapter2 on a single background executor; that method reads the launching intent,
 * queries the note or notes for resource URIs, and posts the list to the UI thread. Sync
 * broadcasts about the shown note rewrite the intent extras and rerun the same load, and a delete
 * broadcast ends the gallery. Markup starts an editor for result code 2, and the returned image is
 * then replaced or appended through dialogs 307, 308 and 309. mSourceUri, mResultUri and
 * mDraftResource carry that markup state and are saved across recreation.
 */
package com.evernote.ui.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.evernote.EvernoteComponent;
import com.evernote.android.multishotcamera.R;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker;
import com.evernote.note.composer.ComposerException;
import com.evernote.note.composer.ComposerStateException;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.provider.EvernoteProvider;
import com.evernote.publicinterface.ScannableUris.LinkedNotes;
import com.evernote.publicinterface.ScannableUris.LinkedResources;
import com.evernote.publicinterface.ScannableUris.Notes;
import com.evernote.publicinterface.ScannableUris.ResourceUris;
import com.evernote.publicinterface.ScannableUris.Resources2;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.LinkedTagList;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.helper.NoteQueryHelper;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.ui.helper.ShareUtils;
import com.evernote.ui.markup.ImageMarkupActivity;
import com.evernote.util.ActionBarUtils;
import com.evernote.util.FileUtils2;
import com.evernote.util.ScreenUtil;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;

import app.component.ComponentFinder;
import app.errors.AppException;
import app.note.persist.DraftEditHelper;
import app.notes.nav.CeNavigation;
import app.sharing.SharingUriResolver;
import account3.NotebookRestrictions;
import logging2.TagLogger;
import alnemex.ContentClass;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Most fields are volatile because the background executor, worker threads, AsyncTask callbacks
 * and the UI thread all read and write them, with no common lock apart from the one around the
 * hide timer.
 */
public class GalleryFragment extends EvernoteFragment {

    protected static final TagLogger LOG = TagLogger.forClass(GalleryFragment.class);

    // Timer that fires after the page has been idle for a while
    protected final Object mTimerLock = new Object();
    /**
     * Guarded by mTimerLock inside scheduleHide. Each schedule replaces it with a fresh Timer, so
     * at most one hide task is pending at a time.
     */
    protected volatile Timer mHideTimer;

    //the Info page external Action handler
    protected final ExternalViewerAction mPageInfoHandler = new ExternalViewerAction();

    // Members to save off the original input paramaters... these change over time as the user marks up and replaces images
    protected volatile Uri mSourceUri; // Changes as more images are edited
    /**
     * Output location handed to the markup editor. Replace only edits the note when this has the
     * "file" scheme, and append turns it into a file path to measure its size.
     */
    protected volatile Uri mResultUri; // Changes as more images are edited
    /**
     * Parsed from the markup result's RESOURCE JSON. Replace and append use it in place of a
     * resource built from mResultUri, then set it back to null so it is used once.
     */
    protected volatile DraftResource mDraftResource; // the new Resource for replace image

    /**
     * Passed to DraftEditHelper to pick the resource kind. It is set true when a linked notebook
     * guid arrives, and from item.isLinked when markup starts.
     */
    protected volatile boolean mIsNoteResource;

    // Keep track of dialog state for dialog recreation after configuration change
    protected volatile boolean mMarkupDialogShown;
    /**
     * Position to show after an append-triggered reload; -1 means none. Append sets it to the
     * current page count, so with 3 pages it becomes 3, one past the last page. A sync reload uses
     * it once and resets it to -1, and append failures also reset it.
     */
    protected volatile int mPendingImagePosition = -1;


    // Guid of the note being shown
    protected volatile String mNoteGuid;

    /**
     * Read from EXTRA_RETURN_TO_NOTEVIEW in handleIntent. When true, the home icon reopens the
     * note editor after finishing.
     */
    protected volatile boolean mReturnToNoteView;

    /**
     * A non-empty value makes initializeAdapter2 query the linked-note providers and fetch
     * notebook restrictions.
     */
    protected volatile String mLinkedNotebookGuid;

    /**
     * Notes to merge into one gallery. It is cleared whenever a single GUID is also given, because
     * single-note mode takes precedence.
     */
    protected volatile ArrayList<GalleryNoteInformation> mMultipleNoteInfos;

    /**
     * True only when mMultipleNoteInfos is non-null and non-empty, and no GUID is present.
     */
    protected volatile boolean mHasMultipleNotes;


    //isLowmemoryDevice
    protected final boolean mIsLowMemoryDevice = ScreenUtil.isTablet2();
    /**
     * Created in onCreateView before any load is started, because the load's UI runnable calls
     * setUris on it.
     */
    protected volatile GalleryAdapter mAdapter;

    protected volatile GalleryViewPager mViewPager;

    protected volatile Menu mOptionsMenu;

    protected volatile String mDefaultTitle;
    /**
     * True only when the single note's content class is empty or DALTETRO and
     * EXTRA_NOTE_NOT_EDITABLE is not set. Multi-note mode never sets it. It gates the markup menu
     * item.
     */
    protected volatile boolean mIsEditable;

    /**
     * Mirrors noUpdateContent of the note permissions. takePageChangeAction resets it to false
     * when no permissions are loaded.
     */
    protected volatile boolean mIsLocked;
    /**
     * Note title from the first cursor row of a successful single-note load.
     */
    protected volatile String mNoteTitle;


    /**
     * Set first in onDestroy, so that AsyncTask callbacks and a queued initializeAdapter2 return
     * without touching views.
     */
    protected volatile boolean mIsDestroyed;


    /**
     * Built only by a successful single-note load. In multi-note mode nothing here sets it.
     */
    protected Permissions mNoteHelperResult;
    /**
     * Notebook restrictions keyed by linked notebook guid. It is recreated, holding one entry, on
     * each successful linked single-note load.
     */
    protected Map<String, NotebookRestrictions> resourceCache;

    /**
     * Only one details task is kept. showDetails cancels the previous one before starting another.
     */
    protected volatile AsyncTask<Void, Void, CharSequence[]> mDetailsTask = null;
    /**
     * Only one share task is kept. shareResource cancels the previous one before starting another.
     */
    protected volatile AsyncTask<Uri, Void, Uri> mShareTask = null;
    /**
     * Recreated for every share after onDestroy2 is called on the old instance, and released again
     * in onDestroy.
     */
    protected volatile ShareUtils mShareUtils;

    /**
     * A single thread, so the initial load and every sync-triggered reload run one after another,
     * never in parallel. shutdownNow in onDestroy interrupts a running load.
     */
    protected volatile ExecutorService mBackgroundExecutor = Executors.newSingleThreadExecutor();



    /**
     * Shared by showProgress, hideProgress and resolveDaltetroUri. It is null until onCreateView
     * creates it, and both show and hide skip it while null.
     */
    protected volatile ProgressDialog progressDialog;

    /**
     * Builds a title-less dialog with the "please wait" message. It is not cancelable-configured
     * here, so default ProgressDialog behavior applies.
     */
    private ProgressDialog createProgressDialog(Context ctx){
        ProgressDialog dialog = new ProgressDialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setMessage(ctx.getString(R.string.please_wait));
        return dialog;
    }
    // returns the subtype of a mime type in upper case
    // e.g.
    // for "image/gif", return "GIF"
    // for "image", return "IMAGE"
    static String getMimeSubtypeUpper(String mimetype) {
        // A null mimetype yields an empty string, so the details line then shows only the "Type: "
        // prefix.
        String ret = "";
        if (mimetype != null) {
            int i = mimetype.indexOf('/');
            // The second test covers a trailing slash. For "image/", i is 5 and i + 1 equals the
            // length 6, so the whole string is uppercased to "IMAGE/" instead of yielding an empty
            // subtype.
            if (i != -1 && i + 1 < mimetype.length()) {
                ret = mimetype.substring(i + 1).toUpperCase();
            } else {
                ret = mimetype.toUpperCase();
            }
        }
        return ret;
    }

    /**
     * Registers the three actions that handleSyncEvent dispatches on, so every other broadcast
     * reaches it only through the final return false.
     */
    @Override
    public void addSyncIntentFilter(@NonNull IntentFilter intentFilter) {
        intentFilter.addAction("com.obnevio.scannable.action.NOTE_UPLOADED");
        intentFilter.addAction("com.obnevio.scannable.action.SAVE_NOTE_DONE");
        intentFilter.addAction("com.obnevio.scannable.action.NOTE_DELETED");
    }

    /**
     * Holds a strong reference to the fragment for as long as the Timer keeps the task scheduled.
     * scheduleHide and onDestroy cancel it.
     */
    static class PageHideTimerTask extends TimerTask {
        final GalleryFragment activity;

        PageHideTimerTask(GalleryFragment activity) {
            this.activity = activity;
        }


        @Override
        public void run() {
            // Runs on the Timer's own thread, so the attachment check comes first and nothing is
            // posted once the fragment is detached.
            if(!activity.isAttachedToActivity()){
                return;
            }
            // Posting moves the follow-up step onto mHandler's thread, away from the Timer thread.
            activity.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    activity.isAttachedToActivity();
                }
            });
        }
    }

    /**
     * Handler object returned by getPageInfoHandler, which lets page views trigger viewer actions
     * on the current gallery item.
     */
    class ExternalViewerAction {
        /**
         * Opens the current item with ACTION_VIEW and its mime type, but only when it is not
         * local. Any launch failure shows the "can't play video" toast and is logged. In every
         * case the pending hide timer is then cancelled.
         */
        public void playVideo() {
            GalleryItem data = mAdapter.getCurrentItemData();
            if (data != null && !data.isLocal) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(data.uri, data.mimeType);
                    // The uri is whitelisted through the provider before the viewer starts, and
                    // the read-grant flag on the intent lets the receiving app open it.
                    EvernoteProvider.whitelistUri(data.uri);
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.showText(mActivity.getResources().getString(R.string.cant_play_video), Toast.LENGTH_SHORT);
                    LOG.error("video playback error," + e);
                }
            }
            // With active false, scheduleHide only cancels the pending timer and starts no new
            // one.
            scheduleHide(false, true);
        }
    }

    public GalleryFragment.ExternalViewerAction getPageInfoHandler() {
        return mPageInfoHandler;
    }

    /**
     * Cancels any pending hide timer, then, when active is true, starts a new Timer that fires
     * PageHideTimerTask after 5000 ms. Calls at 0 s and 3 s leave one task that fires at 8 s. Each
     * active call creates a new Timer thread.
     */
    public void scheduleHide(boolean active, boolean force) {
        synchronized (mTimerLock) {
            if (mHideTimer != null) {
                mHideTimer.cancel();
                mHideTimer = null;
            }
            if (active) {
                mHideTimer = new Timer();
                mHideTimer.schedule(new PageHideTimerTask(this), 5000L);
            }
        }
    }

    /**
     * Callable from any thread because the work is posted to the activity's UI thread. Nothing
     * happens if the fragment is detached by then or the dialog is not yet created.
     */
    public void showProgress() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LOG.debug("startProgress");
                if(!isAttachedToActivity()){
                    return;
                }
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }
        });
    }



    /**
     * Posted to the UI thread like showProgress. It dismisses only a dialog that is currently
     * showing, so extra calls do nothing.
     */
    public void hideProgress() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LOG.debug("endProgress");
                if(!isAttachedToActivity()){
                    return;
                }

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Cancels any running details task, then gathers four lines in the background: file name (or
     * title), type, date taken, and address. They are shown in an OK-only dialog. Progress is
     * shown before the work and hidden on cancel or completion.
     */
    protected void showDetails(final GalleryItem item) {
        LOG.info("handleDetails::uri " + item.uri);
        if (mDetailsTask != null)
            mDetailsTask.cancel(true);
        mDetailsTask = new AsyncTask<Void, Void, CharSequence[]>() {

            @Override
            protected void onCancelled() {
                hideProgress();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected CharSequence[] doInBackground(Void... params) {

                Resources res = mActivity.getResources();

                // Medium date with short time, in the default locale.
                DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                        DateFormat.SHORT);
                // The address lookup from the item's latitude and longitude runs here in
                // doInBackground, off the UI thread. An empty result becomes the "address not
                // available" text.
                String address = AddressLookup.getAddressText(item.latitude, item.longitude,
                        mActivity.getApplicationContext());
                // A timestamp of 0 is treated as unknown. With mimeType "image/png" the second
                // line reads "Type: PNG". A null name falls back to the item title.
                CharSequence items[] = new CharSequence[] {
                        res.getString(R.string.file) + ": "
                                + ((item.name != null) ? item.name : item.title),
                        res.getString(R.string.type) + ": "
                                + getMimeSubtypeUpper(item.mimeType),
                        (item.timestamp != 0 ? res.getString(R.string.date_taken)
                                + ": " + df.format(new Date(item.timestamp))
                                : res.getString(R.string.date_taken) + ": "
                                + res.getString(R.string.unknown)),
                        res.getString(R.string.address)
                                + ": "
                                + (TextUtils.isEmpty(address) ? res.getString(R.string.gallery_address_not_available) : address) };

                return items;
            }

            @Override
            protected void onPostExecute(CharSequence[] items) {
                // Returns without hiding progress when the fragment is gone, since the dialog and
                // activity may no longer be usable.
                if(mIsDestroyed || !isAttachedToActivity()){
                    return;
                }
                hideProgress();
                if (items != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setTitle(mActivity.getResources().getString(R.string.gallery_resource_details));
                    builder.setItems(items, null);
                    builder.setNeutralButton(R.string.ok, null);
                    builder.show();
                } else {
                    ToastUtils.show(R.string.gallery_no_resource_detail_message,Toast.LENGTH_SHORT);
                }

            }

        };

        mDetailsTask.execute();

    }

    /**
     * Replaces any running share task and the previous ShareUtils. The share URI is resolved in
     * the background, and the send intent is built and started on the UI thread. A null URI ends
     * in the ShareUtils share error.
     */
    protected void shareResource(final GalleryItem item) {
        LOG.info("handleShare::");

        if (mShareTask != null) {
            mShareTask.cancel(true);
        }

        if (mShareUtils != null)
            mShareUtils.onDestroy2();
        mShareUtils = new ShareUtils(mActivity, getAccount());

        mShareTask = new AsyncTask<Uri, Void, Uri>() {

            @Override
            protected void onCancelled() {
                hideProgress();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected Uri doInBackground(Uri... params) {
                // The share URI comes from the pin lock manager for the file at item.filePath, in
                // read mode. An item with a null uri returns null here, which leads to the share
                // error path.
                if (item.uri != null) {
                    final EvernoteComponent component = ComponentFinder.INSTANCE.getFromFragment(GalleryFragment.this, EvernoteComponent.class);
                    return component.getPinLockManager().getShareUri(new File(item.filePath), SharingUriResolver.AccessMode.READ);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Uri uri) {
                if(mIsDestroyed || !isAttachedToActivity()){
                    return;
                }
                hideProgress();
                if (uri != null ) {
                    Uri resultUri = uri;

                    String mimetype = item.mimeType;
                    Intent shareIntent = new Intent();
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Items with no mime type are shared as "image/jpeg".
                    if (mimetype == null) {
                        mimetype = "image/jpeg";
                    }

                    // Any mime type containing "text" is sent as EXTRA_TEXT holding the URI
                    // string. resultUri is then nulled, so startShare receives no stream URI.
                    if (mimetype.contains("text")) {
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setType(mimetype);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, resultUri.toString());
                        resultUri = null;
                    } else {
                        // From API 24 the stream is not the URI from the background step. The file
                        // is copied into the external cache directory under the item name, or the
                        // file's own name, and exposed as a content URI from FileProvider with
                        // authority "com.obnevio.scannable".
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            File fileToShare = new File(item.filePath);
                            File target = new File(mActivity.getExternalCacheDir(),
                                    item.name != null ? item.name : fileToShare.getName());
                            FileUtils2.copyFile(fileToShare, target);
                            resultUri = FileProvider.getUriForFile(mActivity, "com.obnevio.scannable", target);
                            mActivity.grantUriPermission("com.tencent.mm", resultUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, resultUri);
                        shareIntent.setType(mimetype);
                    }

                    // mimetype is never null here, because the fallback above has already been
                    // applied.
                    mShareUtils.startShare(shareIntent, true, null, null, mimetype, resultUri);
                } else {
                    hideProgress();
                    mShareUtils.showShareError();
                }
            }

        };
        mShareTask.execute();

    }

    /**
     * Computes the markup source URI off the UI thread, then hands the item to launchDaltetro.
     * progressDialog is shown directly because onPreExecute and onPostExecute run on the UI
     * thread.
     */
    protected void resolveDaltetroUri(final GalleryItem item) {
        AsyncTask<GalleryItem, Void, GalleryItem> task = new AsyncTask<GalleryItem, Void, GalleryItem>() {

            @Override
            protected void onPreExecute() {
                progressDialog.show();
            }

            @Override
            protected GalleryItem doInBackground(GalleryItem... galleryItem) {
                if (galleryItem == null || galleryItem.length == 0) {
                    return null;
                }
                GalleryItem toReturn = galleryItem[0];

                // Every "/data" substring is removed from the item uri, so ".../abc/data" becomes
                // ".../abc". That URI is only used to compute the resource hash when the item has
                // no title.
                Uri origUri = Uri.parse(toReturn.uri.toString().replace("/data", ""));
                // Result is the linked or personal notes URI plus "<mNoteGuid>/resources/<title or
                // hash hex>". It is stored on the item as daltetroUri, which launchDaltetro
                // prefers over item.uri.
                toReturn.daltetroUri = Uri.withAppendedPath(toReturn.isLinked ? LinkedNotes.linkedNotesUri
                        : Notes.notesUri, mNoteGuid + "/resources/"
                        + (TextUtils.isEmpty(toReturn.title) ? NoteQueryHelper.getHashHex(getAccount(), origUri) : toReturn.title));
                return toReturn;
            }

            @Override
            protected void onPostExecute(GalleryItem result) {
                super.onPostExecute(result);
                progressDialog.hide();
                // A null result only happens when no item was passed, and then markup is not
                // launched.
                if (result == null) {
                    return;
                }
                launchDaltetro(result);
            }
        };

        task.execute(item);
    }

    /**
     * Records the markup source and a new snapshot output URI, then starts ImageMarkupActivity for
     * result with request code 2, which onActivityResult matches. A null output URI means no
     * storage was available, so it shows a toast and starts nothing.
     */
    protected void launchDaltetro(GalleryItem item) {
        LOG.info("handleDaltetro::uri " + item.uri);

        try {
            if (item.daltetroUri != null) {
                mSourceUri = item.daltetroUri;
            } else {
                mSourceUri = item.uri;
            }
            // createSnapshotNoteUri(true) supplies the file the editor writes to. The replace path
            // later requires this to be a "file" URI.
            mResultUri = AppHelper.createSnapshotNoteUri(true);
            mIsNoteResource = item.isLinked;
            if (mResultUri == null) {
                Toast.makeText(mActivity, R.string.no_sdcard_markup, Toast.LENGTH_LONG).show();
                return;
            }

            Intent intent = new Intent("com.evernote.daltetro.ACTION_INNER_MARKUP_IMAGE");
            intent.setClass(mActivity, ImageMarkupActivity.class);
            ServiceLocator.accountManager().putAccountIntentExtra(intent, getAccount());
            intent.setDataAndType(mSourceUri, "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("com.evernote.daltetro.EXTRA_OUTPUT", mResultUri);
            // Written into the fragment's own launching intent, not the markup intent, because
            // initializeAdapter2 reads EXTRA_IMAGE_POSITION from mIntent when the post-edit reload
            // runs.
            mIntent.putExtra("EXTRA_IMAGE_POSITION", mViewPager.getCurrentItem());
            mActivity.startActivityForResult(intent, 2);
            LOG.info("handleskitch mSourceUri = " + mSourceUri + " mResultUri = " + mResultUri);
        } catch (Exception e) {
            mResultUri = null;
            mSourceUri = null;
            mIsNoteResource = false;

            Toast.makeText(mActivity, R.string.markup, Toast.LENGTH_SHORT).show();
            LOG.error("exception during daltetro,", e);
        }
    }

    /**
     * Posts a warning dialog whose single item is the given message; its OK button finishes the
     * host activity. An IllegalStateException while building or showing it is ignored, and then no
     * dialog appears and the activity stays open.
     */
    protected void showErrorAndFinish(final int msgresourceid){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!isAttachedToActivity()){
                    return;
                }
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setTitle(mActivity.getResources().getString(R.string.warning));
                    final CharSequence[] items = new CharSequence[]{mActivity.getResources().getString(msgresourceid)};
                    builder.setItems(items, null);
                    builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mActivity.finish();
                        }
                    });
                    builder.show();
                } catch (IllegalStateException e) {
                }
            }
        });

    }

    /**
     * Must run on the background executor, because it does database queries and a blocking
     * restrictions fetch. Only the final adapter update is posted to the UI thread. Failures are
     * thrown to the caller, whose finally hides the progress dialog.
     */
    @WorkerThread
    protected void initializeAdapter2() throws Exception {
        // A queued reload can run after onDestroy, so it stops before touching the provider or
        // views.
        if(mIsDestroyed || !isAttachedToActivity()){
            // fail if this fragment is destroyed already
            LOG.error("initializeAdapter: fragment destroyed, cannot initialize");
            return;
        }
        // Without an intent nothing is loaded and no error dialog is shown.
        if (mIntent == null)  {
            return;
        }
        List<Uri> uris = null;
        String startUri=null;
        mNoteGuid = mIntent.getStringExtra("GUID");
        mLinkedNotebookGuid = mIntent.getStringExtra("LINKED_NB");
        // A linked notebook guid marks later edits as note resources. This flag is never cleared
        // here, so a later call without LINKED_NB keeps the earlier value.
        if (mLinkedNotebookGuid != null) {
            mIsNoteResource = true;
        }
        //get multiple note intent
        mMultipleNoteInfos = mIntent.getParcelableArrayListExtra("EXTRA_MULTIPLE_NOTE_GUIDS");
        startUri = mIntent.getStringExtra("EXTRA_MULTIPLE_NOTE_GUID_STARTING_URI");

        // A present but empty list counts as no multi-note request.
        mHasMultipleNotes = mMultipleNoteInfos != null && mMultipleNoteInfos.size() > 0;

        int imagePosition = mIntent.getIntExtra("EXTRA_IMAGE_POSITION", -1);

        // A single GUID wins over a note list given in the same intent.
        if (mNoteGuid != null && mHasMultipleNotes) {
            mHasMultipleNotes = false;
            mMultipleNoteInfos = null;
        }

        // With neither a GUID nor a non-empty note list, the method ends silently, with no URIs
        // and no error dialog.
        if (mNoteGuid != null || mHasMultipleNotes) {
            if (mNoteGuid != null) {
                NoteListCursor noteHelper = null;
                try {
                    boolean noteHelperSuccess = false;
                    boolean isLinked = false;
                    // An empty linked notebook guid selects the personal notes provider; otherwise
                    // the linked-notes provider is used and isLinked drives the permission and
                    // retry paths.
                    if (TextUtils.isEmpty(mLinkedNotebookGuid)) {
                        noteHelper = new NoteListCursor(getAccount());
                        noteHelperSuccess = noteHelper.loadAllUris(Notes.notesUri.buildUpon()
                                .appendEncodedPath(mNoteGuid).build());
                    } else {
                        isLinked = true;
                        noteHelper = new LinkedTagList(getAccount());
                        noteHelperSuccess = noteHelper.loadAllUris(LinkedNotes.linkedNotesUri.buildUpon()
                                .appendEncodedPath(mNoteGuid).build());
                    }
                    // Both an empty cursor and a first row with a different guid count as failure,
                    // even when loadAllUris reported success.
                    int noteHelperCount = noteHelper.getCount();
                    if (noteHelperCount == 0) {
                        LOG.error("createNoteHelper()::Cursor is null or 0 length");
                        noteHelperSuccess = false;
                    } else if (!mNoteGuid.equals(noteHelper.getGuid(0))) {
                        LOG.error("createNoteHelper()::Wrong note guid returned from NoteHelper");
                        noteHelperSuccess = false;
                    }

                    // On failure the note may have been renamed by sync. A non-empty guid
                    // different from the current one replaces mNoteGuid and is reloaded once from
                    // the same provider kind. This retry checks only the row count, not the guid
                    // match.
                    if (!noteHelperSuccess) {
                        // look up the note's updated guid
                        noteHelper.closeCursor();
                        String versionGuid = EvernoteService.findUpdatedGuid(getAccount(), mNoteGuid, 0);
                        if (!TextUtils.isEmpty(versionGuid)) {
                            if (!versionGuid.equals(mNoteGuid)) {
                                mNoteGuid = versionGuid;
                                // check if versioned is linked note
                                if (!isLinked) {
                                    noteHelper = new NoteListCursor(getAccount());
                                    noteHelperSuccess = noteHelper.loadAllUris(Notes.notesUri.buildUpon()
                                            .appendEncodedPath(mNoteGuid).build());
                                } else {
                                    noteHelper = new LinkedTagList(getAccount());
                                    noteHelperSuccess = noteHelper.loadAllUris(LinkedNotes.linkedNotesUri.buildUpon()
                                            .appendEncodedPath(mNoteGuid).build());
                                }
                                noteHelperCount = noteHelper.getCount();
                                if (noteHelperCount == 0) {
                                    LOG.error("createNoteHelper()::Cursor is still null or 0 length");
                                    noteHelperSuccess = false;
                                }
                            }
                        }
                    }
                    // Linked notes block this worker thread on the notebook restrictions and cache
                    // them by notebook guid. Personal notes pass null restrictions to
                    // buildPermissions.
                    if (noteHelperSuccess) {
                        NotebookRestrictions notebookRestrictions = null;
                        if (isLinked) {
                            notebookRestrictions = PermissionsHelper.getNotebookRestrictions(
                                    getAccount(), mLinkedNotebookGuid).blockingGet();
                            resourceCache = new HashMap<String, NotebookRestrictions>();
                            resourceCache.put(mLinkedNotebookGuid, notebookRestrictions);
                        }
                        // Get permissions struct
                        mNoteHelperResult = PermissionsHelper.buildPermissions(
                                noteHelper.getNoteStatus(0), notebookRestrictions, isLinked);

                        // Get whether the note is locked
                        mIsLocked = mNoteHelperResult.noUpdateContent;
                    }
                    // Any failure shows the load error dialog, which finishes the activity, and
                    // returns without touching the adapter.
                    if (!noteHelperSuccess) {
                        LOG.error("createNoteHelper()::Some problem in DB creation");
                        showErrorAndFinish(R.string.note_load_error);
                        return;
                    } else {
                        // Here only if noteHelper created successfully
                        // Check if the notes have the Daltetro property
                        boolean hasDaltetro;
                        // Markup is enabled only for notes whose content class is empty or
                        // DALTETRO; any other class leaves mIsEditable false.
                        ContentClass contentClass = noteHelper.getContentClass(0);
                        // Markup is allowed only when the content class is empty or DALTETRO.
                        if (contentClass.isEmpty() || ContentClass.DALTETRO.equals(contentClass)) {
                            hasDaltetro = true;
                        } else {
                            hasDaltetro = false;
                        }
                        mIsEditable = hasDaltetro;
                        mNoteTitle = noteHelper.getTitle(0);
                        // The selection passes only the first note's resources whose ink_signature
                        // column is NULL.
                        uris = noteHelper.getImageUris(0, "ink_signature IS NULL ");

                    }
                }catch (Throwable t ){
                    // Closes and nulls the helper before rethrowing, so the finally block sees
                    // null and does not close it a second time.
                    if(noteHelper != null){
                        noteHelper.close();
                        noteHelper = null;
                    }
                    throw t;
                }finally {
                    if(noteHelper != null){
                        noteHelper.close();
                        noteHelper = null;
                    }
                }
            } else {
                // Multi-note mode collects resource guids from two providers. Saved notes are
                // looked up in the linked resources table and the others in Resources2, each with
                // one IN clause.
                Cursor cursor = null;
                final int numberOfNotes = mMultipleNoteInfos.size();
                final StringBuilder selectClause = new StringBuilder();
                final StringBuilder selectClause2 = new StringBuilder();
                boolean notesAvailable = false;
                boolean extractLinkedNotes = false;
                boolean isFirstLinkedNote = true;
                uris = new ArrayList<Uri>();
                int startImageIndex = -1;

                // With guids a (unsaved), b (saved) and c (unsaved), selectClause becomes 'a','c'
                // and selectClause2 becomes 'b', each escaped and quoted by sqlEscapeString. A
                // null guid becomes the quoted text 'null'.
                for (int i = 0; i < numberOfNotes; i++) {
                    GalleryNoteInformation noteInformation = mMultipleNoteInfos.get(i);
                    String quotedGuid = DatabaseUtils.sqlEscapeString(String.valueOf(noteInformation.noteGuid));
                    if (noteInformation.isSaved) {
                        selectClause2.append(isFirstLinkedNote ? "" : ",").append(quotedGuid);
                        isFirstLinkedNote = false;
                        extractLinkedNotes = true;
                    } else {
                        selectClause.append(notesAvailable ? "," : "").append(quotedGuid);
                        notesAvailable = true;
                    }
                }
                try {
                    if (notesAvailable) {
                        String selectString = "note_guid IN ( " + selectClause + " )";
                        String[] projections = new String[]{"guid"};
                        // Rows are sorted by note_guid, so pages are grouped in guid order rather
                        // than in the order of the input list. All Resources2 results come before
                        // the linked ones.
                        cursor = getAccount().getTagProvider().query(Resources2.uri, projections, selectString, null, "note_guid");
                        if (cursor != null && cursor.moveToFirst()) {
                            do {
                                String resGuid = cursor.getString(0);
                                uris.add(ResourceUris.getResourceUri(getAccount().getAccountInfo().getUserId(), false, resGuid));
                                // The first resource whose guid equals
                                // EXTRA_MULTIPLE_NOTE_GUID_STARTING_URI fixes the start index,
                                // which is its position in the combined list.
                                if (startUri != null && startImageIndex == -1 && startUri.equals(resGuid)){
                                    startImageIndex = uris.size() -1;
                                }
                            } while (cursor.moveToNext());
                        }

                        // Closed here because the same variable is reused for the linked query;
                        // the finally block closes only the cursor it still holds.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    if (extractLinkedNotes) {
                        String selectString = "note_guid IN ( " + selectClause2 + " )";
                        String[] projections = new String[]{"guid"};
                        cursor = getAccount().getTagProvider().query(LinkedResources.uri, projections, selectString, null, "note_guid");
                        if (cursor != null && cursor.moveToFirst()) {
                            do {
                                String resGuid = cursor.getString(0);
                                // The true flag builds a linked resource URI, matching the table
                                // queried.
                                uris.add(ResourceUris.getResourceUri(getAccount().getAccountInfo().getUserId(), true, resGuid));
                                if (startUri != null && startImageIndex == -1 && startUri.equals(resGuid)){
                                    startImageIndex = uris.size() -1;
                                }
                            } while (cursor.moveToNext());
                        }
                    }
                }finally {
                    if(cursor != null){
                        cursor.close();
                        cursor= null;
                    }
                }
                // A found start resource overrides EXTRA_IMAGE_POSITION. An empty result becomes
                // null and ends in the "unable to display" error.
                if (uris.size() > 0) {
                    if(startImageIndex != -1){
                        imagePosition = startImageIndex;
                    }
                } else {
                    uris = null;
                }
            }
            //if the editable flag is explictly set false, don't edit..
            if (mIsEditable && mIntent.getBooleanExtra("EXTRA_NOTE_NOT_EDITABLE", false)) {
                mIsEditable = false;
            }
            // Final copies are made so the UI runnable reads stable values, even if fields change
            // on this thread afterwards.
            if (uris != null && uris.size() != 0) {
                final List<Uri> noteList = uris;
                final int startPosition = imagePosition;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {    // Update the adapter with the URI over the UI thread
                        if(!isAttachedToActivity()){
                            return;
                        }
                        mAdapter.setUris(noteList);
                        // The adapter is attached only the first time. Later reloads just swap its
                        // URI list.
                        if(mViewPager.getAdapter() == null){
                            mViewPager.setAdapter(mAdapter);
                        }
                        LOG.debug("initializeAdapter():: imagePosition = " + startPosition);
                        int realStartPosition = startPosition;
                        // EXTRA_START_URI is consulted only when the position is 0 or less. For
                        // example, -1 with the start URI at adapter index 4 gives 4.
                        if(realStartPosition <=0 && mIntent.hasExtra("EXTRA_START_URI")){
                            //if the start uri is specified , override the start image index..
                            //from launching intent.
                            LOG.debug("initializeAdapter():: EXTRA_START_URI = " + mIntent.getParcelableExtra("EXTRA_START_URI") );
                            realStartPosition = mAdapter.getItemPosition(mIntent.getParcelableExtra("EXTRA_START_URI"));
                            LOG.debug("initializeAdapter():: imagePosition from EXTRA_START_URI = " + realStartPosition);
                        }
                        // An out-of-range position, such as 7 with 5 URIs or -1 from an unknown
                        // start URI, leaves the pager on its current page.
                        if (realStartPosition >= 0 && realStartPosition <= noteList.size() - 1) {
                            mViewPager.setCurrentItem(realStartPosition);
                        }
                    }
                });
            } else {
                // This is reached when the single note has no qualifying images or the note list
                // produced no resources.
                LOG.error("notes uri is null or 0, exiting gallery");
                showErrorAndFinish(R.string.unable_to_display_resource);
            }
        }
    }


    /**
     * Stores the intent that initializeAdapter2 later reads and rewrites, and captures the
     * return-to-note flag. It always returns true.
     */
    @Override
    public boolean handleIntent(Intent intent) {
        mIntent = intent;
        if (mIntent != null) {
            mReturnToNoteView = mIntent.getBooleanExtra("EXTRA_RETURN_TO_NOTEVIEW", false);
        }
        return true;
    }


    /**
     * Reloads the gallery when the shown note is uploaded (note_type 1 switches to the new guid, 2
     * keeps the old one) or saved (note_type 2 only). Extras are rewritten in mIntent and
     * initializeAdapter2 is queued on the executor. A delete broadcast closes the gallery. Every
     * branch returns false.
     */
    @Override
    public boolean handleSyncEvent(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.obnevio.scannable.action.NOTE_UPLOADED".equals(action)) {

            LOG.info("handleSyncEvent():: action ="+action);
            int  notetype = intent.getIntExtra("note_type", -1);
            if (notetype == 1 || notetype == 2) {
                String oldguid = intent.getStringExtra("old_guid");
                String guid = intent.getStringExtra("guid");
                    LOG.info("handleSyncEvent():: oldguid = " + oldguid + " new guid = " + guid + " currentguid = " + mNoteGuid);
                if (oldguid != null && oldguid.equals(mNoteGuid)) {
                    showProgress();

                    // we now reinitialize from scratch the adapter
                    mIntent.putExtra("LINKED_NB", mLinkedNotebookGuid);
                    // A pending append position wins over the current page, so after appending to
                    // 3 pages the reload lands on page 3, the new image. It is reset so only one
                    // reload uses it.
                    if (mPendingImagePosition != -1) {
                        mIntent.putExtra("EXTRA_IMAGE_POSITION", mPendingImagePosition);
                        mPendingImagePosition = -1;
                    } else {
                        mIntent.putExtra("EXTRA_IMAGE_POSITION", mViewPager.getCurrentItem());
                    }
                    if (notetype == 1) {
                        //note guid has been changed
                        LOG.info("handleSyncEvent():: Note guid has been changed, reinitializing");
                        mIntent.putExtra("GUID", guid);
                    } else {
                        LOG.info("handleSyncEvent():: Note has been updated, reinitializing");
                        mIntent.putExtra("GUID", oldguid);
                    }
                    // Queued behind any running load on the single executor. The finally block
                    // hides the progress shown above, even when the load returns early or throws.
                    mBackgroundExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                if(!isAttachedToActivity()){
                                    return;
                                }
                                initializeAdapter2();
                            }catch (Exception e){
                                LOG.error("error in initializing adapter,", e);
                           }finally {
                               hideProgress();
                            }
                        }
                    });

                    return false;
                }
            }
        } else   if ("com.obnevio.scannable.action.SAVE_NOTE_DONE".equals(action)) {
            LOG.info("handleSyncEvent():: action ="+action);
            int  notetype = intent.getIntExtra("note_type", -1);
            // Only note_type 2 with a note_guid equal to the current guid triggers a reload. The
            // intent's GUID and LINKED_NB extras stay as they are.
            if (notetype == 2){
                String guid = intent.getStringExtra("note_guid");
                LOG.info("handleSyncEvent():: guid = " + guid + " currentguid = " + mNoteGuid);
                if(guid!= null &&  guid.equals(mNoteGuid)){
                    //just reinitialize w/ existing note guid and linked note guid
                    LOG.info("handleSyncEvent():: Note has been edited, reinitializing");
                    if(mPendingImagePosition != -1){
                        mIntent.putExtra("EXTRA_IMAGE_POSITION", mPendingImagePosition);
                        mPendingImagePosition = -1;
                    } else {
                        mIntent.putExtra("EXTRA_IMAGE_POSITION", mViewPager.getCurrentItem());
                    }
                    showProgress();
                    mBackgroundExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                if(!isAttachedToActivity()){
                                    return;
                                }
                                initializeAdapter2();
                            }catch (Exception e){
                                LOG.error("error in initializing adapter,", e);
                            }finally {
                                hideProgress();
                            }
                        }
                    });

                    return false;
                }
            }

        } else  if ("com.obnevio.scannable.action.NOTE_DELETED".equals(action)) {
            //note has been deleted, quit the gallery
            LOG.info("handleSyncEvent():: note has been deleted");
            // No guid is compared here, so any NOTE_DELETED broadcast closes the gallery.
            showErrorAndFinish(R.string.warn_gallery_note_deleted);
            return false;
        }
        return false;
    }

    /**
     * Called from onPageSelected. It updates the title, lock state, toolbar and hide timer, then
     * either shows the cached high-res image or starts loading it. Progress is hidden when the
     * page has no data, no view, no GalleryState tag, or is neither selected nor loaded.
     */
    void takePageChangeAction(int position) {
        updateScreenTitle(mAdapter.getTitle(position));
        GalleryItem data=  mAdapter.getItemData(position);
        // A missing item still refreshes the toolbar and restarts the hide timer, so the menu
        // reflects the empty page.
        if (data == null) {
            refreshToolbar();
            scheduleHide(true, false);
            LOG.error("takePageChangeAction: data is null");
            return;
        }
        // Reset first so that a page shown without loaded permissions is treated as unlocked.
        mIsLocked = false;
        if (mNoteHelperResult != null){
            // Get whether the note is locked
            mIsLocked = mNoteHelperResult.noUpdateContent;
        }
        refreshToolbar();
        scheduleHide(true, false);
        // if the high res image is already in cache, just show it
        boolean isImageLoadedAlready = false;
        // hiresLoaded is read under the item's own monitor, the same one used again below, so a
        // concurrent high-res load does not race with the check.
        synchronized (data) {
            isImageLoadedAlready = data.hiresLoaded;
        }
        if (isImageLoadedAlready) {
            mAdapter.showHires();
        } else {
            mAdapter.loadHires();
        }
        View v = mViewPager.getViewAt(position);
        if (v == null) {
            hideProgress();
            LOG.error("onPageSelected: view is null, cannot load hires");
            return;
        }

        // Each page view carries a GalleryState tag. Without it, the selected state cannot be
        // checked.
        GalleryState state = (GalleryState) v.getTag();
        if (state == null) {
            LOG.error("onPageSelected: tag information is null, cannot load hires into:" + v);
            hideProgress();
            return;
        }
        synchronized (state) {
            if (!state.selected && !data.hiresLoaded) {
                hideProgress();
            }
        }
    }

    /**
     * A RESOURCE extra is parsed into mDraftResource. A parse failure or a missing URI reports the
     * error, clears it and returns without a dialog. Without the extra, replace and append fall
     * back to mResultUri.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request code 2 matches the markup launch in launchDaltetro.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.hasExtra("RESOURCE")) {
                final String resourceJSON = data.getStringExtra("RESOURCE");
                if (resourceJSON != null) {
                    try {
                        final JSONObject root = new JSONObject(resourceJSON);
                        mDraftResource = new DraftResource(root);
                        //validate the resource
                        if (mDraftResource.getUri() == null) {
                            throw new IllegalArgumentException("Invalid parameters: Passed resource JSON is missing " +
                                    "the URI.");
                        }
                    } catch (Exception parseException) {
                        LOG.error("onActivityResult()::REQUEST_CODE_MARKUP::failed to parse JSON" ,parseException);
                        SystemUtils.reportException(new AppException(parseException));
                        mDraftResource = null;
                        return;
                    }
                }
            }

            // The dialog is posted to mHandler and checks attachment again. A dialog already
            // marked shown is removed first, so dialog 307 is rebuilt fresh and not shown twice.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(isAttachedToActivity()){
                        if (mMarkupDialogShown) {
                            removeDialog(307);
                        }
                        showDialog(307);
                        mMarkupDialogShown = true;
                    }
                }
            });
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The adapter is only flagged here; no reload happens on rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mAdapter.setConfigurationChanged(true);

    }

    /**
     * Builds three dialogs: 307 asks whether to replace or append the marked-up image, 308
     * confirms discarding it, and 309 is a non-cancelable wait spinner shown while the edit runs.
     * Any other id yields null.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case 307: {
                return new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.replace_or_append)
                        .setCancelable(true)
                        .setPositiveButton(R.string.replace, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The replace work runs on a new thread while dialog 309 blocks
                                // input. That thread removes 309 directly on success; on failure
                                // it removes 309 from a handler post.
                                mMarkupDialogShown = false;
                                removeDialog(307);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if(!isAttachedToActivity()){
                                                return;
                                            }
                                            // Only a "file" result URI is applied. Otherwise the
                                            // edit is skipped, but 309 is still removed.
                                            if ("file".equals(mResultUri.getScheme())) {
                                                final DraftResource origResource = DraftEditHelper.loadResourceFromUri(mSourceUri,
                                                        mIsNoteResource, mActivity);
                                                final DraftEditHelper draftEditHelper = new DraftEditHelper(mNoteGuid,
                                                        mLinkedNotebookGuid, mIsNoteResource, getAccount().getAccountInfo());
                                                // A draft parsed from the editor's JSON takes
                                                // priority and is used once. Otherwise a resource is
                                                // built from mResultUri alone.
                                                if (mDraftResource != null) {
                                                    draftEditHelper.replaceResource2(mActivity, origResource, mDraftResource,getAccount().getAccountInfo());
                                                    mDraftResource = null;
                                                } else {
                                                    DraftResource newResource = new DraftResource(mResultUri, null, null);
                                                    draftEditHelper.replaceResource2(mActivity, origResource, newResource, getAccount().getAccountInfo());
                                                }
                                            }
                                            removeDialog(309);
                                        } catch (ComposerStateException e) {
                                            LOG.error("note size requires premium,", e);
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (!isAttachedToActivity()) {
                                                        return;
                                                    }
                                                    removeDialog(309);
                                                    SystemUtils.reportException(new Exception("Hit NoteSizeRequiresUpgradeException in GalleryFragment's NegativeButton"));
                                                }
                                            });
                                        } catch (ComposerException e) {
                                            LOG.error("note size would exceed max length,", e);
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (!isAttachedToActivity()) {
                                                        return;
                                                    }
                                                    removeDialog(309);
                                                    ToastUtils.show(R.string.max_note_size_exception, Toast.LENGTH_SHORT);
                                                }
                                            });
                                        } catch (Exception e) {
                                            LOG.error("replaceResource()," , e);
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if(!isAttachedToActivity()){
                                                        return;
                                                    }
                                                    removeDialog(309);
                                                    if (mActivity != null) {
                                                        ToastUtils.show(R.string.note_load_error, Toast.LENGTH_LONG);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }).start();
                                showDialog(309);
                            }
                        })
                        .setNegativeButton(R.string.append, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mMarkupDialogShown = false;
                                removeDialog(307);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if(!isAttachedToActivity()){
                                                return;
                                            }
                                            String filepath = mResultUri.toString();
                                            if (filepath.indexOf("file:/") != -1) {
                                                filepath = filepath.substring("file://".length());
                                            }
                                            File file = new File(filepath);
                                            // File.length returns 0 for a missing file, so a
                                            // missing result is passed on with size 0.
                                            long size = file.length();
                                            // Set before the append so the sync reload that
                                            // follows the save opens the page one past the current
                                            // last one.
                                            mPendingImagePosition = mAdapter.getCount();
                                            final DraftEditHelper draftEditHelper = new DraftEditHelper(mNoteGuid,
                                                    mLinkedNotebookGuid, mIsNoteResource, getAccount().getAccountInfo());
                                            DraftResource newResource;
                                            if (mDraftResource != null) {
                                                newResource = mDraftResource;
                                                mDraftResource = null;
                                            } else {
                                                newResource = new DraftResource(mResultUri, null, null);
                                            }

                                            // The append receives the file size and whether the
                                            // account can upgrade, which it can use for size
                                            // limits.
                                            draftEditHelper.appendResource2(mActivity, newResource, size, getAccount().getAccountInfo().canUpgrade());
                                            removeDialog(309);
                                        } catch (ComposerStateException e) {
                                            LOG.error("note size requires premium,", e);
                                            // Clearing the pending position keeps a later
                                            // unrelated reload from jumping to a page that was
                                            // never added.
                                            mPendingImagePosition = -1;
                                            mActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (!isAttachedToActivity()) {
                                                        return;
                                                    }
                                                    removeDialog(309);
                                                    SystemUtils.reportException(new Exception("Hit NoteSizeRequiresUpgradeException in GalleryFragment's NegativeButton"));
                                                }
                                            });
                                        } catch (ComposerException e) {
                                            LOG.error("note size would exceed max length,", e);
                                            mPendingImagePosition = -1;
                                            mActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (!isAttachedToActivity()) {
                                                        return;
                                                    }
                                                    removeDialog(309);
                                                    ToastUtils.show(R.string.max_note_size_exception, Toast.LENGTH_SHORT);
                                                }
                                            });
                                        } catch (Exception e) {
                                            LOG.error("appendResource()," , e);
                                            mPendingImagePosition = -1;
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if(!isAttachedToActivity()){
                                                        return;
                                                    }
                                                    removeDialog(309);
                                                    if (mActivity != null) {
                                                        ToastUtils.show(R.string.note_load_error, Toast.LENGTH_LONG);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }).start();
                                showDialog(309);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                mMarkupDialogShown = false;
                                showDialog(308);
                            }
                        })
                        .create();
            }
            case 308: {
                return new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.discard)
                        .setMessage(R.string.discard_changes)
                        .setCancelable(true)
                        .setPositiveButton(R.string.discard_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(308);
                            }
                        })
                        .setNegativeButton(R.string.discard_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining the discard reopens the replace-or-append choice.
                                removeDialog(308);
                                //go back to replace image
                                showDialog(307);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                removeDialog(308);
                            }
                        })
                        .create();

            }
            // This dialog is not cancelable, so only the worker thread's removeDialog(309) closes
            // it.
            case 309: {
                ProgressDialog progressDialog = new ProgressDialog(mActivity);
                progressDialog.setMessage(mActivity.getString(R.string.progress_status_wait));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                return progressDialog;
            }
        }
        return null;
    }

    /**
     * Order matters: the progress dialog exists before showProgress, and the adapter exists before
     * the background load posts setUris. Saved state is copied into mIntent and the markup fields
     * before the load reads them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        progressDialog = createProgressDialog(mActivity);
        ViewGroup result = (ViewGroup) inflater.inflate(R.layout.gallery_layout, container, false);
        setToolbar((Toolbar) result.findViewById(R.id.toolbar));
        mViewPager = result.findViewById(R.id.view_pager);
        mAdapter = new GalleryAdapter(container.getContext(), this, mViewPager);
        int pageMargin = AppHelper.dpToPx(20.0F);
        mViewPager.setPageMargin(pageMargin);
        // The offscreen page limit requested depends on mIsLowMemoryDevice: 0 when set, 1
        // otherwise.
        if (mIsLowMemoryDevice) {
            mViewPager.setOffscreenPageLimit(0);
        } else {
            mViewPager.setOffscreenPageLimit(1);
        }
        // A restored position is written into mIntent so initializeAdapter2 starts there. Because
        // onSaveInstanceState saves only positions above 0, a restore on page 0 falls back to the
        // intent's own position.
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            // this is a restore
            int imagePositionToRestoreTo = savedInstanceState
                    .getInt("EXTRA_IMAGE_POSITION", -1);
            if (imagePositionToRestoreTo != -1) {
                mIntent.putExtra("EXTRA_IMAGE_POSITION", imagePositionToRestoreTo);
            }

            String src = savedInstanceState.getString("SRC_URL");
            if (src != null) {
                mSourceUri = Uri.parse(src);
            }

            String dst = savedInstanceState.getString("DST_URL");
            if (dst != null) {
                mResultUri = Uri.parse(dst);
            }

            // Absent in the bundle yields null, which clears any draft set before.
            mDraftResource = savedInstanceState.getParcelable("DST_RESOURCE");
        }

        mDefaultTitle = mActivity.getResources().getString(R.string.ink_misc_gallery);
        mShareUtils = new ShareUtils(mActivity, getAccount());

        // Progress is shown before the load is queued. The worker's finally block hides it whether
        // the load succeeds, returns early or throws.
        showProgress();
        mBackgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try{
                    if(!isAttachedToActivity()){
                        return;
                    }
                    initializeAdapter2();
                }catch (Exception e){
                    LOG.error("error in initializing adapter,", e);
                }finally {
                    hideProgress();
                }
            }
        });
        // Registered after the load is queued. That is enough because the adapter is only attached
        // later, on the UI thread.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                takePageChangeAction(position);
            }
        });
        return result;
    }

    @Override
    public int getDialogId() {
        return 1200;
    }

    @Override
    protected String getFragmentName() {
        return "GalleryFragment";
    }

    @Override
    public String getGAName() {
        return "GalleryFragment";
    }

    /**
     * mIsDestroyed is set before cleanup so pending callbacks return early. The view cache is
     * evicted, the hide timer and details task cancelled, adapter and ShareUtils released, the
     * progress dialog dismissed, and the executor interrupted with shutdownNow.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mIsDestroyed = true;
        mAdapter.viewCache.evictAll();
        if (mHideTimer != null) {
            mHideTimer.cancel();
        }
        if (mDetailsTask != null) {
            mDetailsTask.cancel(true);
        }
        if(mAdapter != null) {
            mAdapter.destroy();
        }
        if(progressDialog != null){
            progressDialog.dismiss();
        }

        if (mShareUtils != null)
            mShareUtils.onDestroy2();

        if (mBackgroundExecutor != null) {
            mBackgroundExecutor.shutdownNow();
        }
    }

    /**
     * Finishes first, then optionally opens the note editor with the current linked notebook guid
     * and note guid. After a sync rename, that is the updated guid.
     */
    @Override
    public void onHomeIconClicked() {
        mActivity.finish();
        if (mReturnToNoteView) {
            Intent intent = new Intent();
            intent.putExtra("LINKED_NB", mLinkedNotebookGuid);
            intent.putExtra("GUID", mNoteGuid);
            intent.setClass(mActivity.getApplicationContext(),
                    CeNavigation.NoteActivityResolver.resolveNoteEditor());
            handleFragmentAction(intent);
        }
    }

    /**
     * With no current item, every menu action is consumed with a load error toast. The OCR item
     * only records a tracking event.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        GalleryItem data = mAdapter.getCurrentItemData();
        if (data == null) {
            LOG.error("onOptionsItemSelected() item data = null");
            ToastUtils.show(R.string.note_load_error, Toast.LENGTH_SHORT);
            return true;
        }
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.details:
                showDetails(data);
                return true;
            case R.id.ocr:
                Tracker.trackEvent("note", "click_ocr_btn", "photo_preview");
                return true;
            case R.id.share_image:
                shareResource(data);
                return true;
            case R.id.markup_image:
                resolveDaltetroUri(data);
                return true;
            case R.id.save_image:
                // Exports by the item's URI string together with the current note guid and the
                // item's linked flag.
                exportResource(getAccount(),
                        data.uri.toString(),
                        mNoteGuid,
                        data.isLinked);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * With no adapter data every item is hidden. Otherwise share, details and save need a current
     * item, and save is also hidden when the feature flag disables it. OCR is always hidden. Items
     * not listed keep their visibility.
     */
    @Override
    public void onPrepareOptionsMenuInternal(Menu menu){
        super.onPrepareOptionsMenuInternal(menu);
        mOptionsMenu = menu;
        if (menu == null) {
            return;
        }
        List<MenuItem> menuItems = ActionBarUtils.getMenuItems(menu);

        final boolean hasData = mAdapter.hasData();
        final GalleryItem galleryItem = hasData ? mAdapter.getCurrentItemData() : null;

        for (MenuItem item : menuItems) {
            // disable based on the data existence
            if (!hasData) {
                item.setVisible(false);
                continue;
            }

            switch (item.getItemId()) {
                //      share, details,save image item only available if gallery item data isn't null.
                case R.id.share_image:
                case R.id.details:
                case R.id.save_image:
                    if (galleryItem == null) {
                        item.setVisible(false);
                    } else {
                        item.setVisible(true);
                    }

                    if (item.getItemId() == R.id.save_image) {
                        if (ServiceLocator.features().isSaveImageDisabled()) {
                            item.setVisible(false);
                        }
                    }
                    break;
                case R.id.markup_image:
                    // Markup shows only for an editable, unlocked note whose current item is local
                    // and whose hiresLoaded flag is false. A local item with hiresLoaded true
                    // stays hidden.
                    if (galleryItem == null || !mIsEditable || mIsLocked) {
                        item.setVisible(false);
                    } else {
                        if (!galleryItem.isLocal) {
                            item.setVisible(false);
                        } else {
                            item.setVisible(!galleryItem.hiresLoaded);
                        }
                    }
                    break;
                case R.id.ocr:
                    item.setVisible(false);
                    break;
            }
        }
    }


    /**
     * A replace-or-append choice that was still pending is rebuilt. It is removed first so that
     * showDialog creates a new instance.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mMarkupDialogShown) {
            removeDialog(307);
            showDialog(307);
        }

    }

    /**
     * Only positions above 0 are saved, since -1 on restore means "keep the intent's position".
     * The markup URIs are saved as strings and the draft as a Parcelable, so a result arriving
     * after recreation can still be applied.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        int currentPos = mViewPager.getCurrentItem();
        if (currentPos > 0) {
            outState.putInt("EXTRA_IMAGE_POSITION",  currentPos);
        }
        // Retain the markup state across recreation.
        if (mSourceUri != null) {
            outState.putString("SRC_URL", mSourceUri.toString());
        }
        if (mResultUri != null) {
            outState.putString("DST_URL", mResultUri.toString());
        }
        if (mDraftResource != null) {
            outState.putParcelable("DST_RESOURCE", mDraftResource);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        //drop cached entries whose page shows a high-res image view
        if (mAdapter != null && mAdapter.viewCache != null) {
            // Cache entries are keyed by page position. Every adapter position is checked, and the
            // entry is removed only when the pager's view there is a SubsamplingScaleImageView.
            for (int i = 0 ; i < mAdapter.getCount() ; i++) {
                View v = mViewPager.getViewAt(i);
                if (v instanceof SubsamplingScaleImageView) {
                    mAdapter.viewCache.remove(i);
                }
            }
        }
    }

    @Override
    @Deprecated
    public boolean shouldToolbarCastShadow() {
        return false;
    }

    /**
     * Menu whose items onPrepareOptionsMenuInternal shows or hides and onOptionsItemSelected
     * handles.
     */
    @Override
    public int getOptionMenuResId() {
        return R.menu.gallery_menu;
    }
}
