/*
 * On a background thread, wipes the debug preference store for the handler's activity, then asks a
 * new DebugConfig to clear the current account's data.
 */
package com.evernote.ui;

import com.evernote.util.DebugConfig;

class AccountDataClearThread
  extends Thread
{
  final PreferenceClickHandler handler;
  
  AccountDataClearThread(PreferenceClickHandler paramPreferenceClickHandler)
  {
    handler = paramPreferenceClickHandler;
  }
  
  @Override
  public void run()
  {
    DebugConfig.getPreferences(handler.activity).edit().clear().apply();
    DebugConfig localDebugConfig = new DebugConfig();
    EnPreferenceActivity activity = handler.activity;
    localDebugConfig.clearAccountData(activity, activity.getAccount().getAccountInfo(), true);
  }
}
