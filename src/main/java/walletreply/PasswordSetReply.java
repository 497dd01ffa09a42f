package walletreply;

import androidx.annotation.Keep;

/**
 * Reply of the request that sets or changes the trade password.
 */
@Keep
public class PasswordSetReply {
    public boolean hasSuccess;
}
