/*
 * Error callback for an Rx stream that only logs the throwable at error level; it never rethrows,
 * so the error stops here.
 */
package com.evernote.ui;

import io.reactivex.functions.Consumer;

class ErrorLogConsumer
  implements Consumer<Throwable>
{
  final PreferenceClickHandler handler;
  
  ErrorLogConsumer(PreferenceClickHandler paramPreferenceClickHandler)
  {
    handler = paramPreferenceClickHandler;
  }
  
  @Override
  public void accept(Throwable paramThrowable)
    throws Exception
  {
    TestPreferenceActivity.LOGGER.error("ERROROROROROR", paramThrowable);
  }
}
