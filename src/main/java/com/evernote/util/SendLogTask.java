/*
 * Builds a diagnostic report plus a zip of all logs on a background thread, then offers the zip
 * through a share intent. The host activity is held weakly: an indeterminate, cancellable progress
 * dialog is shown before the work and dismissed after it, and cancelling the dialog cancels the
 * task. On Android 7.0 and later the zip is copied to the external cache, exposed through
 * FileProvider and shared via ShareUtils. Earlier versions use the pin-lock share URI with a plain
 * startActivity. attachActivity lets a recreated host take over the dialog.
 */
package com.evernote.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import androidx.annotation.UiThread;
import androidx.core.content.FileProvider;

import com.evernote.Evernote;
import com.evernote.EvernoteComponent;
import com.evernote.ui.ActivityHost;
import com.evernote.ui.helper.ShareUtils;
import app.component.ComponentFinder;
import app.sharing.SharingUriResolver;
import logging2.TagLogger;

import java.io.File;
import java.lang.ref.WeakReference;

public class SendLogTask extends AsyncTask<Void, Void, File> {

    protected static final TagLogger LOG = TagLogger.forClass(SendLogTask.class);

    protected ProgressDialog progressDialog;
    /**
     * Filled with diagnostic text in the background. It is later sent as the share intent's
     * EXTRA_TEXT, so subclasses must append to it as well.
     */
    protected StringBuilder logBuilder = new StringBuilder();

    /**
     * Weak, so a running task does not keep a destroyed host alive. Every UI step re-checks it.
     */
    private WeakReference<ActivityHost> activityRef;
    /**
     * Set once the dialog has been requested, and checked by attachActivity before it re-shows the
     * dialog.
     */
    private boolean progressShown;

    protected Context context;

    public SendLogTask(ActivityHost baseActivity) {
        activityRef = new WeakReference<>(baseActivity);
        // The application context is used for strings, files and permission grants, so these work
        // after the host is gone.
        context = Evernote.getAppContext();
    }

    @Override
    protected void onPreExecute() {
        final ActivityHost baseActivity = activityRef.get();
        if (baseActivity == null) {
            return;
        }
        showProgressDialog(context.getString(R.string.working_generating));
        progressShown = true;
    }

    @Override
    protected File doInBackground(Void... params) {
        LOG.error("doInBackground()");
        return doInBackgroundInternal();
    }

    protected File doInBackgroundInternal() {
        logBuilder.append(Log2.getDiagnosticInfo(context, true));
        logBuilder.append(Log2.lineSeparator).append(Log2.lineSeparator);
        // A null result makes afterPostExecute do nothing, so no share is offered.
        return Log2.zipAllLogs(context, logBuilder);
    }

    @Override
    protected void onPostExecute(File file) {
        // The dialog is dismissed before the share UI is launched.
        dismissProgressDialog();
        afterPostExecute(file);
    }

    protected void afterPostExecute(File attachment) {
        if (null != attachment) {
            EvernoteComponent evernoteComponent = ComponentFinder.INSTANCE.getFromContext(
                    context, EvernoteComponent.class);
            // Used as-is only below Android 7.0. On newer versions it is replaced by a
            // FileProvider URI for a cache copy.
            Uri uri = evernoteComponent.getPinLockManager().getShareUri(attachment, SharingUriResolver.AccessMode.READ);
            final Intent shareAttachmentIntent = new Intent(Intent.ACTION_SEND)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareAttachmentIntent.putExtra(Intent.EXTRA_TEXT, logBuilder.toString());
            shareAttachmentIntent.setType("application/zip");
            try {
                ActivityHost baseActivity = activityRef.get();
                // If the host has gone or exited, the share is skipped entirely.
                if (baseActivity == null || baseActivity.isExited()) {
                    return;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The copy goes to the external cache dir under the zip's own file name,
                    // overwriting any earlier copy by that name.
                    File cacheFile = new File(context.getExternalCacheDir(), attachment.getName());
                    FileUtils2.copyFile(attachment, cacheFile);
                    uri = FileProvider.getUriForFile(context,
                            "com.obnevio.scannable", cacheFile);
                }

                if (uri != null) {
                    // Grants read access on this URI to one fixed external package, in addition to
                    // the read flag already set on the intent.
                    context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                shareAttachmentIntent.putExtra(Intent.EXTRA_STREAM, uri);

                // share through ShareUtils on Android 7.0 and above
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ShareUtils shareUtils = new ShareUtils(baseActivity.self(),
                            ServiceLocator.accountManager().getActiveOrDefault());
                    shareUtils.startShare(shareAttachmentIntent, true, null, null,
                            "application/zip", uri);
                } else {
                    baseActivity.startActivity(shareAttachmentIntent);
                }
            } catch (Exception exception) {
                LOG.error("starting activity error" + exception.toString(), exception);
            }
        }
    }

    private void showProgressDialog(String text) {
        ActivityHost baseActivity = activityRef.get();
        if (baseActivity == null || baseActivity.isExited()) {
            return;
        }

        progressDialog = new ProgressDialog(baseActivity.self());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(text);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelSendLogTask();
            }
        });
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        ActivityHost baseActivity = activityRef.get();
        if (baseActivity == null || baseActivity.isExited()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void cancelSendLogTask() {
        // Only a running task is cancelled. A finished task is left untouched.
        if (getStatus() == Status.RUNNING) {
            cancel(true);
        }
    }

    @UiThread
    public void attachActivity(ActivityHost activity) {
        activityRef = new WeakReference<>(activity);
        if (progressDialog != null && progressDialog.isShowing() && progressShown) {
            onPreExecute();
        }
    }
}
