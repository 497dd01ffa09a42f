package com.evernote.util;

import activity.ActivityHost;
import logger.ReleaseType;
import sh.b_2;

/**
 * Static setters that write straight into the given AppServices fields and do nothing else.
 */
public final class ReleaseTypeInjector implements b_2<AppServices> {

  public static void injectReleaseType(AppServices appServices, ReleaseType releaseType) {
    appServices.mReleaseType = releaseType;
  }

  public static void injectVisibilityTracker(AppServices appServices, ActivityHost activityHost) {
    appServices.mVisibilityTracker = activityHost;
  }
}
