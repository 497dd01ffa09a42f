package signin;

import android.os.Bundle;

import com.google.android.gms.common.api.Scope;

import signinclient.SignInClientImpl;

/**
 * {@link com.google.android.gms.common.api.a} definitions for signing in.
 */
public final class SignInApi {

    /**
     * Client key for communicating with {@link com.google.android.gms.common.api.a}.
     */
    public static final com.google.android.gms.common.api.a.g_2<SignInClientImpl> CLIENT_KEY =
            new com.google.android.gms.common.api.a.g_2<>();

    /**
     * Internal client key for communicating with {@link com.google.android.gms.common.api.a}.
     */
    public static final com.google.android.gms.common.api.a.g_2<SignInClientImpl> INTERNAL_CLIENT_KEY =
            new com.google.android.gms.common.api.a.g_2<>();

    /**
     * Builder for {@link SignInClientImpl}.
     */
    public static final com.google.android.gms.common.api.a.a_2<SignInClientImpl, SignInOptions> CLIENT_BUILDER =
            new SignInClientBuilder();

    /**
     * Builder for the internal {@link SignInClientImpl}.
     */
    private static final com.google.android.gms.common.api.a.a_2<SignInClientImpl, ExtrasOptions> INTERNAL_CLIENT_BUILDER =
            new InternalClientBuilder();

    /**
     * {@link Scope} for retrieving PROFILE details for a user.
     */
    public static final Scope PROFILE_SCOPE = new Scope("profile");

    /**
     * {@link Scope} for the user's email address.
     */
    public static final Scope EMAIL_SCOPE = new Scope("email");

    /**
     * Sign-in API.
     */
    public static final com.google.android.gms.common.api.a<SignInOptions> SIGN_IN_API =
            new com.google.android.gms.common.api.a<>("SignIn.API", CLIENT_BUILDER, CLIENT_KEY);

    /**
     * Internal sign-in API.
     */
    public static final com.google.android.gms.common.api.a<ExtrasOptions>
            SIGN_IN_INTERNAL_API =
            new com.google.android.gms.common.api.a<>(
                    "SignIn.INTERNAL_API", INTERNAL_CLIENT_BUILDER, INTERNAL_CLIENT_KEY);

    /**
     * Options for SIGN_IN_INTERNAL_API. InternalClientBuilder passes the extras Bundle straight to
     * the client.
     */
    public static class ExtrasOptions implements com.google.android.gms.common.api.a.d_2 {
        private Bundle extras;
        public Bundle getExtras() {return extras;}
    }
}
