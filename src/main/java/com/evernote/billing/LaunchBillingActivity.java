/*
 * Short-lived activity that routes an upgrade request and then finishes. onCreate records any
 * entry-point tracker value, shows a loading dialog and starts a worker thread. The worker opens
 * the premium tier carousel when the account has account info. Otherwise it opens the intent's
 * data URL in WebActivity, after rewriting and validating it. Both the worker and a cancel of the
 * loading dialog post the same finish runnable through mHandler, so the activity closes on the
 * main thread.
 */
package com.evernote.billing;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import account2.ServiceLevel;
import logging2.TagLogger;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.phone.AccountIntentFactory;
import com.evernote.ui.pinlock.LockableActivity;
import url.validation.UrlValidator;
import com.obnevio.scannable.R;

public class LaunchBillingActivity extends LockableActivity {
    /**
     * This is the dialog id used by showDialog and matched in onCreateDialog.
     */
    private static final int DLG_LOADING = 1;
    public static final String UPGRADE_PREMIUM_ENTRY_POINT = "upgrade_premium_entry_point";
    protected static final TagLogger LOGGER = TagLogger.forClass(LaunchBillingActivity.class);

    /**
     * The handler is created in onCreate, so it is tied to the main thread and the worker's posted
     * finish runs there.
     */
    Handler mHandler;
    final Runnable mFinishRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        final Intent intent = getIntent();
        if (intent != null) {
            // A tracker value is saved only when the extra is present and non-empty. Otherwise any
            // earlier saved value is left as it is.
            final String stringExtra = intent.getStringExtra(UPGRADE_PREMIUM_ENTRY_POINT);
            if (!TextUtils.isEmpty(stringExtra)) {
                AccountIntentFactory.saveTrackerValue(this, stringExtra, "action.tracker.upgrade_to_premium");
                LOGGER.debug("upgradePremiumEntryPoint:" + AccountIntentFactory.getTrackerValue(this, "action.tracker.upgrade_to_premium"), (Throwable) null);
            }
        }
        showDialog(DLG_LOADING);

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (getAccount().getAccountInfo() != null) {
                    // launch the user to the purchasing flow.
                    final Intent intent = NewTierCarouselActivity.newIntent(getAccount(), LaunchBillingActivity.this, true, ServiceLevel.PREMIUM, "mktg_old_emails");
                    startActivity(intent);
                } else {
                    if (intent.getData() != null) {
                        Uri launchUri = intent.getData();
                        String url = launchUri.toString();
                        if (url != null && url.contains("Checkout.action")) {
                            url = url.replace("Checkout.action", "subscriptions");
                            launchUri = Uri.parse(url);
                        }

                        // The validator checks the rewritten string. If it rejects the URL,
                        // nothing is opened and the activity just finishes.
                        if (UrlValidator.isSafeUrl(url)) {
                            startActivity(WebActivity.createWebIntent(LaunchBillingActivity.this, launchUri));
                        }
                    }
                }
                // Finish is posted on every branch, whether or not an activity was started.
                mHandler.post(mFinishRunnable);
            }
        }).start();
    }

    @Override
    protected Dialog onCreateDialog(int which) {
        switch (which) {
            case DLG_LOADING:
                ProgressDialog loadingDialog = new ProgressDialog(this);
                loadingDialog.setMessage(getString(R.string.please_wait));
                loadingDialog.setIndeterminate(true);
                // Cancelling by back press triggers the listener below, which finishes the
                // activity while the worker may still be running.
                loadingDialog.setCancelable(true);
                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mHandler.post(mFinishRunnable);
                    }
                });
                return loadingDialog;
            default:
                return null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
