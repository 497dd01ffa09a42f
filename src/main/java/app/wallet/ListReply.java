/*
 * Reply payload carrying a label and a list of wallet records.
 */
package app.wallet;

import com.obnevio.wallet.request.reply.model.Reply;
import com.obnevio.wallet.request.reply.model.WalletRecord;

import java.util.List;

public class ListReply extends Reply {
    public String label;
    public List<WalletRecord> items;
}
