/*
 * Supplies the optional reassurance body text for registration, using the device's group in
 * REGISTRATION_REASSURE_COPY. C_SignupFree is the default, and enrollment follows
 * RegAllocationTimeoutTest.isExperimentsGroup.
 */
package com.evernote.client.gtm.tests;

import androidx.annotation.Nullable;

import com.evernote.R;
import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

public class RegReassureCopyTest extends BaseExperimentTest<RegReassureCopyTest.RegReassureCopyGroup> {

    public RegReassureCopyTest() {
        super(GtmExperiment.REGISTRATION_REASSURE_COPY, RegReassureCopyGroup.class);
    }

    public static String getGroupName() {
        return TestGroups.getEnabledGroupOrDefault(GtmExperiment.REGISTRATION_REASSURE_COPY).getGroupName();
    }

    @Nullable
    public static Integer getStringId() {
        // The result can be null because A_CONTROL has no string id, so callers must handle null.
        // For example, B_SIGNUP_LOGIN yields reg_body_sign_up_login.
        return ((RegReassureCopyGroup) TestGroups.getEnabledGroupOrDefault(GtmExperiment.REGISTRATION_REASSURE_COPY)).getStringId();
    }

    @Override
    public RegReassureCopyGroup getDefaultGroup() {
        // A device without an assignment gets reg_body_sign_up_free instead of the control's null.
        return RegReassureCopyGroup.C_SIGNUP_FREE;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return RegAllocationTimeoutTest.isExperimentsGroup();
    }

    public enum RegReassureCopyGroup implements TestGroup {
        A_CONTROL("A_Control", null),
        B_SIGNUP_LOGIN("B_SignupLogin", R.string.reg_body_sign_up_login),
        C_SIGNUP_FREE("C_SignupFree", R.string.reg_body_sign_up_free);

        private String mGroupName;
        /**
         * The id is a boxed Integer so that the control constant can hold null.
         */
        private Integer mStringId;

        RegReassureCopyGroup(String mGroupName, Integer mStringId) {
            this.mGroupName = mGroupName;
            this.mStringId = mStringId;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }

        public Integer getStringId() {
            return mStringId;
        }
    }
}
