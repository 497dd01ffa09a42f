/*
 * Declares the RTE sync v2 experiment with A_Control and B_RteSync_2 groups. Every device is
 * included, the default is B_RteSync_2 rather than control, and clearTestState returns true.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.gtm.GtmExperiment

class RteSyncTest : BaseExperimentTest<RteSyncTest.RteSyncGroup>(GtmExperiment.RTE_SYNC_V2, RteSyncTest.RteSyncGroup::class.java) {

    override val defaultGroup get() = RteSyncGroup.B_RTESYNC_2

    override fun clearTestState() = true

    override fun shouldIncludeDeviceInTest() = true

    enum class RteSyncGroup(private val testGroupName: String) : TestGroup {
        A_CONTROL("A_Control"),
        B_RTESYNC_2("B_RteSync_2")
        ;

        override val groupName: String get() = testGroupName
    }

    companion object
}
