package com.evernote.billing;

import vending.InAppBillingService;

/**
 * Work to run against the bound billing service; see {@link BillingUtil#invokeService}.
 */
public interface BillingServiceClient {

    /**
     * Returns whether the work succeeded.
     */
    boolean invoke(InAppBillingService service);
}
