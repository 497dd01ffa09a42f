/*
 * Shows one standalone dialog per launch, chosen by the integer MESSAGE_TYPE extra: 2 an
 * unsupported-version notice, 6 an SSO opt-in, 4 and 5 a password setup form with or without a
 * message card, and 7 a welcome card choice. Static launchers and a Handler on a background looper
 * start the activity only when their preference or account checks pass. The dialog is built in
 * onCreate or onNewIntent, shown in onStart and dismissed in onStop. Closing the dialog by a
 * button or by cancel finishes the activity, except that a rejected password keeps the form open
 * and SSO login finishes only once its result returns. A queued password setup is answered through
 * a receiver that relaunches the form when setup fails.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.client.Account2;
import com.evernote.client.AccountUtils;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker;
import app.launcher.AppStoreLauncher;
import com.evernote.messages.ActionDialog;
import com.evernote.messages.CardStackProvider;
import com.evernote.messages.MessageCards.CardState;
import com.evernote.messages.MessageCards.MessageCard;
import com.evernote.messages.MessageManager;
import com.evernote.ui.helper.ActivityIntentBuilder;
import com.evernote.ui.helper.BackgroundLooper;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.ServiceLocator;
import logging2.TagLogger;

public class StandardDialogActivity extends LockableActivity {

    protected static final TagLogger logger = TagLogger.forClass(StandardDialogActivity.class);

    // Launches the prompt matching the posted message type
    private static Handler messageHandler = new Handler(BackgroundLooper.getLooper()) {
        // Runs on the background looper, so each launcher gets the application context rather than
        // an activity. For what 6, obj must be the Account2 whose SSO state is checked. Other what
        // values are ignored.
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 2:
                    launchVersionUnsupportedPrompt(Evernote.getAppContext());
                    break;
                case 6:
                    launchEnableSsoPrompt((Account2) message.obj, Evernote.getAppContext());
                    break;
            }
        }
    };

    /**
     * Dialog built for the current intent. It stays null when the message type is unknown or the
     * password form declines to build, and then onStart finishes the activity. onStop dismisses it
     * but keeps the reference, so the next onStart can show it again.
     */
    protected Dialog dialog = null;

    // 0: stopped, 1: started or paused, 2: resumed
    protected int activityState = 0;

    /**
     * Static, so it is shared by every instance. It is raised once a dialog is built and cleared
     * in onDestroy or when onNewIntent replaces a showing dialog.
     */
    public static boolean dialogShown = false;


    /**
     * Starts the prompt only while the account offers SSO and the prompt has not been answered. A
     * Yes or No answer sets the handled flag, so later calls do nothing, while a cancel leaves it
     * unset and allows another prompt.
     */
    public static void launchEnableSsoPrompt(Account2 account, Context c) {
        if (account.getAccountInfo().isSsoAvailable() && !account.getAccountInfo().isSsoPromptHandled()){
            Intent intent = new Intent();
            intent.setClass(c, StandardDialogActivity.class);
            intent.putExtra("MESSAGE_TYPE", 6);
            c.startActivity(intent);
        }
    }

    /**
     * Starts the notice only when the stored unsupported client version preference equals the
     * literal "1.28". Any other value, including none, launches nothing.
     */
    public static void launchVersionUnsupportedPrompt(Context c) {
        if ("1.28".equals(PrefKeys.UNSUPPORTED_CLIENT_VERSION.getValue())) {
            Intent intent = new Intent();
            intent.setClass(c, StandardDialogActivity.class);
            intent.putExtra("MESSAGE_TYPE", 2);
            c.startActivity(intent);
        }
    }

    /**
     * The intent must carry extras. A missing MESSAGE_TYPE reads as 0 and, like any unlisted type,
     * builds nothing. Type 4 also needs MESSAGE_CARD_NAME, which valueOf turns into a MessageCard.
     */
    private void showDialogForIntent(Intent intent) {
        Bundle b = intent.getExtras();
        int messageType = b.getInt("MESSAGE_TYPE");
        switch (messageType) {
            case 2:
                dialog = buildVersionUnsupportedDialog2(this);
                break;
            case 6:
                dialog = buildEnableSsoDialog(this);
                break;

            case 5:
                dialog = buildPasswordDialog(this, null);
                break;
            case 4:
                String cardName = b.getString("MESSAGE_CARD_NAME");
                MessageCard messageCard = MessageCard.valueOf(cardName);
                dialog = buildPasswordDialog(this, messageCard);
                break;
            case 7:
                dialog = buildChoiceDialog(this);
                break;
        }

        // The password builder can return null when there is no username, so the flag is raised
        // only for a dialog that was actually built.
        if (dialog != null) {
            dialogShown = true;
        }
    }

    /**
     * Builds a titleless dialog from a custom layout with two buttons. Both buttons dismiss the
     * welcome intro card and block it, and remind-later also marks the reintroduce-cards timer as
     * of now. A cancel closes the activity without touching the card.
     */
    private Dialog buildChoiceDialog(final StandardDialogActivity activity) {

        Dialog dialog = new Dialog(activity);

        View contentView = View.inflate(activity, R.layout.welcome_card_choice_dialog, null);

        contentView.findViewById(R.id.dont_show).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWelcomeCard();
                finish();
            }
        });

        contentView.findViewById(R.id.remind_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefKeys.reintroduceCardsDuration.markNow();
                dismissWelcomeCard();
                finish();
            }
        });

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);

        dialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        return dialog;
    }

    /**
     * Dismisses the welcome intro card for the current account, then sets its state to BLOCKED so
     * it stays hidden.
     */
    private void dismissWelcomeCard() {
        MessageManager.getInstance2().dismissCard(getAccount(), MessageCard.WELCOME_INTRO_CARD);
        MessageManager.getInstance2().setState(MessageCard.WELCOME_INTRO_CARD, CardState.BLOCKED);
    }

    /**
     * Save the enable sso preference and start the SSO login flow by showing SSOLegacyWebActivity
     */

    protected void handleEnableSso(final Activity activity, boolean enableSsoLoginFlow, boolean persistPreference) {

        // Persist preference to skip
        if (persistPreference) {
            // Marking the prompt handled makes launchEnableSsoPrompt skip it from now on. The
            // local broadcast tells in-process listeners that the SSO state changed.
            getAccount().getAccountInfo().setSsoPromptHandled(true);

            Intent intent = new Intent("com.obnevio.scannable.action.ACTION_SSO_STATE_UPDATED");
            logger.debug("Send ACTION_SSO_STATE_UPDATED broadcast");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }


        //go to sso login
        if (enableSsoLoginFlow) {
            // Request code 1 routes the SSO activity's result to onActivityResult, which copies
            // the result code and finishes. Without the login flow, the activity finishes here.
            ActivityIntentBuilder.of(SSOLegacyWebActivity.class)
                    .putExtra("SOURCE_KEY", "StandardDialogActivity:enableSSO")
                    .startForResult(activity, 1);
        } else {
            finish();
        }
    }

    /**
     * Checks the typed password strictly (third argument true), unlike the lenient check run while
     * typing. A valid password hides the error, queues a setup request that carries the password
     * and the account, then dismisses the card and finishes. An invalid one shows the error text
     * and keeps the form open.
     */
    protected void submitPassword(Activity activity, Dialog dialog, MessageCard messageCard, View errorView,
                                  TextView errorMessageView) {
        String textPassword = ((TextView) dialog.findViewById(R.id.password_field)).getText().toString();

        String passwordError = AccountUtils.getPasswordError(activity, textPassword, true);
        if (passwordError == null) {
            Tracker.trackEvent("tour", "password_setup", "password_set", 0);
            errorView.setVisibility(View.INVISIBLE);
            Context appContext = Evernote.getAppContext();
            // The receiver is registered before the request is queued, so the setup result is not
            // broadcast before anything listens. The receiver unregisters itself after its first
            // broadcast.
            appContext.registerReceiver(new SetupStatusReceiver(), new IntentFilter("com.obnevio.scannable.action.SETUP_USER"));
            Intent intent = new Intent("com.obnevio.scannable.action.SETUP_USER");
            intent.putExtra("password", textPassword);
            ServiceLocator.accountManager().putAccountIntentExtra(intent, getAccount());
            EvernoteService.enqueueIntent(intent);

            dismissCard(messageCard);

        } else {
            logger.error("Invalid password: " + passwordError);
            errorView.setVisibility(View.VISIBLE);
            errorMessageView.setText(passwordError);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the SSO login request (code 1) is handled. Its result code is passed on to this
        // activity's caller before finishing.
        if (requestCode == 1) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only builds the dialog; onStart shows it once the activity is started.
        showDialogForIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dialogShown = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent replaces the showing dialog with the one it requests.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
            dialogShown = false;
        }
        showDialogForIntent(intent);

        // The dialog is shown at once only when the activity is started or resumed (state 1 or 2).
        // When it is stopped (0), the next onStart shows it.
        if (activityState >= 1 && dialog != null) {
            dialog.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityState = 1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityState = 2;
    }

    @Override
    protected void onStart() {
        super.onStart();
        activityState = 1;
        // No dialog means there is nothing to show, so the activity closes, for example for
        // MESSAGE_TYPE 3.
        if (dialog != null) {
            dialog.show();
        } else {
            finish();
        }
        logger.debug("showed dialog");
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityState = 0;
        // Dismissed but not cleared, so returning to the activity shows the same dialog again in
        // onStart.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            logger.debug("dismissed dialog");
        }
    }

    //****************** BEGIN Dialogs


    /**
     * Show version unsupported dialog and allow for download of supported version
     *
     * @param activity Activity in which the dialog will be shown
     * @return new dialog
     */
    public Dialog buildVersionUnsupportedDialog2(final Activity activity) {
        logger.debug("buildVersionUnsupportedDialog()");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.unsupported_version_title);
        builder.setMessage(R.string.unsupported_version_body);
        builder.setPositiveButton(R.string.unsupported_version_download,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the store listing for this app's own package name, then closes the
                        // activity.
                        AppStoreLauncher.INSTANCE.openAppStoreDetail(activity, activity.getPackageName());
                        activity.finish();
                    }
                });
        builder.setNegativeButton(R.string.unsupported_version_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                });
        // A cancel, for example Back, closes the activity just like the negative button.
        builder.setCancelable(true);
        builder.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                activity.finish();
            }
        });
        return builder.create();

    }

    /**
     * Prompt the user to enable sso and pass them to the login flow
     *
     * @param activity - The activity in which the dialog will be shown
     * @return a dialog prompt
     */
    public Dialog buildEnableSsoDialog(final Activity activity) {
        logger.debug("buildEnableSSODialog()");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.enable_sso_title);
        builder.setMessage(R.string.enable_sso_dialog_message);
        // OK and No both record the answer, and only OK goes on to SSO login.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handleEnableSso(activity, true, true);
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handleEnableSso(activity, false, true);
            }
        });
        builder.setCancelable(true);
        builder.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // A cancel neither records the answer nor starts login; the activity just
                // finishes.
                handleEnableSso(activity, false, false);
            }
        });

        return builder.create();
    }

    /**
     * Builds the password setup form for the current account, tied to messageCard when one is
     * given. When account info or the username is missing, it finishes the activity and returns
     * null. The set button stays disabled while the field is empty. Each edit is checked
     * leniently, and the set button or Enter submits through submitPassword. Cancel and the
     * negative button both dismiss the card and finish.
     */
    public Dialog buildPasswordDialog(final Activity activity, final MessageCard messageCard) {
        // no prompt without account info and user
        AppAccountInfo appAccountInfo = getAccount().getAccountInfo();
        if(appAccountInfo == null || appAccountInfo.getUsername() == null){
            activity.finish();
            return null;
        }

        final ActionDialog dialog = new ActionDialog(activity);

        dialog.setTitle(R.string.password_setup);

        ViewGroup root = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.dialog_enter_password, null, false);
        final EditText passwordField = root.findViewById(R.id.password_field);
        final View errorPanel = root.findViewById(R.id.error_panel);
        final TextView errorMessage = root.findViewById(R.id.error_message);

        // Without a card (type 5, which includes the retry after a failed setup), the form opens
        // with the explanation text in the error panel.
        if (messageCard == null) {
            errorPanel.setVisibility(View.VISIBLE);
            errorMessage.setText(R.string.password_what_for_message);
        }

        final TextView positiveView = dialog.setPositiveButton(R.string.set_new_password, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPassword(activity, dialog, messageCard, errorPanel, errorMessage);
            }
        });

        // Stays disabled until afterTextChanged sees at least one character.
        positiveView.setEnabled(false);

        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    positiveView.setEnabled(true);
                    // Lenient check (false) while typing; the strict check runs only on submit.
                    String error = AccountUtils.getPasswordError(activity, s.toString(), false);
                    if (error == null) {
                        errorPanel.setVisibility(View.INVISIBLE);
                    } else {
                        errorPanel.setVisibility(View.VISIBLE);
                        errorMessage.setText(error);
                    }
                } else {
                    positiveView.setEnabled(false);
                    errorPanel.setVisibility(View.INVISIBLE);
                }
            }
        });

        passwordField.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of Enter submits, so one press submits once. The key-down
                // returns false and is not consumed.
                if (KeyEvent.KEYCODE_ENTER == keyCode) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        submitPassword(activity, dialog, messageCard, errorPanel, errorMessage);
                        return true;
                    }
                }
                return false;
            }
        });


        dialog.setCustomView(root);

        dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.trackEvent("tour", "password_setup", "cancel", 0);
                dismissCard(messageCard);
            }
        });

        dialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismissCard(messageCard);
            }
        });

        Tracker.trackEvent("tour", "password_setup", "show_prompt", 0);

        return dialog;
    }

    /**
     * Calls getCardStack on the card's producer, which must be a CardStackProvider, then dismisses
     * the card for the account. Any failure, including a producer of another type, is only logged.
     * The activity finishes in every case, including when messageCard is null.
     */
    protected void dismissCard(MessageCard messageCard) {
        try {
            if (messageCard != null) {
                CardStackProvider cardProvider = (CardStackProvider) messageCard.getCardProducer();
                cardProvider.getCardStack(this, getAccount(), messageCard);
                MessageManager.getInstance2().dismissCard(getAccount(), messageCard);
            }
        } catch (Exception e) {
            logger.error("Error dismissing", e);
        }
        finish();
    }

    //****************** END Dialogs


    static private class SetupStatusReceiver extends BroadcastReceiver {
        /**
         * Handles the setup result once, unregistering itself first. Status 1 ends there. Any
         * other status (a missing one reads as 0) that comes with error codes relaunches the
         * password form as type 5, unless one of the codes is preactivationCheck. With no error
         * codes nothing happens.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            context.unregisterReceiver(this);
            Bundle b = intent.getExtras();

            int status = b.getInt("status", 0);
            logger.debug("handleSetupStatus(): " + status);
            if (status != 1) {
                String[] errorCodes = intent.getStringArrayExtra("errorCodes");
                if (errorCodes != null) {
                    for (String errorCode : errorCodes) {
                        if ("preactivationCheck".equals(errorCode)) {
                            return;
                        }
                    }
                    //retry password
                    Intent dialogIntent = new Intent();
                    dialogIntent.setClass(context, StandardDialogActivity.class);
                    // NEW_TASK is required because the context here is not an activity.
                    dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    dialogIntent.putExtra("MESSAGE_TYPE", 5);
                    context.startActivity(dialogIntent);
                }
            }
        }
    }


}
