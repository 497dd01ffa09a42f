/*
 * Forwards analytics calls to a MarkupAppInterface backend. When there is no backend, or the
 * remote call throws RemoteException, it stores the call as a QueuedEvent for later replay.
 * getInstance hands out one shared tracker and overwrites its backend on every call. flushPending
 * replays the queue against a given interface. All queue access holds the EventTracker.class lock.
 */
package com.evernote.markup.appservice;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import app.daltetro.AnalyticsEvent;
import logging2.TagLogger;

public final class EventTracker {
    private static EventTracker instance;
    private final List<QueuedEvent> pendingEvents = new ArrayList();
    private MarkupAppInterface backend;

    private EventTracker() {
    }

    /**
     * The backend is replaced on every call, even with null. After a null, trackEvent and
     * trackPageView only queue.
     */
    static synchronized EventTracker getInstance(MarkupAppInterface backend) {
        if (instance == null) {
            instance = new EventTracker();
        }
        EventTracker eventTracker = instance;
        eventTracker.backend = backend;
        return eventTracker;
    }

    /**
     * Returns true only when the interface call finished. A null interface or a caught
     * RemoteException falls through: the event is queued and false is returned. The default
     * branch's IllegalStateException is not caught and propagates to the caller. The lock is the
     * same class object that the static synchronized getInstance uses.
     */
    private boolean trackOrQueue(EventType type, String category, String action, String label, String pageName, long value, MarkupAppInterface appInterface) {
        boolean tracked;
        synchronized (EventTracker.class) {
            if (appInterface != null) {
                try {
                    switch (type) {
                        case EVENT:
                            appInterface.trackEvent(category, action, label, value);
                            return true;
                        case DATA_WAREHOUSE:
                            appInterface.trackDataWarehouseEvent(category, action, label);
                            return true;
                        case PAGE_VIEW:
                            appInterface.trackPageView(pageName);
                            return true;
                        default:
                            throw new IllegalStateException("not implemented");
                    }
                } catch (RemoteException e) {
                    TagLogger.error(e);
                }
            }
            tracked = false;
            pendingEvents.add(new QueuedEvent(type, category, action, label, pageName, value));
        }
        return tracked;
    }

    /**
     * The queue is copied and cleared before replaying because trackOrQueue appends failed events
     * back onto pendingEvents. Iterating the live list while it grows would throw
     * ConcurrentModificationException. The nested lock in trackOrQueue is reentrant.
     */
    void flushPending(MarkupAppInterface appInterface) {
        synchronized (EventTracker.class) {
            if (!this.pendingEvents.isEmpty()) {
                List<QueuedEvent> events = new ArrayList<>(this.pendingEvents);
                this.pendingEvents.clear();
                for (QueuedEvent e : events) {
                    trackOrQueue(e.type, e.category, e.action, e.label, e.pageName, e.value, appInterface);
                }
            }
        }
    }

    public void trackEvent(String category, String action, String label, long value) {
        trackOrQueue(EventType.EVENT, category, action, label, null, value, this.backend);
    }

    public void trackEntry(AnalyticsEvent entry) {
        trackEvent(entry.getCategory(), entry.getAction(), entry.getLabel(), entry.getValue());
    }

    public void trackPageView(String pageName) {
        // Page views carry null category, action and label, with a value of -1.
        trackOrQueue(EventType.PAGE_VIEW, null, null, null, pageName, -1, this.backend);
    }

    public enum EventType {
        EVENT,
        DATA_WAREHOUSE,
        PAGE_VIEW
    }

    /**
     * Immutable snapshot of one call's arguments, kept until flushPending replays it.
     */
    private static final class QueuedEvent {
        private final String action;
        private final String category;
        private final String label;
        private final String pageName;
        private final EventType type;
        private final long value;

        private QueuedEvent(EventType type, String category, String action, String label, String pageName, long value) {
            this.type = type;
            this.category = category;
            this.action = action;
            this.label = label;
            this.pageName = pageName;
            this.value = value;
        }
    }
}
