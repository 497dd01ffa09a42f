/*
 * Dagger factory whose shared INSTANCE hands out a new StorageHelper2 on every get();
 * StorageHelper2 holds no instance state.
 */
package com.evernote.storage;

import dagger.internal.Factory;

public final class StorageHelperFactory implements Factory<StorageHelper2> {

    private static final StorageHelperFactory INSTANCE = new StorageHelperFactory();

    public static StorageHelperFactory getInstance() {
        return INSTANCE;
    }

    public static StorageHelper2 newStorageHelper() {
        return new StorageHelper2();
    }

    @Override
    public StorageHelper2 get() {
        return newStorageHelper();
    }
}
