package balance;

import androidx.annotation.Keep;

/**
 * Body of the request that pays an order from the wallet balance.
 */
@Keep
public class BalanceRequest {
    public String orderNumber;

    public int clientType;
}
