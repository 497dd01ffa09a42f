/*
 * Balance data kept twice: as long amounts for arithmetic and as ready-made display strings with a
 * unit string, plus a purchase-allowed flag and the client type of the previous payment.
 */
package com.obnevio.wallet.request.reply.model;

import androidx.annotation.Keep;

@Keep
public class BalanceInfo {
    public long iTunesBalanceInCents;
    public long nonITunesBalanceInCents;
    public long totalBalanceInCents;
    public boolean purchaseAllowed;
    public ClientType previousPayClient;

    public String iTunesBalanceForDisplay;
    public String nonITunesBalanceForDisplay;
    public String totalBalanceForDisplay;
    public String balanceUnit;
}
