package walletreply;

import androidx.annotation.Keep;

/**
 * Reply of the trade password check: whether the password was right.
 */
@Keep
public class VerifyPasswordReply {
    public boolean verified;
}
