/*
 * Supplies the registration value-proposition string, using the device's group in
 * REGISTRATION_VALUE_PROPS_COPY. B_Collect is the default, and enrollment follows
 * RegAllocationTimeoutTest.isExperimentsGroup. Unlike the reassure copy, every group, including
 * the control, has a string.
 */
package com.evernote.client.gtm.tests;

import com.evernote.R;
import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

public class RegValuePropCopyTest extends BaseExperimentTest<RegValuePropCopyTest.RegValuePropCopyGroup> {

    public RegValuePropCopyTest() {
        super(GtmExperiment.REGISTRATION_VALUE_PROPS_COPY, RegValuePropCopyGroup.class);
    }

    public static String getGroupName() {
        return TestGroups.getEnabledGroupOrDefault(GtmExperiment.REGISTRATION_VALUE_PROPS_COPY).getGroupName();
    }

    public static int getStringId() {
        return ((RegValuePropCopyGroup) TestGroups.getEnabledGroupOrDefault(GtmExperiment.REGISTRATION_VALUE_PROPS_COPY)).getStringId();
    }

    @Override
    public RegValuePropCopyGroup getDefaultGroup() {
        // A device without an assignment sees reg_value_prop_copy_collect, not the control slogan
        // registration_splash_slogan.
        return RegValuePropCopyGroup.B_COLLECT;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return RegAllocationTimeoutTest.isExperimentsGroup();
    }

    public enum RegValuePropCopyGroup implements TestGroup {
        A_CONTROL("A_Control", R.string.registration_splash_slogan),
        B_COLLECT("B_Collect", R.string.reg_value_prop_copy_collect),
        C_TAKE_NOTES("C_TakeNotes", R.string.reg_value_prop_copy_notes),
        D_CAPTURE_ACCESS("D_CaptureAccess", R.string.reg_value_prop_copy_capture);

        private String mGroupName;
        /**
         * Every constant must pass a non-null id, because the constructor's Integer argument is
         * unboxed into this int.
         */
        private int mStringId;

        RegValuePropCopyGroup(String mGroupName, Integer mStringId) {
            this.mGroupName = mGroupName;
            this.mStringId = mStringId;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }

        public int getStringId() {
            return mStringId;
        }
    }
}
