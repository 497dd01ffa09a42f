/*
 * Base activity that hooks a PinLockHandler into the lifecycle when isPinLockable returns true,
 * and otherwise clears any grace period when the activity starts. It tracks whether the activity
 * is started and records the time the app was last active on every stop. Its activity launches
 * show a toast instead of throwing when starting the activity fails; the Unsafely variants skip
 * that wrapper.
 */
package com.evernote.ui.pinlock;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;
import com.evernote.R;

import com.evernote.ui.BetterActivity;
import com.evernote.util.ToastUtils;

import logging2.TagLogger;

public class LockableActivity extends BetterActivity {

  protected static final TagLogger LOGGER = TagLogger.forClass(LockableActivity.class);

  private PinLockHandler mPinLockHandler = new PinLockHandler();
  protected boolean mActivityIsStarted = false;

  public boolean isActivityStarted() {
    return mActivityIsStarted;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    LOGGER.debug("onActivityResult()");
    // The pin lock handler sees each result first. Only results it does not consume reach the
    // superclass.
    boolean consumed = mPinLockHandler != null && mPinLockHandler.onActivityResult(requestCode, resultCode, intent );
    if (!consumed) {
      super.onActivityResult(requestCode, resultCode, intent);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (isPinLockable()) {
      mPinLockHandler.onCreate(this);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (isPinLockable()) {
      mPinLockHandler.onDestroy(this);
    }
  }

  @Override
  protected void onPause() {
    // The keyboard is hidden before the superclass pauses.
    PinLockHandler.hideKeyboardOnPause(this);
    super.onPause();
  }

  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    return new Object();
  }

  @Override
  protected void onStart() {
    LOGGER.debug("onStart()");
    if (isPinLockable()) {
      // The pin lock handler runs before super.onStart and before the started flag is set.
      mPinLockHandler.onStart(this);
    } else {
      // An activity that cannot be locked drops any pending grace period when it starts.
      PinLockHelper.wipeGracePeriodIfExists();
    }

    mActivityIsStarted = true;

    super.onStart();
  }

  @Override
  protected void onStop() {
    if (isPinLockable()) {
      mPinLockHandler.onStop(this);
    }
    super.onStop();
    // The flag is cleared after super.onStop. The last-active time is refreshed on every stop,
    // whether or not the activity can be locked.
    mActivityIsStarted = false;

    PinLockHelper.refreshTimeAppLastActive(this);
  }

  @Override
  public void startActivity(Intent intent) {
    try {
      super.startActivity(intent);
    } catch (Exception e) {
      ToastUtils.show(R.string.error_no_app_to_open, Toast.LENGTH_LONG);
    }
  }

  @Override
  public void startActivityForResult(Intent intent, int requestCode) {
    try {
      super.startActivityForResult(intent, requestCode);
    } catch (Exception e) {
      ToastUtils.show(R.string.error_no_app_to_open, Toast.LENGTH_LONG);
    }
  }

  public void startActivityForResultUnsafely(Intent intent, int requestCode) {
    super.startActivityForResult(intent, requestCode);
  }

  public void startActivityUnsafely(Intent intent) {
    super.startActivity(intent);
  }

  protected boolean isPinLockable() {
    // Subclasses override this to opt out. It is checked separately in onCreate, onStart, onStop
    // and onDestroy.
    return true;
  }
}
