package com.evernote.client.gtm.tests

import com.evernote.PrefKeys
import com.evernote.client.gtm.TestGroups
import com.evernote.client.gtm.GtmExperiment

class HvaCarouselExperiment : BaseExperimentTest<HvaCarouselExperiment.HVA_CAROUSEL_GROUP>(GtmExperiment.HVA_CAROUSEL, HvaCarouselExperiment.HVA_CAROUSEL_GROUP::class.java) {

    override val defaultGroup: HVA_CAROUSEL_GROUP
        get() = HVA_CAROUSEL_GROUP.A_CONTROL

    /**
     * Delete the HVA Carousel Position Pref and return true.
     */
    override fun clearTestState(): Boolean {
        // With the saved position removed, a later run of this test starts without a stored
        // carousel position.
        PrefKeys.hvaCarouselPosition.clear()
        return true
    }

    override fun shouldIncludeDeviceInTest(): Boolean {
        // Eligibility follows the userFirstLanding pref as it stands at the time of the check.
        return PrefKeys.userFirstLanding.value
    }

    /**
     * Possible groups for this test.
     */
    enum class HVA_CAROUSEL_GROUP(override val groupName: String) : TestGroup {
        A_CONTROL("A_Control"),
        B_HVA_CAROUSEL("B_HvaCarousel")
    }

    /**
     * Group A_CONTROL, which is also the default, leaves the carousel disabled.
     */
    companion object {
        /**
         * The user must be in group B to enable the HVA Carousel.
         * @return true if the user should see the HVA Carousel, false otherwise.
         */
        fun isHvaCarouselEnabled() = TestGroups.getEnabledGroupOrDefault<TestGroup>(GtmExperiment.HVA_CAROUSEL) === HVA_CAROUSEL_GROUP.B_HVA_CAROUSEL
    }
}
