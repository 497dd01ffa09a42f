package com.evernote.ui.new_tier;

import androidx.annotation.Keep;

/**
 * The price actually charged for one SKU on each payment channel, in hundredths of the currency
 * unit (14800 is 148.00). 0 means no real price is known for that channel.
 */
@Keep
public class SkuRealPrice {

    public int alipay;
    public int wxpay;
}
