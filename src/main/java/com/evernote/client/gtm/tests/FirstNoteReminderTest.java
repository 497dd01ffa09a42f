/*
 * Runs the first-note reminder experiment: all devices join, CONTROL is the default, and
 * showMessage reports whether the enabled group is SHOW_REMINDERS. It also overrides
 * sendAnalyticsEventOnlyOnce to return true, which none of the other tests here do.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

public class FirstNoteReminderTest extends BaseExperimentTest<FirstNoteReminderTest.FirstNoteReminderGroup> {
    public FirstNoteReminderTest() {
        super(GtmExperiment.FIRST_NOTE_REMINDER_EXPERIMENT,FirstNoteReminderGroup.class);
    }

    @Override
    public FirstNoteReminderGroup getDefaultGroup() {
        return FirstNoteReminderGroup.CONTROL;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }

    @Override
    public boolean sendAnalyticsEventOnlyOnce() {
        return true;
    }

    public static boolean showMessage() {
        // Compares by identity, which is valid for enum constants; any other group, including the
        // default CONTROL, gives false.
        return TestGroups.getEnabledGroupOrDefault(GtmExperiment.FIRST_NOTE_REMINDER_EXPERIMENT) == FirstNoteReminderGroup.SHOW_REMINDERS;
    }

    public enum FirstNoteReminderGroup implements TestGroup {
        CONTROL("A_Control"),
        SHOW_REMINDERS("B_Reminders");

        private String mGroupName;

        FirstNoteReminderGroup(String name) {
            mGroupName = name;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }
}
