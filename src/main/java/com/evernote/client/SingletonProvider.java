/*
 * Dagger factory for SyncEventBus; the factory itself is one shared INSTANCE, but every get() or
 * create() call builds a new bus.
 */
package com.evernote.client;

public final class SingletonProvider implements dagger.internal.Factory<SyncEventBus> {

    private static final SingletonProvider INSTANCE = new SingletonProvider();

    public static SingletonProvider getInstance() {
        return INSTANCE;
    }

    public static SyncEventBus create() {
        return new SyncEventBus();
    }

    @Override
    public SyncEventBus get() {
        return create();
    }

}
