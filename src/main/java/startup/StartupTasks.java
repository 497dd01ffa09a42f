package startup;

import com.evernote.Evernote;

/**
 * The app's per-account startup tasks, run again on a background thread once a login is done.
 */
public final class StartupTasks {

    private static final StartupTasks INSTANCE = new StartupTasks();

    private StartupTasks() {
    }

    public static StartupTasks getInstance() {
        return INSTANCE;
    }

    public void run() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Evernote.getInstance().postStartupTasks();
            }
        }).start();
    }
}
