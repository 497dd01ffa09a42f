/*
 * Defines the billing presentation test, with three groups and A_CONTROL as the default. Its
 * static helpers let Java callers ask whether to show annual and monthly plans, or monthly only.
 * Each helper compares the enabled group by identity, so both return false for A_CONTROL.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.gtm.TestGroups
import com.evernote.client.gtm.GtmExperiment

class BillingPresentationExperiment : BaseExperimentTest<BillingPresentationExperiment.BILLING_PRESENTATION_GROUP>(GtmExperiment.BILLING_PRESENTATION, BillingPresentationExperiment.BILLING_PRESENTATION_GROUP::class.java) {
    override val defaultGroup: BILLING_PRESENTATION_GROUP
        get() = BILLING_PRESENTATION_GROUP.A_CONTROL

    override fun clearTestState() = false

    /**
     * Makes this test depend on FreeTrialGlobalExperiment. A device whose global free trial group
     * is not B_FREE_TRIAL is left out.
     */
    override fun shouldIncludeDeviceInTest() = FreeTrialGlobalExperiment.isFreeTrialEnabled

    enum class BILLING_PRESENTATION_GROUP(override val groupName: String) : TestGroup {
        A_CONTROL("A_Control"),
        B_MONTHLY_ONLY("B_Monthly_Only"),
        C_ANNUAL_MONTHLY("C_Annual_And_Monthly")
    }

    companion object {
        @JvmStatic
        fun showAnnualAndMonthly(): Boolean = isAnnualAndMonthly

        @JvmStatic
        fun showMonthly(): Boolean = isMonthlyOnly

        private val isAnnualAndMonthly: Boolean
            get() = TestGroups.getEnabledGroupOrDefault<TestGroup>(GtmExperiment.BILLING_PRESENTATION) === BILLING_PRESENTATION_GROUP.C_ANNUAL_MONTHLY

        private val isMonthlyOnly: Boolean
            get() = TestGroups.getEnabledGroupOrDefault<TestGroup>(GtmExperiment.BILLING_PRESENTATION) === BILLING_PRESENTATION_GROUP.B_MONTHLY_ONLY
    }
}
