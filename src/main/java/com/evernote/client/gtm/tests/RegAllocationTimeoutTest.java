/*
 * Assigns the registration allocation timeout group with a local random draw instead of the
 * default assignment. A non-empty override wins. Otherwise a group is drawn once, saved in
 * PrefKeys.registrationAllocationGroup and reused on later calls, until clearTestState erases it.
 * Other registration experiments use isExperimentsGroup as their enrollment check.
 */
package com.evernote.client.gtm.tests;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.PrefKeys;
import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

import java.util.Random;

public class RegAllocationTimeoutTest extends BaseExperimentTest<RegAllocationTimeoutTest.RegAllocationTimeoutGroup> {

    public RegAllocationTimeoutTest() {
        super(GtmExperiment.REGISTRATION_ALLOCATION_TIMEOUT, RegAllocationTimeoutGroup.class);
    }

    public static RegAllocationTimeoutExperiment.RegAllocationTimeoutGroup getEnabledGroup() {
        return (RegAllocationTimeoutExperiment.RegAllocationTimeoutGroup) TestGroups.getEnabledGroupOrDefault(GtmExperiment.REGISTRATION_ALLOCATION_TIMEOUT);
    }

    @Override
    public boolean clearTestState() {
        // Removing the saved name makes the next getEnabledTestGroup call draw a new group.
        PrefKeys.registrationAllocationGroup.clear();
        return true;
    }
    @Override
    public RegAllocationTimeoutGroup getDefaultGroup() {
        return RegAllocationTimeoutGroup.A_CONTROL;
    }

    @Nullable
    @Override
    public RegAllocationTimeoutGroup getEnabledTestGroup(boolean useOverride) {
        // When useOverride is true and the name is non-empty, the override skips both the saved
        // preference and the draw, and it is not persisted.
        if (useOverride) {
            String groupName = getOverrideGroup();
            if (!TextUtils.isEmpty(groupName)) {
                LOGGER.debug("getEnabledTestGroup - using an overridden test group");
                return groupNameToGroup(groupName);
            }
        }

        RegAllocationTimeoutGroup group;
        PrefKeys.StringPref prefValue = PrefKeys.registrationAllocationGroup;
        if (prefValue.getValue().isEmpty()) {
            // The draw gives 1 to 100. Values 1-5 (5%) go to A_CONTROL, 6-10 (5%) go to
            // B_TIMEOUT_ONLY, and 11-100 (90%) go to C_EXPERIMENTS. For example, a draw of 7 lands
            // in B_TIMEOUT_ONLY.
            int rand = new Random().nextInt(100) + 1;
            if (rand <= 5) {
                group = RegAllocationTimeoutGroup.A_CONTROL;
            } else if (rand <= 10) {
                group = RegAllocationTimeoutGroup.B_TIMEOUT_ONLY;
            } else {
                group = RegAllocationTimeoutGroup.C_EXPERIMENTS;
            }
            // Saving the name keeps later calls on the same group until it is cleared.
            prefValue.setValue(group.getGroupName());
        } else {
            group = groupNameToGroup(prefValue.getValue());
        }
        return group;
    }

    public static boolean isControlGroup() {
        return true;
    }

    /**
     * Returns true without reading the group, so the experiments that use it as their enrollment
     * check enroll every device.
     */
    static boolean isExperimentsGroup() {
        return true;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }

    public enum RegAllocationTimeoutGroup implements TestGroup {
        A_CONTROL("A_Control"),
        B_TIMEOUT_ONLY("B_TimeoutOnly"),
        C_EXPERIMENTS("C_Experiments");

        private String mGroupName;

        RegAllocationTimeoutGroup(String groupName) {
            mGroupName = groupName;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }
}
