// Stands for the job-scheduling library's PersistableBundleCompat (not usable here): the extras of a
// job request, kept in a PersistableBundle. Only the members this project's code calls.
package com.evernote.android.job.util.support;

import android.os.PersistableBundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Set;

public final class PersistableBundleCompat {

    private final PersistableBundle values;

    public PersistableBundleCompat() {
        this(new PersistableBundle());
    }

    public PersistableBundleCompat(@NonNull PersistableBundleCompat other) {
        this(new PersistableBundle(other.values));
    }

    private PersistableBundleCompat(@NonNull PersistableBundle values) {
        this.values = values;
    }

    public void putBoolean(String key, boolean value) {
        values.putBoolean(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return values.getBoolean(key, defaultValue);
    }

    public void putInt(String key, int value) {
        values.putInt(key, value);
    }

    public int getInt(String key, int defaultValue) {
        return values.getInt(key, defaultValue);
    }

    public void putIntArray(String key, int[] value) {
        values.putIntArray(key, value);
    }

    public int[] getIntArray(String key) {
        return values.getIntArray(key);
    }

    public void putLong(String key, long value) {
        values.putLong(key, value);
    }

    public long getLong(String key, long defaultValue) {
        return values.getLong(key, defaultValue);
    }

    public void putString(String key, String value) {
        values.putString(key, value);
    }

    public String getString(String key, String defaultValue) {
        return values.getString(key, defaultValue);
    }

    public void putStringArray(String key, String[] value) {
        values.putStringArray(key, value);
    }

    public String[] getStringArray(String key) {
        return values.getStringArray(key);
    }

    /** The stored value of any type, or null. */
    @Nullable
    public Object get(String key) {
        return values.get(key);
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public void remove(String key) {
        values.remove(key);
    }

    @NonNull
    public Set<String> keySet() {
        return values.keySet();
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public int size() {
        return values.size();
    }

    @NonNull
    @Override
    public String toString() {
        return values.toString();
    }
}
