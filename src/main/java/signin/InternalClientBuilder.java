/*
 * Creates a SignInClientImpl for the internal sign-in API, passing the Bundle held by the given
 * SignInApi.ExtrasOptions and false as the flag.
 */
package signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.g_2;

import signinclient.SignInClientImpl;
import stub.ClientSettings;

final class InternalClientBuilder extends com.google.android.gms.common.api.a.a_2 {

    @Override public final com.google.android.gms.common.api.a.f_2 a(Context context, Looper looper,
            ClientSettings clientSettings, Object options,
            com.google.android.gms.common.api.f_2 callbacks, g_2 failedListener) {
        // Unlike SignInClientBuilder, no default is substituted here, so null options fail at
        // getExtras.
        SignInApi.ExtrasOptions extrasOptions = (SignInApi.ExtrasOptions) options;

        return new SignInClientImpl(context, looper, false, clientSettings,
                extrasOptions.getExtras(), callbacks, failedListener);
    }
}
