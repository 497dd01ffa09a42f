package com.evernote.payment;

import qa.Column;

public class PlaceOrderRequestParams {
    @Column("offer")
    public String offer;

    @Column("version")
    public String version;

    @Column("auth")
    public String mAuth;

    @Column("channel")
    public int channel;

    @Column("proratedPay")
    public String proratedPay;

    @Column("store")
    public String store;

    @Column("sku")
    public String sku;

}
