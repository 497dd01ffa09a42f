package com.evernote.payment;

import serialization.Column;

public class PaymentParams {

    @Column("auth")
    public String auth;

    @Column("offer")
    public String offer;

    @Column("promoCode")
    public String promoCode;

}
