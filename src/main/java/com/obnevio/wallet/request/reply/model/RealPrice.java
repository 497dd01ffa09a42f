/*
 * Holds two package-private int prices, wxpay and alipay, readable only inside this package.
 */
package com.obnevio.wallet.request.reply.model;

import androidx.annotation.Keep;

@Keep
public class RealPrice {
    int wxpay;
    int alipay;
}
