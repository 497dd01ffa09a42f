/*
 * Holds no state and has only an empty public constructor.
 */
package com.evernote.android.arch.log;

public final class LogHelper {

  public LogHelper() {}

}
