/*
 * Static helpers that write a release type and a visibility tracker straight into fields of a
 * given AppServices instance.
 */
package com.evernote.util;

import activity.ActivityHost;
import logger.ReleaseType;

public final class ReleaseTypeInjector {

  public static void injectReleaseType(AppServices appServices, ReleaseType releaseType) {
    appServices.mReleaseType = releaseType;
  }

  public static void injectVisibilityTracker(AppServices appServices, ActivityHost activityHost) {
    appServices.mVisibilityTracker = activityHost;
  }
}
