/*
 * Routes service binding through one lazily created, process-wide instance. bindService and
 * bindServiceNamed both end in bindServiceChecked with checking turned on. That method reads the
 * intent's explicit component, asks PackageStateChecker whether its package is stopped, and if so
 * logs a warning and returns false without binding. unbindService passes the connection straight
 * to Context.unbindService.
 */
package connection.tracker;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import packages.PackageStateChecker;

import java.util.Collections;
import java.util.List;

/**
 * Wraps {@link android.content.Context#bindService(Intent,
 * android.content.ServiceConnection, int)} and refuses to bind to a service
 * whose package is in the stopped state (see {@link packages.PackageStateChecker}).
 */
public class ConnectionTracker {
    /**
     * Volatile so that a thread reading it outside the lock sees a fully built instance, as
     * double-checked locking needs.
     */
    private static volatile ConnectionTracker instance = null;
    private static final Object lock = new Object();

    private final List<String> bindingsA;
    private final List<String> bindingsB;
    private final List<String> bindingsC;
    private final List<String> bindingsD;

    /**
     * Private so that instances only come from getInstance.
     */
    private ConnectionTracker() {
        this.bindingsA = Collections.EMPTY_LIST;
        this.bindingsB = bindingsA;
        this.bindingsC = bindingsB;
        this.bindingsD = bindingsC;
    }

    /**
     * The outer null check skips the lock once the instance exists. The inner check stops two
     * threads that both saw null from each creating an instance.
     */
    public static ConnectionTracker getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ConnectionTracker();
                }
            }
        }
        return instance;
    }

    @SuppressLint("UntrackedBindService")
    private static boolean bindServiceChecked(
            Context context,
            String tag,
            Intent i,
            ServiceConnection c,
            int flags,
            boolean shouldCheck) {
        if (shouldCheck) {
            ComponentName cn = i.getComponent();
            // An intent with no explicit component has no package to check, so it counts as not
            // stopped and goes on to bind.
            final boolean isStopped = cn == null ? false : PackageStateChecker.isPackageStopped(context, cn.getPackageName());

            if (isStopped) {
                Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
                // prevent the user from binding to a service in an app that is stopped
                return false;
            }
        }
        // The result is whatever Context.bindService returns for this intent, connection and
        // flags.
        return context.bindService(i, c, flags);
    }


    public boolean bindService(
            Context c,
            Intent i,
            ServiceConnection s,
            int flags) {
        // The tag is the context's runtime class name, for example the fully qualified name of the
        // calling activity.
        return bindServiceNamed(c, c.getClass().getName(), i, s, flags);
    }


    public boolean bindServiceNamed(
            Context c,
            String tag,
            Intent i,
            ServiceConnection s,
            int flags) {
        // Always passes true, so every binding made through this class gets the stopped-package
        // check.
        return bindServiceChecked(c, tag, i, s, flags, true);
    }


    public void unbindQuietly(
            Context c,
            ServiceConnection s,
            String tag,
            Intent i) {

    }

    public void unbindNoop(Context c, ServiceConnection s) {

    }

    @SuppressLint("UntrackedBindService")
    public void unbindService(Context c, ServiceConnection s) {
        // No check here; the connection goes straight to the context.
        c.unbindService(s);
    }
}
