/*
 * Gathers diagnostic info and the list of all log files on a background thread, then, on the UI
 * thread, appends roughly the first 8 KB of each file to logBuilder, which getContent returns. The
 * host is held weakly, and a cancellable progress dialog brackets the work, with cancelling it
 * cancelling the task. getContent has the full text only after onPostExecute has run.
 * attachActivity re-shows the dialog on a recreated host.
 */
package com.evernote.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import androidx.annotation.UiThread;

import com.evernote.Evernote;
import com.evernote.ui.ActivityHost;
import logging2.TagLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public class ShowLogTask extends AsyncTask<Void, Void, List<File>> {

    protected static final TagLogger LOG = TagLogger.forClass(ShowLogTask.class);

    protected ProgressDialog progressDialog;
    protected StringBuilder logBuilder = new StringBuilder();

    private WeakReference<ActivityHost> activityRef;
    private boolean progressShown;

    protected Context context;

    public ShowLogTask(ActivityHost baseActivity) {
        activityRef = new WeakReference<>(baseActivity);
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
    protected List<File> doInBackground(Void... params) {
        LOG.error("doInBackground()");
        return doInBackgroundInternal();
    }

    protected List<File> doInBackgroundInternal() {
        logBuilder.append(Log2.getDiagnosticInfo(context, true));
        logBuilder.append(Log2.lineSeparator).append(Log2.lineSeparator);
        // The log files themselves are read later in onPostExecute, not here.
        return Log2.collectAllLogFiles(context, logBuilder);
    }

    public String getContent() {
        return logBuilder.toString();
    }

    @Override
    protected void onPostExecute(List<File> files) {
        // The files are read on the UI thread, one after another, in list order.
        for (File file : files) {
            LOG.debug("file = " + file.getPath());
            logBuilder.append(readFileContent(file));
        }
        final ActivityHost baseActivity = activityRef.get();
        if (baseActivity != null) {
            baseActivity.self();
        }
        dismissProgressDialog();
    }

    public String readFileContent(File file) {
        // Lines are appended without their separators. Reading stops once 8192 characters are
        // reached, so the result can exceed that by at most one line. On an I/O error the text
        // read so far is returned, and the reader is closed in finally.
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder(1024 * 8);
        try {
            br = new BufferedReader(new FileReader(file));
            String line = null;
            while ((line = br.readLine()) != null) {
                sb.append(line);
                if (sb.length() >= 1024 * 8) {
                    break;
                }
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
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
        // Only a running task is cancelled.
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
