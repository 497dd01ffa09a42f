/*
 * Feature switches, each tied to a GtmExperiment with a default value and the value that counts as
 * on. isEnabled checks the experiment's split-test value against that on value, or the default
 * when no value is set. It reports an access to the split test manager when the answer differs
 * from the default, except for Firebase tests.
 */
package com.evernote.client.gtm;

import com.evernote.client.gtm.tests.RteSyncTest;
import logging2.TagLogger;

public class FeatureFlags {

  public enum FeatureFlag {

    CUSTOM_FONTS(GtmExperiment.FEATURE_CUSTOM_FONTS, "true"),
    COMMON_EDITOR(GtmExperiment.FEATURE_CE, "true"),
    APP_INDEXING(GtmExperiment.FEATURE_APP_INDEX, "true"),
    DYNAMIC_FOREGROUND_SYNC(GtmExperiment.DYNAMIC_FOREGROUND_SYNC_ENABLED, "true"),
    TEALIUM_ENABLED(GtmExperiment.TEALIUM_ENABLED, "true"),
    RTE_SYNC_V2(GtmExperiment.RTE_SYNC_V2, "false",
        RteSyncTest.RteSyncGroup.B_RTESYNC_2.getGroupName(), true),
    PLUS_TIER(GtmExperiment.PLUS_ENABLED, "false")
    ;

    protected GtmExperiment mId;
    protected String mDefault;
    protected String mEnabledValue;
    protected boolean mIsFirebaseTest;

    FeatureFlag(GtmExperiment id, String defaultValue) {
      this(id, defaultValue, "true", false);
    }

    FeatureFlag(GtmExperiment id, String defaultValue, String enabledValue, boolean isFirebaseTest) {
      mId = id;
      mDefault = defaultValue;
      mEnabledValue = enabledValue;
      mIsFirebaseTest = isFirebaseTest;
    }

    public void disable() {
      // Enum constants are shared, so this changes the default for every later isEnabled call in
      // the process.
      mDefault = "false";
    }

    public String getDefault() {
      return mDefault;
    }

    public GtmExperiment getId() {
      return mId;
    }

    public boolean isEnabled() {
      boolean enabled = TestGroups.isGroupValueMatch(mId, mEnabledValue, getDefault(), false);

      log.debug("isEnabled(): " + mId + "/" + enabled);

      // The comparison is textual: if CUSTOM_FONTS resolves to false, "false" differs from the
      // default "true", so the access is tracked.
      if (!mIsFirebaseTest && !Boolean.toString(enabled).equals(getDefault())) {
        SplitTestManager.getSplitTest().trackEntryAccess(mId);
      }

      return enabled;
    }
  }

  protected static final TagLogger log = TagLogger.forTag(FeatureFlags.class.getSimpleName());

}
