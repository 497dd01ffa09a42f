package app;

import android.app.Application;
import android.content.Context;

import com.evernote.Evernote;

/**
 * Static access to the running application and its context, for code that is handed neither.
 */
public final class AppContext {

    private AppContext() {
    }

    public static Context getContext() {
        return Evernote.getAppContext();
    }

    public static Context get() {
        return getContext();
    }

    public static Application getApplication() {
        return Evernote.getInstance();
    }

    public static Application getApp() {
        return getApplication();
    }

    public static Application getComponent() {
        return getApplication();
    }
}
