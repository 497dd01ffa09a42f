/*
 * Fills CrashDialogHandler's package-private prefCleaner and cleanupTask fields after
 * construction; its uncaughtException calls into both.
 */
package com.evernote.util.crash;

import com.evernote.preferences.SharedPrefsCleaner;

import app.injection.LogController;

public final class CrashHandlerInjector {

  public static void injectPrefCleaner(CrashDialogHandler handler, SharedPrefsCleaner prefCleaner) {
    handler.prefCleaner = prefCleaner;
  }

  public static void injectCleanupTask(CrashDialogHandler handler, LogController cleanupTask) {
    handler.cleanupTask = cleanupTask;
  }

}
