// Stands for the profile cache of the LinkedIn client that card scan used (not served). The
// stand-in client fetches no profile, so nothing is ever cached and every lookup finds none.
package linkedin;

import android.content.Context;

import linkedinapi.LinkedInClient;

public final class ProfileCache {

    private ProfileCache() {
    }

    public static LinkedInSession lookup(Context context, LinkedInClient client, String firstName, String lastName) {
        return null;
    }
}
