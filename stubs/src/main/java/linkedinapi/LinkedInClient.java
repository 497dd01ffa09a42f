// Stands for the LinkedIn client that card scan used (not served). This stand-in never holds a
// LinkedIn token: it reports "not connected", an authorization code is not exchanged, and every
// profile or invitation call fails with LinkedInErrorInvalidToken.
package linkedinapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.ArrayList;

public class LinkedInClient {

    // The authorization page sends the user back here; LinkedInAuthFragment catches this redirect
    // and checks the state.
    private static final String AUTHORIZATION_URL = "https://www.linkedin.com/oauth/v2/authorization";
    private static final String REDIRECT_URI = "https://www.redirect-host.example";
    private static final String STATE = "EkvAsG3qLRnJ9AJMqsrkC";

    private final Context context;
    private final SharedPreferences preferences;
    private final Object credentialStore;

    /** credentialStore is the caller's shared credential store; this stand-in keeps no token in it. */
    public LinkedInClient(Context context, SharedPreferences preferences, Object credentialStore) {
        this.context = context;
        this.preferences = preferences;
        this.credentialStore = credentialStore;
    }

    public static String buildAuthorizationUrl() {
        return Uri.parse(AUTHORIZATION_URL).buildUpon()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("redirect_uri", REDIRECT_URI)
                .appendQueryParameter("state", STATE)
                .build()
                .toString();
    }

    public boolean isConnected() {
        return false;
    }

    /** No code is exchanged for a token here, so the client stays unconnected. */
    public boolean exchangeAuthCode(String authCode) throws LinkedInException {
        return false;
    }

    public void logout() {
        // No token is held, so there is nothing to drop.
    }

    public LinkedInProfile getProfileByEmail(String email) throws LinkedInException {
        throw notConnected();
    }

    public LinkedInProfile getProfileByUrl(String url) throws LinkedInException {
        throw notConnected();
    }

    public LinkedInProfile getProfileById(String id) throws LinkedInException {
        throw notConnected();
    }

    public LinkedInProfile getCurrentProfile() throws LinkedInException {
        throw notConnected();
    }

    public ArrayList<LinkedInProfile> getConnections() throws LinkedInException {
        throw notConnected();
    }

    public boolean sendInviteByEmail(String firstName, String lastName, String email, String title, String body)
            throws LinkedInException {
        throw notConnected();
    }

    public boolean sendInviteById(String firstName, String lastName, String id, String title, String body)
            throws LinkedInException {
        throw notConnected();
    }

    private static LinkedInException notConnected() {
        return new LinkedInException(LinkedInErrorCode.LinkedInErrorInvalidToken);
    }
}
