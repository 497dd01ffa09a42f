/*
 * Saves and restores the activity's pending account in a Bundle under the key mPendingResult,
 * converting it through AccountBundler via the shared InjectionHelper.
 */
package com.evernote.ui;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;
import com.evernote.client.Account2;
import com.evernote.client.AccountBundler;

import java.util.HashMap;

public class AccountPickerActivity$$StateSaver<T extends AccountPickerActivity> extends Injector.Object<T> {
    private static final HashMap<String, Bundler<?>> BUNDLERS;
    private static final InjectionHelper HELPER;

    static {
        BUNDLERS = new HashMap<>();
        HELPER = new InjectionHelper("com.evernote.ui.AccountPickerActivity$$StateSaver", BUNDLERS);

        // Both save and restore pass this exact key, so renaming it in one place alone breaks the
        // round trip.
        BUNDLERS.put("mPendingResult", new AccountBundler());
    }

    @Override
    public void restore(T target, Bundle state) {
        target.mPendingResult = (Account2) HELPER.getWithBundler(state, "mPendingResult");
    }

    @Override
    public void save(T target, Bundle state) {
        HELPER.putWithBundler(state, "mPendingResult", target.mPendingResult);
    }
}
