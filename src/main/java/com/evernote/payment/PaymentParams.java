/*
 * Gson request-body fields for the auth token, offer and promo code, each serialized under its own
 * name.
 */
package com.evernote.payment;

import com.google.gson.annotations.SerializedName;

public class PaymentParams {

    @SerializedName("auth")
    public String auth;

    @SerializedName("offer")
    public String offer;

    @SerializedName("promoCode")
    public String promoCode;

}
