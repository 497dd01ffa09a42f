package walletrequest;

import androidx.annotation.Keep;

/**
 * Body of the SMS code check.
 */
@Keep
public class VerifyCodeRequest {
    public String code;
}
