/*
 * Turns two login/logout broadcast actions into callbacks on registered `LoginStateListener`s. A
 * logout first relaunches the currently visible activity and then notifies listeners. A login
 * result forwards its integer status. The listener collection is static and is read under the
 * class lock.
 */
package com.evernote.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collection;

/*
 * This broadcast receiver is responsible for notifying the UI of state changes for login/logout requests
 *
 */
public class LoginStateChangeReceiver extends BroadcastReceiver {

  private static final Collection<LoginStateListener> listeners = new ArrayList<>();

  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();
    // Intents without an action are ignored.
    if (action == null) {
      return;
    }

    if (action.equals("com.obnevio.scannable.action.LOGOUT_DONE.V2")) {
      onLogoutDone();
    } else if (action.equals("com.obnevio.scannable.action.LOGIN_RESULT")) {
      // A login result without a `status` extra is dropped, so the default of 0 never stands in
      // for a missing status.
      if (!intent.hasExtra("status")) {
        return;
      }
      int status = intent.getIntExtra("status", 0);
      onLoginResult(status);
    }
  }

  private void relaunchCurrentActivity() {
      final Activity activity = ServiceLocator.visibility().getActivity();
      if (activity != null) {
          final Intent intent = new Intent();
          // `CLEAR_TOP` with the current activity's own class brings an existing instance forward
          // and clears the activities above it; the extra marks the launch as coming from logout.
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          intent.setClass(activity, activity.getClass());
          intent.putExtra("OPENED_FROM_LOGOUT", true);
          activity.startActivity(intent);
      }
  }

  protected void onLoginResult(int status) {
    notifyLoginStatus(status);
  }

  protected void onLogoutDone() {
    // The relaunch is started before listeners are told about the logout.
    relaunchCurrentActivity();
    notifyLogout();
  }

  private static synchronized void notifyLoginStatus(int status) {
    // Iterating a copy means a listener that changes the collection during its callback cannot
    // break the loop.
    for (LoginStateListener listener : new ArrayList<>(listeners)) {
      listener.onLogin(status);
    }
  }

  private static synchronized void notifyLogout() {
    for (LoginStateListener listener : new ArrayList<>(listeners)) {
      listener.onLogout();
    }
  }

  public interface LoginStateListener {
    void onLogin(int status);
    void onLogout();
  }
}
