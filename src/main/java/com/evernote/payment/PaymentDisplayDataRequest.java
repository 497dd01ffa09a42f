package com.evernote.payment;

/**
 * Body of the request for the payment screen's display data (prices and offers), sent as JSON.
 */
public class PaymentDisplayDataRequest {
    public String authToken;

    public String trackerValue;

    public String offerCode;
}
