/*
 * Order kinds whose numbers skip 2, so type() and ordinal() differ from TRIAL_PERIOD on (type 3,
 * ordinal 2).
 */
package com.obnevio.wallet.request.reply.model;

import androidx.annotation.Keep;

@Keep
public enum OrderType {
    BALANCE_DEPOSIT(0),
    PURCHASE_PRODUCT(1),
    TRIAL_PERIOD(3),
    INTRO_OFFER_PERIOD(4);

    private final int type;

    OrderType(int type) {
        this.type = type;
    }

    public int type() {
        return type;
    }
}
