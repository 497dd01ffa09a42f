/*
 * Stores an Account2 in a Bundle as its integer account key and restores it by looking that key up
 * in the account manager, using the current account when the lookup returns null.
 */
package com.evernote.client;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.evernote.android.state.Bundler;
import com.evernote.util.ServiceLocator;

public class AccountBundler implements Bundler<Account2> {

    public static final AccountBundler INSTANCE = new AccountBundler();

    @NonNull
    @Override
    public Account2 get(@NonNull String key, @NonNull Bundle bundle) {
        // A missing entry reads as Integer.MIN_VALUE and goes through the same lookup as any other
        // key.
        Account2 account = ServiceLocator.accountManager().getAccountById(bundle.getInt(key, Integer.MIN_VALUE));
        if (account == null) {
            // fall back to the current account when the stored key is unknown
            account = ServiceLocator.accountManager().getCurrentAccount();
        }

        return account;
    }

    @Override
    public void put(@NonNull String key, @NonNull Account2 value, @NonNull Bundle bundle) {
        bundle.putInt(key, AccountUtils.getAccountKey(value));
    }
}
