package com.evernote.client.gtm.tests

import com.evernote.client.gtm.TestGroups
import com.evernote.client.gtm.GtmExperiment

class FreeTrialPlacementWithBasicExperiment :
    BaseExperimentTest<FreeTrialPlacementWithBasicExperiment.FREE_TRIAL_PLACEMENT_GROUP>(GtmExperiment.FREE_TRIALS_WITH_BASIC, FreeTrialPlacementWithBasicExperiment.FREE_TRIAL_PLACEMENT_GROUP::class.java) {
    companion object {
        /**
         * Returns true if the user is in Group A
         */
        @JvmStatic
        fun isControl(): Boolean {
            return isControlGroup
        }

        /**
         * Returns true if the enabled group is B_FLE_FT_NoBasic, OR if the enabled group is C_FLE_FT_Basic.
         */
        @JvmStatic
        fun showFreeTrialAfterFle(): Boolean {
            return isFreeTrialAfterFleGroup
        }

        /**
         * Returns true if the enabled group is D_FTFirst_NoBasic, OR if the enabled group is E_FTFirst_Basic.
         */
        @JvmStatic
        fun showFreeTrialBeforeFle(): Boolean {
            return isFreeTrialBeforeFleGroup
        }

        /**
         * Returns true if the enabled group is C_FLE_FT_Basic, OR if the enabled group is E_FTFirst_Basic.
         */
        @JvmStatic
        fun showContinueWithBasic(): Boolean {
            return isContinueWithBasicGroup
        }

        /**
         * Identity comparison is enough here because each enum constant is a single instance.
         */
        private val isControlGroup: Boolean
            get() = TestGroups.getEnabledGroupOrDefault<TestGroup>(GtmExperiment.FREE_TRIALS_WITH_BASIC) === FREE_TRIAL_PLACEMENT_GROUP.A_CONTROL

        private val isFreeTrialAfterFleGroup: Boolean
            get() {
                // Each check reads the enabled group afresh on every call rather than caching it.
                val enableGroup = TestGroups.getEnabledGroupOrDefault<TestGroup>(GtmExperiment.FREE_TRIALS_WITH_BASIC)
                return enableGroup === FREE_TRIAL_PLACEMENT_GROUP.B_FLE_FT_NO_BASIC || enableGroup === FREE_TRIAL_PLACEMENT_GROUP.C_FLE_FT_BASIC
            }

        private val isFreeTrialBeforeFleGroup: Boolean
            get() {
                val enableGroup = TestGroups.getEnabledGroupOrDefault<TestGroup>(GtmExperiment.FREE_TRIALS_WITH_BASIC)
                return enableGroup === FREE_TRIAL_PLACEMENT_GROUP.D_FT_FIRST_NO_BASIC || enableGroup === FREE_TRIAL_PLACEMENT_GROUP.E_FT_FIRST_BASIC
            }

        /**
         * C and E fall into two sets each. For example, C makes showFreeTrialAfterFle and
         * showContinueWithBasic true, D makes only showFreeTrialBeforeFle true, and A makes all
         * three false.
         */
        private val isContinueWithBasicGroup: Boolean
            get() {
                val enableGroup = TestGroups.getEnabledGroupOrDefault<TestGroup>(GtmExperiment.FREE_TRIALS_WITH_BASIC)
                return enableGroup === FREE_TRIAL_PLACEMENT_GROUP.C_FLE_FT_BASIC || enableGroup === FREE_TRIAL_PLACEMENT_GROUP.E_FT_FIRST_BASIC
            }
    }

    /**
     * Only devices in the free trial group of the global free trial experiment are included.
     */
    override fun shouldIncludeDeviceInTest(): Boolean {
        return FreeTrialGlobalExperiment.isFreeTrialEnabled
    }

    override val defaultGroup: FREE_TRIAL_PLACEMENT_GROUP
        get() = FREE_TRIAL_PLACEMENT_GROUP.A_CONTROL

    override fun clearTestState(): Boolean {
        return false
    }

    /**
     * B and C place the trial after FLE, D and E place it first; C and E also offer continuing
     * with Basic, and B and D do not.
     */
    enum class FREE_TRIAL_PLACEMENT_GROUP(override val groupName: String) : TestGroup {
        A_CONTROL("A_Control"),
        B_FLE_FT_NO_BASIC("B_FLE_FT_NoBasic"),
        C_FLE_FT_BASIC("C_FLE_FT_Basic"),
        D_FT_FIRST_NO_BASIC("D_FTFirst_NoBasic"),
        E_FT_FIRST_BASIC("E_FTFirst_Basic");
    }
}
