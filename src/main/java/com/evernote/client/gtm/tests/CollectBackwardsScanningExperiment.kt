/*
 * Defines the backwards scanning test, whose groups wrap the scanning module's BackwardsScanGroup
 * values. Every device is included, A_CONTROL is the default, clearTestState returns false and
 * sendAnalyticsEventOnlyOnce returns true.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.gtm.TestGroups
import com.evernote.client.gtm.GtmExperiment
import scanning.BackwardsScanGroup

class CollectBackwardsScanningExperiment : BaseExperimentTest<CollectBackwardsScanningExperiment.CollectBackwardsScanningGroup>(
        GtmExperiment.COLLECT_BACKWARDS_SCANNING_EXPERIMENT, CollectBackwardsScanningExperiment.CollectBackwardsScanningGroup::class.java) {

    override val defaultGroup: CollectBackwardsScanningGroup
        get() = CollectBackwardsScanningGroup.A_CONTROL

    override fun shouldIncludeDeviceInTest(): Boolean {
        return true
    }

    override fun clearTestState(): Boolean {
        return false
    }

    override fun sendAnalyticsEventOnlyOnce(): Boolean {
        return true
    }

    /**
     * groupName comes from the wrapped BackwardsScanGroup, so a change of name there also changes
     * the name this test reports.
     */
    enum class CollectBackwardsScanningGroup(val group: BackwardsScanGroup) : com.evernote.client.gtm.tests.TestGroup {
        A_CONTROL(BackwardsScanGroup.A_CONTROL),
        B_BACKWARDS_SCAN(BackwardsScanGroup.B_BACKWARDS_SCAN);

        override val groupName: String
            get() = group.groupName
    }

    companion object {

        fun getEnabledGroup(): CollectBackwardsScanningGroup {
            // Casts the group looked up in TestGroups to this test's enum.
            return TestGroups.getEnabledGroupOrDefault<TestGroup>(GtmExperiment.COLLECT_BACKWARDS_SCANNING_EXPERIMENT) as CollectBackwardsScanningGroup
        }
    }
}
