/*
 * Decides whether a premium education reminder is shown, using the device's group in
 * PREMIUM_EDUCATION_REMINDER, with A_Control as the default. This experiment sits on top of the
 * post-conversion experiment: a device is enrolled only when that experiment shows premium
 * education.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

public class PremiumEducationReminderTest extends BaseExperimentTest<PremiumEducationReminderTest.PremiumEducationReminderGroup> {

    public static boolean showReminder() {
        // Returns true only for B_PREMIUM_EDUCATION_REMINDER, so a device on the A_CONTROL default
        // gets false.
        return TestGroups.getEnabledGroupOrDefault(GtmExperiment.PREMIUM_EDUCATION_REMINDER) == PremiumEducationReminderGroup.B_PREMIUM_EDUCATION_REMINDER;
    }

    public PremiumEducationReminderTest() {
        super(GtmExperiment.PREMIUM_EDUCATION_REMINDER, PremiumEducationReminderGroup.class);
    }

    @Override
    public PremiumEducationReminderGroup getDefaultGroup() {
        return PremiumEducationReminderGroup.A_CONTROL;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        // Chains the two experiments, so the reminder is tested only on devices that already get
        // true from PremiumEducationPostConversionTest.showPremiumEducation().
        return PremiumEducationPostConversionTest.showPremiumEducation();
    }

    public enum PremiumEducationReminderGroup implements TestGroup {
        A_CONTROL("A_Control"),
        B_PREMIUM_EDUCATION_REMINDER("B_PremiumEducationReminder");

        private final String mGroupName;

        PremiumEducationReminderGroup(String groupName) {
            mGroupName = groupName;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }
}
