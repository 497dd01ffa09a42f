package com.evernote.client.gtm.tests

import android.content.Context
import com.evernote.Evernote
import com.evernote.PreferenceStore
import com.evernote.client.gtm.GtmExperiment
import com.evernote.client.gtm.SplitTestManager
import com.evernote.util.ServiceLocator
import account2.ServiceLevel
import logging2.TagLogger

/**
 * A split test: its groups (the constants of an enum), the group a device is in when it is left
 * out or the service gives no known group, and a group that testers may force in place of the
 * one the service gives.
 */
abstract class BaseExperimentTest<T : TestGroup>(
    protected val testId: GtmExperiment,
    private val groupClass: Class<T>
) {

    abstract val defaultGroup: T

    abstract fun shouldIncludeDeviceInTest(): Boolean

    /**
     * Resets what the test stored on the device; true when there was something to reset.
     */
    abstract fun clearTestState(): Boolean

    open fun sendAnalyticsEventOnlyOnce(): Boolean = false

    val testIdAsString: String
        get() = testId.id

    val testGroups: List<T>
        get() = groupClass.enumConstants?.toList() ?: emptyList()

    val groupNamesArray: Array<String>
        get() = testGroups.map { it.groupName }.toTypedArray()

    val groupNames: String
        get() = groupNamesArray.joinToString(", ")

    /**
     * The group the service gives for this device, or the overriding one when allowOverrides is
     * set and a group was forced; the default group for any other value.
     */
    open fun getEnabledTestGroup(allowOverrides: Boolean): T {
        if (allowOverrides) {
            val override = overrideGroup
            if (!override.isNullOrEmpty()) {
                return groupNameToGroup(override)
            }
        }
        return groupNameToGroup(SplitTestManager.getSplitTest().getValue(testId))
    }

    /**
     * The group of that name, or the default group.
     */
    fun groupNameToGroup(groupName: String?): T =
        testGroups.firstOrNull { it.groupName == groupName } ?: defaultGroup

    fun getTestBucket(context: Context): Int =
        SplitTestManager.getBucket(context, testId.id, testId.useVersionCodeInBucketCalculation())

    fun getTestHash(context: Context): Long =
        SplitTestManager.getHash(context, testId.id, testId.useVersionCodeInBucketCalculation())

    fun useVersionCodeInBucketCalculation(): Boolean = testId.useVersionCodeInBucketCalculation()

    val overrideGroup: String?
        get() = preferences().getString(overrideKey(), null)

    val isGroupOverridden: Boolean
        get() = !overrideGroup.isNullOrEmpty()

    fun setOverrideGroup(groupName: String?) {
        preferences().edit().putString(overrideKey(), groupName).apply()
    }

    fun clearGroupOverride() {
        preferences().edit().remove(overrideKey()).apply()
    }

    private fun overrideKey() = "SPLIT_TEST_OVERRIDE_" + testId.id

    private fun preferences() = PreferenceStore.getPreferences(Evernote.getAppContext())

    companion object {
        @JvmField
        val LOGGER: TagLogger = TagLogger.forClass(BaseExperimentTest::class.java)

        /**
         * Debug logging of the tests, on in builds that are not restricted.
         */
        @JvmField
        val DEBUG: Boolean = !Evernote.isRestrictedBuild()

        /**
         * Whether the active account is on Premium or a higher level.
         */
        @JvmStatic
        val isCurrentAccountPremiumOrBetter: Boolean
            get() = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getServiceLevel().value >=
                ServiceLevel.PREMIUM.value

        /**
         * Whether the active account pays for its plan.
         */
        @JvmStatic
        val isPayingCurrentAccount: Boolean
            get() = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().isPayingUser()
    }
}
