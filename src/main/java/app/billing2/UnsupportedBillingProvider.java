/*
 * Provider whose only behavior is reporting its class name; every call to
 * retrySendingBillingInformation throws.
 */
package app.billing2;

import com.evernote.client.Account2;

import app.billing3.PurchaseInfo;
import logging2.TagLogger;

public class UnsupportedBillingProvider implements BillingProvider {

    protected static final TagLogger LOG = TagLogger.forTag(UnsupportedBillingProvider.class.getSimpleName());

    private Account2 account;

    public UnsupportedBillingProvider(Account2 account) {
        this.account = account;
    }

    @Override
    public void retrySendingBillingInformation(PurchaseInfo purchaseInfo) throws Exception {
        throw new Exception("not implemented");
    }

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }
}
