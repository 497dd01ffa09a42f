/*
 * Base activity that tracks its lifecycle in activityState, watches storage mount events, starts a
 * delayed sync when the process has not been marked launched, and sends the search key to
 * SearchActivity. The mount receiver is registered in onResume and unregistered in onPause. Both
 * storage dialogs, 829 (checking) and 826 (unmounted error), are removed in onPause and chosen
 * again in onResume from the current status. Receiver events can show or remove the same dialogs
 * while the activity is resumed.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import app.db.SdCardManager;
import com.evernote.Evernote;
import com.evernote.client.SyncService;
import com.evernote.ui.helper.BackgroundLooper;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.SneakyThrow;
import logging2.TagLogger;

public class EvernoteActivity extends LockableActivity {
	
	protected static final TagLogger LOGGER = TagLogger.forClass(EvernoteActivity.class);
	
	/**
	 * 0 initially and after onStop, 1 after onStart or onPause, 2 after onResume.
	 */
	protected int activityState = 0;
	
	private Activity activity;
	/**
	 * Bound to the background looper, so the delayed sync request does not run on the main thread.
	 */
	private Handler handler = new Handler(BackgroundLooper.getLooper());

	@Override
	protected Dialog buildDialog(int id)
	{
		Dialog dlg = null;
		LOGGER.debug("buildDialog id=" + id);
		switch (id) {

		case 826:
			LOGGER.debug("Showing FRAGMENT_ACTIVITY_SD_ERROR dialog");
			dlg = SdCardManager.createUnmountDialog(this);
			break;
			
		case 829:
			LOGGER.debug("Showing FRAGMENT_ACTIVITY_CHECKING_SD dialog");
			dlg = SdCardManager.createProgressDialog(this);
			break;

		default:
			// An unknown id throws a checked exception without declaring it, so no dialog is
			// returned.
			SneakyThrow.sneak(new Exception("Dialog with id=" + id + " not defined"));
		}

		return dlg;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Runs only when the process is not marked launched and the account is ready to sync; the
		// sync request waits 3000 ms.
		if (!Evernote.isLaunched() && getAccount().isSyncReady()) {
			LOGGER.debug("Starting process launch sync operation");
			(handler).postDelayed(new Runnable() {
				@Override
				public void run() {
					// getClass() here is the anonymous Runnable's class
					SyncService.requestSync(getApplicationContext(), null,
							"Process start sync" + getClass().getName());
				}
			}, 3000L);
		}

		// Stored for handleSearchClick, which uses it as the context for the search intent.
		activity = this;
	}
	
	@Override
	public boolean onSearchRequested()
	{
		handleSearchClick();
		return false; // don't go ahead and show the search box
	}
	
	@Override
	protected void onDestroy()
	{
		LOGGER.info("onDestroy");
		super.onDestroy();
	}

    @Override
    protected void onPause() {
        super.onPause();

		try {
			// unregisterReceiver throws if the receiver was never registered, and that exception
			// is ignored here.
			unregisterReceiver(sdCardReceiver);
		} catch (Exception e) {
			// ignored
		}
		// in case we're paused while the checking sd card screen is up, remove it
		betterRemoveDialog(829);
		betterRemoveDialog(826);
		activityState = 1;
	}

    @Override
    protected void onResume() {
        super.onResume();

        // Registered on every resume to match the unregistration in onPause.
        SdCardManager.registerMountReceiver(this, sdCardReceiver);

		// check if we need to present an error or checking screen
		String status = SdCardManager.getStatusText(this);
		// A null status means no storage problem and no dialog. The checking text shows the
		// progress dialog; any other text removes it and shows the error dialog.
		if (status != null) {
			if (status.equals(getString(R.string.sdcard_status_checking_text))) {
				LOGGER.debug("showing Dialog=829");
				betterShowDialog(829);
			} else {
				LOGGER.debug("showing Dialog=826");
				betterRemoveDialog(829);
				betterShowDialog(826);
			}
		}

		activityState = 2;
	}

	private BroadcastReceiver sdCardReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			handleSDCardEvent(intent);
		}

	};
	
	/**
	 * Returns false in every branch.
	 */
	protected boolean handleSDCardEvent(Intent intent)
	{
		LOGGER.info("handleSDCardEvent - Action: " + intent.getAction());

		// A USB mass-storage connection shows the checking dialog, a still-mounted broadcast
		// clears both dialogs, and a relevant unmount shows the error dialog.
		if ("android.intent.action.UMS_CONNECTED".equals(intent.getAction())) {
			betterShowDialog(829);
		} else if ("com.evernote.SD_CARD_STILL_MOUNTED".equals(intent.getAction())) {
			betterRemoveDialog(829);
			betterRemoveDialog(826);
		} else if (SdCardManager.isRelevantUnmountIntent(intent)) {
			betterShowDialog(826);
		}

		return false;
	}	
	
	@Override
	protected void onStart()
	{
		super.onStart();
		activityState = 1;
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		activityState = 0;
	}
	
	protected void handleSearchClick() {
		Intent intent = new Intent();
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing SearchActivity in the task forward and closes
		// the activities above it, instead of stacking a second copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(activity, SearchActivity.class);
		startActivity(intent);		
	}
}
