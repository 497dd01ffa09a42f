/*
 * Defines the app-rater experiment's two groups and its hooks for the base test class: every
 * device is included, NOT_ELIGIBLE is the fallback group, and clearing the test state resets
 * stored message dismiss times.
 */
package com.evernote.client.gtm.tests;

import com.evernote.Evernote;
import com.evernote.client.gtm.GtmExperiment;
import com.evernote.messages.MessageManager;

import logging2.TagLogger;

public class AppRaterTest extends BaseExperimentTest<AppRaterTest.AppRaterGroup> {
    protected static final TagLogger LOGGER = TagLogger.forTag(AppRaterTest.class.getSimpleName());
    private static final boolean DEBUG = !Evernote.isRestrictedBuild();

    public AppRaterTest() {
        super(GtmExperiment.APP_RATER_TEST, AppRaterGroup.class);
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }

    @Override
    public AppRaterGroup getDefaultGroup() {
        return AppRaterGroup.NOT_ELIGIBLE;
    }

    @Override
    public boolean clearTestState() {
        // Resets dismiss times through the message manager with the flags true and false, then
        // returns true to report that state was cleared.
        MessageManager.getInstance2().resetDismissTimes(true, false);
        return true;
    }

    public enum AppRaterGroup implements TestGroup  {
        NOT_ELIGIBLE("A_off"),
        ELIGIBLE("B_on");

        public String mGroupName;

        AppRaterGroup(String test) {
            mGroupName = test;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }
}
