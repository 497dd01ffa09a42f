/*
 * Asks the user to confirm leaving the camera. Discard exits the activity, cancel just closes the
 * dialog, and DEV builds add a force-quit button that finishes with a successful result.
 */
package com.evernote.android.multishotcamera.magic.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.evernote.android.multishotcamera.R;

import logger.ReleaseType;

public class ConfirmExitDialogFragment extends PreviewHiddenDialog {

    public static final String TAG = "ConfirmExitDialogFragment";

    /**
     * Set by the buttons that close the activity, so onDismiss does not report the preview as
     * visible again.
     */
    private boolean mClosingActivity;

    @Override
    protected boolean delegateOnDismiss() {
        return !mClosingActivity;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(R.string.amsc_confirm_exit_title)
                .setMessage(R.string.amsc_confirm_exit_message)
                .setPositiveButton(R.string.amsc_discard, (dialog, which) -> {
                    mClosingActivity = true;
                    mActivity.exit(false);
                })
                .setNegativeButton(android.R.string.cancel, null);

        // DEV builds only: finishes directly with RESULT_OK and a "SUCCESS" extra of true instead
        // of calling exit(false).
        if (ReleaseType.CURRENT == ReleaseType.DEV) {
            builder.setNeutralButton("Force quit", (dialog, which) -> {
                mClosingActivity = true;
                Intent data = new Intent();
                data.putExtra("SUCCESS", true);
                mActivity.setResult(Activity.RESULT_OK, data);
                mActivity.finish();
            });
        }

        return builder.create();
    }
}
