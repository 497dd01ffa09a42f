/*
 * Order states with numbers 0 to 6 that match their ordinals, which Order relies on when it writes
 * status() and reads back by values() index.
 */
package com.obnevio.wallet.request.reply.model;

import androidx.annotation.Keep;

@Keep
public enum OrderStatus {
    INITED(0),
    UNPAID(1),
    FAILED(2),
    DELETED(3),
    EXPIRED(4),
    PAID(5),
    REFUND(6);

    private final int status;

    OrderStatus(int status) {
        this.status = status;
    }

    public int status() {
        return status;
    }
}
