package com.obnevio.wallet;

import androidx.annotation.Keep;

/**
 * How an order is paid: Alipay or WeChat Pay, as a one-off, a recurring (signed) payment, a
 * scanner membership payment, or a free trial signed for later charging.
 * Each code equals its ordinal: Order parcels payType() and reads it back by position in values().
 */
@Keep
public enum PayType {
    ALIPAY_APP(0),
    WXPAY_APP(1),
    ALIPAY_APP_RECURRING(2),
    WXPAY_APP_RECURRING(3),
    ALIPAY_APP_SCANNER(4),
    WXPAY_APP_SCANNER(5),
    FREE_WITH_ALIPAY_SIGN(6),
    WXPAY_PAY_WITH_WXAPY_APP_SIGN(7);

    private final int payType;

    PayType(int payType) {
        this.payType = payType;
    }

    public int payType() {
        return payType;
    }
}
