/*
 * Desktop and email upsell screen. upsellType comes from the launching intent and selects the
 * title, subtitle, footer and images: 0 picks desktop resources, 1 email resources, and any other
 * value combined ones. On creation it starts an UpsellEmailTask, which shows progress dialog 1 and
 * asks the service session to send an upsell email. On success the task removes the dialog and
 * sets emailSent, and on failure it finishes the activity. emailSent is kept in the saved instance
 * state so a recreated fragment does not send again, and cancelling the dialog or destroying the
 * fragment cancels a running task.
 */
package com.evernote.ui.upsell;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.client.EvernoteService;

import logging2.TagLogger;

public class DesktopUpsellFragment extends AbstractUpsellFragment {

    protected static final TagLogger logger = TagLogger.forTag(DesktopUpsellFragment.class.getSimpleName());

    /**
     * Set only by a successful send or by restoring saved state; while false, onCreate starts a
     * new send.
     */
    protected boolean emailSent = false;

    private int upsellType = 0;

    /**
     * Non-null only while a send is running; cleared in onPostExecute and onDestroy.
     */
    protected UpsellEmailTask emailTask = null;

    @Override
    protected String getFooterText() {
        // Only the desktop type shows a footer; other types return null, which hides the footer
        // view.
        if (upsellType == 0) {
            return mActivity.getString(R.string.upsell_foot_note);
        }

        return null;
    }

    @Override
    protected int[] getImageResIds() {
        if (upsellType == 0) {
            return new int[]{R.drawable.upsell_desktop_1, R.drawable.upsell_desktop_2, R.drawable.upsell_desktop_3};
        } else if (upsellType == 1) {
            return new int[]{R.drawable.upsell_email_1, R.drawable.upsell_email_2, R.drawable.upsell_email_3};
        }
        // Any other type mixes desktop and email images with the floppy header icon.
        return new int[]{R.drawable.upsell_desktop_1, R.drawable.upsell_header_icon_floppy, R.drawable.upsell_email_3};

    }

    @Override
    protected int getMainImageResId() {
        if (upsellType == 0) {
            return R.drawable.upsell_header_icon_floppy;
        } else if (upsellType == 1) {
            return R.drawable.upsell_header_icon_email;
        }
        return R.drawable.upsell_header_icon_floppy;
    }

    @Override
    protected String getDetailsText() {

        // Joins three body lines with newlines into one details string, which is shown because
        // usesSplitText returns true.
        return String.format("%1$s\n%2$s\n%3$s", mActivity.getString(R.string.upsell_body_line_1),
                mActivity.getString(R.string.upsell_body_line_2), mActivity.getString(R.string.upsell_body_line_3));
    }

    @Override
    protected String getHeadingText() {
        return mActivity.getString(R.string.upsell_body_heading);
    }

    @Override
    protected String getSubtitleText() {
        int upsellId = R.string.upsell_combined_subtitle;
        if (upsellType == 0) {
            upsellId = R.string.upsell_desktop_subtitle;
        } else if (upsellType == 1) {
            upsellId = R.string.upsell_email_subtitle;
        }
        return mActivity.getString(upsellId);
    }

    @Override
    protected int getBackgroundResId() {
        return R.drawable.new_green_btn_highlighted;
    }

    @Override
    protected boolean usesSplitText() {
        return true;
    }

    @Override
    public Dialog buildDialog(int id) {
        Dialog dialog;

        switch (id) {
            // Id 1 is the progress dialog requested in UpsellEmailTask.onPreExecute; any other id
            // is built by the superclass.
            case 1: {
                dialog = new ProgressDialog(mActivity);
                ((ProgressDialog) dialog).setMessage(mActivity.getString(R.string.sending_email));
                ((ProgressDialog) dialog).setIndeterminate(true);
                dialog.setCancelable(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the dialog during a send cancels the task and closes the
                        // whole screen.
                        if (emailTask != null) {
                            emailTask.cancel(true);
                            finishActivity();
                        }
                    }
                });
                break;
            }
            default: {
                dialog = super.buildDialog(id);
                break;
            }
        }

        return dialog;
    }

    @Override
    public String getTitleText() {
        int upsellId = R.string.upsell_combined_title;
        if (upsellType == 0) {
            upsellId = R.string.upsell_desktop_title;
        } else if (upsellType == 1) {
            upsellId = R.string.upsell_email_title;
        }

        return mActivity.getString(upsellId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = mActivity.getIntent();
        if (intent != null) {
            // A missing extra yields 0, and a null intent keeps the field's initial 0, so both
            // fall back to the desktop type.
            upsellType = intent.getIntExtra("EXTRA_UPSELL_TYPE", 0);
        }

        super.onCreate(savedInstanceState);

        // Check to see if we already sent the email while the fragment has
        // been destroyed.
        if (savedInstanceState != null) {
            // Restores the sent flag so recreation after a successful send skips the email task
            // below.
            emailSent = savedInstanceState.getBoolean("SI_SENT_EMAIL", false);
        }

        // if we haven't sent a request, spin off async task to get it done.
        if (!emailSent) {
            emailTask = new UpsellEmailTask();
            emailTask.execute();
        }
    }

    @Override
    public void onDestroy() {
        // stop the email task if it is running and remove its progress dialog
        if (emailTask != null) {
            // After cancel the task gets onCancelled instead of onPostExecute, so its dialog is
            // removed and the field cleared here.
            emailTask.cancel(true);
            betterRemoveAllDialogs();
            emailTask = null;
        }

        super.onDestroy();
    }

    private class UpsellEmailTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            betterShowDialog(1);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Any failure, including one from a missing account, is logged and reported as
                // FALSE.
                EvernoteService.getSession2(Evernote.getAppContext(), getAccount().getAccountInfo()).sendUpsellEmail();
                return Boolean.TRUE;
            } catch (Exception e) {
                logger.error("error sending upsell email", e);
                return Boolean.FALSE;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Success leaves the screen open and records the send for onSaveInstanceState; failure
            // finishes the activity.
            if (result != null && result) {
                emailSent = true;
                betterRemoveDialog(1);
            } else {
                finishActivity();
            }
            emailTask = null;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Read back in onCreate to avoid sending the email twice across recreation.
        outState.putBoolean("SI_SENT_EMAIL", emailSent);
        super.onSaveInstanceState(outState);
    }

    @Override
    public int getDialogId() {
        return 2400;
    }

    @Override
    protected String getFragmentName() {
        return "DesktopUpsellFragment";
    }

    @Override
    public String getGAName() {
        return DesktopUpsellFragment.class.getSimpleName();
    }

}
