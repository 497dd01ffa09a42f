/*
 * Conversion states, each paired with a public number in converStatus that equals its ordinal, 0
 * through 3.
 */
package com.obnevio.wallet.request.reply.model;

public enum ConvertStatus {
    UNKNOWN_TRADE_STATUS (0),
    COMPLETE             (1),
    CONVERTING           (2),
    CONVERT_FAILED       (3);

    public final int converStatus;
    ConvertStatus(int convertStatus) {
        this.converStatus = convertStatus;
    }
}
