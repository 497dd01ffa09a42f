/*
 * Saves and restores StateFragment's page position under the key "Position" in the state Bundle.
 * Restore goes through setPosition2, so a pager that already exists also jumps to the saved page.
 * BUNDLERS stays empty because only a plain int is stored.
 */
package com.evernote.ui;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

@SuppressWarnings("unchecked")
public class StateFragment$$StateSaver<T extends StateFragment> extends Injector.Object<T> {

    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();

    private static final InjectionHelper HELPER = new InjectionHelper("com.evernote.ui.StateFragment$$StateSaver", BUNDLERS);

    @Override
    public void restore(T target, Bundle state) {
        target.setPosition2(HELPER.getInt(state, "Position"));
    }

    @Override
    public void save(T source, Bundle outState) {
        HELPER.putInt(outState, "Position", source.getPosition());
    }
}
