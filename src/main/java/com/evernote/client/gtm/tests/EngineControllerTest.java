/*
 * Decides from the ENGINE_CONTROLLER experiment whether engines may initialize: any group other
 * than CONTROL allows it. The lookup goes through TestGroups.getTestGroup with false and maps a
 * null result to CONTROL, so a device without a group keeps engines off. Every device is included
 * and nothing is cleared.
 */
package com.evernote.client.gtm.tests;

import com.evernote.Evernote;
import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

import logging2.TagLogger;

public class EngineControllerTest extends BaseExperimentTest<EngineControllerTest.EngineControllerGroup> {
    protected static final TagLogger LOGGER = TagLogger.forTag(EngineControllerTest.class.getSimpleName());
    /**
     * Debug logging is on only when Evernote.isRestrictedBuild() is false.
     */
    private static final boolean DEBUG = !Evernote.isRestrictedBuild();

    public EngineControllerTest() {
        super(GtmExperiment.ENGINE_CONTROLLER, EngineControllerGroup.class);
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }

    @Override
    public EngineControllerGroup getDefaultGroup() {
        return EngineControllerGroup.CONTROL;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    /**
     * With only two groups, true means LOAD_AND_SHOW; a null lookup becomes CONTROL and so gives
     * false.
     */
    public static boolean enginesAllowedToInitialize() {
        return !getEnabledEngineTestGroup().equals(EngineControllerGroup.CONTROL);
    }

    private static EngineControllerGroup getEnabledEngineTestGroup() {
        EngineControllerGroup enabledGroup = (EngineControllerGroup) TestGroups.getTestGroup(GtmExperiment.ENGINE_CONTROLLER, false);

        // Replacing null with CONTROL means enginesAllowedToInitialize never calls equals on null.
        if(enabledGroup == null) {
            if (DEBUG) {
                LOGGER.warn("getEnabledTestGroup - getEnabledTestGroup returned null; returning CONTROL");
            }
            return EngineControllerGroup.CONTROL;
        } else {
            if (DEBUG) {
                LOGGER.debug("getEnabledTestGroup - enabled group name = " + enabledGroup.name());
            }
            return enabledGroup;
        }
    }

    public enum EngineControllerGroup implements TestGroup {
        CONTROL ("A_control"),
        LOAD_AND_SHOW ("C_loadedShow");


        public String mGroupName;

        EngineControllerGroup(String test) {
            mGroupName = test;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }
}
