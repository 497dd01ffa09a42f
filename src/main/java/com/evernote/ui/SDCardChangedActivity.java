/*
 * Handles storage and database failures for an invalidated account. show2 starts it with an
 * action: each of the three database-error actions shows one alert dialog. Any other action shows
 * a panel of choices: keep data starts login prep, open settings kills the app, and log out
 * enqueues a logout. Receivers registered only for that panel finish the flow when the service
 * reports logout or login prep done, or kill the app if external storage is unmounted. A static
 * flag blocks a second launch until onDestroy.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.android.permission.PermissionManager;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.SendLogTask;
import com.evernote.util.ToastUtils;
import com.evernote.util.UsageSessionTracker;
import com.evernote.util.ServiceLocator;
import app.db.SdCardManager;
import app.notes.nav.CeNavigation;
import logging2.TagLogger;

public class SDCardChangedActivity extends BetterActivity {

    protected static final TagLogger LOG = TagLogger.forClass(SDCardChangedActivity.class);

    /**
     * Shared by all instances: show2 sets it after starting the activity and onDestroy clears it,
     * so while one instance exists further show2 calls return early.
     */
    private static boolean sDialogShowing = false;

    protected Account2 account;
    protected ProgressDialog progressDialog;
    protected Button confirmButton;

    private RadioButton logOutRadio;
    private RadioButton keepDataRadio;
    private RadioButton openSettingsRadio;
    /**
     * True from the choice panel's setup until startLoginPrep runs; while true, the back key
     * triggers the keep-data path.
     */
    private boolean loginPending = false;

    /**
     * Set in onPause only for the database-open-failure action, so returning to that screen closes
     * it.
     */
    private boolean finishOnResume = false;

    /**
     * Intent action saved by init for the check in onPause.
     */
    private String action = null;

    private BroadcastReceiver sdCardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only intents that SdCardManager classes as relevant unmounts lead to the toast and
            // app kill; other mount events are ignored.
            if (SdCardManager.isRelevantUnmountIntent(intent)) {
                LOG.debug("onReceive()::ACTION_MEDIA_UNMOUNTED || ACTION_MEDIA_EJECT");
                AppHelper.showToastAndKill(SDCardChangedActivity.this, new Handler());
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View which) {
            // Picking any radio enables the confirm button, so OK can't be pressed before a
            // choice; button_ok then acts on whichever radio is checked.
            switch (which.getId()) {
                case R.id.radio_keep_data:
                case R.id.radio_open_settings:
                case R.id.radio_log_out:
                    confirmButton.setEnabled(true);
                    break;
                case R.id.button_ok:
                    int selectedId = ((RadioGroup) SDCardChangedActivity.this.findViewById(R.id.radio_group)).getCheckedRadioButtonId();
                    // With nothing checked getCheckedRadioButtonId returns -1, which lands in
                    // default and does nothing.
                    switch (selectedId) {
                        case R.id.radio_keep_data:
                            startLoginPrep();
                            break;

                        case R.id.radio_open_settings:
                            AppHelper.killEvernote2(SDCardChangedActivity.this);
                            break;

                        case R.id.radio_log_out:
                            // The progress dialog can't be cancelled; it stays up until
                            // logoutDoneReceiver cancels it when the service broadcasts that
                            // logout is done.
                            account.getAccountInfo().setNonSignupState(null);
                            progressDialog = new ProgressDialog(SDCardChangedActivity.this);
                            progressDialog.setMessage(getString(R.string.progress_logging_out));
                            progressDialog.setIndeterminate(true);
                            progressDialog.setCancelable(false);
                            progressDialog.show();

                            Intent intent = new Intent();
                            intent.setAction("com.obnevio.scannable.action.LOG_OUT");

                            // The account goes into the intent extra so the queued logout carries
                            // which account it applies to.
                            ServiceLocator.accountManager().putAccountIntentExtra(intent, account);
                            EvernoteService.enqueueIntent(intent);
                            break;
                        default:
                            break;
                    }

            }
        }
    };

    /**
     * Runs on the logout-done broadcast. It closes the progress dialog and stops the broadcast
     * reaching lower-priority receivers. It then opens the camera activity class chosen by
     * CeNavigation with CLEAR_TOP and finishes.
     */
    private BroadcastReceiver logoutDoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (progressDialog != null) {
                progressDialog.cancel();
            }

            try {
                // Any exception from abortBroadcast is ignored so the navigation below still runs.
                abortBroadcast();
            } catch (Exception e) {
            }

            Intent i = new Intent(SDCardChangedActivity.this, CeNavigation.CameraActivityResolver.resolveActivityClass());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    };

    /**
     * Runs on the login-prep-done broadcast: it dismisses the progress dialog started by
     * startLoginPrep, aborts the broadcast, starts an import sync and finishes.
     */
    private BroadcastReceiver loginPrepReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LOG.debug("mLoginPrepBroadcastReceiver()::onReceive");

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            try {
                abortBroadcast();
            } catch (Exception e) {
            }

            // getClass here is called on the anonymous receiver, so that class's name ends up in
            // the sync reason string.
            EvernoteService.startSyncForImport("loginPrepBroadcastReceiver," + getClass().getName());

            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LOG.info("onCreate()");
        super.onCreate(savedInstanceState);

        init(savedInstanceState);
    }

    /**
     * Decides what this instance shows from the intent's action and account. It may finish before
     * any view is wired, in which case no receivers are registered.
     */
    private void init(Bundle savedInstance) {

        setContentView(R.layout.sdcard_unmount);

        Intent i = getIntent();
        final String action = i.getAction();
        account = ServiceLocator.accountManager().getAccountFromIntent(i);

        // Only an invalidated account needs this screen; for any other account the activity closes
        // at once.
        if (!account.isInvalidated()) {
            finish();
            return;
        }

        this.action = action;
        // Each database-error action hides the choice panel and shows its dialog; the dialog's
        // buttons then decide whether the activity finishes, the app restarts or the app is
        // killed.
        if ("com.obnevio.scannable.action.DB_READ_ONLY".equals(action)) {
            findViewById(R.id.sd_card_changed_panel).setVisibility(View.GONE);
            showDialog(DIALOG_DB_READ_ONLY);
        } else if ("com.obnevio.scannable.action.DB_OPEN_CREATION_FAILED".equals(action)) {
            findViewById(R.id.sd_card_changed_panel).setVisibility(View.GONE);
            showDialog(DIALOG_EVERNOTE_DB_OPEN_FAILED);
        } else if ("com.obnevio.scannable.action.DB_CORRUPTED".equals(action)) {
            findViewById(R.id.sd_card_changed_panel).setVisibility(View.GONE);
            showDialog(DIALOG_DB_CORRUPTED);
        } else {
            // When shouldFinish returns true it has already finished or killed the app, so nothing
            // more is set up.
            if (shouldFinish()) {
                return;
            }

            loginPending = true;

            logOutRadio = findViewById(R.id.radio_log_out);
            keepDataRadio = findViewById(R.id.radio_keep_data);
            openSettingsRadio = findViewById(R.id.radio_open_settings);
            confirmButton = findViewById(R.id.button_ok);

            // Receivers and click listeners are set only after the four views are bound, since
            // registerReceivers uses them.
            registerReceivers();
        }
    }

    /**
     * Checks in order. A non-empty storage status text kills the app after a short toast. Then an
     * empty last database path, or no active account, just finishes. Returns false only when all
     * checks pass.
     */
    private boolean shouldFinish() {
        String errorMsg = SdCardManager.getStatusText(this);
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.showText(errorMsg, Toast.LENGTH_SHORT);
            AppHelper.killEvernote2(SDCardChangedActivity.this);
            return true;
        }

        String dbPath = account.getAccountInfo().getLastDBFilePath();
        LOG.info("checkAndFinish()::dbPath=" + dbPath);

        if (TextUtils.isEmpty(dbPath)) {
            finish();

            return true;
        } else if (!ServiceLocator.accountManager().hasActiveAccount()) {
            LOG.info("checkAndFinish()::not logged in");
            finish();
            return true;
        }
        return false;
    }

    private void registerReceivers() {
        // BroadcastReceiver that notices when media in the external storage
        // (SD card) is unmounted or changed
        SdCardManager.registerMountReceiver(this, sdCardReceiver);

        // Both service replies are registered at priority 5, so for ordered broadcasts these run
        // before lower-priority receivers, and their abortBroadcast calls can stop the broadcast
        // there.
        IntentFilter logoutFilter = new IntentFilter("com.obnevio.scannable.action.LOGOUT_DONE.V2");
        logoutFilter.setPriority(5);
        registerReceiver(logoutDoneReceiver, logoutFilter);

        IntentFilter loginFilter = new IntentFilter("com.obnevio.scannable.action.LOG_IN_PREP_DONE");
        loginFilter.setPriority(5);
        registerReceiver(loginPrepReceiver, loginFilter);

        logOutRadio.setOnClickListener(clickListener);
        keepDataRadio.setOnClickListener(clickListener);
        openSettingsRadio.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
    }



    @Override
    protected void onPause() {
        super.onPause();
        // Only the database-open-failure flow is closed on the next resume after being paused.
        if ("com.obnevio.scannable.action.DB_OPEN_CREATION_FAILED".equals(action)) {
            finishOnResume = true;
        }
    }

    /**
     * Starts this activity unless one is already showing or no account is active; it is
     * synchronized on the class so two callers can't both pass the flag check. A non-empty message
     * becomes the EXTRA_TEXT that the database-open-failure dialog uses as its text.
     */
    public static synchronized void show2(Context context, @NonNull Account2 account, String action, String msg) {
        LOG.debug("show() action=" + action + " message=" + msg + "::userId=" + account.getId());

        if (sDialogShowing) {
            LOG.debug("show() - won't show because dialog is already on screen");
            return;
        }

        if (!ServiceLocator.accountManager().hasActiveAccount()) {
            LOG.debug("show() - won't show because user is not logged in");
            return;
        }

        Intent i = new Intent(action);
        i.setClass(context, SDCardChangedActivity.class);
        if (!TextUtils.isEmpty(msg)) {
            i.putExtra(Intent.EXTRA_TEXT, msg);
        }
        ServiceLocator.accountManager().putAccountIntentExtra(i, account);
        // NEW_TASK lets the start work from a context that isn't an Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);

        // Set only after startActivity; onDestroy of the started instance clears it.
        sDialogShowing = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    protected void startLoginPrep() {
        // Cleared first so a later back press doesn't enqueue login prep again.
        loginPending = false;

        account.getAccountInfo().setNonSignupState(null);
        Intent iLoginPrep = new Intent("com.obnevio.scannable.action.LOG_IN_PREP");
        ServiceLocator.accountManager().putAccountIntentExtra(iLoginPrep, account);

        EvernoteService.enqueueIntent(iLoginPrep);
        // Non-cancelable; loginPrepReceiver dismisses it when the service broadcasts that prep is
        // done.
        progressDialog = new ProgressDialog(SDCardChangedActivity.this);
        progressDialog.setMessage(getString(R.string.progress_logging_in));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Finishing here doesn't return early, so the login activity below is still recorded for
        // the account.
        if (finishOnResume) {
            finish();
        }

        UsageSessionTracker.getInstance().recordLoginActivity(account);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cleared first so show2 can start a new instance even if unregistering fails below.
        sDialogShowing = false;
        LOG.info("onDestroy()");
        // In the dialog flows no receiver was registered, so the first unregisterReceiver throws
        // and the catch ends the cleanup. All three are unregistered only after the choice panel
        // was set up.
        try {
            if (logoutDoneReceiver != null) {
                unregisterReceiver(logoutDoneReceiver);
            }
            if (loginPrepReceiver != null) {
                unregisterReceiver(loginPrepReceiver);
            }

            if (sdCardReceiver != null) {
                unregisterReceiver(sdCardReceiver);
                sdCardReceiver = null;
            }

        } catch (Exception e) {
            // we neither log exception nor report exception - this is not critical error
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on the choice panel counts as keeping data: login prep starts once, then the
        // default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (loginPending) {
                startLoginPrep();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Dialog ids passed to showDialog in init and built in onCreateDialog.
     */
    protected static final int DIALOG_DB_READ_ONLY = 1;
    protected static final int DIALOG_EVERNOTE_DB_OPEN_FAILED = 2;
    protected static final int DIALOG_DB_CORRUPTED = 3;

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_DB_CORRUPTED:
                // Corrupted database: OK or cancel only finish the activity.
                return new AlertDialog.Builder(SDCardChangedActivity.this)
                        .setTitle(R.string.error_db_corrupt_title)
                        .setMessage(R.string.error_db_corrupt_msg)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        })
                        .create();

            case DIALOG_DB_READ_ONLY:
                // Read-only database: Retry restarts the app; Cancel or back finishes.
                return new AlertDialog.Builder(SDCardChangedActivity.this)
                        .setTitle(R.string.error_dialog_title)
                        .setMessage(R.string.error_db_readonly_msg)
                        .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppHelper.restartEvernote(SDCardChangedActivity.this);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        })
                        .create();

            case DIALOG_EVERNOTE_DB_OPEN_FAILED:
                // Open failure: the message comes from the EXTRA_TEXT set by show2. Accept or
                // cancel kills the app, and the negative button sends logs on the thread pool
                // executor.
                return new AlertDialog.Builder(SDCardChangedActivity.this)
                        .setTitle(R.string.error_dialog_title)
                        .setMessage(getIntent().getStringExtra(Intent.EXTRA_TEXT))
                        .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppHelper.killEvernote2(SDCardChangedActivity.this);
                            }
                        })
                        .setNegativeButton(R.string.reset_reportcode, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new SendLogTask(SDCardChangedActivity.this)
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                AppHelper.killEvernote2(SDCardChangedActivity.this);
                            }
                        })
                        .create();

            default:
                return null;
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        // Results go to PermissionManager before the base handler.
        PermissionManager.get().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
