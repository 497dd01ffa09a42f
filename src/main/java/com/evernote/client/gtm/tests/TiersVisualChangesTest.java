package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

public class TiersVisualChangesTest extends BaseExperimentTest<TiersVisualChangesTest.TiersVisualChangesGroup> {

    public TiersVisualChangesTest() {
        super(GtmExperiment.TIERS_VISUAL_CHANGES, TiersVisualChangesGroup.class);
    }

    private static TiersVisualChangesGroup getEnabledGroup() {
        return (TiersVisualChangesGroup) TestGroups.getEnabledGroupOrDefault(GtmExperiment.TIERS_VISUAL_CHANGES);
    }

    /**
     * True for the cleaned-up upsell screens.
     */
    public static boolean showUpsellsClean() {
        return TiersVisualChangesGroup.B_UPSELLS_CLEAN.equals(getEnabledGroup());
    }

    /**
     * True for the upsell screens without the feature tracks.
     */
    public static boolean showUpsellsNoTracks() {
        return TiersVisualChangesGroup.C_UPSELLS_NO_TRACKS.equals(getEnabledGroup());
    }

    @Override
    public TiersVisualChangesGroup getDefaultGroup() {
        return TiersVisualChangesGroup.A_CONTROL;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }

    public enum TiersVisualChangesGroup implements TestGroup {
        A_CONTROL("A_Control"),
        B_UPSELLS_CLEAN("B_UpsellsClean"),
        C_UPSELLS_NO_TRACKS("C_UpsellsNoTracks");

        private String mGroupName;

        TiersVisualChangesGroup(String groupName) {
            mGroupName = groupName;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }
}
