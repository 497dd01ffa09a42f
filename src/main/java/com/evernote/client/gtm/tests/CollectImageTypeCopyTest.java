/*
 * Wraps each CollectImageMode2 value as a group of the image-type copy experiment, and the group
 * name comes from the wrapped value. A device joins only when CollectTest's current group has
 * collect enabled, so this test's eligibility follows the collect experiment. getCollectTestGroup
 * casts what TestGroups returns for COLLECT_IMAGE_TYPE_COPY to this group type.
 */
package com.evernote.client.gtm.tests;

import androidx.annotation.NonNull;

import app.collect.CollectImageMode2;

import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

public class CollectImageTypeCopyTest extends BaseExperimentTest<CollectImageTypeCopyTest.CollectImageTypeCopyGroup> {
    public CollectImageTypeCopyTest() {
        super(GtmExperiment.COLLECT_IMAGE_TYPE_COPY, CollectImageTypeCopyGroup.class);
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        // A device is eligible only when CollectTest's group is B_COLLECT, the only CollectGroup
        // with collect enabled.
        return CollectTest.getCollectTestGroup().isCollectEnabled();
    }

    @Override
    public CollectImageTypeCopyGroup getDefaultGroup() {
        return CollectImageTypeCopyGroup.A_DOC_PHOTO;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    /**
     * Reads the COLLECT_IMAGE_TYPE_COPY experiment, not COLLECT_TEST; the cast expects the group
     * type this class registered with its superclass.
     */
    @NonNull
    public static CollectImageTypeCopyGroup getCollectTestGroup() {
        return (CollectImageTypeCopyGroup) TestGroups.getEnabledGroupOrDefault(GtmExperiment.COLLECT_IMAGE_TYPE_COPY);
    }

    public enum CollectImageTypeCopyGroup implements TestGroup {
        A_DOC_PHOTO(CollectImageMode2.A_DOC_PHOTO),
        B_SCANNED_PHOTO(CollectImageMode2.B_SCANNED_PHOTO),
        C_CLEANED_PHOTO(CollectImageMode2.C_CLEANED_PHOTO),
        D_SCANNED_ORIGINAL(CollectImageMode2.D_SCANNED_ORIGINAL),
        E_CLEANED_ORIGINAL(CollectImageMode2.E_CLEANED_ORIGINAL);

        private final CollectImageMode2 mCollectImageTypeCopyGroup;

        CollectImageTypeCopyGroup(CollectImageMode2 group){
            mCollectImageTypeCopyGroup = group;
        }

        public CollectImageMode2 getCollectImageTypeCopyGroup() {
            return mCollectImageTypeCopyGroup;
        }

        @Override
        public String getGroupName() {
            return mCollectImageTypeCopyGroup.getGroupName();
        }
    }
}
