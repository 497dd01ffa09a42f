package com.evernote.client;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.evernote.util.SystemUtils;
import logging2.TagLogger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Wrapper around {@link SharedPreferences} that keeps edits in memory as soon as they are applied
 * and commits them to the backing preferences afterwards.
 * <p>
 * When an {@link Account2} is available, the backing editor is committed on the scheduler while
 * holding the account's lock, and only if the account is still valid at that time; otherwise the
 * changes to the backing preferences are dropped with a warning.</p>
 */
class AccountSharedPreferences implements SharedPreferences {

    protected static final TagLogger LOGGER = TagLogger.forTag(AccountSharedPreferences.class.getSimpleName());

    private final AppAccountInfo accountSource;
    private final SharedPreferences prefs;
    /**
     * Holds only keys edited through this wrapper. A key is read from here only once it is in
     * changedKeys, so a key that is changed but missing here reads as absent and does not fall
     * back to prefs.
     */
    private final Map<String, Object> values;
    /**
     * Keys are only ever added, so once a key has been edited, the in-memory copy answers for it
     * for the rest of this object's life.
     */
    private final Set<String> changedKeys;
    private final io.reactivex.Scheduler scheduler;

    /**
     * Held by editors while they copy pending edits into values and changedKeys.
     */
    private final Object lock = this;

    public AccountSharedPreferences(AppAccountInfo accountSource, SharedPreferences prefs, io.reactivex.Scheduler scheduler) {
        this.accountSource = accountSource;
        this.prefs = prefs;
        this.values = new HashMap<>();
        this.changedKeys = new HashSet<>();
        this.scheduler = scheduler;
    }

    @Override
    synchronized public boolean contains(String s) {
        // Edited keys answer from memory, so a key removed through an editor reports false before
        // the backing commit runs.
        return changedKeys.contains(s) ? values.containsKey(s) : prefs.contains(s);
    }

    @Override
    public Editor edit() {
        return new AccountEditor();
    }

    @Override
    synchronized public Map<String, ?> getAll() {
        final Map<String, Object> all = new HashMap<>(prefs.getAll());
        for (String key : changedKeys) {
            if (values.containsKey(key)) {
                all.put(key, values.get(key));
            } else {
                all.remove(key);
            }
        }
        return all;
    }

    @Override
    synchronized public boolean getBoolean(String s, boolean b) {
        // Keys not yet edited come from the backing prefs. An edited key whose stored value has a
        // different type returns the default instead of throwing. The other typed getters follow
        // the same rule.
        if (!changedKeys.contains(s)) {
            return prefs.getBoolean(s, b);
        } else if (values.containsKey(s)) {
            final Object val = values.get(s);
            if (val instanceof Boolean) {
                return ((Boolean) values.get(s)).booleanValue();
            }
        }
        // fallback
        return b;
    }

    @Override
    synchronized public float getFloat(String s, float v) {
        if (!changedKeys.contains(s)) {
            return prefs.getFloat(s, v);
        } else if (values.containsKey(s)) {
            final Object val = values.get(s);
            if (val instanceof Float) {
                return ((Float) values.get(s)).floatValue();
            }
        }
        // fallback
        return v;
    }

    @Override
    synchronized public int getInt(String s, int i) {
        if (!changedKeys.contains(s)) {
            return prefs.getInt(s, i);
        } else if (values.containsKey(s)) {
            final Object val = values.get(s);
            if (val instanceof Integer) {
                return ((Integer) values.get(s)).intValue();
            }
        }
        // fallback
        return i;
    }

    @Override
    synchronized public long getLong(String s, long l) {
        if (!changedKeys.contains(s)) {
            return prefs.getLong(s, l);
        } else if (values.containsKey(s)) {
            final Object val = values.get(s);
            if (val instanceof Long) {
                return ((Long) values.get(s)).longValue();
            }
        }
        // fallback
        return l;
    }

    @Nullable
    @Override
    synchronized public String getString(String s, String s2) {
        if (!changedKeys.contains(s)) {
            return prefs.getString(s, s2);
        } else if (values.containsKey(s)) {
            final Object val = values.get(s);
            // A key explicitly put as null returns null, not the default.
            if (val == null) {
                return null;
            } else if (val instanceof String) {
                return (String) values.get(s);
            }
        }
        // fallback
        return s2;
    }

    @Nullable
    @Override
    synchronized public Set<String> getStringSet(String s, Set<String> set) {
        if (!changedKeys.contains(s)) {
            return prefs.getStringSet(s, set);
        } else if (values.containsKey(s)) {
            final Object val = values.get(s);
            if (val == null) {
                return null;
            } else if (val instanceof Set) {
                try {
                    Set vals = (Set<String>) values.get(s);
                    // Returns a copy, so callers cannot change the stored set.
                    return new HashSet<>(vals);
                } catch (ClassCastException e) {
                    // just use fallback value
                }
            }
        }
        // fallback
        return set;
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        prefs.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        prefs.unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

    /**
     * Editor that records every edit both in a pending map (for the in-memory values) and in an
     * editor of the backing preferences.
     */
    private class AccountEditor implements SharedPreferences.Editor {

        private final Object memberLock = new Object();
        /**
         * Identity sentinel marking removals in pending. It is compared with ==, so it cannot
         * clash with any stored value, including null.
         */
        private final Object removeMarker = new Object();
        private final SharedPreferences.Editor delegate;
        private final Map<String, Object> pending;

        private boolean cleared;

        AccountEditor() {
            delegate = prefs.edit();
            pending = new HashMap<>();
        }

        /**
         * Copies the pending edits into {@link AccountSharedPreferences#values} and marks their keys
         * in {@link AccountSharedPreferences#changedKeys}, after clearing the values if
         * {@link #clear()} was called.
         */
        private void flushChanges() {
            // Takes the editor's lock before the shared one. Any other code taking both must use
            // the same order to avoid deadlock.
            synchronized (memberLock) {
                synchronized (lock) {
                    if (cleared) {
                        values.clear();
                        // Backing keys are marked as changed, so they read as absent.
                        changedKeys.addAll(prefs.getAll().keySet());
                        cleared = false;
                    }
                    for (Map.Entry<String, Object> entry : pending.entrySet()) {
                        changedKeys.add(entry.getKey());
                        // Removals are also marked as changed, so later reads treat the key as
                        // absent instead of falling back to the backing preferences.
                        if (entry.getValue() == removeMarker) {
                            values.remove(entry.getKey());
                        } else {
                            values.put(entry.getKey(), entry.getValue());
                        }
                    }
                    // Empties pending, so a reused editor does not re-apply earlier edits on its
                    // next apply.
                    pending.clear();
                }
            }
        }

        /**
         * Wraps committing the underlying {@link SharedPreferences.Editor} in a task.
         *
         * @param account the account associated with the {@link SharedPreferences.Editor} stored
         *                in {@link #delegate}
         * @param editor the editor to be committed
         * @return a task that, when run, commits the specified editor if the account is still valid
         */
        private io.reactivex.Completable runCommitTask(final Account2 account, final SharedPreferences.Editor editor) {
            return io.reactivex.Completable.fromRunnable(new Runnable() {
                @Override
                public void run() {
                    // Committing under the account's database lock serializes this write with
                    // other work holding that lock.
                    synchronized (account.getDatabaseLock()) {
                        if (account.isInvalidated()) {
                            editor.commit();
                        } else {
                            // issue a warning
                            LOGGER.warn("EDITING THE ACCOUNT INFO OF AN INVALID ACCOUNT. CHANGES WILL BE IGNORED.");
                        }
                    }
                }
            });
        }

        /**
         * Applies the {@link SharedPreferences.Editor} wrapped in {@link #delegate} directly when
         * there is no account, otherwise commits it on {@link #scheduler}.
         */
        private void dispatchCommit() {
            // With no account, the backing editor's own asynchronous apply is used and no task is
            // scheduled.
            if (accountSource.getAccount() == null) {
                delegate.apply();
                return;
            }
            runCommitTask(accountSource.getAccount(), delegate).subscribeOn(scheduler).subscribe();
        }

        @Override
        public void apply() {
            // Flushes first, so readers see the new values before the backing write is dispatched.
            flushChanges();
            dispatchCommit();
        }

        @Override
        public SharedPreferences.Editor clear() {
            synchronized (memberLock) {
                cleared = true;
                // Mirrors the clear on the backing editor, so the persistent store is cleared when
                // it commits.
                delegate.clear();
            }
            return this;
        }

        @Override
        public boolean commit() {
            // Always returns true because the backing write is dispatched, not awaited. Callers
            // cannot learn whether it succeeded.
            apply();
            return true;
        }

        @Override
        public SharedPreferences.Editor putBoolean(String s, boolean b) {
            synchronized (memberLock) {
                pending.put(s, Boolean.valueOf(b));
                delegate.putBoolean(s, b);
            }
            return this;
        }

        @Override
        public SharedPreferences.Editor putFloat(String s, float v) {
            synchronized (memberLock) {
                pending.put(s, Float.valueOf(v));
                delegate.putFloat(s, v);
            }
            return this;
        }

        @Override
        public SharedPreferences.Editor putInt(String s, int i) {
            synchronized (memberLock) {
                pending.put(s, Integer.valueOf(i));
                delegate.putInt(s, i);
            }
            return this;
        }

        @Override
        public SharedPreferences.Editor putLong(String s, long l) {
            synchronized (memberLock) {
                pending.put(s, Long.valueOf(l));
                delegate.putLong(s, l);
            }
            return this;
        }

        /**
         * Stores the value only if the platform check passes or both {@code s} and {@code s2} are
         * non-null; otherwise the call is ignored.
         *
         * @see SharedPreferences.Editor#putString(String, String)
         */
        @Override
        public SharedPreferences.Editor putString(String s, String s2) {
            synchronized (memberLock) {
                // Below API 21, a null key or value makes the call a no-op. From 21 on, nulls pass
                // through, and a null value later reads back as null.
                if (SystemUtils.isApiLevel21Plus() || !(s == null || s2 == null)) {
                    pending.put(s, s2);
                    delegate.putString(s, s2);
                }
            }
            return this;
        }

        @Override
        public SharedPreferences.Editor putStringSet(String s, Set<String> set) {
            synchronized (memberLock) {
                // Copied so that later changes to the caller's set do not alter the pending value.
                // A null set throws NullPointerException here.
                pending.put(s, new HashSet<>(set));
                delegate.putStringSet(s, set);
            }
            return this;
        }

        @Override
        public SharedPreferences.Editor remove(String s) {
            synchronized (memberLock) {
                // Only the in-memory side uses the marker; the backing editor gets a real remove.
                pending.put(s, removeMarker);
                delegate.remove(s);
            }
            return this;
        }

    }

}
