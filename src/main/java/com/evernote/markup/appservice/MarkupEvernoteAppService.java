/*
 * Bound Service that hands clients one Binder stub and forwards each incoming call to an abstract
 * hook implemented by a subclass. The stub is created once per service instance, so every client
 * bound to that instance shares it. Subclasses supply the behavior, while this class only routes
 * calls.
 */
package com.evernote.markup.appservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

public abstract class MarkupEvernoteAppService extends Service {
    private final MarkupAppInterface.Stub binderStub = new MarkupAppInterface.Stub() {
        @Override
        public void pinLockOnStart(String className) throws RemoteException {
            onPinLockStart(className);
        }

        @Override
        public void pinLockOnStop(String className) throws RemoteException {
            onPinLockStop(className);
        }

        @Override
        public void trackDataWarehouseEvent(String category, String action, String label) {
            onTrackDataWarehouseEvent(category, action, label);
        }

        @Override
        public void trackEvent(String category, String action, String label, long value) {
            onTrackEvent(category, action, label, value);
        }

        @Override
        public void trackPageView(String screen) {
            onTrackPageView(screen);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returns the same stub for every bind request, whatever the intent holds.
        return binderStub;
    }

    protected abstract void onTrackEvent(String category, String action, String label, long value);

    protected abstract void onTrackDataWarehouseEvent(String category, String action, String label);

    protected abstract void onTrackPageView(String screen);

    protected abstract void onPinLockStart(String className);

    protected abstract void onPinLockStop(String className);
}
