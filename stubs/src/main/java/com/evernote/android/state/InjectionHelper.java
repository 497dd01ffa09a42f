// Stands for the state-saving library's InjectionHelper (not usable here): the Bundle reads and
// writes of a Target$$StateSaver. Keys are prefixed with the saver's base key, so the fields of
// a class and of its superclass or of another object in the same Bundle stay apart; a field with
// a Bundler goes through the Bundler registered for its key.
package com.evernote.android.state;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Map;

public class InjectionHelper {

    private final String baseKey;
    private final Map<String, Bundler<?>> bundlers;

    public InjectionHelper(@NonNull String baseKey, @NonNull Map<String, Bundler<?>> bundlers) {
        this.baseKey = baseKey;
        this.bundlers = bundlers;
    }

    private String key(String key) {
        return baseKey + key;
    }

    public boolean getBoolean(@NonNull Bundle state, @NonNull String key) {
        return state.getBoolean(key(key));
    }

    public void putBoolean(@NonNull Bundle state, @NonNull String key, boolean value) {
        state.putBoolean(key(key), value);
    }

    public int getInt(@NonNull Bundle state, @NonNull String key) {
        return state.getInt(key(key));
    }

    public void putInt(@NonNull Bundle state, @NonNull String key, int value) {
        state.putInt(key(key), value);
    }

    @Nullable
    public String getString(@NonNull Bundle state, @NonNull String key) {
        return state.getString(key(key));
    }

    public void putString(@NonNull Bundle state, @NonNull String key, @Nullable String value) {
        state.putString(key(key), value);
    }

    @Nullable
    public <T extends Parcelable> T getParcelable(@NonNull Bundle state, @NonNull String key) {
        return state.getParcelable(key(key));
    }

    public void putParcelable(@NonNull Bundle state, @NonNull String key, @Nullable Parcelable value) {
        state.putParcelable(key(key), value);
    }

    /** Any value a Bundle holds, or null. */
    @Nullable
    public java.lang.Object get(@NonNull Bundle state, @NonNull String key) {
        return state.get(key(key));
    }

    /** Stores a value by its runtime type; null removes the key. */
    public void put(@NonNull Bundle state, @NonNull String key, @Nullable java.lang.Object value) {
        String fullKey = key(key);
        if (value == null) {
            state.remove(fullKey);
        } else if (value instanceof Boolean) {
            state.putBoolean(fullKey, (Boolean) value);
        } else if (value instanceof Integer) {
            state.putInt(fullKey, (Integer) value);
        } else if (value instanceof Long) {
            state.putLong(fullKey, (Long) value);
        } else if (value instanceof Float) {
            state.putFloat(fullKey, (Float) value);
        } else if (value instanceof Double) {
            state.putDouble(fullKey, (Double) value);
        } else if (value instanceof String) {
            state.putString(fullKey, (String) value);
        } else if (value instanceof CharSequence) {
            state.putCharSequence(fullKey, (CharSequence) value);
        } else if (value instanceof Bundle) {
            state.putBundle(fullKey, (Bundle) value);
        } else if (value instanceof Parcelable) {
            state.putParcelable(fullKey, (Parcelable) value);
        } else if (value instanceof Serializable) {
            state.putSerializable(fullKey, (Serializable) value);
        } else {
            throw new IllegalArgumentException("can't save " + value.getClass().getName() + " of " + key
                    + " in a Bundle without a Bundler");
        }
    }

    @Nullable
    public java.lang.Object getWithBundler(@NonNull Bundle state, @NonNull String key) {
        Bundler<?> bundler = bundlers.get(key);
        if (bundler == null || !state.containsKey(key(key))) {
            return null;
        }
        return bundler.get(key(key), state);
    }

    @SuppressWarnings("unchecked")
    public <T> void putWithBundler(@NonNull Bundle state, @NonNull String key, @Nullable T value) {
        Bundler<T> bundler = (Bundler<T>) bundlers.get(key);
        if (bundler != null && value != null) {
            bundler.put(key(key), value, state);
        }
    }
}
