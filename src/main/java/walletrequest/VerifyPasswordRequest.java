package walletrequest;

import androidx.annotation.Keep;

/**
 * Body of the trade password check for an order; the password goes hashed and encrypted.
 */
@Keep
public class VerifyPasswordRequest {
    public String orderNumber;

    public String password;
}
