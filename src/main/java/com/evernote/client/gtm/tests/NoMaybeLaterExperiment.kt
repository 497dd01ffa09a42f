/*
 * Declares the no-maybe-later experiment with A_Control and B_NoMaybeLater groups. It falls back
 * to control and returns false from clearTestState. A device is enrolled only when
 * FirstNoteReminderTest.showMessage() is true.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.gtm.GtmExperiment

class NoMaybeLaterExperiment: BaseExperimentTest<NoMaybeLaterExperiment.NoMaybeLaterGroup>(GtmExperiment.NO_MAYBE_LATER_EXPERIMENT, NoMaybeLaterExperiment.NoMaybeLaterGroup::class.java) {

    override val defaultGroup get() = NoMaybeLaterGroup.A_CONTROL

    override fun clearTestState() = false

    override fun shouldIncludeDeviceInTest(): Boolean {
        return FirstNoteReminderTest.showMessage()
    }

    enum class NoMaybeLaterGroup(private val mGroupName: String) : TestGroup {
        A_CONTROL("A_Control"),
        B_NO_MAYBE_LATER("B_NoMaybeLater")
        ;

        override val groupName: String get() = mGroupName
    }

    companion object
}
