/*
 * Shows a dialog when a note has a data-loss report. checkSyncErrors schedules
 * createErrorCheckTask on the io scheduler; the task reads the note's data_loss_reports row.
 * Unless do_not_prompt_user is 1, it builds an intent with UpsyncFailureIntentBuilder and starts
 * this activity on the UI thread. Send log passes the same extras to SendDataLossLogActivity.
 * isShowing, together with SendDataLossLogActivity.isShowing, keeps the dialogs from stacking.
 */
package com.evernote.sync;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.evernote.R;
import com.evernote.messages.MessageCards;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.dialog.MaterialDialogActivity;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.ServiceLocator;
import io.reactivex.schedulers.Schedulers;

import database.cursor.AbstractQueryBuilder;
import result.ErrorCode;

public class UpsyncFailureDialogActivity extends MaterialDialogActivity
{
	protected static boolean isShowing;

	/**
	 * True only for the instance that set isShowing, so only it clears the flag in onStop.
	 */
	private boolean mSetShowing;

	private String getErrorCode()
	{
		return getIntent().getStringExtra("ERROR_CODE_EXTRA");
	}

	private String getErrorParam()
	{
		return getIntent().getStringExtra("ERROR_PARAM_EXTRA");
	}

	private String getNoteGuid()
	{
		return getIntent().getStringExtra("NOTE_GUID_EXTRA");
	}

	private boolean isLinked()
	{
		return getIntent().getBooleanExtra("IS_LINKED_EXTRA", false);
	}

	/**
	 * isShowing is checked when the runnable is created, not when it runs; onStart checks it
	 * again. A disabled check or a showing dialog yields a no-op runnable.
	 */
	public static Runnable createErrorCheckTask (final EvernoteFragmentActivity activity, final String noteGuid, final boolean isLinked)
	{
		if(ServiceLocator.features().isSyncErrorCheckDisabled())
		{
			return AppHelper.EMPTY_RUNNABLE;
		}
		if(isShowing)
		{
			return AppHelper.EMPTY_RUNNABLE;
		}
		return new Runnable()
		{
			@Override
			public void run()
			{
				// Check for error in sync report
				Cursor cursor = null;
				try
				{
					cursor = AbstractQueryBuilder.from("data_loss_reports")
							.setProjection("error_code", "param", "do_not_prompt_user")
							.setSelection("guid=?")
							.setSelectionArgs(noteGuid).queryCursor(activity.getAccount().getDatabaseHelper().getWritableDatabase());
					// A null cursor or no row for the guid shows nothing.
					if (cursor != null && cursor.moveToFirst())
					{
						final int noPromptVal = cursor.getInt(cursor.getColumnIndex("do_not_prompt_user"));
						// 1 is written by SendDataLossLogActivity after the user sends a log.
						if (noPromptVal == 1)
						{
							return;
						}

						// setErrorCode ignores a null code, leaving that extra null.
						ErrorCode errorCode = ErrorCode.findByValue(cursor.getInt(cursor.getColumnIndex("error_code")));
						String errorParam = cursor.getString(cursor.getColumnIndex("param"));
						final Intent intent = new UpsyncFailureIntentBuilder().setNoteGuid(noteGuid)
								.setLinked(isLinked)
								.setErrorCode(errorCode)
								.setErrorParam(errorParam).createIntent(activity);

						// The query runs on the background thread; only the activity start is
						// posted to the UI thread.
						activity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								activity.startActivity(intent);
							}
						});
					}
				}
				catch (Exception e)
				{
					LOG.error("Failed to fetch sync error table", e);
				}
				finally
				{
					// Runs on every path, including the early return when prompting is off.
					if (cursor != null)
					{
						cursor.close();
					}
				}
			}
		};
	}

	/**
	 * The check runs on the io scheduler. Any throwable from submitting it, such as a
	 * rejection, is only logged.
	 */
	public static synchronized void checkSyncErrors(final EvernoteFragmentActivity activity, final String noteGuid, final boolean isLinked)
	{
		try
		{
			Schedulers.io().scheduleDirect(createErrorCheckTask(activity, noteGuid, isLinked));
		}
		catch (Throwable t)
		{
			LOG.error(t);
		}
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setTitleRes(R.string.upsync_failure_title);
		setMessageRes(R.string.upsync_failure_message);
		setPositiveButtonRes(R.string.send_log, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Forwards this dialog's extras unchanged; the error code is the enum name stored
				// by UpsyncFailureIntentBuilder.
				Intent intent = new SendDataLossLogActivity.SendDataLossLogIntentBuilder().setErrorCode(getErrorCode())
						.setErrorParam(getErrorParam())
						.setLinked(isLinked())
						.setNoteGuid(getNoteGuid())
						.createIntent(UpsyncFailureDialogActivity.this);

				startActivity(intent);
				// Finishing releases isShowing in onStop; SendDataLossLogActivity's onStart checks
				// only its own flag.
				finish();
			}
		});
		setNegativeButtonRes(R.string.close, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Also yields to an open SendDataLossLogActivity, so the two dialogs never show together.
		if (isShowing || SendDataLossLogActivity.isShowing)
		{
			finish();
			return;
		}
		isShowing = true;
		mSetShowing = true;
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		if (mSetShowing)
		{
			isShowing = false;
			mSetShowing = false;
		}
	}

	@Override
	public MessageCards.DialogType getMessageKey()
	{
		return null;
	}

	public static class UpsyncFailureIntentBuilder
	{
		private String errorCode, errorParam, noteGuid;
		private boolean linked;

		public Intent createIntent(Context context)
		{
			return new Intent(context, UpsyncFailureDialogActivity.class)
					.putExtra("NOTE_GUID_EXTRA", noteGuid)
					.putExtra("IS_LINKED_EXTRA", linked)
					.putExtra("ERROR_CODE_EXTRA", errorCode)
					.putExtra("ERROR_PARAM_EXTRA", errorParam);
		}

		/**
		 * Stores the enum name, for example "DATA_CONFLICT"; a null code leaves the field as it
		 * was.
		 */
		public UpsyncFailureIntentBuilder setErrorCode(ErrorCode errorCode)
		{
			if (errorCode != null)
			{
				this.errorCode = errorCode.name();
			}
			return this;
		}

		public UpsyncFailureIntentBuilder setErrorParam(String errorParam)
		{
			this.errorParam = errorParam;
			return this;
		}

		public UpsyncFailureIntentBuilder setLinked(boolean linked)
		{
			this.linked = linked;
			return this;
		}

		public UpsyncFailureIntentBuilder setNoteGuid(String noteGuid)
		{
			this.noteGuid = noteGuid;
			return this;
		}
	}
}
