/*
 * Plain holder of a list of trades and a cursor string.
 */
package app.wallet;

import com.obnevio.wallet.request.reply.model.Trade;

import java.util.List;

public class TradeListResult {
    public List<Trade> trades;
    public String cursor;
}
