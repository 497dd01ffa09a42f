/*
 * Base preference fragment that keeps a reference to its EvernotePreferenceActivity host, pads the
 * preference list and removes its dividers, and registers itself as the activity's current
 * fragment on each resume. onCreate must run before onCreateView, because the padding reads
 * resources through the stored activity. The account comes from the host when one is stored,
 * otherwise from the arguments or the current account.
 */
package com.evernote.ui;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.evernote.client.Account2;
import com.evernote.util.ServiceLocator;

import logging2.TagLogger;

@SuppressWarnings("deprecation")
public class EvernotePreferenceFragment extends PreferenceFragment {

    protected static final TagLogger log = TagLogger.forTag(EvernotePreferenceFragment.class.getSimpleName());

    protected EvernotePreferenceActivity activity;

    private ListView listView;

    @NonNull
    protected Account2 getAccount() {
        // Copied to a local, then the account falls back from the host to the arguments bundle and
        // then to the current account.
        final EvernotePreferenceActivity activity = this.activity;
        if (activity != null) {
            return activity.getAccount();
        } else {
            Account2 account = ServiceLocator.accountManager().getAccountFromBundle(getArguments());
            return account == null ? ServiceLocator.accountManager().getCurrentAccount() : account;
        }
    }

    protected void applyDefaultPadding(ListView listView) {
        applyPadding(listView, false);
    }

    @SuppressWarnings("SameParameterValue")
    protected void applyPadding(ListView listView, boolean lessBottom) {
        // No list, no padding.
        if (listView == null) {
            return;
        }

        // Optionally halve the bottom padding
        listView.setClipToPadding(false);
        // Uses the activity stored in onCreate.
        int horizontal = activity.getResources().getDimensionPixelOffset(R.dimen.pref_listview_side_padding);
        int bottom = activity.getResources().getDimensionPixelOffset(R.dimen.pref_listview_bottom_padding);
        // Top padding is always 0, and clipping is off so rows scroll through the padding; a 32 px
        // bottom padding becomes 16 px when lessBottom is true.
        listView.setPadding(horizontal, 0, horizontal, lessBottom ? bottom / 2 : bottom);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast throws ClassCastException if the host is any other kind of activity.
        activity = (EvernotePreferenceActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        listView = view.findViewById(android.R.id.list);
        applyDefaultPadding(listView);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (activity != null) {
            activity.setCurrentFragment(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Dividers are cleared after the parent has set up the view; the card backgrounds separate
        // the rows instead.
        if (listView != null) {
            listView.setDivider(null);
        }
    }
}
