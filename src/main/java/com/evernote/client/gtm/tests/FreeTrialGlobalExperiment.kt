package com.evernote.client.gtm.tests

import com.evernote.client.AccountUtils
import com.evernote.client.gtm.TestGroups
import com.evernote.client.gtm.GtmExperiment
import com.evernote.util.ServiceLocator

class FreeTrialGlobalExperiment : BaseExperimentTest<FreeTrialGlobalExperiment.FREE_TRIAL_GROUP>(GtmExperiment.FREE_TRIALS_GLOBAL, FreeTrialGlobalExperiment.FREE_TRIAL_GROUP::class.java) {

    override val defaultGroup: FREE_TRIAL_GROUP
        get() = FREE_TRIAL_GROUP.A_CONTROL

    override fun clearTestState() = false

    /**
     * Include this device in the experiment if the current account is not a paying account
     * and was synced recently.
     */
    override fun shouldIncludeDeviceInTest() = !BaseExperimentTest.isPayingCurrentAccount && AccountUtils.wasSyncedRecently(ServiceLocator.accountManager().activeOrDefault)

    /**
     * A_CONTROL is also the default group.
     */
    enum class FREE_TRIAL_GROUP(override val groupName: String) : TestGroup {
        A_CONTROL("A_Control"),
        B_FREE_TRIAL("B_Free_Trial")
    }

    companion object {
        /**
         * BillingPresentationExperiment and FreeTrialPlacementWithBasicExperiment gate enrollment
         * on this flag, so reassigning this group changes who enters them.
         */
        val isFreeTrialEnabled: Boolean
            get() = TestGroups.getEnabledGroupOrDefault<TestGroup>(GtmExperiment.FREE_TRIALS_GLOBAL) === FREE_TRIAL_GROUP.B_FREE_TRIAL

        /**
         * Show Free Trials if the user is in the Free Trial group.
         */
        @JvmStatic
        fun shouldShowFreeTrials(): Boolean = isFreeTrialEnabled
    }
}
