/*
 * Defines the formatting bar test: every device is included, A_CONTROL is the default group and
 * clearTestState returns false. getEnabledGroup reads the group for FORMATTING_BAR_EXPERIMENT from
 * TestGroups and casts it to this enum. isNewFormattingBarEnabled is true only for
 * B_NEW_FORMATTING_BAR.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.gtm.TestGroups
import com.evernote.client.gtm.GtmExperiment

class FormattingBarExperiment : BaseExperimentTest<FormattingBarExperiment.FormattingBarGroup>(GtmExperiment.FORMATTING_BAR_EXPERIMENT,
    FormattingBarExperiment.FormattingBarGroup::class.java) {

    override val defaultGroup: FormattingBarGroup
        get() = FormattingBarGroup.A_CONTROL

    override fun clearTestState() = false

    override fun shouldIncludeDeviceInTest() = true

    enum class FormattingBarGroup(override val groupName: String) : TestGroup {
        A_CONTROL("A_Control"),
        B_NEW_FORMATTING_BAR("B_NewFormattingBar")
    }

    companion object {

        fun getEnabledGroup() = TestGroups.getEnabledGroupOrDefault<TestGroup>(GtmExperiment.FORMATTING_BAR_EXPERIMENT) as FormattingBarGroup

        fun isNewFormattingBarEnabled() = getEnabledGroup() == FormattingBarGroup.B_NEW_FORMATTING_BAR
    }
}
