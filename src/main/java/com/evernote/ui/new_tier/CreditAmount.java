package com.evernote.ui.new_tier;

import android.text.TextUtils;

import androidx.annotation.Keep;

/**
 * The extra credit a period SKU gives on each payment channel, as display text. Either may be
 * empty when that channel gives none.
 */
@Keep
public class CreditAmount {

    public String alipay;
    public String wxpay;

    /**
     * Whether the chosen channel (WeChat Pay when forWeChatPay, else Alipay) gives any credit.
     */
    public boolean isCredited(boolean forWeChatPay) {
        return !TextUtils.isEmpty(getCreadit(forWeChatPay));
    }

    /**
     * The credit text for the chosen channel, or null when it has none.
     */
    public String getCreadit(boolean forWeChatPay) {
        return forWeChatPay ? wxpay : alipay;
    }
}
