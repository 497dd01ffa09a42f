/*
 * A Reply whose only added content is one BalanceInfo holding the balance amounts and display
 * strings.
 */
package com.obnevio.wallet.request.reply;

import androidx.annotation.Keep;

import com.obnevio.wallet.request.reply.model.BalanceInfo;
import com.obnevio.wallet.request.reply.model.Reply;

@Keep
public class GetBalanceReply extends Reply {
    public BalanceInfo balanceInfo;
}
