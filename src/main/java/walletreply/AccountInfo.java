package walletreply;

import androidx.annotation.Keep;

import com.obnevio.wallet.request.reply.model.PlaceholderModel;

/**
 * Reply of the wallet account request.
 */
@Keep
public class AccountInfo {
    public PlaceholderModel accountModel;
}
