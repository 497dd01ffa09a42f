/*
 * Assigns devices to the registration allocation timeout experiment and mirrors the chosen group
 * name into PrefKeys.registrationAllocationGroup. An allowed, non-empty override wins; otherwise
 * the group is fixed. clearTestState wipes that preference and returns true.
 */
package com.evernote.client.gtm.tests

import android.text.TextUtils
import com.evernote.PrefKeys
import com.evernote.client.gtm.GtmExperiment

class RegAllocationTimeoutExperiment : BaseExperimentTest<RegAllocationTimeoutExperiment.RegAllocationTimeoutGroup>(GtmExperiment.REGISTRATION_ALLOCATION_TIMEOUT, RegAllocationTimeoutExperiment.RegAllocationTimeoutGroup::class.java) {

    override val defaultGroup get() = RegAllocationTimeoutGroup.A_CONTROL

    override fun shouldIncludeDeviceInTest() = true

    /**
     * defaultGroup plays no part here: with no usable override the result is always B_TIMEOUT, so
     * A_CONTROL is reachable only through an override.
     */
    override fun getEnabledTestGroup(allowOverrides: Boolean): RegAllocationTimeoutGroup {
        if (allowOverrides) {
            val overrideGroup = this.overrideGroup
            // TextUtils.isEmpty treats null and "" alike, so either falls through to the fixed
            // group.
            if (!TextUtils.isEmpty(overrideGroup)) {
                return groupNameToGroup(overrideGroup)
            }
        }
        val group = RegAllocationTimeoutGroup.B_TIMEOUT
        val groupPath = PrefKeys.registrationAllocationGroup
        // persist the group name unless it is already stored
        if (groupPath.value.isEmpty() || group.groupName != groupPath.value) {
            groupPath.setValue(group.groupName)
        }
        return group
    }

    override fun clearTestState(): Boolean {
        PrefKeys.registrationAllocationGroup.clear()
        return true
    }

    enum class RegAllocationTimeoutGroup(private val mGroupName: String) : TestGroup {
        A_CONTROL("A_Control"),
        B_TIMEOUT("B_Timeout")
        ;

        override val groupName: String get() = mGroupName
    }

    companion object
}
