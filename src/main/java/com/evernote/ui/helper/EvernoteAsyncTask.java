/*
 * Runs an AsyncTask behind a cancelable, indeterminate loading dialog tied to an activity.
 * onPreExecute creates and shows the dialog, and cancelling the dialog cancels the task. The
 * dialog is dismissed in onCancelled, or in onPostExecute unless the activity is finishing.
 */
package com.evernote.ui.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.evernote.R;

import logging2.TagLogger;

public abstract class EvernoteAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    protected static final TagLogger LOGGER = TagLogger.forTag(EvernoteAsyncTask.class.getSimpleName());

    /**
     * Must not be null, because both the dialog and the finishing check use it.
     */
    protected Activity mActivity;
    private ProgressDialog mDialog;

    public EvernoteAsyncTask(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Subclasses may override this to supply a different dialog; onPreExecute shows whatever it
     * returns.
     */
    protected ProgressDialog createProgressDialog() {
        ProgressDialog pdialog = new ProgressDialog(mActivity);
        pdialog.setMessage(mActivity.getString(R.string.loading));
        pdialog.setIndeterminate(true);
        pdialog.setCancelable(true);

        return pdialog;
    }

    protected boolean isCanceledOrFinishing() {
        return isCancelled() || mActivity.isFinishing();
    }

    @Override
    protected void onCancelled() {
        if(mDialog != null && mDialog.isShowing()){
            mDialog.dismiss();
            mDialog = null;
        }
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Result result) {
        // When the activity is finishing, dismissal and super.onPostExecute are both skipped.
        if(isCanceledOrFinishing()){
            return;
        }

        // A failing dismiss is logged rather than propagated, so super.onPostExecute still runs.
        try {
            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
                mDialog = null;
            }
        } catch (Exception e) {
            LOGGER.error("onPostExecute::error", e);
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        mDialog = createProgressDialog();
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // cancel(true) may interrupt the background thread; AsyncTask then calls
                // onCancelled instead of onPostExecute.
                cancel(true);
            }
        });

        mDialog.show();
        super.onPreExecute();
    }
}
