/*
 * Dagger factory that hands out a new StoragePathManager on every get() through one shared
 * provider instance. Callers that need a single manager must keep the result themselves.
 */
package com.evernote.util;

import dagger.internal.Factory;

public final class StoragePathManagerProvider implements Factory<StoragePathManager> {
    
    private static final StoragePathManagerProvider instance = new StoragePathManagerProvider();
    
    public static StoragePathManagerProvider getInstance() {
        return instance;
    }
    
    @Override
    public StoragePathManager get() {
        return createStoragePathManager();
    }
    
    public static StoragePathManager createStoragePathManager() {
        return new StoragePathManager();
    }
}
