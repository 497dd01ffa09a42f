/*
 * Carries what a caller fills in to create an order: order and pay type codes plus product, offer
 * and redemption codes.
 */
package com.obnevio.wallet.request.orders;

import androidx.annotation.Keep;

@Keep
public class CreateOrderRequest {
    public String oaid;

    public int orderType;

    public int payType;

    public String productCode;

    public String offerCode;

    public String redemptionCode;
}
