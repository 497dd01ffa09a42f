/*
 * Holds one shared wet pen stroke for the whole process, reached through a lazily created
 * singleton. getOrCreateStroke returns the existing stroke or builds one from the canvas model,
 * and clearStroke empties the slot so that the next call builds a new stroke; both take the same
 * lock.
 */
package com.evernote.skitchkit.views.active.wetpen;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import app.canvas.CanvasModel;

public class WetPenManager {
    public static WetPenManager instance;

    private WetPenStroke stroke;
    private Lock lock = new ReentrantLock();

    private WetPenManager() {

    }

    /**
     * Synchronized on the class, so concurrent first calls still create only one manager.
     */
    public static synchronized WetPenManager getInstance() {
        if (instance == null) {
            instance = new WetPenManager();
        }

        return instance;
    }

    public WetPenStroke getOrCreateStroke(CanvasModel viewState) {
        lock.lock();
        try {
            if (stroke == null) {
                this.stroke = new WetPenStroke(viewState);
            }
            return this.stroke;
        } finally {
            lock.unlock();
        }
    }

    public WetPenStroke getStroke() {
        return stroke;
    }

    /**
     * After this call, getStroke returns null until getOrCreateStroke runs again.
     */
    public void clearStroke() {
        lock.lock();
        stroke = null;
        lock.unlock();
    }
}
