/*
 * A Reply pairing an Order with payment information kept as a plain string rather than a
 * structured object.
 */
package com.obnevio.wallet.request.orders;

import androidx.annotation.Keep;

import com.obnevio.wallet.request.reply.model.Order;
import com.obnevio.wallet.request.reply.model.Reply;

@Keep
public class OrderWithPayInfo extends Reply {
    public Order order;
    public String payInfo;
}
