package com.evernote.ui.new_tier;

import androidx.annotation.Keep;

/**
 * The SKU data of one service period (a month or a year, recurring or one-time). creditAmount is
 * null when the period gives no extra credit.
 */
@Keep
public class ServicePeriodSkuData {

    public CreditAmount creditAmount;
}
