/*
 * When started, it throws an uncaught RuntimeException on its own thread, which sets off the
 * process's crash handling.
 */
package com.evernote.ui;

class CrashReportThread
  extends Thread
{
  final PreferenceClickHandler handler;
  
  CrashReportThread(PreferenceClickHandler paramPreferenceClickHandler)
  {
    handler = paramPreferenceClickHandler;
  }
  
  @Override
  public void run()
  {
    throw new RuntimeException("Crashing and Reporting From QA Screen");
  }
}
