package walletreply;

import androidx.annotation.Keep;

import com.obnevio.wallet.request.reply.model.EmptyModel;

/**
 * Reply of the wallet's key request.
 */
@Keep
public class RsaKeyReply {
    public EmptyModel key;
}
