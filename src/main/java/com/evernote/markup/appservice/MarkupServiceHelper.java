/*
 * Ties a bound connection to the service to one activity's visibility: it binds on construction
 * and on each start of that activity, unbinds on each stop, and unregisters its lifecycle
 * callbacks when the activity is destroyed. binding marks a bind in flight, and pendingUnbind
 * records a stop that arrived meanwhile, so the unbind runs once the connection completes. On
 * connect it sends a pin-lock start for the activity, hands the interface to EventTracker and
 * flushes queued events. On unbind it sends the matching stop and clears EventTracker's service.
 */
package com.evernote.markup.appservice;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MarkupServiceHelper {
    protected final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(tag, "onServiceConnected: Service connected");
            binding = false;
            MarkupServiceHelper.this.service = MarkupAppInterface.Stub.asInterface(service);
            // EventTracker gets the new interface before any pending events are flushed.
            EventTracker.getInstance(MarkupServiceHelper.this.service);
            try {
                // The pin-lock start is sent on every connect, even one about to be undone by a
                // pending unbind, so the unbind below still pairs it with a stop.
                MarkupServiceHelper.this.service.pinLockOnStart(activity.getLocalClassName());
            } catch (RemoteException e) {
                Log.e(tag, "onServiceConnected: ", e);
            }
            if (pendingUnbind) {
                // Cleared first because unbind skips all work while pendingUnbind is set.
                pendingUnbind = false;
                unbind();
            } else {
                getServiceWrapper().flushPending(MarkupServiceHelper.this.service);
                if (listener != null) {
                    listener.onServiceConnectionChanged(true);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(tag, "onServiceDisconnected: Service disconnected");
            if (listener != null) {
                listener.onServiceConnectionChanged(false);
            }
        }
    };
    protected final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Only the activity this helper was made for triggers bind or unbind; callbacks for
            // other activities are ignored.
            if (activity.equals(MarkupServiceHelper.this.activity)) {
                bind();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (activity.equals(MarkupServiceHelper.this.activity)) {
                unbind();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity.equals(MarkupServiceHelper.this.activity)) {
                // After this the helper no longer hears about any activity, so later starts do not
                // rebind.
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        }
    };
    protected final Activity activity;
    protected final ConnectionListener listener;
    private String tag = "MarkupEvernoteAppHelper";
    private MarkupAppInterface service;
    /**
     * True from bindService until onServiceConnected; unbind requests in that window are deferred.
     */
    private boolean binding;
    /**
     * Set when a stop arrives during binding; a later start clears it.
     */
    private boolean pendingUnbind;

    public MarkupServiceHelper(@NonNull Activity activity, @Nullable ConnectionListener listener) {
        this.activity = activity;
        this.listener = listener;
        Log.d(tag, "MarkupEvernoteAppHelper: Created");
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        bind();
    }

    protected void bind() {
        // A start cancels any unbind deferred by an earlier stop.
        pendingUnbind = false;
        // Skips binding while a bind is in flight or a service is held, so repeated starts never
        // bind twice.
        if (!binding && service == null) {
            // Intent named after the service class and restricted to this app's package.
            Intent intent = new Intent(MarkupEvernoteAppService.class.getName());
            intent.setPackage(activity.getPackageName());
            activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            binding = true;
            Log.d(tag, "bindService: Service start connection");
        }
    }

    public EventTracker getServiceWrapper() {
        // Passes the current service, which is null while unbound.
        return EventTracker.getInstance(service);
    }

    protected void unbind() {
        if (binding) {
            // Defers the unbind until onServiceConnected runs.
            pendingUnbind = true;
        } else if (!pendingUnbind && service != null) {
            try {
                service.pinLockOnStop(activity.getLocalClassName());
            } catch (RemoteException e) {
                Log.e(tag, "unbindService: ", e);
            }

            activity.unbindService(serviceConnection);
            Log.d(tag, "unbindService: Service stop connection");
            // Clearing the service lets the next start open a new connection.
            service = null;
            EventTracker.getInstance(null);
        }
    }

    public interface ConnectionListener {
        void onServiceConnectionChanged(boolean connected);
    }
}
