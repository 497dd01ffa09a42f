package com.evernote.payment;

import qa.Column;

public class PaymentQueryParam {
    @Column("orderNumber")
    public String mOrderNumber;

    @Column("offer")
    public String mOffer;

    @Column("auth")
    public String mAuth;

    @Column("channel")
    public int mChannel;
}
