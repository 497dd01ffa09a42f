/*
 * Holds immutable sign-in settings: four request flags, two nullable token timestamps in
 * milliseconds, a server client id and an account name. Instances are made through Builder.build,
 * which hands its fields to the private constructor, and are read through the getters;
 * SignInClientBuilder uses DEFAULT when it is given no options.
 */
package signin;

import androidx.annotation.Nullable;

/**
 * Options which control how a user can SignIn.
 */
public final class SignInOptions implements com.google.android.gms.common.api.a.d_2 {

    private final boolean requestIdToken;
    private final boolean requestEmail;
    private final boolean requestProfile;
    private final boolean forceCodeForRefreshToken;

    private final Long tokenExpiryMillis;
    private final Long tokenIssuedMillis;

    private final String serverClientId;

    private final String accountName;

    /**
     * Default options, built from an unconfigured {@link Builder}.
     */
    public static final SignInOptions DEFAULT = new Builder().build();

    /**
     * Parameter order differs from field order, with accountName third and requestProfile sixth,
     * so callers must match positions carefully, as build does.
     */
    private SignInOptions(boolean requestIdToken, boolean requestEmail,
                          String accountName, boolean forceCodeForRefreshToken,
                          String serverClientId, boolean requestProfile,
                          Long tokenExpiryMillis, Long tokenIssuedMillis) {
        this.requestIdToken = requestIdToken;
        this.requestEmail = requestEmail;
        this.accountName = accountName;
        this.forceCodeForRefreshToken = forceCodeForRefreshToken;
        this.requestProfile = requestProfile;
        this.serverClientId = serverClientId;
        this.tokenExpiryMillis = tokenExpiryMillis;
        this.tokenIssuedMillis = tokenIssuedMillis;
    }

    @Nullable
    public final Long getTokenExpiryMillis() {
        return tokenExpiryMillis;
    }

    @Nullable
    public final String getServerClientId() {
        return serverClientId;
    }

    @Nullable
    public final Long getTokenIssuedMillis() {
        return tokenIssuedMillis;
    }

    public final String getAccountName() {
        return accountName;
    }

    public final boolean getForceCodeForRefreshToken() {
        return forceCodeForRefreshToken;
    }

    public final boolean getRequestEmail() {
        return requestEmail;
    }

    public final boolean getRequestIdToken() {
        return requestIdToken;
    }

    public final boolean getRequestProfile() {
        return requestProfile;
    }

    /**
     * Builder for {@link SignInOptions}.
     */
    public static final class Builder {

        /**
         * Fields keep Java defaults until assigned: false for each flag and null for the strings
         * and Long timestamps, which is exactly what DEFAULT holds.
         */
        private boolean requestIdToken;
        private boolean requestEmail;
        private boolean forceCodeForRefreshToken;
        private boolean requestProfile;

        private Long tokenExpiryMillis;
        private Long tokenIssuedMillis;

        private String accountName;
        private String serverClientId;

        /**
         * Returns a new {@link SignInOptions} based on the given options.
         */
        public final SignInOptions build() {
            // Arguments follow the constructor's parameter order, not the field order above;
            // swapping two booleans or two Strings would still compile but silently mix up the
            // settings.
            return new SignInOptions(
                    requestIdToken,
                    requestEmail,
                    accountName,
                    forceCodeForRefreshToken,
                    serverClientId,
                    requestProfile,
                    tokenExpiryMillis,
                    tokenIssuedMillis
            );
        }
    }
}
