/*
 * Base activity that supplies the current account through an account provider plugin and keeps the
 * status bar white. Start and stop are reported to the tracker only when the privacy policy check
 * passes, while the usage session records the account every time. Each launch through the
 * overridden start methods gets the account id attached to its intent by the plugin, and new
 * intents go to the plugin before the default handling. mbIsExited becomes true in onDestroy, so
 * hosts can tell the activity has been destroyed.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.permission.PermissionManager;
import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.ActionBarUtils;
import com.evernote.util.UsageSessionTracker;
import com.obnevio.privacy.PrivacyPolicy;
import logging2.TagLogger;

public class ENActivity extends AppCompatActivity implements
    AppAccountProviderPlugin.AccountAwareHost, ActivityHost {

  protected static final TagLogger LOGGER = TagLogger.forClass(ENActivity.class);

  /**
   * Set only in onDestroy and reported by isExited.
   */
  protected boolean mbIsExited = false;

  private final AppAccountProviderPlugin<ENActivity> mAccountProviderPlugin = new AppAccountProviderPlugin<>(
      this);

  private void setStatusBarWhite() {
    ActionBarUtils.setStatusBarColor(this, getResources().getColor(R.color.white));
  }

  @NonNull
  @Override
  public Account2 getAccount() {
    return mAccountProviderPlugin.getAccount2();
  }


  @Override
  public void onActiveAccountChanged(@NonNull final Account2 account) {

  }

  @Override
  public boolean isExited() {
    return mbIsExited;
  }

  @Override
  public Activity self() {
    return this;
  }

  @Override
  public void onBackPressed() {
    // A back press after state has been saved can make the fragment manager throw
    // IllegalStateException; it is logged and dropped so the activity keeps running.
    try {
      super.onBackPressed();
    } catch (IllegalStateException e) {
      LOGGER.debug("onBackPressed: IllegalStateException ignored: " + e.getMessage());
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStatusBarWhite();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    mbIsExited = true;
  }

  @Override
  @CallSuper
  protected void onNewIntent(final Intent intent) {
    // The plugin sees the new intent before the default handling, so its account is updated before
    // the superclass runs.
    mAccountProviderPlugin.onNewIntent(intent);
    super.onNewIntent(intent);
  }

  @Override
  public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
      @NonNull final int[] grantResults) {
    // Results go to the shared permission manager first, then to the default handling.
    PermissionManager.get().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Tracking happens only when the privacy policy is current; the usage session below records
    // the account either way.
    if (PrivacyPolicy.isPrivacyUpToDate()) {
      Tracker.trackActivityStart(this);
    }
    UsageSessionTracker.getInstance().recordLoginActivity(getAccount());
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (PrivacyPolicy.isPrivacyUpToDate()) {
      Tracker.trackActivityStop(this);
    }
    UsageSessionTracker.getInstance().recordLoginActivity(getAccount());
  }

  public void setAccount(@NonNull Account2 account, final boolean save) {
    mAccountProviderPlugin.setAccount(account, save);
  }

  @Override
  public boolean isListeningToAccountChanges() {
    return true;
  }

  @Override
  public void startActivities(final Intent[] intents, final Bundle options) {
    // Each intent in the batch gets the account id before any of them is launched.
    for (final Intent intent : intents) {
      mAccountProviderPlugin.attachAccountId(intent);
    }

    super.startActivities(intents, options);
  }

  @Override
  @SuppressLint("RestrictedApi")
  public void startActivityForResult(final Intent intent, final int requestCode,
      @Nullable final Bundle options) {
    // The intent returned by attachAccountId is the one launched, so the started activity receives
    // the current account id.
    super.startActivityForResult(mAccountProviderPlugin.attachAccountId(intent), requestCode,
        options);
  }

  @Override
  public void startActivityFromChild(Activity child, Intent intent, int requestCode,
      Bundle options) {
    super.startActivityFromChild(child, mAccountProviderPlugin.attachAccountId(intent),
        requestCode, options);
  }

  @Override
  public boolean startActivityIfNeeded(final Intent intent, final int requestCode,
      final Bundle options) {
    return super
        .startActivityIfNeeded(mAccountProviderPlugin.attachAccountId(intent), requestCode,
            options);
  }
}
