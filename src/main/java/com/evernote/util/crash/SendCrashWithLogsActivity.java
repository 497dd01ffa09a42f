/*
 * Asks the user to confirm before crash logs are sent. The message is an HTML format string, taken
 * from the EXTRA_CRASH_LEGAL_COPY extra or otherwise from a string resource, with the account's
 * privacy URL filled into its placeholder. Send starts the Intent from EXTRA_START_ACTIVITY if
 * there is one; otherwise it sends the pending crashes with logs, closes the dialog and shows a
 * toast. No thanks calls sendPreviousCrashes(false) and closes.
 */
package com.evernote.util.crash;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import com.evernote.R;
import com.evernote.constants.ServiceUrls;
import com.evernote.messages.MessageCards;
import com.evernote.ui.dialog.MaterialDialogActivity;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;

/**
 * This dialog makes a confirmation for sending crash reporting log files.
 */
public class SendCrashWithLogsActivity extends MaterialDialogActivity {
    @Override
    public MessageCards.DialogType getMessageKey() {
        return null;
    }

    protected boolean isLoginRequired() {
        return false;
    }

    private Spanned buildLegalCopy() {
        String legalCopy;
        String privacyUrl = ServiceUrls.privacyUrl(getAccount().getAccountInfo().getServiceHost());

        if (getIntent().hasExtra("EXTRA_CRASH_LEGAL_COPY")) {
            legalCopy = getIntent().getStringExtra("EXTRA_CRASH_LEGAL_COPY");
        } else {
            legalCopy = getString(R.string.crash_message);
        }
        // If the legal copy has no placeholder, String.format ignores the URL; Html.fromHtml then
        // turns any markup, such as links, into spans.
        return Html.fromHtml(String.format(legalCopy, privacyUrl));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.crash_dialog_title);
        setMessageWithLinks(buildLegalCopy(), true);

        final Intent launchIntent = (Intent) getIntent().getParcelableExtra("EXTRA_START_ACTIVITY");
        setPositiveButtonRes(R.string.crash_send_logs_btn, new View.OnClickListener() {
            public void onClick(View v) {
                // With a start Intent, the dialog is not dismissed and no crashes are sent from
                // here.
                if (launchIntent != null) {
                    startActivity(launchIntent);
                } else {
                    SystemUtils.sendPreviousCrashes(true);

                    dismiss();
                    ToastUtils.showLong(R.string.log_submitted);
                }
            }
        });

        setNegativeButtonRes(R.string.crash_no_thanks_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtils.sendPreviousCrashes(false);
                dismiss();
            }
        });
    }
}
