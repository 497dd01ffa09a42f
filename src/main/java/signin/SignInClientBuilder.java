/*
 * Creates a SignInClientImpl for the public sign-in API from SignInOptions, passing true where
 * InternalClientBuilder passes false.
 */
package signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.g_2;

import signinclient.SignInClientImpl;
import stub.ClientSettings;

final class SignInClientBuilder extends com.google.android.gms.common.api.a.a_2 {

    @Override public final com.google.android.gms.common.api.a.f_2 a(Context context, Looper looper,
            ClientSettings clientSettings, Object options,
            com.google.android.gms.common.api.f_2 callbacks, g_2 failedListener) {
        SignInOptions signInOptions = (SignInOptions) options;

        // Null options fall back to SignInOptions.DEFAULT, whose flags are all false and whose
        // strings and timestamps are null.
        if (signInOptions == null) {
            signInOptions = SignInOptions.DEFAULT;
        }

        return new SignInClientImpl(context, looper, true, clientSettings, signInOptions, callbacks, failedListener);
    }
}
