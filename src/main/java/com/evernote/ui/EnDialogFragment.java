/*
 * Base dialog fragment that gives subclasses a typed host activity and account lookup. onAttach
 * casts the context both to T and to an account-aware host, so attaching to an activity that is
 * not both throws ClassCastException. getAccount prefers the host's account and falls back to the
 * active-or-default account from the service locator before attachment. activity is reassigned in
 * onAttach, onCreate and onActivityCreated, so it is set from attachment on.
 */
package com.evernote.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evernote.client.Account2;
import com.evernote.util.ServiceLocator;

public class EnDialogFragment<T extends BetterFragmentActivity> extends DialogFragment {

    protected T activity;

    private AppAccountProviderPlugin.AccountAwareHost accountProvider;

    @NonNull
    public final Account2 getAccount() {
        if (accountProvider != null) {
            return accountProvider.getAccount();
        } else {
            return ServiceLocator.accountManager().getActiveOrDefault();
        }
    }

    @SuppressWarnings("unchecked")
    public T getHostActivity() {
        // The unchecked cast does not check T at runtime; a wrong host type fails where the result
        // is used.
        return (T) getActivity();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = (T) getActivity();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        activity = (T) context;
        accountProvider = (AppAccountProviderPlugin.AccountAwareHost) context;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = (T) getActivity();
    }
}
