/*
 * Starts and stops the app's engines as a group and resets refresh state on login and logout.
 * startAll initializes two engines with the context but only obtains the JalriDexController
 * instance. stopAll shuts down all three in the same order.
 */
package deeplink;

import android.content.Context;

import app.comm.CommEngineManager;
import com.evernote.engine.gnome.GnomeEngine;
import com.evernote.engine.oem.JalriDexController;
import jalridex.OemRefreshClock;

public class EngineLifecycle {

  /* initializes the engines */
  public static void startAll(Context context) {
    CommEngineManager.getInstance().initialize(context);
    GnomeEngine.getInstance().initialize(context);
    JalriDexController.getInstance();
  }

  public static void stopAll() {
    CommEngineManager.getInstance().shutdown();
    GnomeEngine.getInstance().shutdown();
    JalriDexController.getInstance().shutdown();
  }

  public static void onLogin() {
    OemRefreshClock.getInstance().resetLastRefreshTime("userLoggedIn");
    // Login passes true and logout passes false here; both first reset the refresh time with their
    // own reason string.
    JalriDexController.getInstance().cleanUpCachedResponses(true);
  }

  public static void onLogout() {
    OemRefreshClock.getInstance().resetLastRefreshTime("userLoggedOut");
    JalriDexController.getInstance().cleanUpCachedResponses(false);
  }


}
