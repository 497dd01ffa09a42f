/*
 * Decides whether to show a note choice screen, using the device's group in the NOTE_CHOICE_SCREEN
 * experiment. A_Control is the default group, and only accounts below premium are enrolled.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

public class NoteChoiceScreenTest extends BaseExperimentTest<NoteChoiceScreenTest.NoteChoiceScreenGroup> {

    public static boolean showChoiceScreen() {
        // Returns true only for B_CHOICE_SCREEN, so a device on the A_CONTROL default gets false.
        return TestGroups.getEnabledGroupOrDefault(GtmExperiment.NOTE_CHOICE_SCREEN) == NoteChoiceScreenGroup.B_CHOICE_SCREEN;
    }

    public NoteChoiceScreenTest() {
        super(GtmExperiment.NOTE_CHOICE_SCREEN, NoteChoiceScreenGroup.class);
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        // Premium and higher accounts are kept out, so the experiment splits only lower-tier
        // accounts.
        return !isCurrentAccountPremiumOrBetter();
    }

    @Override
    public NoteChoiceScreenGroup getDefaultGroup() {
        return NoteChoiceScreenGroup.A_CONTROL;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    public enum NoteChoiceScreenGroup implements TestGroup {
        A_CONTROL("A_Control"),
        B_CHOICE_SCREEN("B_ChoiceScreen");

        private String mGroupName;

        NoteChoiceScreenGroup(String groupName) {
            mGroupName = groupName;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }
}
