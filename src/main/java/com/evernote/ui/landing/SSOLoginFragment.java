/*
 * Shows a full-screen form for signing in to an existing account, with an email field filled from
 * the fragment arguments, a password field, a submit button and a forgot-password link.
 * Submitting, by the button or the Enter key, checks the username first and the password only if
 * the username passes. Each failure is written to the host activity's shared msDialogMessage and
 * shown as dialog 977. The forgot-password path validates the typed email and asks the activity to
 * start a reset. The activity then reports the outcome through handleResetPasswordResult, which
 * shows a snackbar or a toast depending on the status.
 */
package com.evernote.ui.landing;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.evernote.android.multishotcamera.R;
import com.evernote.client.gtm.tests.AutofillTest;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.widget.AutofillHost;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.AccountInputValidator;
import com.evernote.util.ActionBarUtils;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SnackbarHelper;
import com.evernote.util.ToastUtils;
import logging2.TagLogger;

/**
 * The host activity must implement every listed interface, because the inherited activity field is
 * used as the autofill listener, the dialog builder and the reset-password handler.
 */
public class SSOLoginFragment<T extends BetterFragmentActivity & LandingActionHandler & BootstrapInfoProvider & LandingNavigator & AutofillHost>
    extends BaseAuthFragment<T>
    implements ResetPasswordResultHandler {
  protected static final TagLogger LOG = TagLogger.forTag(SSOLoginFragment.class.getSimpleName());

  protected static final boolean ssoFeatureEnabled = ServiceLocator.features().isSsoEnabled();
  /**
   * Shared singleton: onResume reads its logged-in and upgrade flags, and hideProgress clears the
   * upgrade flag.
   */
  protected BootstrapManager loginHelper = BootstrapManager.getInstance();
  /**
   * After inflateLayout this is never null: it holds the KEY_EMAIL argument or an empty string.
   */
  protected String prefilledEmail;
  protected EvernoteEditText emailField;
  protected EvernoteEditText passwordField;
  protected View submitButton;
  protected ViewGroup rootView;
  protected Toolbar toolbar;

  /**
   * Called from the validator's onValid callback, which passes its two names through in the same
   * order.
   */
  protected void resetPassword(String username, String password) {
    activity.resetPasswordAction(username, password);
  }

  @Override
  public Dialog buildDialog(int id) {
    // Only id 1651 builds a dialog here, a progress dialog with the signing-in text; any other id
    // yields null.
    switch (id) {
    case 1651:
      return activity.buildProgressDialog(activity.getString(R.string.signing_in_progress), false);
    }
    return null;
  }

  protected View inflateLayout(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
    rootView = (ViewGroup) inflater.inflate(R.layout.fragment_sso_login, container, false);

    Bundle args = getArguments();
    // The assignment inside the condition reads KEY_EMAIL, so a missing bundle or a missing key
    // both end with an empty string instead of null.
    if (args == null || (prefilledEmail = args.getString("KEY_EMAIL", null)) == null) {
      prefilledEmail = "";
    }

    emailField = rootView.findViewById(R.id.email);
    emailField.setOnAutofillListener(activity);
    emailField.setText(prefilledEmail);

    passwordField = rootView.findViewById(R.id.password);
    // Autofill hints are set, with no hint values, only on supported devices where the autofill
    // test reports autofill as off.
    if (AutofillTest.Companion.isSupportedDevice() && !AutofillTest.Companion.isAutofillEnabled()) {
      ViewCompat.setAutofillHints(emailField);
      ViewCompat.setAutofillHints(passwordField);
    }
    passwordField.setOnKeyListener(enterKeyListener);
    TextView tv = rootView.findViewById(R.id.description);
    // The email is wrapped in bold tags before formatting, so Html.fromHtml renders it bold inside
    // the description; an empty email leaves an empty bold span.
    tv.setText(Html.fromHtml(activity.getString(R.string.openid_link_existing_account_description,"<b>" + prefilledEmail + "</b>")));

    submitButton = rootView.findViewById(R.id.next);
    submitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        submit3();
      }
    });

    View forgotPassword = rootView.findViewById(R.id.forgot_password);
    forgotPassword.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Tracker.trackEvent("account", "bind_accounts", "google_openid_forgot_password");
        // Validates the current text of the email field rather than prefilledEmail, because the
        // user may have edited it.
        AccountInputValidator.validateAccountInput(emailField.getText().toString(), new AccountInputValidator.ValidationCallback() {

          @Override
          public void onEmpty() {
            SnackbarHelper.showSnackbarOn(rootView,
                activity.getString(R.string.account_not_found_error) + " " + activity.getString(R.string.login_error_try_again_suffix), 0);
          }

          @Override
          public void onNoAccount() {
            SnackbarHelper.showSnackbarResOn(rootView, R.string.generic_error_try_again, 0);
          }

          @Override
          public void onOffline() {
            SnackbarHelper.showSnackbarResOn(rootView, R.string.error_network_unavailable, 0);
          }

          @Override
          public void onValid(@Nullable String reverseHandleUserName, @Nullable String lookupUserName) {
            resetPassword(reverseHandleUserName, lookupUserName);
          }
        });
      }
    });

    toolbar = rootView.findViewById(R.id.toolbar);
    // The toolbar's navigation click dismisses while allowing state loss, so closing still works
    // after the activity has saved its state.
    ActionBarUtils.setToolbarTitleRes(activity, toolbar, R.string.sso_login_toolbar_title, new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismissAllowingStateLoss();
      }
    });

    return rootView;
  }

  /**
   * Only reports validation errors: when both checks pass, no dialog is shown and nothing else
   * happens here.
   */
  protected void submit3() {
    AppHelper.UsernameValidation validUserName = null;
    String username = emailField.getText().toString();
    validUserName = AppHelper.validateUsername(username);
    boolean authError = false;
    switch (validUserName) {
    case VALID:
      break;
    case INVALID_USERNAME:
      authError = true;
      activity.msDialogMessage = activity.getString(R.string.invalid_username_error);
      break;
    case INVALID_EMAIL:
      authError = true;
      activity.msDialogMessage = activity.getString(R.string.invalid_email_address_error);
      break;
    // Any other result flags an error without setting a message of its own, so the suffix step
    // below appends to whatever message the activity already holds.
    default:
      authError = true;
      break;
    }

    if (authError) {
      //Show Login credentials invalid dialog
      LOG.debug("submit(): Invalid username/email, showing LOGIN_ERROR dialog");
      activity.msDialogMessage = activity.msDialogMessage + " " + activity.getString(R.string.login_error_try_again_suffix);
      // The dialog id is stored in mCurrentDialog before the dialog is shown, and focus then
      // returns to the field that failed.
      activity.mCurrentDialog = 977;
      activity.betterShowDialog(977);
      emailField.requestFocus();
    } else {
      String password = passwordField.getText().toString();
      AppHelper.PasswordValidation pwValidity = AppHelper.validatePassword(password, password);

      // Every result other than VALID counts as a password error.
      switch (pwValidity) {
      case VALID:
        break;
      default:
        authError = true;
        break;
      }

      if (authError) {
        //Show Login credentials invalid dialog
        LOG.debug("submit(): Invalid password, showing LOGIN_ERROR dialog");
        activity.msDialogMessage = activity.getString(R.string.incorrect_password_error);
        activity.msDialogMessage = activity.msDialogMessage + " " + activity.getString(R.string.login_error_try_again_suffix);
        activity.mCurrentDialog = 977;
        activity.betterShowDialog(977);
        passwordField.requestFocus();
      }
    }
  }

  /**
   * Synchronized on the fragment, it shows the reset-email-sent snackbar and clears the upgrade
   * flag, so onResume does not show it again; any exception is only logged.
   */
  private synchronized void hideProgress() {
    try {
      SnackbarHelper.showSnackbarResOn(rootView, R.string.sso_reset_password_email_sent, 0);
      loginHelper.setUpgrade(false);
    } catch (Exception e) {
      LOG.error("Could not dismiss dialog", e);
    }
  }

  /**
   * Returns true for both the down and the up event of Enter, so no other handler gets the key,
   * but it submits only on ACTION_DOWN, so one press submits once.
   */
  private View.OnKeyListener enterKeyListener = new View.OnKeyListener() {
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
      if (KeyEvent.KEYCODE_ENTER == keyCode) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
          submit3();
        }
        return true;
      }
      return false;
    }
  };

  //implementation of ResetPasswordResultHandler
  @Override
  public boolean handleResetPasswordResult(Intent intent) {
    Bundle extras = intent.getExtras();
    // A missing status is read as 0.
    int result = extras.getInt("status", 0);
    // Status 1 shows the email-sent snackbar, 3 toasts the error extra, and 0 shows the link-sent
    // notice.
    if (result == 1) {
      hideProgress();
    }
    else if (result == 3) {
      ToastUtils.showLongText(extras.getString("error"));
    }
    else if (result == 0) {
      SnackbarHelper.showSnackbarResOn(rootView, R.string.reset_password_link_sent_notice, 0);
    }
    else if (LoginFragment.hasMultipleProfiles()){
      LOG.error("handleResetPasswordResult(): Wrong service, should not happen");
    }
    else {
      ToastUtils.showLongText(extras.getString("error"));
    }
    return true;
  }

  //Fragment overrides
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The tracking event fires each time the view is created, not once per fragment.
    Tracker.trackEvent("account", "bind_accounts", "google_openid_seen");
    return inflateLayout(inflater, container, savedInstanceState);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Clears the registration that onResume makes, so the activity stops routing results to this
    // fragment.
    activity.setCurrentFragment(null);
    LOG.info("onDestroy()");
  }

  @Override
  public void onPause() {
    try {
      // Cancels any pending focus request on the password field before pausing; a failure is
      // logged and the pause still goes ahead.
      AppHelper.cancelPendingFocus(passwordField);
    } catch (Exception e) {
      LOG.error("onPause() ", e);
    }
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    Tracker.trackPage("/forgetPassword");
    activity.setCurrentFragment(this);

    // When not logged in, the signing-in progress dialog is removed, and if the shared upgrade
    // flag is still set the email-sent snackbar is shown and the flag cleared.
    if (!loginHelper.isLoggedIn()) {
      activity.betterRemoveDialog(1651);
      if (loginHelper.isUpgrade()) {
        hideProgress();
      }
    }
  }

  @Override
  protected boolean isFullScreenDialog() {
    return true;
  }

  @Override
  public int getDialogId() {
    // Identifies this fragment's own dialog as id 1650, separate from the progress dialog id 1651
    // it builds.
    return 1650;
  }
}
