/*
 * Contract each payment provider implements: a name, and resending a stored purchase.
 */
package app.billing2;

import app.billing3.PurchaseInfo;

public interface BillingProvider {

    String getName();

    void retrySendingBillingInformation(PurchaseInfo purchaseInfo) throws Exception;
}
