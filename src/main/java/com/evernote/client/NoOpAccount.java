/*
 * A do-nothing Account2: its info and preferences are the shared no-op singletons and
 * resetAuthValid does nothing. Asking it for a database helper fails with IOException, so code
 * that needs storage cannot proceed with it. The private constructor leaves INSTANCE as the only
 * instance.
 */
package com.evernote.client;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.evernote.provider.AccountDatabaseHelper;
import com.evernote.util.NullSharedPreferences;

import java.io.IOException;

/**
 * An account that simply does nothing.
 */
final class NoOpAccount extends Account2 {
    /**
     * Singleton no-op account instance.
     */
    public static final NoOpAccount INSTANCE = new NoOpAccount();

    private NoOpAccount() {
        super(0, false, false);
    }

    @NonNull
    @Override
    protected AppAccountInfo createAccountInfo() {
        return NoOpAccountInfo.INSTANCE;
    }

    @NonNull
    @Override
    protected SharedPreferences createPreferences() {
        return NullSharedPreferences.INSTANCE;
    }

    @NonNull
    @Override
    protected AccountDatabaseHelper createDatabaseHelper() throws IOException {
        throw new IOException("AccountNoOp doesn't provide a database");
    }

    @Override
    void resetAuthValid() {
        // nothing to do
    }
}
