package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

public class TiersSingleViewTransitionTest extends BaseExperimentTest<TiersSingleViewTransitionTest.TiersSingleViewTransitionGroup> {

    public TiersSingleViewTransitionTest() {
        super(GtmExperiment.TIERS_SINGLE_VIEW_TRANSITION, TiersSingleViewTransitionGroup.class);
    }

    private static TiersSingleViewTransitionGroup getEnabledGroup() {
        return (TiersSingleViewTransitionGroup) TestGroups.getEnabledGroupOrDefault(GtmExperiment.TIERS_SINGLE_VIEW_TRANSITION);
    }

    /**
     * True when moving between the tier views is animated.
     */
    public static boolean doTransitionAnimation() {
        return TiersSingleViewTransitionGroup.B_TRANSITION.equals(getEnabledGroup());
    }

    @Override
    public TiersSingleViewTransitionGroup getDefaultGroup() {
        return TiersSingleViewTransitionGroup.A_CONTROL;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }

    public enum TiersSingleViewTransitionGroup implements TestGroup {
        A_CONTROL("A_Control"),
        B_TRANSITION("B_Transition");

        private String mGroupName;

        TiersSingleViewTransitionGroup(String groupName) {
            mGroupName = groupName;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }
}
