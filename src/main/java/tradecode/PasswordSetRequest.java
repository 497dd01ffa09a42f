package tradecode;

import androidx.annotation.Keep;

/**
 * Body of the request that sets or changes the trade password; sign is the code from the SMS check.
 */
@Keep
public class PasswordSetRequest {
    public String password;

    public String sign;
}
