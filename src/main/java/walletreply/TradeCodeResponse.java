package walletreply;

import androidx.annotation.Keep;

/**
 * Reply of the SMS code check: the code that signs the next trade password change; empty when
 * the SMS code was wrong.
 */
@Keep
public class TradeCodeResponse {
    public String tradeCode;
}
