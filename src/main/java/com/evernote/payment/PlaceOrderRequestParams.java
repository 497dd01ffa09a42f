/*
 * Gson data holder whose seven public fields serialize as offer, version, auth, channel,
 * proratedPay, store and sku; channel alone is an int.
 */
package com.evernote.payment;

import com.google.gson.annotations.SerializedName;

public class PlaceOrderRequestParams {
    @SerializedName("offer")
    public String offer;

    @SerializedName("version")
    public String version;

    @SerializedName("auth")
    public String mAuth;

    @SerializedName("channel")
    public int channel;

    @SerializedName("proratedPay")
    public String proratedPay;

    @SerializedName("store")
    public String store;

    @SerializedName("sku")
    public String sku;

}
