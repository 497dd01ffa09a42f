/*
 * Gives callers an activity, whether it has exited, and a way to start activities.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;

public interface ActivityHost {
  Activity self();
  boolean isExited();
  void startActivity(Intent action);
}
