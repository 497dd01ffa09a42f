package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

public class TiersNoPlusTest extends BaseExperimentTest<TiersNoPlusTest.TiersNoPlusGroup> {

    public TiersNoPlusTest() {
        super(GtmExperiment.TIERS_NO_PLUS, TiersNoPlusGroup.class);
    }

    private static TiersNoPlusGroup getEnabledGroup() {
        return (TiersNoPlusGroup) TestGroups.getEnabledGroupOrDefault(GtmExperiment.TIERS_NO_PLUS);
    }

    /**
     * True when the tier screens leave out the Plus tier.
     */
    public static boolean disablePlusTier() {
        return TiersNoPlusGroup.B_NO_PLUS.equals(getEnabledGroup());
    }

    @Override
    public TiersNoPlusGroup getDefaultGroup() {
        return TiersNoPlusGroup.A_CONTROL;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }

    public enum TiersNoPlusGroup implements TestGroup {
        A_CONTROL("A_Control"),
        B_NO_PLUS("B_NoPlus");

        private String mGroupName;

        TiersNoPlusGroup(String groupName) {
            mGroupName = groupName;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }
}
