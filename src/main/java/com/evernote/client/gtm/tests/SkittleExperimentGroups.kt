/*
 * Declares the Skittle experiment with two groups, defaulting to A_SkittleFle, including every
 * device and returning false from clearTestState. The companion offers a static check of the
 * enabled group.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.gtm.GtmExperiment
import com.evernote.client.gtm.TestGroups

class SkittleExperimentGroups : BaseExperimentTest<SkittleExperimentGroups.SkittleGroup>(GtmExperiment.SKITTLE_EXPERIMENT_GROUPS, SkittleExperimentGroups.SkittleGroup::class.java) {

    override val defaultGroup get() = SkittleGroup.A_SKITTLE_FLE

    override fun clearTestState() = false

    override fun shouldIncludeDeviceInTest() = true

    enum class SkittleGroup(private val group: String) : TestGroup {
        A_SKITTLE_FLE("A_SkittleFle"),
        B_SKITTLE_INTERACTION("B_SkittleInteraction")
        ;

        override val groupName: String get() = group
    }

    companion object {

        /**
         * Fetches this experiment's enabled group, or its default, from TestGroups and compares it
         * with A_SKITTLE_FLE, so B_SKITTLE_INTERACTION yields false.
         */
        fun isSkittleFleGroup(): Boolean {
            return TestGroups.getEnabledGroupOrDefault<TestGroup>(GtmExperiment.SKITTLE_EXPERIMENT_GROUPS) == SkittleGroup.A_SKITTLE_FLE
        }
    }
}
