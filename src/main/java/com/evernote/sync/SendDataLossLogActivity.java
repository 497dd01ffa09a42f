/*
 * A dialog activity that offers to send a log after a note's sync failed. The note guid, linked
 * flag, error code and parameter arrive as extras from SendDataLossLogIntentBuilder. Send log
 * starts SendDataLossLogTask, which files a support ticket built from a feedback report and runs
 * doNotPromptRunnable to flag the note's data_loss_reports row; it then shows a toast and
 * dismisses. A static isShowing flag, claimed in onStart and released in onStop by the owning
 * instance, keeps a second copy from staying open.
 */
package com.evernote.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;

import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.client.ClientVersionChecker;
import com.evernote.client.EvernoteService;
import com.evernote.constants.ServiceUrls;
import com.evernote.messages.MessageCards;
import com.evernote.thrift.TException;
import com.evernote.ui.dialog.MaterialDialogActivity;
import com.evernote.util.Log2;
import com.evernote.util.SendLogTask;
import com.evernote.util.ToastUtils;

import java.io.File;
import java.lang.ref.WeakReference;

import result.AccountLimitsException;
import result.AuthInfo;
import result.UserInfo;
import api.rpc.SupportTicket;

public class SendDataLossLogActivity extends MaterialDialogActivity
{
    /**
     * Shared by all instances and also read by UpsyncFailureDialogActivity; only the instance that
     * set it clears it.
     */
    protected static boolean isShowing;
    /**
     * True only for the instance that set isShowing, so a duplicate finished in onStart does not
     * clear the flag when it stops.
     */
    private boolean mOwnsShowingFlag;
    /**
     * Runs from the background task after the ticket attempt, whether or not it succeeded. Once
     * do_not_prompt_user is 1, UpsyncFailureDialogActivity's check skips this note.
     */
    protected Runnable doNotPromptRunnable = new Runnable(){
        @Override
        public void run()
        {
		// Grab note guid and set no prompt on note guids
		String noteGuid = getNoteGuid();
		// Without a guid there is no report row to flag.
		if(TextUtils.isEmpty(noteGuid)) {
			return;
		}
        Account2 account2 = getAccount();
		try {
			SQLiteDatabase db = account2.getDatabaseHelper().getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("do_not_prompt_user", 1);
			// Changes only an existing row; if the guid has no report row, nothing is written.
			db.update("data_loss_reports", values, "guid=?", new String[]{getNoteGuid()});
		} catch(Exception e) {
			LOG.error("Failed to persist do not show flag", e);
		}
        }
    };

    private String getErrorCode() {
	    return getIntent().getStringExtra("ERROR_CODE_EXTRA");
    }

    private String getErrorParam() {
	    return getIntent().getStringExtra("ERROR_PARAM_EXTRA");
    }

    private String getNoteGuid() {
	    return getIntent().getStringExtra("NOTE_GUID_EXTRA");
    }

    private boolean isLinked() {
	    return getIntent().getBooleanExtra("IS_LINKED_EXTRA", false);
    }

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setTitleRes(R.string.milestone_2_7_sync_failed_title);
		getMessageView().setMovementMethod(LinkMovementMethod.getInstance());
        // The message string has a format slot filled with the privacy URL for the account's
        // service URL; the link in the parsed HTML is clickable because of the movement method set
        // above.
        setMessage(Html.fromHtml(String.format(getString(R.string.milestone_2_7_sync_failed_message),
                  ServiceUrls.privacyUrl(getAccount().getAccountInfo().getServiceUrl()))));
		setNegativeButtonRes(R.string.close, new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
                dismiss();
			}
		});

		setPositiveButtonRes(R.string.send_log, new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				// Sending runs in the task; the dialog stays up until afterPostExecute dismisses
				// it.
				new SendDataLossLogTask(SendDataLossLogActivity.this).execute();
			}
		});
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Another instance is already showing, so this one closes without claiming the flag.
		if (isShowing)
        {
			finish();
			return;
		}
        isShowing = true;
        mOwnsShowingFlag = true;
	}

	@Override
	protected void onStop()
	{
		super.onStop();
        if (mOwnsShowingFlag)
        {
            isShowing = false;
            mOwnsShowingFlag = false;
        }
	}

	@Override
	public MessageCards.DialogType getMessageKey()
	{
		return null;
	}

    protected static class SendDataLossLogTask extends SendLogTask
    {
 		/**
 		 * This weak reference doesn't keep the activity alive; each callback re-reads it and stops
 		 * if it is gone.
 		 */
 		WeakReference<SendDataLossLogActivity> activityRef2;

		public SendDataLossLogTask(SendDataLossLogActivity activity)
        {
			super(activity);
            activityRef2 = new WeakReference<>(activity);
        }

        @Override
        protected File doInBackgroundInternal()
        {
	        // Activity gone: returns null without filing a ticket or flagging the note.
	        SendDataLossLogActivity activity = activityRef2.get();
	        if(activity == null) {
		        return null;
	        }
	        String noteGuid = activity.getNoteGuid();
	        boolean isLinked = activity.isLinked();
	        String errorCode = activity.getErrorCode();
	        String param = activity.getErrorParam();

	        try {
		        SupportTicket feedbackReport = Log2.createFeedbackReport(activity.getAccount(), context, noteGuid, isLinked);
		        // Example: code "DATA_CONFLICT" with param "Note.title" gives the subject "Note
		        // Report - DATA_CONFLICT Note.title"; missing extras print as "null".
		        feedbackReport.setSubject("Note Report - " + errorCode + " " + param);
		        feedbackReport.setIssueDescription("Note Report for " + errorCode + " " + param);
		        feedbackReport.addToTags("mute");
		        feedbackReport.addToTags("customer_content");
		        feedbackReport.addToTags("for_product_team");

		        EvernoteService.getSession2(Evernote.getAppContext(), activity.getAccount().getAccountInfo()).fileSupportTicket(feedbackReport);
	        } catch(AccountLimitsException | UserInfo | TException | AuthInfo | ClientVersionChecker.UnsupportedClientVersionException e) {
		        SendLogTask.LOG.error(e);
	        }
	        // Runs on the background thread, so the database update stays off the UI thread.
	        activity.doNotPromptRunnable.run();
	        return null;
        }

        @Override
        protected void afterPostExecute(File result)
        {
            SendDataLossLogActivity activity = activityRef2.get();
            if(activity == null) {
                return;
            }
            // The toast shows even when filing failed, since failures are only logged.
            ToastUtils.showLong(R.string.sync_error_log_submitted);
            activity.dismiss();
        }
    }

    /**
     * Builds the extras that the private getters read; the keys must match those getters, and
     * unset fields go in as null.
     */
    public static class SendDataLossLogIntentBuilder {
	    private String noteGuid, errorCode, errorParam;
	    private boolean linked;

	    public Intent createIntent (Context context) {
		    return new Intent(context, SendDataLossLogActivity.class)
				    .putExtra("NOTE_GUID_EXTRA", noteGuid)
				    .putExtra("IS_LINKED_EXTRA", linked)
				    .putExtra("ERROR_CODE_EXTRA", errorCode)
				    .putExtra("ERROR_PARAM_EXTRA", errorParam);
	    }

	    public SendDataLossLogIntentBuilder setErrorCode(String errorCode) {
		    this.errorCode = errorCode;
		    return this;
	    }

	    public SendDataLossLogIntentBuilder setErrorParam(String errorParam) {
		    this.errorParam = errorParam;
		    return this;
	    }

	    public SendDataLossLogIntentBuilder setLinked(boolean linked) {
		    this.linked = linked;
		    return this;
	    }

	    public SendDataLossLogIntentBuilder setNoteGuid(String noteGuid) {
		    this.noteGuid = noteGuid;
		    return this;
	    }
    }
}
