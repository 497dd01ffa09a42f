/*
 * Supplies the optional reassurance image for registration, using the device's group in
 * REGISTRATION_IMAGES, whose default is D_Objects1. Enrollment requires both
 * RegVisualCleanupTest.showVisualChange and RegAllocationTimeoutTest.isExperimentsGroup.
 */
package com.evernote.client.gtm.tests;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.evernote.R;
import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

public class RegImagesTest extends BaseExperimentTest<RegImagesTest.RegImagesGroup> {

    public RegImagesTest() {
        super(GtmExperiment.REGISTRATION_IMAGES, RegImagesGroup.class);
    }

    public static String getGroupName() {
        return TestGroups.getEnabledGroupOrDefault(GtmExperiment.REGISTRATION_IMAGES).getGroupName();
    }

    @DrawableRes @Nullable
    public static Integer getImageDrawableId() {
        // The result can be null because A_CONTROL carries no drawable, so callers must handle
        // null. For example, C_MAN yields reg_reassure_person_2.
        return ((RegImagesGroup) TestGroups.getEnabledGroupOrDefault(GtmExperiment.REGISTRATION_IMAGES)).getDrawableId();
    }

    public static boolean isControlGroup() {
        return true;
    }

    @Override
    public RegImagesGroup getDefaultGroup() {
        // The default group has an image, so a device without an assignment gets
        // reg_reassure_objects rather than the control's null.
        return RegImagesGroup.D_OBJECTS_1;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }


    @Override
    public boolean shouldIncludeDeviceInTest() {
        // Both checks must hold. As written, both return true, so every device is enrolled.
        return RegVisualCleanupTest.showVisualChange() && RegAllocationTimeoutTest.isExperimentsGroup();
    }

    public enum RegImagesGroup implements TestGroup {
        A_CONTROL("A_Control", null),
        B_WOMAN("B_Woman", R.drawable.reg_reassure_person),
        C_MAN("C_Man", R.drawable.reg_reassure_person_2),
        D_OBJECTS_1("D_Objects1", R.drawable.reg_reassure_objects),
        E_OBJECTS_2("E_Objects2", R.drawable.reg_reassure_objects_2);

        private String mGroupName;
        private Integer mDrawableId;

        RegImagesGroup(String groupName, Integer drawableId) {
            mGroupName = groupName;
            mDrawableId = drawableId;
        }

        public Integer getDrawableId() {
            return mDrawableId;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }
}
