/*
 * Opens a note's resources in an external app chosen by the note's content class, then handles
 * what that app hands back. init reads the note guid, the optional linked-notebook guid and the
 * content class from the intent extras. If the class has no external target, init hands off to the
 * class's own intent and finishes. Otherwise downloadTask collects and checks the resource URIs
 * off the main thread and then starts the target. When the target returns RESULT_OK, a progress
 * dialog is shown and a worker thread either swaps the edited resource into the note or relaunches
 * the returned intent; both paths end in finishWithResult, which does its UI work through the
 * main-thread handler. resultUri and sourceUris survive recreation through the saved instance
 * state.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.android.multishotcamera.R;
import com.evernote.client.SingleNoteShareClient;
import com.evernote.client.NotebookFlags;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.EvernoteAsyncTask;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.util.ToastUtils;

import account3.NotebookRestrictions;
import app.note.persist.DraftEditHelper;
import logging2.TagLogger;
import alnemex.ContentClass;
import alnemex.ExternalAppTarget;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Launches an external app to handle a content class and, when the app
 * returns, stores the edited resource back into the note or relaunches
 * the returned intent.
 */
public class ContentClassAppLaunchActivity extends BetterActivity {

    protected static final TagLogger LOG = TagLogger.forClass(ContentClassAppLaunchActivity.class);

    // the note GUID
    protected String noteGuid = null;
    // optional linked notebook guid
    private String linkedNbGuid = null;

    /**
     * Destination URI from AppHelper.createSnapshotNoteUri; it is handed to the external app as
     * the output location and later used as the replacement in replaceResource, so it must be
     * restored after recreation for a pending result to be stored.
     */
    protected Uri resultUri;
    /**
     * Resource URIs that passed the open check in downloadTask; null until that task succeeds, and
     * only the first entry is replaced by replaceResource.
     */
    protected ArrayList<Uri> sourceUris;

    /**
     * Null means the content class has no external app, in which case init finishes before any
     * download starts.
     */
    protected ExternalAppTarget externalTarget;
    @NonNull
    protected ContentClass contentClass = ContentClass.NONE;
    /**
     * Optional extras from the launching intent, copied onto the share intent after note_guid so
     * they can override it.
     */
    protected Bundle additionalExtras = null;

    /**
     * Created with the activity and bound to the looper of the thread that builds it, so the
     * runnables posted by finishWithResult run there even when the caller is a worker thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LOG.debug("onCreate()");
        super.onCreate(savedInstanceState);
        // init may call finish, but setContentView still runs afterwards; finish only ends the
        // activity once onCreate returns.
        init(savedInstanceState);
        setContentView(R.layout.spinneractivity);
    }

    private void init(Bundle savedInstanceState) {
        Bundle initializer = getIntent().getExtras();
        // No extras means there is nothing to launch, so the activity ends at once.
        if (initializer == null || initializer.isEmpty()) {
            this.finish();
            return;
        }
        sourceUris = null;
        linkedNbGuid = initializer.getString("LINKEDNB_GUID");
        noteGuid = initializer.getString("NOTE_GUID");
        additionalExtras = initializer.getBundle("additional_extras");
        contentClass = ContentClass.fromBundle(initializer);
        externalTarget = contentClass.getTarget();
        // Without an external target, the class's own intent is started instead; if there is none,
        // an unsupported-app toast is shown, and the activity finishes either way.
        if (externalTarget == null) {
            final Intent intent = contentClass.createIntent(this);
            if (null != intent) {
                startActivity(intent);
            } else {
                LOG.error("content class app launch activity tried to start, even when we don't " +
                        "support that content-class.");
                ToastUtils.showLong(R.string.this_app_is_no_long_supported);
            }
            finish();
            return;
        }
        // The download runs only on first creation; after recreation the saved URIs are restored
        // so that a result arriving from the external app can still be handled without downloading
        // again.
        if (savedInstanceState == null) {
            if (contentClass.hasPrefixOf(ContentClass.DALTETRO)) {
                Tracker.trackEvent("internal_android_context", "ContentClassAppLaunchActivity", "daltetro", 0);
            }

            try {
                // The result URI must exist before the download, because onPostExecute passes it
                // into the share intent; any exception here shows its text, clears the URI and
                // finishes.
                resultUri = AppHelper.createSnapshotNoteUri(true);
                startDownload(noteGuid, linkedNbGuid != null);
            } catch (Exception e) {
                ToastUtils.showText(e.toString(), Toast.LENGTH_SHORT);
                resultUri = null;
                finish();
            }
        } else {
            resultUri = savedInstanceState.getParcelable("SI_RESULT_URI");
            sourceUris = savedInstanceState.getParcelableArrayList("SI_SOURCE_URI");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Null values are skipped, so a restore returns null for either key that was never
        // written, matching the initial field values.
        if (resultUri != null) {
            outState.putParcelable("SI_RESULT_URI", resultUri);
        }
        if (sourceUris != null) {
            outState.putParcelableArrayList("SI_SOURCE_URI", sourceUris);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     *  Downloads the note's resources, checks that each one can be opened,
     *  then starts the external target
     */
    EvernoteAsyncTask<Object, Void, ArrayList<Uri>> downloadTask = new EvernoteAsyncTask<Object, Void, ArrayList<Uri>>(this) {
        // Set in doInBackground and read in onPostExecute; stays null when the fetch fails, and
        // the share intent is then built with null app data.
        String appData = null;

        @Override
        protected void onCancelled() {
            LOGGER.debug("onCancelled()::downloadRes");
            super.onCancelled();
            // Finishing is skipped when the activity is already exiting or finishing, so finish is
            // not requested twice.
            if (!mbIsExited && !ContentClassAppLaunchActivity.this.isFinishing()) {
                ContentClassAppLaunchActivity.this.finish();
            }
        }

        @Override
        protected ArrayList<Uri> doInBackground(Object... params) {
            // The parameter order must match startDownload: the guid first, then the boxed linked
            // flag.
            String noteGuid = (String) params[0];
            boolean isLinked = (Boolean) params[1];

            try {
                appData = getAccount().getSearchHelper().fetchAppData(noteGuid, isLinked);
            } catch (Exception e) {
                LOGGER.error("failed to fetch app data");
            }
            ArrayList<Uri> list = getAccount().getSearchHelper().findAppResourceUris(noteGuid, isLinked);

            if (list == null || list.isEmpty()) {
                LOGGER.error("launch daltetro error::getImageHashUris is null");
                return null;
            }
            SingleNoteShareClient client = getAccount().getNoteFilterHelper();
            // Refreshing attachments is best effort: a note-access error aborts with null, while
            // any other error is logged and the locally known URIs are still checked.
            try {
                client.refreshAttachment(noteGuid, false);
            } catch (Exception e) {
                if (!client.isNoteAccessError(e)) {
                    LOGGER.error("Error downloading::" + noteGuid + e.toString(), e);
                } else {
                    return null;
                }
            }

            ParcelFileDescriptor parcel = null;
            // Each URI is opened read-only and closed at once just to prove it can be read; a null
            // descriptor or any exception returns null for the whole list, so with three URIs and
            // a failure on the second, nothing is launched.
            for (Uri uri : list) {
                try {
                    parcel = getApplicationContext().getContentResolver().openFileDescriptor(uri, "r");
                    if (parcel == null) {
                        return null;
                    }
                } catch (Exception e) {
                    LOGGER.error("Error downloading::" + list + e.toString(), e);
                    return null;
                } finally {
                    if (parcel != null) {
                        try {
                            parcel.close();
                        } catch (IOException e) {
                            LOGGER.error("failed to close file descriptor", e);
                        }
                    }
                }
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<Uri> result) {
            LOGGER.debug("onPostExecute()::downloadRes");
            super.onPostExecute(result);
            if (!mbIsExited && !ContentClassAppLaunchActivity.this.isFinishing()) {
                // A null result picks one of two toast strings depending on whether the network is
                // unreachable, and then the activity finishes.
                if (result == null) {
                    ToastUtils.showText(getString(AppHelper.isNetworkUnreachable(getApplicationContext()) ? R.string.urlbutton_too_large_local : R.string.urlbutton_too_large_enabled), Toast.LENGTH_LONG);
                    ContentClassAppLaunchActivity.this.finish();
                    return;
                }
                sourceUris = result;
                try {
                    ExternalAppTarget target = externalTarget;
                    Intent i = target.createShareIntent(getApplicationContext(), sourceUris, resultUri, appData);
                    i.putExtra("note_guid", noteGuid);
                    if (additionalExtras != null) {
                        i.putExtras(additionalExtras);
                    }
                    if (contentClass.equals(ContentClass.SNOTE)) {
                        Tracker.trackEvent("internal_android", "SNote", "openSNoteFromEN", 1);
                    }
                    // When the target wants a result, the activity stays open for
                    // onActivityResult; otherwise it finishes right after launching.
                    if (externalTarget.isStartForResult(i)) {
                        startActivityForResult(i, 0);
                    } else {
                        startActivity(i);
                        ContentClassAppLaunchActivity.this.finish();
                    }
                } catch (Exception e) {
                    // Any failure while building or starting the share intent falls back to the
                    // class's own intent, as in init, before finishing.
                    final Intent intent = contentClass.createIntent(ContentClassAppLaunchActivity.this);
                    if (null != intent) {
                        startActivity(intent);
                    } else {
                        ToastUtils.show(R.string.this_app_is_no_long_supported, Toast.LENGTH_LONG);
                    }
                    LOGGER.info("Failed to open note resource", e);
                    ContentClassAppLaunchActivity.this.finish();
                }
            }
        }

    };

    /**
     * doInBackground reads the parameters by position, so the guid must come first and the linked
     * flag second.
     */
    protected void startDownload(String noteGuid, boolean isLinked) {
        downloadTask.execute(noteGuid, isLinked);
    }

    /**
     * postprocessing of an edit after the external app launches. this
     * will take the updated image URI and store it to the data model.
     *
     * @param srcUris the source URI from which Evernote passed to the external app to be edited
     * @param dstUri  the URI of the edit
     */
    protected void replaceResource(List<Uri> srcUris, Uri dstUri) {

        // Remains false unless swapResource returns without throwing; this flag alone chooses the
        // OK or canceled result.
        boolean updated = false;

        if (srcUris == null) {
            LOG.error("Unable to replace resource -- source URI is null.");
            finishWithResult(false);
        }

        // Here the note counts as linked only when linkedNbGuid is non-empty.
        boolean isLinked = !TextUtils.isEmpty(linkedNbGuid);
        try {
            // The first source URI is swapped for the edited destination URI; the returned guid is
            // only logged.
            String updatedGuid = DraftEditHelper.swapResource(noteGuid, linkedNbGuid,
                    srcUris.get(0), dstUri, isLinked, this, getAccount().getAccountInfo());
            LOG.debug("swapped resource and got result: " + updatedGuid);
            updated = true;
        } catch (Exception e) {
            LOG.error("replaceResource()::error=", e);
        }
        finishWithResult(updated);
    }

    /**
     * Called from worker threads, so the result, the dialog removal and the toast are posted to
     * the handler rather than run directly.
     */
    private void finishWithResult(boolean updated) {
        final boolean resultToSend = updated;
        handler.post(new Runnable() {
            public void run() {
                // UI work is skipped once the activity is exiting, but finish is still called in
                // either case.
                if (!mbIsExited) {
                    // Removes the progress dialog that showProgressDialog opened in
                    // onActivityResult; it uses the same id as onCreateDialog.
                    removeDialog(309);
                    if (resultToSend) {
                        setResult(Activity.RESULT_OK);
                        ToastUtils.show(R.string.image_is_updated, Toast.LENGTH_LONG);
                    } else {
                        setResult(Activity.RESULT_CANCELED);
                        ToastUtils.show(R.string.vault_write_error, Toast.LENGTH_LONG);
                    }
                }
                ContentClassAppLaunchActivity.this.finish();
            }
        });
    }


    private void showProgressDialog() {
        showDialog(309);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        LOG.debug("onActivityResult()" + "resultCode=" + resultCode + "::" + "requestCode=" + requestCode);
        // Any result other than RESULT_OK finishes without touching the note.
        if (resultCode == Activity.RESULT_OK) {
            showProgressDialog();

            // Daltetro edits are stored back into the note, while every other class relaunches the
            // returned intent. Both run on a worker thread and end in finishWithResult.
            if (ContentClass.DALTETRO.equals(contentClass)) {
                // runs off the main thread
                new Thread(new Runnable() {
                    public void run() {
                        replaceResource(sourceUris, resultUri);
                    }
                }).start();
            } else {
                new Thread(new Runnable() {
                    public void run() {
                        relaunchWithIntent(data);
                    }
                }).start();
            }
        } else {
            finish();
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void relaunchWithIntent(Intent data) {

        // blockingGet waits for the restrictions to load, which is why this method runs on the
        // worker thread started in onActivityResult.
        NotebookRestrictions nbrs = (NotebookRestrictions) PermissionsHelper
                .getNotebookRestrictions(getAccount(), linkedNbGuid).blockingGet();

        final boolean canModify = NotebookFlags.canModifyNotes(nbrs);
        if (canModify) {
            if (data == null) {
                finishWithResult(false);
                return;
            }
            // Only the action and the extras of the returned intent are carried over; its data
            // URI, component and flags are not.
            final Intent intent = new Intent(data.getAction());
            intent.putExtras(data);
            startActivity(intent);
            finishWithResult(true);
        } else {
            ToastUtils.showText(getString(R.string.e408), Toast.LENGTH_LONG);
            finishWithResult(false);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 309) {
            final ProgressDialog progressDialog = new ProgressDialog(ContentClassAppLaunchActivity.this);
            progressDialog.setMessage(getString(R.string.saving_image));
            progressDialog.setIndeterminate(true);
            // Not cancelable, so the saving dialog stays up until finishWithResult removes it.
            progressDialog.setCancelable(false);
            return progressDialog;
        } else {
            return super.onCreateDialog(id);
        }
    }
}
