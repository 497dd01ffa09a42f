package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

public class UpgradeInTopDrawerTest extends BaseExperimentTest<UpgradeInTopDrawerTest.UpgradeInTopDrawerGroup> {

    public UpgradeInTopDrawerTest() {
        super(GtmExperiment.UPGRADE_IN_TOP_DRAWER, UpgradeInTopDrawerGroup.class);
    }

    private static UpgradeInTopDrawerGroup getEnabledGroup() {
        return (UpgradeInTopDrawerGroup) TestGroups.getEnabledGroupOrDefault(GtmExperiment.UPGRADE_IN_TOP_DRAWER);
    }

    @Override
    public UpgradeInTopDrawerGroup getDefaultGroup() {
        return UpgradeInTopDrawerGroup.A_CONTROL;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }

    public enum UpgradeInTopDrawerGroup implements TestGroup {
        A_CONTROL("A_Control"),
        B_TOP_DRAWER("B_TopDrawer");

        private String mGroupName;

        UpgradeInTopDrawerGroup(String groupName) {
            mGroupName = groupName;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }
}
