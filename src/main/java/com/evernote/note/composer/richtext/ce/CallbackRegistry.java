/*
 * Keeps one-shot callbacks keyed by an int id until a result for that id arrives. Registering
 * stores the callback and a flag that says whether to run it through the Handler or on the thread
 * that delivers. Delivering removes the entry under the lock, then runs the callback outside the
 * lock, so each registration fires at most once.
 */
package com.evernote.note.composer.richtext.ce;

import android.os.Handler;
import android.util.Pair;
import android.util.SparseArray;

import logging2.TagLogger;
import com.evernote.help.ThrottledQueueRunner.ItemConsumer;

public class CallbackRegistry<T> {

    protected static final TagLogger LOG = TagLogger.forClass(CallbackRegistry.class);

    private final SparseArray<Pair<Boolean, ItemConsumer<T>>> callbacks = new SparseArray<>();
    private final Handler handler;

    public CallbackRegistry(Handler handler) {
        this.handler = handler;
    }

    /**
     * A null callback registers nothing. Registering an id that already has an entry replaces it,
     * so only the newest callback for that id is run.
     */
    public void register(int id, boolean executeCallbackOnHandler, ItemConsumer<T> callback) {
        if (callback != null) {
            synchronized (callbacks) {
                callbacks.put(id, Pair.create(executeCallbackOnHandler, callback));
            }
        }
    }

    /**
     * Results for ids that have no entry, including ids already delivered once, are logged and
     * dropped.
     */
    public void deliver(int id, final T data) {
        final Pair<Boolean, ItemConsumer<T>> entry;
        synchronized (callbacks) {
            entry = callbacks.get(id);
            if (entry == null) {
                LOG.debug("no callback for id " + id);
                return;
            }
            // The entry is removed inside the lock so two deliveries racing for the same id cannot
            // both get it.
            callbacks.remove(id);
        }

        final ItemConsumer<T> callback = entry.second;
        // When the flag is false, the callback runs on the caller's thread, which may be the web
        // view's script thread.
        if (entry.first) {
            // execute callback on handler thread
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.accept(data);
                }
            });
        } else {
            callback.accept(data);
        }
    }
}
