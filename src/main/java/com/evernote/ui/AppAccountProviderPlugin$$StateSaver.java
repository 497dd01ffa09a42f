/*
 * Writes the plugin's account and its two int ids into a Bundle and reads them back, under keys
 * matching the field names. The account goes through AccountBundler and the ints through the
 * helper's plain int accessors.
 */
package com.evernote.ui;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;
import com.evernote.client.Account2;
import com.evernote.client.AccountBundler;

import java.util.HashMap;

public class AppAccountProviderPlugin$$StateSaver<T extends AppAccountProviderPlugin> extends Injector.Object<T> {
    private static final HashMap<String, Bundler<?>> BUNDLERS;
    private static final InjectionHelper HELPER;

    static {
        BUNDLERS = new HashMap<>();
        HELPER = new InjectionHelper("com.evernote.ui.AppAccountProviderPlugin$$StateSaver", BUNDLERS);

        BUNDLERS.put("mAccount", new AccountBundler());
    }

    @Override
    public void restore(T target, Bundle state) {
        target.mAccount = (Account2) HELPER.getWithBundler(state, "mAccount");
        // Each key here must match the one written in save for the value to round-trip.
        target.mActiveAccountId = HELPER.getInt(state, "mActiveAccountId");
        target.mAccountId = HELPER.getInt(state, "mAccountId");
    }

    @Override
    public void save(T target, Bundle state) {
        HELPER.putWithBundler(state, "mAccount", target.mAccount);
        HELPER.putInt(state, "mActiveAccountId", target.mActiveAccountId);
        HELPER.putInt(state, "mAccountId", target.mAccountId);
    }
}
