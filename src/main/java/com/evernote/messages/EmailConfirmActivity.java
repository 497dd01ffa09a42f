/*
 * Shows a dialog that asks the user of an active account to reconfirm an address already verified,
 * or to verify one that is not, and offers to change the address instead. onCreate reads the mode
 * extra and the account's verified state to pick confirm or verify mode. It then assigns the
 * title, button texts and click listeners before initViews() is called. needsEmailConfirm is a
 * static check that callers and sendVerification use. Server calls run on plain threads, and their
 * results come back through runOnUiThread. Request codes 1 and 2 carry the UserSetupActivity
 * detours back into onActivityResult.
 */
package com.evernote.messages;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bun.miitmdid.R;
import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.tracker.Tracker;
import com.evernote.constants.ServiceUrls;
import com.evernote.ui.UserSetupActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.dialog.CustomDialogActivity;
import result.AccountLimitsException;
import result.ErrorCode;
import logging2.TagLogger;

import java.util.concurrent.TimeUnit;

public class EmailConfirmActivity extends CustomDialogActivity {
    protected static final TagLogger logger = TagLogger.forClass(EmailConfirmActivity.class);
    /**
     * True when no share mode was given (-1) or the address is already verified; it decides what
     * both buttons do after onCreate.
     */
    protected boolean confirmMode;
    /**
     * Holds the intent extra, or -1 if the extra is missing. It stays 0 when there is no intent at
     * all. Values 1 to 3 pick a specific message, and anything other than -1 forces a server
     * refresh in needsEmailConfirm.
     */
    protected int mode;

    // Time after the last confirmation before the address has to be confirmed again
    private static final long reminderInterval = TimeUnit.DAYS.toMillis(183);

    /**
     * Stores the mode under the same extra key that onCreate reads. Passing -1 forces confirm
     * mode, and any value outside 1 to 3 gets the generic message.
     */
    public static Intent createIntent(int mode) {
        return new Intent(Evernote.getAppContext(), EmailConfirmActivity.class).putExtra("EXTRA_MODE_SHARE_VIA_EMAIL", mode);
    }

    /**
     * Builds the change-address URL from the account's service host and opens it scaled to fit the
     * view. It finishes this dialog so it does not stay behind the page.
     */
    private void openEmailUpdateWeb() {
        Tracker.trackPageView("/emailUpdate");
        final Intent intent = WebActivity.createPlainIntent(this, Uri.parse(ServiceUrls.changeEmailUrl(getAccount().getAccountInfo().getServiceHost())));
        intent.putExtra("EXTRA_FIT_WEB_PAGE_TO_VIEW", true);
        startActivity(intent);
        finish();
    }

    /**
     * Inactive accounts never need it. A negative last-confirm time means unknown and triggers a
     * refresh, as does isForeground. The result is true only for a known time older than
     * reminderInterval. For example, 200 days ago gives true, 100 days gives false, and a value
     * still -1 after the refresh gives false.
     */
    public static boolean needsEmailConfirm(@NonNull Account2 account, boolean isForeground) {
        if (!account.isActive()) {
            return false;
        }

        final AppAccountInfo info = account.getAccountInfo();

        if (isForeground || info.getLastEmailConfirm() < 0) {
            // prefer the cached user, fall back to refreshing it from the server
            try {
                // The cached user is tried first, and the session is refreshed only when
                // updateFromUser reports false. Any exception is only logged, so the stored
                // timestamp decides.
                if (!info.updateFromUser(EvernoteSession.getCachedUser(account.getId()), true)) {
                    final EvernoteSession session = EvernoteService.getSession2(Evernote.getAppContext(), info);
                    info.updateFromUser(session.refreshUser(), true);
                }

            } catch (Exception e) {
                logger.error("failed to retrieve last email confirm date", e);
            }
        }

        return info.getLastEmailConfirm() >= 0
                && (System.currentTimeMillis() - info.getLastEmailConfirm() > reminderInterval);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logger.info("onActivityResult() request: " + requestCode + " result: " + resultCode);
        // Any result other than OK, such as the user backing out of setup, closes the dialog.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }

        // Request 1 comes from sendVerification(true) and re-sends with force false, so setup is
        // not opened again. Request 2 comes from startUpdateEmail.
        if (requestCode == 1) {
            sendVerification(false);
        } else if (requestCode == 2) {
            openEmailUpdateWeb();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning here skips all layout and listener setup for inactive accounts.
        if (!getAccount().isActive()) {
            logger.warn("Not Active Account, won't show");
            finish();
            return;
        }
        layoutResId = R.layout.dialog_message;

        Intent data = getIntent();
        if (data != null) {
            mode = data.getIntExtra("EXTRA_MODE_SHARE_VIA_EMAIL", -1);
        }
        // For example, mode -1 always confirms, mode 2 with an unverified address verifies, and
        // mode 2 with a verified address confirms.
        confirmMode = (mode == -1) || getAccount().getAccountInfo().isEmailVerified();
        if (confirmMode) {
            Tracker.trackEvent("email_check", "confirmation_dialog", "show_dialog", 0);
            Tracker.trackPageView("/emailConfirmation");
            title = getString(R.string.confirm_your_email_address);
            positiveText = getString(R.string.confirm_email_address);
        } else {
            Tracker.trackEvent("email_check", "verification_dialog", "show_dialog", 0);
            Tracker.trackPageView("/emailVerification");
            title = getString(R.string.verify_your_email_address);
            positiveText = getString(R.string.verify_email_address);
        }


        positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming runs on its own thread and the dialog finishes without waiting, so
                // the user sees no outcome. Verifying may detour through UserSetupActivity.
                if (confirmMode) {
                    Tracker.trackEvent("email_check", "confirmation_dialog", "confirm_email", 0);
                    confirmEmail();
                    finish();
                } else {
                    Tracker.trackEvent("email_check", "verification_dialog", "resend_link", 0);
                    sendVerification(true);
                }
            }
        };

        negativeText = getString(R.string.verify_update_address);
        negativeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmMode) {
                    Tracker.trackEvent("email_check", "confirmation_dialog", "update_email", 0);
                } else {
                    Tracker.trackEvent("email_check", "verification_dialog", "update_email", 0);
                }
                // Both modes take the same update path; only the tracking label differs.
                startUpdateEmail();
            }
        };

        initViews();
        final TextView msgView = findViewById(R.id.message);
        String text;
        // The default case covers -1, 0 and any unlisted mode.
        switch (mode) {
            default:
                text = getString(R.string.you_must_confirm_your_email_address);
                break;
            case 1:
                text = getString(R.string.you_must_confirm_your_email_address_to_email_business);
                break;
            case 2:
                text = getString(R.string.you_must_confirm_your_email_address_to_email_note);
                break;
            case 3:
                text = getString(R.string.you_must_confirm_your_email_address_to_share_biz_link);
                break;
        }
        // the email address is shown in bold above the message; an account without one (a phone sign-up) shows none
        String email = getAccount().getAccountInfo().getEmail() == null ? "" : getAccount().getAccountInfo().getEmail();
        SpannableString spannable = new SpannableString(email + "\n" + text);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, email.length(), 0);

        msgView.setText(spannable);
    }

    /**
     * Fire-and-forget: failures are only logged, because the dialog has already finished.
     */
    protected void confirmEmail() {
        new Thread() {
            @Override
            public void run() {
                try {
                    EvernoteSession session = EvernoteService.getSession2(Evernote.getAppContext(), getAccount().getAccountInfo());
                    session.confirmEmail();
                    session.refreshUser();
                } catch (Exception e) {
                    logger.error("error confirming email", e);
                }
            }
        }.start();
    }

    /**
     * Safe to call from the worker thread because it posts to the UI thread. It leaves a single OK
     * button that closes the dialog.
     */
    protected void showError(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.progress).setVisibility(View.GONE);
                final Button button = positiveButton;
                button.setText(R.string.verify_ok);
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                negativeButton.setVisibility(View.GONE);

                ((TextView) findViewById(R.id.message)).setText(message);
            }
        });
    }

    /**
     * Touches views directly, so it must run on the UI thread; sendVerification posts it there.
     */
    protected void showConfirmationSent() {
        titleView.setText(R.string.verification_sent);
        findViewById(R.id.progress).setVisibility(View.GONE);
        final Button button = positiveButton;
        button.setText(R.string.verify_ok);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        negativeButton.setVisibility(View.GONE);

        String message = String.format(getString(R.string.check_your_email_for_further_instructions), getAccount().getAccountInfo().getEmail());

        ((TextView) findViewById(R.id.message)).setText(message);
    }

    protected void startUpdateEmail() {
        // With a username, setup runs first and an OK result then opens the web page through
        // request 2; without one, the page opens directly.
        if (getAccount().getAccountInfo().getUsername() != null) {
            final Intent intent = new Intent(this, UserSetupActivity.class);
            startActivityForResult(intent, 2);
        } else {
            openEmailUpdateWeb();
        }
    }

    /**
     * The progress state is shown before any branch. Force with a username opens setup under
     * request 1, and its OK result calls back here with force false.
     */
    protected void sendVerification(boolean force) {
        ((TextView) findViewById(R.id.message)).setText(R.string.sending_verification);
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
        negativeButton.setVisibility(View.GONE);

        if (force && getAccount().getAccountInfo().getUsername() != null) {
            final Intent intent = new Intent(this, UserSetupActivity.class);
            startActivityForResult(intent, 1);
        } else {
            new Thread() {
                @Override
                public void run() {
                    try {
                        // Sends only if the reconfirm window has lapsed or the address is
                        // unverified. For example, mode -1 with a verified address confirmed
                        // recently shows the already-verified error.
                        if (needsEmailConfirm(getAccount(), mode != -1) || !getAccount().getAccountInfo().isEmailVerified()) {
                            EvernoteSession session = EvernoteService.getSession2(Evernote.getAppContext(), getAccount().getAccountInfo());
                            session.sendVerificationEmail();
                            session.refreshUser();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showConfirmationSent();
                                }
                            });
                        } else {
                            logger.error("verifyEmail()::email address already verified, not sending");
                            showError(getString(R.string.email_already_verified_invite_failed));
                        }
                    } catch (AccountLimitsException ale) {
                        logger.error("error verifying email", ale);
                        // Hitting the rate limit gets its own message, and any other limit error
                        // gets the generic failure text.
                        if (ale.getErrorCode() == ErrorCode.RATE_LIMIT_REACHED) {
                            showError(getString(R.string.too_many_emails_sent));
                        } else {
                            showError(getString(R.string.email_verification_sending_failed));
                        }
                    } catch (Exception e) {
                        logger.error("error verifying email", e);
                        showError(getString(R.string.email_verification_sending_failed));
                    }
                }
            }.start();
        }
    }
}
