/*
 * Defines the collect experiment, which includes every device and falls back to A_CONTROL. Each
 * group wraps the matching app.collect.CollectGroup, borrows its name and adds whether collect is
 * on. The static getCollectTestGroup is what the image-type and value-props tests call to decide
 * whether a device joins them.
 */
package com.evernote.client.gtm.tests;

import androidx.annotation.NonNull;

import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

public class CollectTest extends BaseExperimentTest<CollectTest.CollectGroup> {
    public CollectTest() {
        super(GtmExperiment.COLLECT_TEST, CollectGroup.class);
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }

    @Override
    public CollectGroup getDefaultGroup() {
        return CollectGroup.A_CONTROL;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    @NonNull
    public static CollectGroup getCollectTestGroup() {
        return (CollectGroup) TestGroups.getEnabledGroupOrDefault(GtmExperiment.COLLECT_TEST);
    }

    /**
     * Has the same simple name as app.collect.CollectGroup, so that type is always written fully
     * qualified in this file.
     */
    public enum CollectGroup implements TestGroup {
        A_CONTROL(app.collect.CollectGroup.A_CONTROL, false),
        B_COLLECT(app.collect.CollectGroup.B_COLLECT, true);

        private final app.collect.CollectGroup mCollectGroup;
        private final boolean mCollectEnabled;

        CollectGroup(app.collect.CollectGroup collectGroup, boolean collectEnabled) {
            mCollectGroup = collectGroup;
            mCollectEnabled = collectEnabled;
        }

        public app.collect.CollectGroup getCollectGroup() {
            return mCollectGroup;
        }

        @Override
        public String getGroupName() {
            return mCollectGroup.getGroupName();
        }

        /**
         * True only for B_COLLECT.
         */
        public boolean isCollectEnabled() {
            return mCollectEnabled;
        }
    }
}
