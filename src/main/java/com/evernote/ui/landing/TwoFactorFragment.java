/*
 * Runs a dialog that collects a two-factor code. onCreate reads the token from the arguments and,
 * on first creation, the username, user id, reauth flag and hint from the host intent. Continue
 * calls submitCode, which checks the code and enqueues a complete-two-factor intent for the
 * service. The outcome comes back through handleLoginResult, and errors travel through the
 * activity's shared msDialogMessage and mCurrentDialog into dialogs 2177 or 2178, which
 * buildDialog creates. The help link opens a web page carrying the session token, and returning
 * from it switches the prompt to backup codes.
 */
package com.evernote.ui.landing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.state.State;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BootstrapSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.tracker.Tracker;
import com.evernote.constants.ServiceUrls;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.util.ServiceLocator;
import com.obnevio.scannable.cmicsso.QuickLoginActivity;
import logging2.TagLogger;

/**
 * submitCode casts activity to LandingActionHandler, which this bound guarantees.
 */
public class TwoFactorFragment<T extends BetterFragmentActivity & LandingActionHandler> extends BaseAuthFragment<T> implements LoginResultHandler {
  protected static final TagLogger LOG = TagLogger.forClass(TwoFactorFragment.class);

  // State variables

  @State
  protected int mUserId;

  @State
  protected String mUsername;

  @State
  protected Boolean mReauth;

  @State
  protected String mTwoFactorHint;

  private String token;

  private BootstrapManager loginHelper = BootstrapManager.getInstance();

  /**
   * Only written and read through its accessors; nothing in this fragment acts on it.
   */
  private boolean reauthInProgress;

  private TextView hintView;

  private TextView helpLink;

  private ViewGroup dialogView;

  private EditText codeField;

  @Override
  public Dialog buildDialog(int id) {
    // Both dialogs need a non-null msDialogMessage, and every way of closing them removes the
    // dialog and clears the message, so a stale message is not shown later.
    switch (id) {

    case 2178:

      if (activity.msDialogMessage != null) {

        return new AlertDialog.Builder(activity).setTitle(R.string.two_factor_error_dialog_title)
            .setMessage(Html.fromHtml(activity.msDialogMessage))
            .setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                activity.betterRemoveDialog(2178);
                activity.msDialogMessage = null;
              }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface dialog) {
                activity.betterRemoveDialog(2178);
                activity.msDialogMessage = null;
              }
            })
            .setNeutralButton(R.string.two_factor_error_help_button, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                openTwoFactorHelp();
                activity.betterRemoveDialog(2178);
                activity.msDialogMessage = null;
              }
            }).create();
      }

      // Without a message, id 2178 falls through to the null return.
      break;

    case 2177:
      if (activity.msDialogMessage != null) {
        return new AlertDialog.Builder(activity).setTitle(R.string.two_factor_error_dialog_title)
            .setMessage(Html.fromHtml(activity.msDialogMessage))
            .setPositiveButton(R.string.error_dialog_close,
                new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                activity.betterRemoveDialog(2177);
                activity.msDialogMessage = null;
                // Closing dialog 2177 also dismisses the two-factor dialog itself, which ends the
                // code-entry flow.
                getDialog().dismiss();
              }
                })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            activity.betterRemoveDialog(2177);
            activity.msDialogMessage = null;
            getDialog().dismiss();
          }
            })
            .create();
      }

    }

    return null;
  }

  private View.OnClickListener helpClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      int id = view.getId();
      if (id == R.id.two_factor_help_link) {
        openTwoFactorHelp();
      }
    }
  };

  @Override
  public boolean handleLoginResult(Intent intent) {
    // A missing status reads as 0, and the message may be null.
    int status = intent.getIntExtra("status", 0);
    String mesg = intent.getStringExtra("error");
    LOG.debug("handleLoginStatus()::result=" + status + " mesg=" + mesg);

    // The lock and created come from the base class; onDestroy sets created, after which results
    // are refused without touching any dialogs.
    synchronized (lock) {
      if (created) {
        return false;
      }
    }

    // All dialogs, and the current dialog id, are cleared before the error is decided.
    activity.betterRemoveAllDialogs();
    activity.mCurrentDialog = null;

    //login error
    if (status == 1 || status == 4 || status == 5) {
      return false;
    } else {
      return showLoginError(mesg);
    }
  }

  /**
   * To get whether reauth is in progress.
   *
   * @return <code>true</code> if reauth in progress else <code>false</code>.
   */
  public boolean isReauthInProgress() {
    return reauthInProgress;
  }

  protected void openTwoFactorHelp() {
    EvernoteSession session = null;
    String authToken = null;

    String serviceHost;
    // Account info is fetched before the active-account check, but it is used only when an active
    // account exists.
    AppAccountInfo info = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo();
    if (ServiceLocator.accountManager().hasActiveAccount()) {
      serviceHost = info.getServiceUrl();
    } else {
      BootstrapSession.BootstrapResult response = BootstrapManager.getInstance().getBootstrapInfoWrapper();
      if (response != null && response.getBootstrapInfo() != null && response.getBootstrapInfo().getProfiles() != null
          && response.getBootstrapInfo().getProfiles().size() != 0) {
        serviceHost = "https://" + BootstrapManager.getInstance().getSelectedProfile().getSettings().getServiceHost();
      } else {
        //ERROR NO BOOTSTRAP INFO !
        LOG.error("needHelp:: No valid Bootstrap info");
        activity.msDialogMessage = activity.getString(R.string.error_network_unavailable);
        activity.betterShowDialog(2178);
        return;
      }
    }

    try {
      // Any failure is logged and leaves the session or token null, which the expired-token branch
      // then catches.
      session = EvernoteService.getTwoFactorSession();
      authToken = session.getAuthenticationToken();
    } catch (Exception e) {
      LOG.error("needHelp::", e);
    }

    //If Token is expired
    if (authToken == null || session == null || session.isTwoFactorAuthTokenExpired()) {
      activity.msDialogMessage = activity.getString(R.string.two_factor_session_expired);
      activity.mCurrentDialog = 2177;
      if (resumed) {
        activity.betterShowDialog(activity.mCurrentDialog);
      } else {
        activity.mShouldShowDialog = true;
      }
      return;
    }

    // The token is URL-encoded because it is appended as the value of the auth query parameter.
    authToken = Uri.encode(authToken);

    StringBuilder sb = new StringBuilder();
    sb.append(ServiceUrls.twoStepHelpUrl(serviceHost));
    sb.append("?auth=");
    sb.append(authToken);

    Uri uri = Uri.parse(sb.toString());

    int requestCode = 494;
    Intent intent = WebActivity.createPlainIntent(activity, uri);
    // Request code 494 is what onActivityResult checks to detect the return from the help page.
    startActivityForResult(intent, requestCode);

    Tracker.trackPage("/twoFactorAuthHelp");
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 494) {

      // Whatever the result code, returning from help switches the hint text and the input hint to
      // backup codes; these views come from onCreateDialog.
      hintView.setText(activity.getString(R.string.two_factor_backup_code_hint));
      codeField.setHint(activity.getString(R.string.two_factor_backup_code_input_hint));

      if ((data != null) && (data.getBooleanExtra("AUTH_EXPIRED", false))) {
        showLoginError(activity.getString(R.string.two_factor_session_expired));
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Get state from extras

    Bundle arguments = getArguments();

    if (arguments != null){
      token = arguments.getString("token_payload");
    }


    if (savedInstanceState == null) {
      mUsername = activity.getIntent().getStringExtra("username");
      mUserId = activity.getIntent().getIntExtra("userid", 0);
      if (arguments != null){
        // The argument takes precedence, and the intent's reauth extra, or false, serves as its
        // default.
        mReauth = arguments.getBoolean("reauth", activity.getIntent().getBooleanExtra("reauth", false));
      }else{
        mReauth = activity.getIntent().getBooleanExtra("reauth", false);
      }

      mTwoFactorHint = activity.getIntent().getStringExtra("two_factor_hint");
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

    builder.setTitle(R.string.two_factor_dialog_title);

    LayoutInflater inflater = activity.getLayoutInflater();
    // Inflated with a null parent because the AlertDialog hosts the view.
    dialogView = (ViewGroup) inflater.inflate(R.layout.landing_two_factor_fragment, null);
    dialogView.setBackgroundColor(activity.getResources().getColor(R.color.white));
    codeField = dialogView.findViewById(R.id.two_factor_code_entry);
    helpLink = dialogView.findViewById(R.id.two_factor_help_link);
    helpLink.setOnClickListener(helpClickListener);
    // Underlines the help link by adding the underline flag to its paint flags.
    helpLink.setPaintFlags(helpLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    hintView = dialogView.findViewById(R.id.two_factor_code_hint);

    // The code-sent hint replaces the layout's default text only when a hint was supplied.
    if (!TextUtils.isEmpty(mTwoFactorHint)) {
      hintView.setText(activity.getString(R.string.two_factor_code_sent_hint, mTwoFactorHint));
    }

    builder.setView(dialogView);

    // This listener is replaced in onShow.
    builder.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        submitCode();
      }
    });

    builder.setNegativeButton(R.string.dialog_cancel_label, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        activity.msDialogMessage = null;
        // Cancel dismisses the dialog; if the host is a QuickLoginActivity that is not finishing,
        // one-click authentication starts again with true. Exceptions are only printed.
        getDialog().dismiss();
        try {
          Activity at = getHostActivity();
          if(at!=null && !at.isFinishing()){
            if(at instanceof QuickLoginActivity){
              ((QuickLoginActivity)at).startOneClickAuth(true);
            }
          }
        }catch (Exception e){
          e.printStackTrace();
        }


      }
    });

    final AlertDialog dialog = builder.create();

    // Touches outside the dialog do not cancel it, so the code cannot be lost by accident.
    dialog.setCanceledOnTouchOutside(false);
    // Replacing the positive button's click listener once the dialog is shown stops AlertDialog
    // from dismissing itself after Continue, so the dialog stays open for another try after an
    // error.
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialogInterface) {
        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (b != null) {
          b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              submitCode();
            }
          });
        }
      }
    });

    codeField.requestFocus();

    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The window is set to resize for the keyboard, and only when the fragment is shown as a
    // dialog that exists.
    if (getShowsDialog() && getDialog() != null) {
      getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
    return super.onCreateView(inflater, container, savedInstanceState);

  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    activity.setCurrentFragment(null);

    synchronized (lock) {
      // Setting created under the lock makes handleLoginResult ignore any results that arrive
      // after destruction.
      created = true;
    }

    LOG.debug("onDestroy()");
  }

  @Override
  public void onResume() {
    super.onResume();

    Tracker.trackPage("/twoFactorAuth");
    activity.setCurrentFragment(this);
  }

  /**
   * To set the reauth in progress flag determines whether the reauth in progress or not.
   *
   * @param reauthInProgress
   *     <code>true</code> reauth in progress else <code>false</code>.
   */
  public void setReauthInProgress(boolean reauthInProgress) {
    this.reauthInProgress = reauthInProgress;
  }

  public boolean showLoginError(String msg) {
    if (msg != null) {
      // These three exact strings select dialog 2177, whose Close also dismisses this fragment;
      // every other message uses dialog 2178, which keeps the code entry open.
      boolean twoFactorErrorDialog = msg.equals(activity.getString(R.string.two_factor_too_many_failures)) ||
          msg.equals(activity.getString(R.string.two_factor_session_expired))
          || msg.equals(activity.getString(R.string.openid_account_already_associated));

      activity.msDialogMessage = msg;
      activity.mCurrentDialog = twoFactorErrorDialog ? 2177 : 2178;

      // resumed comes from the base class; when it is false, mShouldShowDialog defers showing the
      // dialog.
      if (resumed) {
        activity.betterShowDialog(activity.mCurrentDialog);
      } else {
        activity.mShouldShowDialog = true;
      }

      return true;
    }

    return false;
  }

  protected void submitCode() {
    // The code is trimmed first, so an entry of only spaces counts as empty.
    String code = codeField.getText().toString().trim();
    if (TextUtils.isEmpty(code)) {
      activity.msDialogMessage = activity.getString(R.string.two_factor_code_empty);
      activity.betterShowDialog(2178);
    } else if (AppHelper.isNetworkUnreachable(activity)) {
      activity.msDialogMessage = activity.getString(R.string.error_network_unavailable);
      activity.betterShowDialog(2178);
    } else {
      ((LandingActionHandler) activity).showGenericProgressDialog();
      Intent intent = new Intent("com.obnevio.scannable.action.COMPLETE_TWO_FACTOR");
      intent.putExtra("two_factor_code", code);
      intent.putExtra("username", mUsername);
      intent.putExtra("userid", mUserId);
      intent.putExtra("reauth", mReauth);

      intent.putExtra("token_payload", token);

      EvernoteService.enqueueIntent(intent);
    }
  }

  @Override
  public int getDialogId() {
    // Identifies the code-entry dialog as id 2175, separate from the error dialog ids 2177 and
    // 2178.
    return 2175;
  }
}
