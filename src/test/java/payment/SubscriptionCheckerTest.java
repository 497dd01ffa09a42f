package payment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnevio.scanner.model.SkuDetail;

import org.junit.Test;

/** A recurring monthly plan of several months is the one that renews at the next plan's price (no WeChat pay); other plans are not. */
public class SubscriptionCheckerTest {

    private static SkuDetail sku(boolean recurring, String term, int months) {
        SkuDetail sku = new SkuDetail();
        sku.setRecurring(recurring);
        sku.setTerm(term);
        sku.setProductValue(months);
        return sku;
    }

    @Test
    public void recurringMultiMonthPlanIsMonthlyRecurring() {
        assertTrue(SubscriptionChecker.INSTANCE.isMonthlyRecurring(sku(true, "MONTHLY", 3)));
    }

    @Test
    public void oneOffSingleMonthAnnualAndMissingPlansAreNot() {
        assertFalse(SubscriptionChecker.INSTANCE.isMonthlyRecurring(sku(false, "MONTHLY", 3)));
        assertFalse(SubscriptionChecker.INSTANCE.isMonthlyRecurring(sku(true, "MONTHLY", 1)));
        assertFalse(SubscriptionChecker.INSTANCE.isMonthlyRecurring(sku(true, "ANNUALLY", 12)));
        assertFalse(SubscriptionChecker.INSTANCE.isMonthlyRecurring(null));
    }
}
