/*
 * Defines the autofill A/B test, with two groups and A_CONTROL as the default. Only devices on
 * Android O (API 26) or later are included, and clearTestState returns false.
 */
package com.evernote.client.gtm.tests

import android.os.Build
import com.evernote.client.gtm.TestGroups
import com.evernote.client.gtm.GtmExperiment

class AutofillTest : BaseExperimentTest<AutofillTest.AutofillGroup>(GtmExperiment.AUTOFILL_EXPERIMENT, AutofillTest.AutofillGroup::class.java) {

    override val defaultGroup: AutofillGroup
        get() = AutofillGroup.A_CONTROL

    override fun shouldIncludeDeviceInTest() = isSupportedDevice()

    override fun clearTestState() = false

    enum class AutofillGroup(override val groupName: String) : TestGroup {
        A_CONTROL("A_Control"),
        B_AUTOFILL("B_Autofill")
    }

    companion object {
        /**
         * Reads the group straight from TestGroups, so callers need no AutofillTest instance. The
         * result is true only for B_AUTOFILL.
         */
        fun isAutofillEnabled() = TestGroups.getEnabledGroupOrDefault<TestGroup>(GtmExperiment.AUTOFILL_EXPERIMENT) == AutofillGroup.B_AUTOFILL

        /**
         * Indicates whether the current device is supported for this experiment.
         */
        fun isSupportedDevice() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    }
}
