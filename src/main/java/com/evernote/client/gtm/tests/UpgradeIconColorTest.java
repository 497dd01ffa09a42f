package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

public class UpgradeIconColorTest extends BaseExperimentTest<UpgradeIconColorTest.UpgradeIconColorGroup> {

    public UpgradeIconColorTest() {
        super(GtmExperiment.UPGRADE_ICON_COLOR, UpgradeIconColorGroup.class);
    }

    private static UpgradeIconColorGroup getEnabledGroup() {
        return (UpgradeIconColorGroup) TestGroups.getEnabledGroupOrDefault(GtmExperiment.UPGRADE_ICON_COLOR);
    }

    @Override
    public UpgradeIconColorGroup getDefaultGroup() {
        return UpgradeIconColorGroup.A_CONTROL;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }

    public enum UpgradeIconColorGroup implements TestGroup {
        A_CONTROL("A_Control"),
        B_COLOR("B_Color");

        private String mGroupName;

        UpgradeIconColorGroup(String groupName) {
            mGroupName = groupName;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }
}
