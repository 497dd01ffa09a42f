/*
 * Builds the two dialogs that sign-in screens request by numeric id: id 1 is a blocking progress
 * spinner, and id 2 is an error alert whose text comes from the host activity's msDialogMessage
 * field. The alert and the activity share that field. It must be set before id 2 is created, and
 * closing the alert with OK or by cancelling clears it again.
 */
package com.evernote.ui.landing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.Html;
import com.evernote.R;

import com.evernote.ui.BetterFragmentActivity;

/**
 * The bound requires the host to be a BetterFragmentActivity that also implements both landing
 * interfaces, so activity can serve all three roles.
 */
abstract class AuthDialogFragment<T extends BetterFragmentActivity & LandingActionHandler & BootstrapInfoProvider> extends BaseAuthFragment<T> {

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                ProgressDialog progress = new ProgressDialog(activity);
                progress.setMessage(activity.getString(R.string.signing_in_progress));
                progress.setIndeterminate(true);
                // Not cancelable, so the back key cannot dismiss it while sign-in runs; code has
                // to remove it.
                progress.setCancelable(false);
                return progress;

            case 2:
                // With no message there is nothing to show, so no dialog is built; once a
                // dismissal has cleared the field, id 2 yields null until a new message is set.
                if (activity.msDialogMessage == null) {
                    return null;
                }
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle(R.string.registration_error_dialog_title)
                        .setMessage(Html.fromHtml(activity.msDialogMessage))
                        .setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                removeDialog(2);
                                activity.msDialogMessage = null;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                removeDialog(2);
                                activity.msDialogMessage = null;
                            }
                        })
                        .create();
                return dialog;

            default:
                return null;
        }
    }
}
