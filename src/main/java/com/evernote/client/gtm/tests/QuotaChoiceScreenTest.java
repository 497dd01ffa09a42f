/*
 * Decides whether a quota choice screen is shown, using the device's group in QUOTA_CHOICE_SCREEN.
 * A_Control is the default group, and only accounts below premium are enrolled.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

public class QuotaChoiceScreenTest extends BaseExperimentTest<QuotaChoiceScreenTest.QuotaChoiceScreenGroup> {

    public static boolean showChoiceScreen() {
        // Returns true only for B_CHOICE_SCREEN, so a device on the A_CONTROL default gets false.
        return TestGroups.getEnabledGroupOrDefault(GtmExperiment.QUOTA_CHOICE_SCREEN) == QuotaChoiceScreenGroup.B_CHOICE_SCREEN;
    }

    public QuotaChoiceScreenTest() {
        super(GtmExperiment.QUOTA_CHOICE_SCREEN, QuotaChoiceScreenGroup.class);
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        // Premium and higher accounts are kept out, so only lower-tier accounts are split.
        return !isCurrentAccountPremiumOrBetter();
    }

    @Override
    public QuotaChoiceScreenGroup getDefaultGroup() {
        return QuotaChoiceScreenGroup.A_CONTROL;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    public enum QuotaChoiceScreenGroup implements TestGroup {
        A_CONTROL("A_Control"),
        B_CHOICE_SCREEN("B_ChoiceScreen");

        private String mGroupName;

        QuotaChoiceScreenGroup(String groupName) {
            mGroupName = groupName;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }
}
