/*
 * Registers the REGISTRATION_VISUAL_CLEANUP experiment with groups A_Control and B_VisualCleanup
 * and A_Control as the default. Devices are enrolled according to
 * RegAllocationTimeoutTest.isExperimentsGroup. getGroupName exposes the group name, while
 * showVisualChange answers without reading the group.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

public class RegVisualCleanupTest extends BaseExperimentTest<RegVisualCleanupTest.RegVisualCleanupGroup> {

    public RegVisualCleanupTest() {
        super(GtmExperiment.REGISTRATION_VISUAL_CLEANUP, RegVisualCleanupGroup.class);
    }

    public static String getGroupName() {
        return TestGroups.getEnabledGroupOrDefault(GtmExperiment.REGISTRATION_VISUAL_CLEANUP).getGroupName();
    }

    public static boolean showVisualChange() {
        // Returns true regardless of assignment, and RegImagesTest reads this value as part of its
        // enrollment check.
        return true;
    }

    @Override
    public RegVisualCleanupGroup getDefaultGroup() {
        return RegVisualCleanupGroup.A_CONTROL;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        // As written, isExperimentsGroup returns true, so every device is enrolled.
        return RegAllocationTimeoutTest.isExperimentsGroup();
    }

    public enum RegVisualCleanupGroup implements TestGroup {
        A_CONTROL("A_Control"),
        B_VISUAL_CLEANUP("B_VisualCleanup");

        private String mGroupName;

        RegVisualCleanupGroup(String groupName) {
            mGroupName = groupName;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }
}
