/*
 * Shows a large dialog on restricted builds that tells an internal account holder about an
 * internal app and offers to download it. launchIfInternal checks the build and an account flag,
 * then hands the same dialog type that getMessageKey reports to MessageManager. onCreate sets the
 * background color, artwork, texts and two buttons. The download button resolves the download URL
 * on a worker thread and opens it in a browser.
 */
package com.evernote.messages;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.bun.miitmdid.R;
import app.update.UpdateChecker;
import com.evernote.Evernote;
import com.evernote.ui.dialog.MaterialLargeDialogActivity;
import com.evernote.util.SystemUtils;
import logging2.TagLogger;

public class EvernoteEmployeeDialogActivity extends MaterialLargeDialogActivity {

    protected static final TagLogger logger = TagLogger.forClass(EvernoteEmployeeDialogActivity.class);

    /**
     * Does nothing unless Evernote.isRestrictedBuild() is true, and then only when some account has the
     * flag.
     */
    public static void launchIfInternal(Activity caller) {
        if (!Evernote.isRestrictedBuild()) {
            return;
        }
        // Both checks must pass; the flag check looks across all accounts, not one particular
        // account.
        if (SystemUtils.hasAnyAccountWithFlag()) {
            MessageManager.getInstance2().showDialogFor(caller, null, MessageCards.DialogType.EVERNOTE_EMPLOYEE, CardTriggerHandler.Trigger.MAIN_ACTIVITY);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFrameBackground(getResources().getColor(R.color.deep_orange_100));
        setSvgResource(R.raw.evernote_employee);
        setTitleRes(R.string.evernote_employee_dialog_title);
        setMessageRes(R.string.evernote_employee_dialog_message);
        setNegativeButtonRes(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setPositiveButtonRes(R.string.download_internal_app, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // resolve the download url off the main thread, then open it in a browser
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            UpdateChecker checker = new UpdateChecker("https://downloads.example/android/internal/update_v2.xml");
                            // The URL is opened with ACTION_VIEW straight from the worker thread.
                            // Any failure in fetching or launching is logged and shown as a long
                            // toast with the exception text, posted to the UI thread.
                            final String downloadUrl = checker.getUpdateUrl();
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                        } catch (final Exception exception) {
                            logger.error("Error getting download url and starting download", exception);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(EvernoteEmployeeDialogActivity.this, String.format(getString(R.string.internal_app_download_error), exception.toString()), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }.start();
                // Runs right after the thread starts, without waiting for it, so the browser opens
                // after the dialog is gone.
                dismiss();
            }
        });
    }

    /**
     * Must match the type passed in launchIfInternal so the manager can pair the two.
     */
    @Override
    public MessageCards.DialogType getMessageKey() {
        return MessageCards.DialogType.EVERNOTE_EMPLOYEE;
    }

}
