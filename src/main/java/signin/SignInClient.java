package signin;

import signinclient.SignInCallbacks;

/**
 * Client contract for the sign-in APIs: a callback setter plus connect().
 */
public interface SignInClient extends com.google.android.gms.common.api.a.f_2 {

    /**
     * Set callbacks which return result regarding SignIn.
     */
    void setCallbacks(SignInCallbacks callbacks);

    /**
     * Connects the client.
     */
    void connect();
}
