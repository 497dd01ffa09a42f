package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

public class TiersDeviceFeatureHighlightTest extends BaseExperimentTest<TiersDeviceFeatureHighlightTest.TiersDeviceFeatureHighlightGroup> {

    public TiersDeviceFeatureHighlightTest() {
        super(GtmExperiment.TIERS_DEVICE_FEATURE_HIGHLIGHT, TiersDeviceFeatureHighlightGroup.class);
    }

    private static TiersDeviceFeatureHighlightGroup getEnabledGroup() {
        return (TiersDeviceFeatureHighlightGroup) TestGroups.getEnabledGroupOrDefault(GtmExperiment.TIERS_DEVICE_FEATURE_HIGHLIGHT);
    }

    /**
     * True when the tier screen highlights the device-count feature when no other feature is.
     */
    public static boolean showDeviceFeatureHighlight() {
        return TiersDeviceFeatureHighlightGroup.B_HIGHLIGHT.equals(getEnabledGroup());
    }

    @Override
    public TiersDeviceFeatureHighlightGroup getDefaultGroup() {
        return TiersDeviceFeatureHighlightGroup.A_CONTROL;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }

    public enum TiersDeviceFeatureHighlightGroup implements TestGroup {
        A_CONTROL("A_Control"),
        B_HIGHLIGHT("B_Highlight");

        private String mGroupName;

        TiersDeviceFeatureHighlightGroup(String groupName) {
            mGroupName = groupName;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }
}
