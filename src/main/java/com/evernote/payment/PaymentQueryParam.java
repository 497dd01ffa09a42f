/*
 * Gson data holder whose four public fields serialize as orderNumber, offer, auth and channel,
 * channel as an integer.
 */
package com.evernote.payment;

import com.google.gson.annotations.SerializedName;

public class PaymentQueryParam {
    @SerializedName("orderNumber")
    public String mOrderNumber;

    @SerializedName("offer")
    public String mOffer;

    @SerializedName("auth")
    public String mAuth;

    @SerializedName("channel")
    public int mChannel;
}
