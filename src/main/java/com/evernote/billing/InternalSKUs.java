/*
 * Lists the internal subscription SKUs and builds the offer variants at class load. Static blocks
 * run in textual order, so PREMIUM_SKUS and PLUS_SKUS get their two base entries before the last
 * block appends the generated offers to them and to ALL_SKUS.
 */
package com.evernote.billing;

/*
 * Evernote's internal SKUs
 */
public final class InternalSKUs {

    public static final String ONE_MONTH_SKU_PREMIUM = "premium_1mon";

    public static final String ONE_MONTH_SKU_PRO = "pro_one_1mon";
    public static final String ONE_MONTH_SKU_PLUS = "plus_1mon";

    public static final String ONE_YEAR_SKU_PREMIUM = "premium_1year";

    public static final String ONE_YEAR_SKU_PRO = "pro_one_1year";
    public static final String ONE_YEAR_SKU_PLUS = "plus_1year";

    public static final String ONE_MONTH_FREE_TRIALS_SKU_PREMIUM = "premium_1mon_offer_001";
    public static final String ONE_YEAR_FREE_TRIALS_SKU_PREMIUM = "premium_1year_offer_001";

    public static final String[] MAIN_SKUS = new String[] {
            ONE_MONTH_SKU_PREMIUM,
            ONE_YEAR_SKU_PREMIUM,
            ONE_MONTH_SKU_PLUS,
            ONE_YEAR_SKU_PLUS
    };

    public static final String[] MAIN_SKUS_WITH_PRO = new String[] {
            ONE_MONTH_SKU_PRO,
            ONE_YEAR_SKU_PRO,
            ONE_MONTH_SKU_PREMIUM,
            ONE_YEAR_SKU_PREMIUM,
            ONE_MONTH_SKU_PLUS,
            ONE_YEAR_SKU_PLUS
    };

    /**
     * Ten slots: the two base SKUs plus 2 monthly and 6 annual offers; PLUS_SKUS uses the same
     * layout.
     */
    public static final String[] PREMIUM_SKUS = new String[2 + 8];

    static {
        PREMIUM_SKUS[0] = ONE_MONTH_SKU_PREMIUM;
        PREMIUM_SKUS[1] = ONE_YEAR_SKU_PREMIUM;
    }

    public static final String[] PLUS_SKUS = new String[2 + 8];

    static {
        PLUS_SKUS[0] = ONE_MONTH_SKU_PLUS;
        PLUS_SKUS[1] = ONE_YEAR_SKU_PLUS;
    }

    // main SKUs plus the monthly and annual offers for premium and plus
    public static final String[] ALL_SKUS = new String[MAIN_SKUS.length + 2
            + 2 + 6 + 6];

    private static final String PREMIUM_MONTHLY_OFFER_PREFIX = "premium_1mon_offer_";
    private static final String PREMIUM_YEARLY_OFFER_PREFIX = "premium_1year_offer_";
    private static final String PLUS_MONTHLY_OFFER_PREFIX = "plus_1mon_offer_";
    private static final String PLUS_YEARLY_OFFER_PREFIX = "plus_1year_offer_";

    /**
     * These counts must agree with the array sizes above; raising either would overflow the arrays
     * during class initialization.
     */
    private static final int NUM_MONTHLY_SPECIAL_OFFERS = 2;
    private static final int NUM_ANNUAL_SPECIAL_OFFERS = 6;

    static {
        // Copy MAIN_SKUS first
        for (int i = 0; i < MAIN_SKUS.length; i++) {
            ALL_SKUS[i] = MAIN_SKUS[i];
        }

        int allSkusOffset = MAIN_SKUS.length;
        int premiumSkusOffset = 2;
        int plusSkusOffset = 2;

        // Offers are numbered from 1 with three-digit padding, so i = 1 gives
        // premium_1mon_offer_001, which equals ONE_MONTH_FREE_TRIALS_SKU_PREMIUM, and each premium
        // entry is followed by its plus twin in ALL_SKUS.
        for (int i = 1; i <= NUM_MONTHLY_SPECIAL_OFFERS; i++) {
            String sku = PREMIUM_MONTHLY_OFFER_PREFIX + String.format("%03d", i);
            ALL_SKUS[allSkusOffset++] = sku;
            PREMIUM_SKUS[premiumSkusOffset++] = sku;

            sku = PLUS_MONTHLY_OFFER_PREFIX + String.format("%03d", i);
            ALL_SKUS[allSkusOffset++] = sku;
            PLUS_SKUS[plusSkusOffset++] = sku;
        }

        // Annual offers fill the rest: ALL_SKUS ends up with 4 main, 4 monthly and 12 annual
        // entries, 20 in all, and the pro SKUs are not among them.
        for (int i = 1; i <= NUM_ANNUAL_SPECIAL_OFFERS; i++) {
            String sku = PREMIUM_YEARLY_OFFER_PREFIX + String.format("%03d", i);
            ALL_SKUS[allSkusOffset++] = sku;
            PREMIUM_SKUS[premiumSkusOffset++] = sku;

            sku = PLUS_YEARLY_OFFER_PREFIX + String.format("%03d", i);
            ALL_SKUS[allSkusOffset++] = sku;
            PLUS_SKUS[plusSkusOffset++] = sku;
        }
    }

    private InternalSKUs() {}

}
