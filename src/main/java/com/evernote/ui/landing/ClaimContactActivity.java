/*
 * Lets a signed-in user attach an invited contact (email, SMS or another type) to their account by
 * claiming an invite token. onCreate reads the token, invite details, email and flow type from the
 * launching intent, then either opens an account picker when several accounts exist or calls
 * proceedWithFlow at once. proceedWithFlow uses needsAssociation to choose between a confirmation
 * screen (showInviteInfo) and an immediate linkContact call, and for flow types 2 and 3 it first
 * fetches the invite details on a worker thread. Worker threads report back through ResultCallback
 * and the main-thread handler. Outcomes reach the caller through setResult or setResultWithCode,
 * whose error codes say why the claim stopped, before finish or finishAndSync ends the activity.
 */
package com.evernote.ui.landing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.client.Account2;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.AccountPickerActivity;
import com.evernote.ui.ENActivity;
import com.evernote.ui.helper.AppHelper;
import com.evernote.thrift.TException;
import com.evernote.util.RegistrationUtil;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SvgImageUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.UpsellPrefs;
import com.evernote.util.ViewUtils;
import account3.ContactType;
import logging2.TagLogger;
import app.notes.nav.CeNavigation;
import com.evernote.R;
import result.AuthInfo;

public class ClaimContactActivity extends ENActivity implements ViewTreeObserver.OnGlobalLayoutListener {
    protected static final TagLogger LOGGER = TagLogger.forClass(ClaimContactActivity.class);
    private View container;
    protected String email;
    /**
     * Set in onDestroy; runnables posted to handler check it, so they do no view work on a
     * destroyed activity.
     */
    protected boolean finished;
    /**
     * Read from FLOW_TYPE_EXTRA in onCreate. Flow 1 uses the invite info passed in the intent,
     * flows 2 and 3 fetch it from the server, and finishAndSync also branches on 2 and 3.
     */
    private int flowType = 0;
    protected String inviteToken;
    /**
     * Written on the fetch thread and read on the main thread, hence volatile. It stays null when
     * neither the intent nor a fetch supplied it.
     */
    protected volatile MessageInviteInfo messageInviteInfo;
    /**
     * Bound to the main looper in onCreate; worker threads post their UI work here.
     */
    protected Handler handler;
    private ImageView imageView;
    private TextView primaryButton;
    private ProgressDialog progressDialog;
    /**
     * Used only to choose and fill the text of the other-service dialog.
     */
    private String serviceUrl;
    private TextView skipButton;
    private View footerView;
    private TextView descriptionText;
    private TextView messageText;
    private TextView titleText;

    /**
     * Builds an indeterminate dialog. Cancelling it, which is possible only when cancelable is
     * true, finishes the activity and keeps whatever result was last set.
     */
    private ProgressDialog createProgressDialog(String message, boolean cancelable) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(cancelable);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                ClaimContactActivity.this.finish();
            }
        });
        return progressDialog;
    }

    // Hides the footer when the available height is too small.
    private void setupLayoutBasedOnScreenSize() {
        int i;
        View view = this.container;
        // Before the first layout the container height is 0, so the full display height is used.
        // After layout, the container height in dp plus 24 is used instead.
        if (view == null || view.getHeight() <= 0) {
            i = AppHelper.pxToDp(AppHelper.getDisplayMetrics().heightPixels);
        } else {
            i = AppHelper.pxToDp(this.container.getHeight()) + 24;
        }
        // Example: a container 416 dp tall gives 440 and hides the footer, while 417 dp gives 441
        // and shows it. onGlobalLayout re-runs this check after each layout pass.
        if (i <= 440) {
            this.footerView.setVisibility(View.GONE);
        } else {
            this.footerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the invite details on a new thread, using the current account's service URL, and
     * stores them in messageInviteInfo. resultCallback runs on that worker thread, so callers must
     * post any UI work to handler. On failure resultCallback is never called.
     */
    private void fetchInviteInfoAsync(final String inviteToken, final ResultCallback resultCallback) {
        new Thread() {
            @Override
            public void run() {
                try {
                    ClaimContactActivity.this.messageInviteInfo = RegistrationUtil.fetchMessageInviteInfo(ClaimContactActivity.this.getAccount().getAccountInfo().getServiceUrl(), inviteToken);
                    resultCallback.onResult(ClaimContactActivity.this.messageInviteInfo);
                } catch (TException e) {
                    ClaimContactActivity.LOGGER.error("fetchMessageInviteInfoAsync", e);
                    ClaimContactActivity.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (AppHelper.isNetworkUnreachable(Evernote.getAppContext())) {
                                ToastUtils.show(R.string.claim_contact_no_network_toast, Toast.LENGTH_SHORT);
                                ClaimContactActivity.this.setResultWithCode(0, 2);
                                ClaimContactActivity.this.finish();
                                return;
                            }
                            ToastUtils.show(R.string.claim_contact_added_to_account_toast, Toast.LENGTH_SHORT);
                            ClaimContactActivity.this.setResultWithCode(0, 4);
                            ClaimContactActivity.this.finishAndSync();
                        }
                    });
                } catch (AuthInfo e2) {
                    // AuthInfo is caught before the generic Exception. It sets error code 3 and
                    // shows the already-linked toast, and finishAndSync is skipped when the
                    // useMessageLandingActivity test pref is set.
                    ClaimContactActivity.LOGGER.error("fetchMessageInviteInfoAsync", e2);
                    ClaimContactActivity.this.setResultWithCode(0, 3);
                    ToastUtils.show(R.string.already_linked, Toast.LENGTH_SHORT);
                    if (!PrefKeys.TestPrefKeys.useMessageLandingActivity.getValue()) {
                        ClaimContactActivity.this.finishAndSync();
                    }
                } catch (Exception e3) {
                    // Any other failure sets error code 4. As with AuthInfo, finishing is skipped
                    // under the test pref.
                    ClaimContactActivity.LOGGER.error("fetchMessageInviteInfoAsync", e3);
                    ToastUtils.show(R.string.claim_contact_added_to_account_toast, Toast.LENGTH_SHORT);
                    ClaimContactActivity.this.setResultWithCode(0, 4);
                    if (!PrefKeys.TestPrefKeys.useMessageLandingActivity.getValue()) {
                        ClaimContactActivity.this.finishAndSync();
                    }
                }
            }
        }.start();
    }

    private void proceedWithFlow() {
        // The email is filled from the account only when the account reports invalidated.
        // needsAssociation returns false for an empty email, so an email still empty here leads to
        // linking with no confirmation screen.
        if (TextUtils.isEmpty(this.email) && getAccount().isInvalidated()) {
            this.email = getAccount().getAccountInfo().getEmail();
        }
        int i = this.flowType;
        if (i != 1) {
            // Flows 2 and 3 have no invite info yet, so a cancelable progress dialog covers the
            // fetch.
            if (i == 2 || i == 3) {
                showProgressDialog(getResources().getString(R.string.claim_contact_loading_invite_progress), true);
                fetchInviteInfoAsync(this.inviteToken, new ResultCallback() {
                    // This callback runs on the fetch thread, so both branches hop to handler
                    // before touching views. Each branch re-checks finished in case the activity
                    // was destroyed in the meantime.
                    @Override
                    public void onResult(Object result) {
                        MessageInviteInfo messageInviteInfo = (MessageInviteInfo) result;
                        ClaimContactActivity.this.trackAssociation(messageInviteInfo);
                        if (ClaimContactActivity.this.needsAssociation(ClaimContactActivity.this.email, messageInviteInfo)) {
                            ClaimContactActivity.this.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!ClaimContactActivity.this.finished) {
                                        ClaimContactActivity.this.hideProgressDialog();
                                        ClaimContactActivity.this.showInviteInfo();
                                    }
                                }
                            });
                        } else {
                            ClaimContactActivity.this.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!ClaimContactActivity.this.finished) {
                                        ClaimContactActivity.this.showProgressDialog(ClaimContactActivity.this.getResources().getString(R.string.claim_contact_linking_progress), true);
                                        ClaimContactActivity.this.linkContact(ClaimContactActivity.this.inviteToken, new ResultCallback() {
                                            @Override
                                            public void onResult(Object result) {
                                                ClaimContactActivity.this.setResult(RESULT_OK);
                                                ClaimContactActivity.this.finishAndSync();
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                });
            } else if (ServiceLocator.features().isDebugBuild()) {
                // An unknown flow type is a hard error in debug builds; in other builds the
                // activity simply finishes with RESULT_OK.
                throw new IllegalStateException("Invalid flow");
            } else {
                setResult(RESULT_OK);
                finishAndSync();
            }
        } else {
            // Flow 1 already carries its invite info from the intent, so the decision is made at
            // once, with no fetch and no progress dialog.
            trackAssociation(this.messageInviteInfo);
            if (needsAssociation(this.email, this.messageInviteInfo)) {
                showInviteInfo();
            } else {
                linkContact(this.inviteToken, new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        ClaimContactActivity.this.setResult(RESULT_OK);
                        ClaimContactActivity.this.finishAndSync();
                    }
                });
            }
        }
    }

    /**
     * The "associate" result is tracked before the request is even made. If the account is not
     * logged in, the activity finishes and resultCallback is never called. On every caught
     * failure, the activity finishes with its error code and resultCallback is not called.
     */
    protected void linkContact(final String inviteToken, final ResultCallback resultCallback) {
        trackAssociationResult(this.messageInviteInfo, true);
        // Runs the claim call off the main thread. On success, resultCallback runs on this worker
        // thread with a null result.
        new Thread() {
            @Override
            public void run() {
                if (!ClaimContactActivity.this.getAccount().isInvalidated()) {
                    ToastUtils.show(R.string.claim_contact_success_toast, Toast.LENGTH_SHORT);
                    ClaimContactActivity.this.finish();
                    return;
                }
                try {
                    // Claims the invite token with the account's auth token, through a note store
                    // client built for that account.
                    UpsellPrefs.createNoteStoreClient(ClaimContactActivity.this.getAccount()).claimMessageInvitation(ClaimContactActivity.this.getAccount().getAccountInfo().getAuthToken(), inviteToken);
                } catch (TException e) {
                    ClaimContactActivity.LOGGER.error("linkContactAsync", e);
                    if (AppHelper.isNetworkUnreachable(Evernote.getAppContext())) {
                        ClaimContactActivity.this.setResultWithCode(0, 2);
                        ToastUtils.show(R.string.claim_contact_no_network_toast, Toast.LENGTH_SHORT);
                        ClaimContactActivity.this.finish();
                    } else {
                        ClaimContactActivity.this.setResultWithCode(0, 4);
                        ToastUtils.show(R.string.claim_contact_added_to_account_toast, Toast.LENGTH_SHORT);
                        ClaimContactActivity.this.finishAndSync();
                    }
                    return;
                } catch (AuthInfo e2) {
                    ClaimContactActivity.LOGGER.error("linkContactAsync", e2);
                    ClaimContactActivity.this.setResultWithCode(0, 3);
                    ToastUtils.show(R.string.already_linked, Toast.LENGTH_SHORT);
                    ClaimContactActivity.this.finishAndSync();
                    return;
                } catch (Exception e3) {
                    ClaimContactActivity.LOGGER.error("linkContactAsync", e3);
                    ClaimContactActivity.this.setResultWithCode(0, 4);
                    ToastUtils.show(R.string.claim_contact_added_to_account_toast, Toast.LENGTH_SHORT);
                    ClaimContactActivity.this.finishAndSync();
                    return;
                }
                // Reached only when claimMessageInvitation returned without throwing.
                resultCallback.onResult(null);
            }
        }.start();
    }

    /**
     * A resultCode of 0 is treated as cancellation: the result becomes RESULT_CANCELED, with
     * errorCode in ERROR_CODE_RESULT_EXTRA. Any other code is passed through with no data, and
     * errorCode is ignored. The codes used here are 1 for skip, 2 for no network, 3 for already
     * linked, 4 for other failures and 5 for the other-service dialog.
     */
    protected void setResultWithCode(int resultCode, int errorCode) {
        Intent intent = new Intent();
        if (resultCode == 0) {
            intent.putExtra("ERROR_CODE_RESULT_EXTRA", errorCode);
            setResult(RESULT_CANCELED, intent);
            return;
        }
        setResult(resultCode);
    }

    /**
     * Decides whether the user must confirm before linking. An empty email or null info gives
     * false. For an EMAIL invite the result is true only when inviteUrl differs from email; an
     * exact match links at once, and any difference, including letter case, shows the confirmation
     * screen. SMS invites always need confirmation, and other types never do.
     */
    protected boolean needsAssociation(String email, MessageInviteInfo messageInviteInfo2) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        if (messageInviteInfo2 != null) {
            int inviteType = messageInviteInfo2.inviteType;
            if (inviteType == ContactType.EMAIL.getValue()) {
                return true ^ email.equals(messageInviteInfo2.inviteUrl);
            }
            if (inviteType == ContactType.SMS.getValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * With no invite info, this method shows a toast and finishes without changing the result.
     */
    protected void showInviteInfo() {
        if (this.messageInviteInfo == null) {
            ToastUtils.show(R.string.claim_contact_added_to_account_toast, Toast.LENGTH_SHORT);
            finish();
            return;
        }
        this.container.setVisibility(View.VISIBLE);
        this.primaryButton.setVisibility(View.VISIBLE);
        this.skipButton.setVisibility(View.VISIBLE);
        // Email and SMS titles show both the recipient name and the invite address. LinkedIn and
        // unknown types show only the name. Each type gets its own description text.
        if (this.messageInviteInfo.inviteType == ContactType.EMAIL.getValue()) {
            TextView textView = this.titleText;
            MessageInviteInfo messageInviteInfo2 = this.messageInviteInfo;
            textView.setText(getResources().getString(R.string.claim_contact_title_name_address, new Object[]{messageInviteInfo2.recipientName, messageInviteInfo2.inviteUrl}));
            this.descriptionText.setText(getResources().getString(R.string.claim_contact_email_invite_description));
        } else if (this.messageInviteInfo.inviteType == ContactType.LINKEDIN.getValue()) {
            this.titleText.setText(getResources().getString(R.string.claim_contact_title_name, new Object[]{this.messageInviteInfo.recipientName}));
            this.descriptionText.setText(getResources().getString(R.string.claim_contact_linkedin_invite_description));
        } else if (this.messageInviteInfo.inviteType == ContactType.SMS.getValue()) {
            TextView textView2 = this.titleText;
            MessageInviteInfo messageInviteInfo3 = this.messageInviteInfo;
            textView2.setText(getResources().getString(R.string.claim_contact_title_name_address, new Object[]{messageInviteInfo3.recipientName, messageInviteInfo3.inviteUrl}));
            this.descriptionText.setText(getResources().getString(R.string.claim_contact_sms_invite_description));
        } else {
            this.titleText.setText(getResources().getString(R.string.claim_contact_title_name, new Object[]{this.messageInviteInfo.recipientName}));
            this.descriptionText.setText(getResources().getString(R.string.claim_contact_invite_description));
        }
        // Confirm sets RESULT_OK before linking, so a failure inside linkContact replaces it with
        // an error result.
        this.primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClaimContactActivity.this.setResult(RESULT_OK);
                ClaimContactActivity clientActivity = ClaimContactActivity.this;
                clientActivity.showProgressDialog(clientActivity.getResources().getString(R.string.claim_contact_linking_progress), true);
                ClaimContactActivity.this.linkContact(ClaimContactActivity.this.inviteToken, new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        ClaimContactActivity.this.hideProgressDialog();
                        ClaimContactActivity.this.finishAndSync();
                        // Because this call comes after finishAndSync, it replaces the
                        // no-animation transition set in finish().
                        ClaimContactActivity.this.overridePendingTransition(17432576, 17432577);
                    }
                });
            }
        });
        // The message names the email that this screen is about.
        this.messageText.setText(getResources().getString(R.string.claim_contact_sent_to_message, new Object[]{this.email}));
        TextView textView3 = this.skipButton;
        textView3.setPaintFlags(textView3.getPaintFlags() | 8);
        // Skip records a cancel event and returns error code 1.
        this.skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClaimContactActivity clientActivity = ClaimContactActivity.this;
                clientActivity.trackAssociationResult(clientActivity.messageInviteInfo, false);
                ClaimContactActivity.this.setResultWithCode(0, 1);
                ClaimContactActivity.this.finishAndSync();
            }
        });
    }

    /**
     * Dismisses any dialog already showing, so only one progress dialog is referenced at a time.
     */
    protected void showProgressDialog(String message, boolean cancelable) {
        hideProgressDialog();
        this.progressDialog = createProgressDialog(message, cancelable);
        this.progressDialog.show();
    }

    /**
     * Only EMAIL and SMS invites are tracked; null info or any other type records nothing.
     */
    protected void trackAssociation(MessageInviteInfo messageInviteInfo2) {
        if (messageInviteInfo2 != null && messageInviteInfo2.inviteType == ContactType.EMAIL.getValue()) {
            Tracker.trackPageView("/associate_email");
        } else if (messageInviteInfo2 != null && messageInviteInfo2.inviteType == ContactType.SMS.getValue()) {
            Tracker.trackPageView("/associate_phone");
        }
    }

    /**
     * Records associate or cancel under the invite's type. As in trackAssociation, null info and
     * other types send nothing.
     */
    protected void trackAssociationResult(MessageInviteInfo messageInviteInfo2, boolean associated) {
        String action;
        if (associated) {
            action = "associate";
        } else {
            action = "cancel";
        }
        if (messageInviteInfo2 != null && messageInviteInfo2.inviteType == ContactType.EMAIL.getValue()) {
            Tracker.trackEventWithValue("workChat", "associate_email", action, 0L);
        } else if (messageInviteInfo2 != null && messageInviteInfo2.inviteType == ContactType.SMS.getValue()) {
            Tracker.trackEventWithValue("workChat", "associate_phone", action, 0L);
        }
    }

    @Override
    public void finish() {
        // Turns off the exit animation. An overridePendingTransition call made after finish can
        // still replace it.
        overridePendingTransition(0, 0);
        super.finish();
    }

    /**
     * Overridable layout; onCreate looks up the same view ids in whatever layout is returned.
     */
    protected int getLayoutResId() {
        return R.layout.claim_contact;
    }

    protected void hideProgressDialog() {
        ProgressDialog progressDialog2 = this.progressDialog;
        if (progressDialog2 != null && progressDialog2.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Only the account picker request (101) is handled. If the picker returned a different
     * account, that account becomes active before the flow resumes. The container is hidden again,
     * so the screen reappears only if showInviteInfo runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 101) {
            if (intent != null && ServiceLocator.accountManager().isDifferentAccountIntent(intent, getAccount())) {
                Account2 account = ServiceLocator.accountManager().getAccountFromIntent(intent);
                ServiceLocator.accountManager().setActiveAccount(account);
                setAccount(account, false);
            }
            this.container.setVisibility(View.INVISIBLE);
            proceedWithFlow();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The handler must exist before proceedWithFlow, because worker callbacks post to it.
        this.handler = new Handler(getMainLooper());
        this.inviteToken = getIntent().getStringExtra("INVITE_TOKEN_EXTRA");
        this.serviceUrl = getIntent().getStringExtra("INVITE_SERVICE_URL_EXTRA");
        this.messageInviteInfo = (MessageInviteInfo) getIntent().getParcelableExtra("MSG_INVITE_INFO_EXTRA");
        this.email = getIntent().getStringExtra("REGISTERED_EMAIL_EXTRA");
        setContentView(getLayoutResId());
        this.container = findViewById(R.id.content_root_container);
        this.titleText = findViewById(R.id.claim_contact_title);
        this.primaryButton = findViewById(R.id.claim_contact_primary_button);
        this.messageText = findViewById(R.id.claim_contact_message);
        this.skipButton = findViewById(R.id.claim_contact_skip_button);
        this.descriptionText = findViewById(R.id.claim_contact_description);
        this.imageView = findViewById(R.id.claim_contact_image);
        this.footerView = findViewById(R.id.claim_contact_footer);
        SvgImageUtil.setSvgImageToLayout(this.imageView, R.raw.claim_contact_header_image, this);
        // Hook for subclasses, run after the views are bound and before the flow starts.
        onSetupComplete();
        // First sizing pass; the layout listener added below repeats it once real heights exist.
        setupLayoutBasedOnScreenSize();
        this.flowType = getIntent().getIntExtra("FLOW_TYPE_EXTRA", 0);
        this.container.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // With several accounts, the picker is posted instead of started directly, so it opens
        // after onCreate returns. Its result comes back through onActivityResult, which then calls
        // proceedWithFlow.
        if (ServiceLocator.accountManager().hasMultipleAccounts()) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!ClaimContactActivity.this.finished) {
                        ClaimContactActivity.this.hideProgressDialog();
                        ClaimContactActivity.this.container.setVisibility(View.VISIBLE);
                        // The screen is shown, but its buttons stay hidden until showInviteInfo
                        // makes them visible.
                        ClaimContactActivity.this.primaryButton.setVisibility(View.INVISIBLE);
                        ClaimContactActivity.this.skipButton.setVisibility(View.INVISIBLE);
                        Intent intent = new AccountPickerActivity.LaunchIntentBuilder().setAccount(ClaimContactActivity.this.getAccount()).getIntent2();
                        intent.putExtra("EXTRA_SHOW_MODE", 3);
                        ClaimContactActivity.this.startActivityForResult(intent, 101);
                    }
                }
            });
        } else {
            proceedWithFlow();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only dialog id 1 is built here; any other id returns null.
        if (id != 1) {
            return null;
        }
        String url = this.serviceUrl;
        String serviceName;
        // The China service name is chosen when serviceUrl contains either of two markers. A null
        // URL, or one with neither marker, gets the international name.
        if (url == null || (!url.contains("obnevio") && !this.serviceUrl.contains("china"))) {
            serviceName = getResources().getString(R.string.claim_contact_international_service_name);
        } else {
            serviceName = getResources().getString(R.string.claim_contact_service_name_china);
        }
        String string = getResources().getString(R.string.claim_contact_other_service_message, new Object[]{serviceName, this.serviceUrl});
        // Confirming and cancelling both end with error code 5. Confirming also removes the
        // dialog, so it is built fresh if it is shown again.
        return new AlertDialog.Builder(this).setTitle(R.string.claim_contact_other_service_title).setMessage(string).setPositiveButton(R.string.dialog_button_got_it, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ClaimContactActivity.this.removeDialog(1);
                ClaimContactActivity.this.setResultWithCode(0, 5);
                ClaimContactActivity.this.finishAndSync();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                ClaimContactActivity.this.setResultWithCode(0, 5);
                ClaimContactActivity.this.finishAndSync();
            }
        }).create();
    }

    @Override
    protected void onDestroy() {
        // Dismisses any progress dialog and detaches the layout listener, then sets finished so
        // that posted runnables skip their view work.
        super.onDestroy();
        hideProgressDialog();
        ViewUtils.removeGlobalLayoutListenerFrom(this.container.getViewTreeObserver(), this);
        this.finished = true;
    }

    @Override
    public void onGlobalLayout() {
        setupLayoutBasedOnScreenSize();
    }

    /**
     * Empty by default; onCreate calls it after the views are looked up.
     */
    protected void onSetupComplete() {
    }

    /**
     * Flow 2 opens the camera activity and requests a sync, flow 3 only requests a sync, and other
     * flows just finish. Every call records the invite token as consumed, after finish.
     */
    protected void finishAndSync() {
        if (this.flowType == 2) {
            Intent intent = new Intent("com.obnevio.scannable.action.DUMMY_ACTION");
            intent.setClass(this, CeNavigation.CameraActivityResolver.resolveActivityClass());
            startActivity(intent);
            SyncService.requestSync(Evernote.getAppContext(), null, "ClaimContactActivity -- syncing to get new messages");
        } else if (this.flowType == 3) {
            SyncService.requestSync(Evernote.getAppContext(), null, "ClaimContactActivity -- syncing to get new messages");
        }
        finish();
        RegistrationUtil.saveConsumedInviteToken(this.inviteToken);
    }

    /**
     * The callback may run on a worker thread. result is the fetched MessageInviteInfo after a
     * fetch and null after linkContact.
     */
    protected interface ResultCallback {
        void onResult(Object result);
    }
}
