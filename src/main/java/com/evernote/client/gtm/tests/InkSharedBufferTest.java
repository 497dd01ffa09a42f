/*
 * Decides whether the ink shared buffer is on. Internal and beta builds always turn it on. Other
 * builds use the device's group in the INK_SHARED_BUFFER_ENABLED experiment, where OFF is the
 * fallback group, every device is eligible and no test state is cleared.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;
import com.evernote.util.ServiceLocator;

public class InkSharedBufferTest extends BaseExperimentTest<InkSharedBufferTest.InkSharedBufferGroup> {

    public InkSharedBufferTest() {
        super(GtmExperiment.INK_SHARED_BUFFER_ENABLED, InkSharedBufferGroup.class);
    }

    private static OfflineNotebooksTest.OfflineNotebooksGroup getEnabledGroup() {
        return (OfflineNotebooksTest.OfflineNotebooksGroup) TestGroups.getEnabledGroupOrDefault(GtmExperiment.INK_SHARED_BUFFER_ENABLED);
    }

    /**
     * The build check runs first, so internal and beta builds never consult the experiment.
     * Otherwise the result is true only when the enabled-or-default group is ON, so a device on
     * the OFF default gets false.
     */
    public static boolean isEnabled() {
        if (ServiceLocator.features().isInternalBuild() || ServiceLocator.features().isBetaBuild()) {
            LOGGER.debug("internal or beta build, shared buffer is on");
            return true;
        }

        return TestGroups.getEnabledGroupOrDefault(GtmExperiment.INK_SHARED_BUFFER_ENABLED) == InkSharedBufferGroup.ON;
    }

    @Override
    public InkSharedBufferGroup getDefaultGroup() {
        return InkSharedBufferGroup.OFF;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    public enum InkSharedBufferGroup implements TestGroup {
        ON("on"),
        OFF("off");

        /**
         * This public, mutable name is the string each constant reports as its group name, for
         * example "on" for ON.
         */
        public String mGroupName;

        InkSharedBufferGroup(String groupName) {
            this.mGroupName = groupName;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }
}
