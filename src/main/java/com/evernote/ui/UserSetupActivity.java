/*
 * Collects a password typed twice plus an optional name and email, checks them locally, and
 * enqueues them to a background service as a SETUP_USER intent. The outcome comes back through a
 * broadcast receiver registered in onCreate. If the screen opens while setup is already marked in
 * progress, a handler instead polls the account info every second. Both paths clear the
 * in-progress mark and end either in openProfile, which marks setup done, finishes with RESULT_OK
 * and may start a profile screen, or in resetting the submit button. setupRunning blocks double
 * submits and is saved across recreation along with both password fields. The submit layout's
 * alpha is its enabled look: 1 for ready and 0.5 for not ready.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.R;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.EvernoteService;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;
import com.evernote.util.UpsellPrefs;

import app.component.ComponentFinder;
import app.user.ProfileManager;
import config.ConfigManager;
import logging2.TagLogger;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Screen where the user sets the account's name, address and password. They are sent to the
 * service by intent, the result comes back through a broadcast, and success continues to the
 * profile screen.
 */
public class UserSetupActivity extends EvernoteActivity {

  protected static final TagLogger LOG = TagLogger.forTag(UserSetupActivity.class.getSimpleName());

  private LinearLayout submitLayout;
  private TextView submitButton;
  private EditText nameEdit;
  private EditText emailEdit;
  private EditText passwordEdit;
  private EditText passwordVerifyEdit;
  protected View statusView;
  private String gaTrackerCategory;
  protected boolean sendDesktopEmail;
  /**
   * True from submit until a failure result; while true, submit does nothing.
   */
  private boolean setupRunning;
  private PluralFormatter formatter;

  /**
   * Message 1 is the poll. While an in-progress time is set and less than 20000 ms old, it reposts
   * itself after 1000 ms; once older, it gives up with state 0 so the user can retry. Example:
   * sent 15 s ago means poll again, and 25 s ago means reset. When no time is set, the stored
   * success flag decides.
   */
  protected final Handler messageHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == 1) {
        long lastSent = getAccount().getAccountInfo().getSetupInProgressTime();
        if (lastSent > 0) {
          long elapsed = new Date().getTime() - lastSent;
          // We've been waiting for more than 20 seconds so let's presume that something happened
          // and let the user try
          if (elapsed < 20000) {
            messageHandler.sendEmptyMessageDelayed(1, 1000);
          } else {
            updateSetupState(0);
          }
        } else {
          if (getAccount().getAccountInfo().isSetupSucceeded()) {
            updateSetupState(1);
          } else {
            updateSetupState(0);
          }
        }
      } else {
        super.handleMessage(msg);
      }
    }
  };

  /**
   * Checks run in order: empty or shorter than 6 characters, longer than 64, then the allowed
   * character set. showToast is false for the silent checks in updateSubmitEnabled. Example: "abc
   * def" has a valid length but fails the character check because a space is not allowed.
   */
  private boolean validatePassword(String password, boolean showToast) {
    boolean valid;
    if (TextUtils.isEmpty(password) || password.length() < 6) {
      valid = false;
      if (showToast) {
        String confirm = passwordEdit.getText().toString();
        int confirmLen = TextUtils.isEmpty(password)
            ? 0
            : password.length();
        // Compares the raw field text with the trimmed value: the field "  abc" gives lengths 5
        // and 3, so the generic invalid message is shown instead of the too-short one.
        String mismatch = (TextUtils.isEmpty(confirm) || confirm.length() == confirmLen)
            ? formatter.format(R.plurals.password_too_short_msg, "N", Integer.toString(6))
            : getString(R.string.invalid_password) + " " + getString(R.string.blank);
        ToastUtils.showText(mismatch, Toast.LENGTH_SHORT);
      }
    } else if (password.length() > 64) {
      valid = false;
      if (showToast) {
        ToastUtils.showText(formatter.format(R.plurals.password_too_long_msg, "N", Integer.toString(64)), Toast.LENGTH_SHORT);
      }
    } else {
      // we have the length correct, we allow letters, digits and !#$%&'()*+,./:;<=>?@^_`{|}~[]\ and -
      // the dash goes last so that it is taken literally
      Pattern p = Pattern.compile("^[A-Za-z0-9!#$%&'()*+,./:;<=>?@^_`{|}~\\[\\]\\\\-]{6,64}$");
      Matcher m = p.matcher(password);
      if (m.matches()) {
        valid = true;
      } else {
        valid = false;
        if (showToast) {
          ToastUtils.showText(getString(R.string.invalid_password) + " " + getString(R.string.blank), Toast.LENGTH_SHORT);
        }
      }
    }

    return valid;
  }

  @NonNull
  private String getPassword() {
    // Trimmed, so leading and trailing spaces never become part of the password; submit,
    // updateSubmitEnabled and onSaveInstanceState all read it this way.
    return passwordEdit.getText().toString().trim();
  }

  /**
   * An empty confirmation counts as a mismatch. When asked to report, it fades the status view in
   * through the handler and shows no toast.
   */
  private boolean checkPasswordsMatch(String password, String verifyPassword, boolean showToast) {
    if (TextUtils.isEmpty(verifyPassword) || !password.equals(verifyPassword)) {
      if (showToast) {
        messageHandler.post(new Runnable() {
          public void run() {
            animateAlpha(statusView, 1f);
          }
        });
      }
      return false;
    }
    return true;
  }

  /**
   * Dims the submit layout and sets setupRunning together, so the look and the guard stay in step.
   */
  private void setSubmitting(boolean value) {
    animateAlpha(submitLayout, value ? .5f : 1f);
    setupRunning = value;
  }

  /**
   * Exceptions from unregistering are ignored, and the receiver field is cleared so a later call
   * does nothing.
   */
  private void cleanup() {
    try {
      if (setupReceiver != null) {
        unregisterReceiver(setupReceiver);
        setupReceiver = null;
      }
    } catch (Exception ex) {
    }
  }

  /**
   * Clears the setup-required flag first, then on the UI thread hides the progress bar and
   * finishes with RESULT_OK. It sends the desktop email only when the launching intent asked for
   * it and no desktop email status is recorded.
   */
  private void completeSetup() {
    getAccount().getAccountInfo().setSetupRequired(false);
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        setSmoothProgressBarVisibility(false);
        if (sendDesktopEmail && getAccount().getAccountInfo().getDesktopEmailStatus() == null) {
          UpsellPrefs.sendDesktopEmail(UserSetupActivity.this, getAccount());
        }
        setResult(Activity.RESULT_OK);
        finish();
      }
    });
  }

  /**
   * Checks the action again before handling it, since onReceive gets any intent delivered to it.
   */
  private BroadcastReceiver setupReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if ("com.obnevio.scannable.action.SETUP_USER".equals(intent.getAction())) {
        handleSetupStatus2(intent);
      }
    }
  };

  /**
   * Changes only the alpha; the button stays clickable, which is why submit validates again.
   */
  protected void updateSubmitEnabled(boolean animate) {
    boolean enabled = false;
    String password = getPassword();
    String passwordVerify = passwordVerifyEdit.getText().toString().trim();
    if (this.validatePassword(password, false) && checkPasswordsMatch(password, passwordVerify, false)) {
      enabled = true;
    }

    if (animate) {
      animateAlpha(submitLayout, enabled ? 1f : .5f);
    } else {
      submitLayout.setAlpha(enabled ? 1f : .5f);
    }
  }

  /**
   * Any edit in either password field hides the status view and refreshes the submit look.
   */
  private TextWatcher textWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      animateAlpha(statusView, 0f);
      updateSubmitEnabled(true);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
  };

  @Override
  @Deprecated
  public View getCustomView() {
    return submitLayout;
  }

  @Override
  public String getTitleText() {
    return getString(getAccount().getAccountInfo().isPremium() ? R.string.title_premium_setup : R.string.title_setup);
  }

  /**
   * For request code 3, success and cancel both continue to openProfile; other codes go to the
   * superclass.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 3) {
      if (resultCode == Activity.RESULT_OK) {
        LOG.debug("onActivityResult(): SAVE: OK");
        ToastUtils.makeToast(R.string.password_saved, Toast.LENGTH_SHORT).show();
      } else {
        LOG.debug("onActivityResult(): SAVE: Canceled by user");
      }
      openProfile();
      return;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Saves the trimmed password texts and setupRunning so that onCreate can restore them.
    outState.putString("SI_PASSWORD", getPassword());
    outState.putString("SI_PASSWORD_VERIFY", passwordVerifyEdit.getText().toString().trim());
    outState.putBoolean("SI_SETUP_RUNNING", setupRunning);

    super.onSaveInstanceState(outState);
  }


  @Override
  protected void onDestroy() {
    cleanup();
    super.onDestroy();
  }

  @Override
  public void onActionBarHomeIconClicked() {
    setResult(Activity.RESULT_CANCELED);
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    formatter = ComponentFinder.INSTANCE.getFromContext(this, PluralFormatterProvider.class).getFormatter();
    super.onCreate(savedInstanceState);
    setContentView(R.layout.setup);

    // initialize my member variables
    nameEdit = findViewById(R.id.name_field);
    emailEdit = findViewById(R.id.email_address);
    passwordEdit = findViewById(R.id.new_password_edit);
    passwordVerifyEdit = findViewById(R.id.new_password_verify);
    // Inflated with no parent, so it is not part of the setup layout and is exposed through
    // getCustomView.
    submitLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.save_button, null);
    statusView = findViewById(R.id.status_view);
    submitButton = submitLayout.findViewById(R.id.save_button);

    passwordEdit.addTextChangedListener(textWatcher);
    passwordVerifyEdit.addTextChangedListener(textWatcher);


    if (savedInstanceState != null) {
      String curPasswordText = savedInstanceState.getString("SI_PASSWORD");
      if (!TextUtils.isEmpty(curPasswordText)) {
        passwordEdit.setText(curPasswordText);
      }

      String verifyPasswordText = savedInstanceState.getString("SI_PASSWORD_VERIFY");
      if (!TextUtils.isEmpty(verifyPasswordText)) {
        passwordVerifyEdit.setText(verifyPasswordText);
      }

      setupRunning = savedInstanceState.getBoolean("SI_SETUP_RUNNING", false);
    }

    submitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        submit();
      }
    });

    // Enter submits only on key up; the key down for Enter returns false and falls through.
    passwordVerifyEdit.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_ENTER == keyCode) {
          if (event.getAction() == KeyEvent.ACTION_UP) {
            submit();
            return true;
          }
        }
        return false;
      }
    });

    // Stays registered until onDestroy calls cleanup.
    registerReceiver(setupReceiver, new IntentFilter("com.obnevio.scannable.action.SETUP_USER"));

    final Intent intent = getIntent();
    if (intent != null) {
      gaTrackerCategory = intent.getStringExtra("EXTRA_GA_TRACKER_CATEGORY");
      sendDesktopEmail = intent.getBooleanExtra("SendDesktopEmail", false);
    }

    if (gaTrackerCategory == null) {
      gaTrackerCategory = "account";
    }

    // A recorded in-progress time means a request was already sent, so the screen shows progress
    // and resumes polling. An earlier success goes straight on to the profile.
    if (getAccount().getAccountInfo().getSetupInProgressTime() > 0) {
      setupRunning = true;
      setSmoothProgressBarVisibility(true);

      messageHandler.sendEmptyMessageDelayed(1, 1000);
    } else if (getAccount().getAccountInfo().isSetupSucceeded()) {
      updateSetupState(1);
    }

    if (!getAccount().getAccountInfo().hasCompletedProfile()) {
      // the profile screen follows the setup
      submitButton.setText(R.string.next);
    }

    statusView.setAlpha(0);

    // A running setup keeps the layout dimmed; otherwise the look follows the restored field
    // contents.
    if (setupRunning) {
      submitLayout.setAlpha(.5f);
    } else {
      updateSubmitEnabled(false);
    }
  }

  /**
   * Duration is 300 ms per full unit of alpha change, so 1 to 0.5 takes 150 ms; equal values start
   * no animation.
   */
  protected void animateAlpha(View view, float end) {
    float start = view.getAlpha();

    if (start != end) {
      View v = view;
      long duration = (long)(300f * (Math.max(start, end) - Math.min(start, end)));
      v.animate().alpha(end).setDuration(duration).setInterpolator(new AccelerateDecelerateInterpolator());
    }
  }

  /**
   * Marks submitting before validating. On a failed check it clears setupRunning and dims the
   * layout directly instead of calling setSubmitting(false). An empty name or email is sent as
   * null.
   */
  protected void submit() {
    if (setupRunning) {
      return;
    }

    setSubmitting(true);

    String password = getPassword();
    String passwordVerify = passwordVerifyEdit.getText().toString().trim();

    if (validatePassword(password, true) && checkPasswordsMatch(password, passwordVerify, true)) {
      setSmoothProgressBarVisibility(true);
      Intent intent = new Intent("com.obnevio.scannable.action.SETUP_USER");
      ServiceLocator.accountManager().putAccountIntentExtra(intent, getAccount());
      intent.putExtra("password", password);
      // a name or address left empty stays as the account has it
      String name = nameEdit.getText().toString().trim();
      String email = emailEdit.getText().toString().trim();
      intent.putExtra("name", TextUtils.isEmpty(name) ? null : name);
      intent.putExtra("email", TextUtils.isEmpty(email) ? null : email);
      EvernoteService.enqueueIntent(intent);
    } else {
      setupRunning = false;
      animateAlpha(submitLayout, .5f);
      // validatePassword displays error toast
    }
  }

  /**
   * State 1 is success and goes to openProfile. Any other value clears the running state and hides
   * progress so the user can submit again.
   */
  protected void updateSetupState(int state) {
    getAccount().getAccountInfo().setSetupInProgress(false);
    messageHandler.removeMessages(1);

    if (state == 1) /* success */ {
      openProfile();
    } else {
      setSubmitting(false);
      setSmoothProgressBarVisibility(false);
    }
  }

  /**
   * A missing status counts as 0, which means failure. A failure whose errorCodes include
   * preactivationCheck shows a failure toast but still completes setup and finishes the screen.
   */
  protected void handleSetupStatus2(Intent intent) {
    Bundle extras = intent.getExtras();
    LOG.debug("handleSetupStatus()");
    int status = extras.getInt("status", 0);
    getAccount().getAccountInfo().setSetupInProgress(false);
    messageHandler.removeMessages(1);

    if (status == 1) /* success */ {
      openProfile();

    } else {
      String[] errorCodes = intent.getStringArrayExtra("errorCodes");
      if (null != errorCodes) {
        for (String errCode : errorCodes) {
          if ("preactivationCheck".equals(errCode)) {
            ToastUtils.show(R.string.setup_user_fail, Toast.LENGTH_SHORT);
            completeSetup();
            return;
          }
        }
      }
      setSubmitting(false);
      setSmoothProgressBarVisibility(false);
    }
  }

  /**
   * Always completes setup. The profile screen starts only for an incomplete profile:
   * NewProfileActivity when the user is logged in and the discovery_homepage_visible config value
   * is true (false when unset), ProfileActivity otherwise.
   */
  protected void openProfile() {
    completeSetup();
    if (!getAccount().getAccountInfo().hasCompletedProfile()) {
      Intent profileIntent = new Intent(this, ProfileManager.isLoggedInUser() && ConfigManager.getInstance().getValue("discovery_homepage_visible", Boolean.FALSE).booleanValue()
          ? NewProfileActivity.class
          : ProfileActivity.class);
      profileIntent.putExtra("EXTRA_GA_TRACKER_CATEGORY", gaTrackerCategory);
      startActivity(profileIntent);
    }
  }
}
