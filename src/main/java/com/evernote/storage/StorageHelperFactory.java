package com.evernote.storage;

import th.b_2;

/**
 * get() returns a new StorageHelper2 on every call. Only the factory is a singleton.
 */
public final class StorageHelperFactory implements b_2<StorageHelper2> {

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
