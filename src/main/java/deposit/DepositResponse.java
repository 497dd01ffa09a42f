package deposit;

import androidx.annotation.Keep;

import com.obnevio.wallet.request.reply.model.TradeInfo;

import java.util.List;

/**
 * Reply of the recharge price list: the deposit choices (label is the product code ordered) and
 * the offer code sent with the order.
 */
@Keep
public class DepositResponse {
    public List<TradeInfo> deposits;
    public String offer;
}
