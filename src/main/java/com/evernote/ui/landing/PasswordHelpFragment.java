/*
 * Builds the password-help dialog and runs its three actions. It offers to reset the password, to
 * sign out, or to open customer support. Which reset runs, and the label on the send button, both
 * depend on LandingAuthHelper.isAccountMissingAuthToken(). Both reset paths read the current
 * account, and so does the support link. The support page is opened in a WebActivity, and a
 * successful result with request code 1 closes the dialog.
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
import android.view.View;
import android.widget.TextView;

import app.config.AppConfig;
import com.evernote.Evernote;
import com.evernote.android.multishotcamera.R;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.WebActivity;
import logging2.TagLogger;

public class PasswordHelpFragment<T extends BetterFragmentActivity & LandingActionHandler> extends BaseAuthFragment<T> {

  private View dialogView;
  private TextView supportLink;
  protected static final TagLogger logger = TagLogger.forTag(ResetPasswordFragment.class.getSimpleName());


  protected void logout() {
    activity.logoutAction();
  }

  /**
   * A reset needs an auth token. Without one, the reset is done on the web page for the account's
   * username. With one, resetPassword() runs in-app.
   */
  protected void requestPasswordReset() {
    if (LandingAuthHelper.isAccountMissingAuthToken()) {
      AppAccountInfo accountInfo = getAccount().getAccountInfo();
      launchResetPasswordWeb(accountInfo.getUsername());
    } else {
      resetPassword();
    }
  }

  /**
   * Logs a page view, then opens the account's support URL. Three query parameters are appended: a
   * fixed application name, the release revision from AppConfig, and the username of the
   * requester. The page is asked to fit itself to the view.
   */
  protected void openCustomerSupport() {
    Tracker.trackEvent("internal_android_show",
        activity.getGAName(),
        "/customer_support",
        0L);

    AppAccountInfo accountInfo = getAccount().getAccountInfo();
    String username = accountInfo.getUsername();
    Uri uri = Uri.parse(accountInfo.getSupportUrl()).buildUpon()
        .appendQueryParameter("application", "EvernoteAndroid")
        .appendQueryParameter("application_version", AppConfig.getInstance(Evernote.getAppContext()).getReleaseProperty(AppConfig.ReleaseProperty.REVISION))
        .appendQueryParameter("requestor_username", username)
        .build();
    final Intent intent = WebActivity.createPlainIntent(activity, uri);
    intent.putExtra("EXTRA_FIT_WEB_PAGE_TO_VIEW", true);
    startActivity(intent);
  }


  /**
   * Only request code 1 with RESULT_OK dismisses the dialog. Any other result just goes on to the
   * superclass.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
      getDialog().dismiss();
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public int getDialogId() {
    return 0;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    super.onCreateDialog(savedInstanceState);
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(R.string.password_incorrect_body);

    dialogView = activity.getLayoutInflater().inflate(R.layout.password_help_dialog, null);
    supportLink = dialogView.findViewById(R.id.customer_support_link);
    supportLink.setOnClickListener(supportClickListener);
    //noinspection ResourceType
    supportLink.setPaintFlags(supportLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

    builder.setView(dialogView);
    builder.setCancelable(true);
    // Decided once, when the dialog is built. It matches the branch that requestPasswordReset()
    // will take: continue_with_sign_in for the web flow, send for the in-app reset.
    final int titleId = LandingAuthHelper.isAccountMissingAuthToken() ? R.string.continue_with_sign_in : R.string.send;
    builder.setPositiveButton(titleId,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            requestPasswordReset();
          }
        });

    builder.setNegativeButton(R.string.sign_out,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            logout();
          }
        });

    AlertDialog dialog = builder.create();
    dialog.setCanceledOnTouchOutside(false);
    return dialog;
  }

  /**
   * Shared by the support link. The switch on view id means any other view given this listener
   * does nothing.
   */
  private View.OnClickListener supportClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.customer_support_link:
          openCustomerSupport();
          break;
        default:
          break;
      }
    }
  };

}
