package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;

public class TiersPriceCtaTest extends BaseExperimentTest<TiersPriceCtaTest.TiersPriceCtaGroup> {

    public TiersPriceCtaTest() {
        super(GtmExperiment.TIERS_PRICE_CTA, TiersPriceCtaGroup.class);
    }

    private static TiersPriceCtaGroup getEnabledGroup() {
        return (TiersPriceCtaGroup) TestGroups.getEnabledGroupOrDefault(GtmExperiment.TIERS_PRICE_CTA);
    }

    /**
     * True when the buy button shows the price per month.
     */
    public static boolean showPerMonthCta() {
        return TiersPriceCtaGroup.B_PER_MONTH.equals(getEnabledGroup());
    }

    /**
     * True when the buy button shows the monthly price billed once a year.
     */
    public static boolean showMonthlyBilledAnnuallyCta() {
        return TiersPriceCtaGroup.C_MONTHLY_BILLED_ANNUALLY.equals(getEnabledGroup());
    }

    @Override
    public TiersPriceCtaGroup getDefaultGroup() {
        return TiersPriceCtaGroup.A_CONTROL;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }

    public enum TiersPriceCtaGroup implements TestGroup {
        A_CONTROL("A_Control"),
        B_PER_MONTH("B_PerMonth"),
        C_MONTHLY_BILLED_ANNUALLY("C_MonthlyBilledAnnually");

        private String mGroupName;

        TiersPriceCtaGroup(String groupName) {
            mGroupName = groupName;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }
}
