package com.evernote.util.crash;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.PreferenceStore;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SystemUtils;

import java.util.concurrent.TimeUnit;

import app.diagnostics2.BreadcrumbWriter;
import app.component.ComponentFinder;
import app.guard.Guard;
import logging2.TagLogger;
import app.injection.LogManagerProvider;

/**
 * Silently consumes exceptions that originate from known ignored packages.
 * All other exceptions bubble up to the parent handler, unless the app is not visible
 * and has crashed very recently, in which case the process is killed.
 */
public class IgnoredCrashHandler implements Thread.UncaughtExceptionHandler {
  protected static final TagLogger log = TagLogger.forClass(IgnoredCrashHandler.class);

  /**
   * Packages whose exceptions are ignored.
   */
  private enum IgnoredPackage {
    FACEBOOK("com.facebook", "Facebook"),
    DEBUG_PACKAGE(Guard.class.getPackage().getName(), "Package for testing");

    final String[] mPackageNames;
    final String mTag;

    IgnoredPackage(String packageName, String tag) {
      mPackageNames = new String[]{packageName};
      mTag = tag;
    }

    boolean containsClass(String cls) {
      if (cls == null) {
        return false;
      }
      for (String packageName : mPackageNames) {
        if (cls.startsWith(packageName)) {
          return true;
        }
      }
      return false;
    }

    String getTag() {
      return mTag;
    }
  }

  private static final String[] internalPackagePrefixes = {
      "com.evernote",
      "com.astuetz",
      "com.commonsware",
      "com.mobeta.android.dslv",
      "viewpagerindicator",
      "org.tagsoup"
  };

  private final Thread.UncaughtExceptionHandler parentHandler;

  public IgnoredCrashHandler(@NonNull Thread.UncaughtExceptionHandler parent) {
    parentHandler = parent;
  }

  /**
   * Decides whether an uncaught exception can be silently consumed.
   *
   * @param ex The exception
   *
   * @return true if the exception should be silently consumed, false to be reported as a crash
   */
  protected static boolean shouldIgnoreCrash(Throwable ex) {
    if (AppHelper.isOnMainThread()) {
      // Don't silently swallow a crash that happens on the main thread.
      log.warn("Allowing Exception " + ex + " since crashes that happen on the main thread will hang the app if ignored.");
      return false;
    }
    final StackTraceElement[] stackTrace = ex.getStackTrace();

    // For each stack frame, internal packages take precedence over the ignored packages.
    if (stackTrace != null) {
      for (StackTraceElement element : stackTrace) {
        final String cls = element.getClassName();
        if (isFromInternalPackage(cls)) {
          return false;
        } else if (isFromIgnoredPackage(cls)) {
          return true;
        }
      }
    }

    if (ex.getCause() != null) {
      return shouldIgnoreCrash(ex.getCause());
    }
    return false;
  }

  private static boolean isFromIgnoredPackage(String cls) {
    for (IgnoredPackage packageName : IgnoredPackage.values()) {
      if (packageName.containsClass(cls)) {
        log.debug("Ignore exception since it's from " + packageName.getTag());
        return true;
      }
    }
    return false;
  }

  private static boolean isFromInternalPackage(String cls) {
    for (String packageName : internalPackagePrefixes) {
      if (cls != null && cls.startsWith(packageName)) {
        log.debug("Allow exception since it's from an internal package " + packageName);
        return true;
      }
    }
    return false;
  }

  /**
   * @return period in milliseconds within which a repeated background crash is throttled
   */
  private long getThrottleWindowMillis() {
    return ServiceLocator.features().isShortCrashThrottleEnabled()
        ? TimeUnit.SECONDS.toMillis(30)
        : TimeUnit.MINUTES.toMillis(3);
  }

  protected static void recordCrashTime() {
    PreferenceStore.writeLong("LAST_CRASH_TIME", System.currentTimeMillis());
  }

  protected static void trackCrashType(Throwable ex) {
    Tracker.trackEvent("internal_android_exception", "Evernote", "CrashHandler", 0L);

    if (ex instanceof NullPointerException) {
      Tracker.trackEvent("internal_android_exception", "Evernote", "NullPointerException", 0L);
    } else if (ex instanceof IndexOutOfBoundsException) {
      Tracker.trackEvent("internal_android_exception", "Evernote", "IndexOutOfBoundsException", 0L);
    } else if (ex instanceof SecurityException) {
      Tracker.trackEvent("internal_android_exception", "Evernote", "SecurityException", 0L);
    } else if (ex instanceof IllegalStateException) {
      Tracker.trackEvent("internal_android_exception", "Evernote", "IllegalStateException", 0L);
    } else {
      Tracker.trackEvent("internal_android_exception", "Evernote", "OtherException", 0L);
    }
  }

  /**
   * Reports and consumes ignorable exceptions. Otherwise records the crash time and either kills
   * the process (app not visible and crashed recently) or tracks the crash and notifies the
   * parent handler.
   *
   * @param ex class extending {@link Throwable} that indicates the thread died
   */
  @Override
  public void uncaughtException(Thread thread, Throwable ex) {
    boolean shouldIgnore = shouldIgnoreCrash(ex);

    log.wtf("Uncaught exception -- checking if we can ignore it: " + shouldIgnore, ex);
    if (shouldIgnore) {
      SystemUtils.reportException(ex);
      return;
    } else {
      recordCrashTime();
    }

    if (!ServiceLocator.visibility().isActive() && Evernote.isCrashedWithin(getThrottleWindowMillis())) {
      try {
        log.wtf("Application is not visible and has crashed very recently. Throttle crash reporting.");
        ComponentFinder.INSTANCE.getFromContext(Evernote.getAppContext(), LogManagerProvider.class)
            .getLogManager().shutdown2();

        return;
      } finally {
        // kill the app without notifying the parent handler
        ServiceLocator.evernoteProcess().terminate();
      }
    }

    trackCrashType(ex);

    log.wtf("Can't ignore, Notifying parent exception handler");
    BreadcrumbWriter.flushSync();
    parentHandler.uncaughtException(thread, ex);
  }
}
