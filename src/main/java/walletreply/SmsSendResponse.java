package walletreply;

import androidx.annotation.Keep;

/**
 * Reply of the SMS code request: whether sending is blocked for this number or was asked for too
 * often, and the server's message for the user.
 */
@Keep
public class SmsSendResponse {
    public boolean blocked;
    public boolean frequent;
    public String message;

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isFrequent() {
        return frequent;
    }
}
