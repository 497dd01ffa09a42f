/*
 * Runs app setup: configures AppConfig for the application context, then installs Presenter
 * settings with all three options on and a state store bound to that context.
 */
package app.startup;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.config.AppConfig;
import presenter.FitParams;
import mvp.Presenter;
import presenter.state.PresenterStateStore;

public final class Initializer {

  public static void initialize(@NonNull Context context) {
    // Passes null as the supported app.
    initializeWithListener(context, null);
  }

  public static void initializeWithListener(@NonNull Context context,
                                            @Nullable AppConfig.SupportedApp mSupportedApp) {
    // The application context keeps the long-lived config and state store from holding the
    // caller's short-lived context.
    final Context appContext = context.getApplicationContext();
    AppConfig.initializeForApp(appContext, mSupportedApp);
    Presenter.configure(new FitParams.Builder()
            .setOptionOne(true)
            .setOptionTwo(true)
            .setOptionThree(true)
            .setStateStore(new PresenterStateStore(appContext))
            .build());
  }

}
