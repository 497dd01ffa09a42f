/*
 * Decides whether premium education appears after conversion, using the device's group in
 * PREMIUM_EDUCATION_POST_CONVERSION, with A_Control as the default and every device enrolled.
 * PremiumEducationReminderTest uses showPremiumEducation as its enrollment check, so changing this
 * result changes who enters the reminder experiment.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

public class PremiumEducationPostConversionTest extends BaseExperimentTest<PremiumEducationPostConversionTest.PremiumEducationPostConversionGroup> {

    public static boolean showPremiumEducation() {
        // Returns true only in B_PREMIUM_EDUCATION, so a device on the A_CONTROL default gets
        // false.
        return TestGroups.getEnabledGroupOrDefault(GtmExperiment.PREMIUM_EDUCATION_POST_CONVERSION) == PremiumEducationPostConversionGroup.B_PREMIUM_EDUCATION;
    }

    public PremiumEducationPostConversionTest() {
        super(GtmExperiment.PREMIUM_EDUCATION_POST_CONVERSION, PremiumEducationPostConversionGroup.class);
    }

    @Override
    public PremiumEducationPostConversionGroup getDefaultGroup() {
        return PremiumEducationPostConversionGroup.A_CONTROL;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }

    public enum PremiumEducationPostConversionGroup implements TestGroup {
        A_CONTROL("A_Control"),
        B_PREMIUM_EDUCATION("B_PremiumEducation");

        private final String mGroupName;

        PremiumEducationPostConversionGroup(String groupName) {
            mGroupName = groupName;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }
}
