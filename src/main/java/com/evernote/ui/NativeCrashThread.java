/*
 * When started, its only action is calling Guard.fail() on that new thread.
 */
package com.evernote.ui;

import app.guard.Guard;

class NativeCrashThread
  extends Thread
{
  final PreferenceClickHandler handler;
  
  NativeCrashThread(PreferenceClickHandler paramPreferenceClickHandler)
  {
    handler = paramPreferenceClickHandler;
  }
  
  @Override
  public void run()
  {
    Guard.fail();
  }
}
